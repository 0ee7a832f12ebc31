/*
 * Tests HybridRecoTool against collaborative-filtering tables in a real database, together with
 * the test graph. fillTheCfTables builds the graph and rewrites the items and recommendations
 * tables before the shared tool is constructed. The CF tests check how rows are kept by
 * facebook_category or ner_wildcard, how duplicates and limits are handled, and what main prints.
 * The hybrid test checks how the CF and graph results for the same id are merged and ordered.
 */
package dfki.km.tweekreco.hybrid;

import static dfki.km.tweekreco.TestData.NS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.tweekreco.TestData;
import dfki.km.tweekreco.hybrid.HybridRecoTool.Id2Score;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the MariaDB/MySQL database that the tweekreco.cf.jdbcUrl setting names.
 */
public class HybridRecoToolTest
{
	protected static HybridRecoTool	tool;

	@BeforeClass
	public static void fillTheCfTables() throws Exception
	{
		TestData.jadeGraph();
		// The connection is closed by try-with-resources once the rows are written, and the tool
		// is only built after that.
		try (Connection connection = DriverManager.getConnection(System.getProperty("tweekreco.cf.jdbcUrl"), "dbuser", ""))
		{
			// Both tables are emptied first so that rows from earlier runs cannot change the
			// expected results.
			connection.createStatement().executeUpdate("DELETE FROM recommendations");
			connection.createStatement().executeUpdate("DELETE FROM items");
			PreparedStatement items = connection.prepareStatement("INSERT INTO items (id, freebase_id, facebook_category, ner_wildcard) VALUES (?, ?, ?, ?)");
			// m.film3 has no category, only a wildcard, so it can be kept through graph type ids
			// alone.
			for (Object[] oaItem : new Object[][] { { 1, "m.film1", "Movie", null }, { 2, "m.film2", "Movie", null },
					{ 3, "m.film3", null, NS + "film*" }, { 4, "m.book", "Book", null }, { 5, "m.02bvv1", "Movie", null } })
			{
				// JDBC parameters count from 1, hence i + 1, and setObject with null writes SQL
				// NULL.
				for (int i = 0; i < oaItem.length; i++)
					items.setObject(i + 1, oaItem[i]);
				items.executeUpdate();
			}
			PreparedStatement recommendations = connection.prepareStatement("INSERT INTO recommendations (item_id, similar_item_id, similarity_value) VALUES (?, ?, ?)");
			// Each row is (item, similar item, similarity). m.film1 gets m.film2 at 0.9, m.book at
			// 0.7 and m.film3 at 0.4.
			for (Object[] oaRecommendation : new Object[][] { { 1, 2, 0.9f }, { 1, 4, 0.7f }, { 1, 3, 0.4f }, { 2, 1, 0.8f }, { 5, 2, 0.6f } })
			{
				for (int i = 0; i < oaRecommendation.length; i++)
					recommendations.setObject(i + 1, oaRecommendation[i]);
				recommendations.executeUpdate();
			}
		}
		tool = new HybridRecoTool();
	}

	protected static List<String> ids(List<Id2Score> lResults)
	{
		List<String> lIds = new ArrayList<String>();
		for (Id2Score id2Score : lResults)
			lIds.add(id2Score.id);
		return lIds;
	}

	@Test
	public void mainPrintsTheCfResultsOfItsIds() throws Exception
	{
		// System.out is swapped for a buffer and restored in finally, so output stays captured
		// only for the call and later tests print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			HybridRecoTool.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// m.02bvv1 is the one of its five ids in the test tables
		assertEquals("[m.film2:0.6\tcf]", printed.toString("UTF-8").trim());
	}

	@Test
	public void cfKeepsTheRowsWhoseCategoryOrWildcardFitsAWantedType() throws Exception
	{
		// With no types every row is kept, in falling similarity: 0.9, 0.7, 0.4.
		assertEquals(Arrays.asList("m.film2", "m.book", "m.film3"), ids(tool.recommendCFBased(Collections.singleton("m.film1"), null, 5)));
		// Only m.film2 is a Movie: the book is a Book, and m.film3 has no category.
		assertEquals(Arrays.asList("m.film2"), ids(tool.recommendCFBased(Collections.singleton("m.film1"), Collections.singleton("Movie"), 5)));
		// NS + "film.film" fits the wildcard NS + "film*" of m.film3, and the score is taken from
		// its row, 0.4.
		List<Id2Score> lByWildcard = tool.recommendCFBased(Collections.singleton("m.film1"), Collections.singleton(NS + "film.film"), 5);
		assertEquals(Arrays.asList("m.film3"), ids(lByWildcard));
		assertEquals(0.4f, lByWildcard.get(0).score, 1e-6f);
		assertEquals("cf", lByWildcard.get(0).scoreType);

		// each id once, at most maxResultCount of them: m.film2 is like both m.film1 and m.02bvv1,
		// and the wildcard of m.film3 fits both film types
		assertEquals(Arrays.asList("m.film2"), ids(tool.recommendCFBased(new HashSet<String>(Arrays.asList("m.film1", "m.02bvv1")), Collections.singleton("Movie"), 5)));
		assertEquals(Arrays.asList("m.film3"), ids(tool.recommendCFBased(Collections.singleton("m.film1"), new HashSet<String>(Arrays.asList(NS + "film.film", NS + "film.director")), 5)));
		// A limit of 1 keeps only the most similar id.
		assertEquals(Arrays.asList("m.film2"), ids(tool.recommendCFBased(Collections.singleton("m.film1"), null, 1)));

		// An empty id set or a result count of 0 both give an empty list.
		assertTrue(tool.recommendCFBased(Collections.<String> emptySet(), null, 5).isEmpty());
		assertTrue(tool.recommendCFBased(Collections.singleton("m.film1"), null, 0).isEmpty());
	}

	@Test
	public void graphBasedGivesTheNodeIdsOfTheGraphRecommendations() throws Exception
	{
		List<Id2Score> lResults = tool.recommendGraphBased(Collections.singleton("m.film1"), Collections.singleton(NS + "film.film"), 5);
		// The input id has no namespace, but the graph results carry full node ids, in the order
		// of their graph costs.
		assertEquals(Arrays.asList(NS + "m.film2", NS + "m.film3"), ids(lResults));
		assertEquals("graph", lResults.get(0).scoreType);
	}

	@Test
	public void hybridMergesPerIdAndSortsByRelationCount() throws Exception
	{
		// The wanted types mix CF categories and a graph type id, so both sources contribute.
		List<Id2Score> lResults = tool.recommendHybridBased(Collections.singleton("m.film1"),
				new HashSet<String>(Arrays.asList("Movie", "Book", NS + "film.film")), 5);
		// Inception has 5 relations, the sequel 3, the book is no graph node
		assertEquals(Arrays.asList(NS + "m.film3", NS + "m.film2", NS + "m.book"), ids(lResults));
		assertEquals(5, lResults.get(0).relationCount);
		// -1 marks an id that is not a graph node.
		assertEquals(-1, lResults.get(2).relationCount);
		// the higher score wins: the graph's 1.2 for Inception, CF's 0.9 for the sequel
		assertEquals("graph", lResults.get(0).scoreType);
		assertEquals(1.2f, lResults.get(0).score, 1e-5f);
		assertEquals("cf", lResults.get(1).scoreType);

		assertTrue(tool.recommendHybridBased(Collections.<String> emptySet(), null, 5).isEmpty());
		assertTrue(tool.recommendHybridBased(Collections.singleton("m.film1"), null, 0).isEmpty());
	}
}
