/*
 * Drives the shared GraphPathRecoTool singleton over the test graph through lookups of nodes by id
 * and by index, name and type search, neighbours, relations, picture URLs, cheapest paths,
 * recommendations and feedback files. loadGraph builds the test graph before the singleton is
 * first fetched, and every test reads the one static tool. The helpers turn Freebase mids into
 * node indices and turn paths into lists of labels and relation types, so that expected results
 * can be written as plain strings. Many calls exist as an id overload and an index overload, and
 * the tests check that both give equal results.
 */
package dfki.km.tweekreco.graph;

import static dfki.km.tweekreco.TestData.NS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.TestData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphPathRecoToolTest
{
	protected static GraphPathRecoTool	tool;

	@BeforeClass
	public static void loadGraph() throws Exception
	{
		TestData.jadeGraph();
		tool = GraphPathRecoTool.getSingleton();
	}

	/**
	 * Gives -1 for a mid the graph does not hold, as nodeLookup checks.
	 */
	protected static int index(String strMid) throws Exception
	{
		return tool.getNodeIndex4NodeId(NS + strMid);
	}

	/**
	 * Throws NullPointerException if the key is missing, and NoSuchElementException if its
	 * collection is empty.
	 */
	protected static String first(Map<String, Collection<String>> hsEntity, String strKey)
	{
		return hsEntity.get(strKey).iterator().next();
	}

	@SafeVarargs
	protected static <T> Set<T> set(T... values)
	{
		return new HashSet<T>(Arrays.asList(values));
	}

	/** The labels of the nodes and the types of the relations along a path. */
	protected static List<String> steps(List<Map<String, Collection<String>>> path)
	{
		// A map counts as a relation when it has a relationType key, and then the namespace is cut
		// off, so NS + "film.film.directed_by" becomes "film.film.directed_by". Any other map is a
		// node and gives its label.
		List<String> lSteps = new ArrayList<String>();
		for (Map<String, Collection<String>> nodeOrRelation : path)
			lSteps.add(nodeOrRelation.containsKey("relationType") ? first(nodeOrRelation, "relationType").substring(NS.length()) : first(nodeOrRelation, "label"));
		return lSteps;
	}

	@Test
	public void nodeLookup() throws Exception
	{
		Map<String, Collection<String>> node = tool.getNode4NodeId(NS + "m.dir");
		assertEquals("Christopher Nolan", first(node, "label"));
		// Numbers come back as strings in these maps, and "3" agrees with the three directed_by
		// neighbours counted in neighboursWithTheirRelations.
		assertEquals("3", first(node, "relationCount"));
		assertEquals(node, tool.getNode4NodeIndex(index("m.dir")));

		assertEquals(-1, tool.getNodeIndex4NodeId(NS + "m.unknown"));
		assertNull(tool.getNode4NodeId(NS + "m.unknown"));
	}

	@Test
	public void nameSearchNeedsAllWordsAndRanksMoreConnectedNodesFirst() throws Exception
	{
		// The returned collection is copied into a list, so its iteration order is part of what is
		// checked: both films contain "dark" and "knight", and film1 comes first.
		assertEquals(Arrays.asList(index("m.film1"), index("m.film2")), new ArrayList<Integer>(tool.getNodeIndices4Name("Dark Knight", null, 10)));
		// "The Dark Knight" lacks "rises", so only the sequel matches, and the lower-case query
		// still finds the capitalised label.
		assertEquals(Arrays.asList(index("m.film2")), new ArrayList<Integer>(tool.getNodeIndices4Name("knight rises", null, 10)));
		// the relation type's label names no node
		assertTrue(tool.getNodeIndices4Name("directed", null, 10).isEmpty());

		// The second argument limits hits to nodes of the given type ids, which leaves the album
		// and drops the film of the same name.
		Collection<Map<String, Collection<String>>> albums = tool.getNodes4Name("inception", set(NS + "music.album"), 10);
		assertEquals(1, albums.size());
		assertEquals(NS + "m.album", first(albums.iterator().next(), "nodeId"));
	}

	@Test
	public void nameSearchesAtTheSameTimeGiveTheirOwnResults() throws Exception
	{
		// The expected lists are computed on one thread first, and each concurrent search must
		// return exactly the same ordered list.
		final List<Integer> lDarkKnight = new ArrayList<Integer>(tool.getNodeIndices4Name("Dark Knight", null, 10));
		final List<Integer> lKnightRises = new ArrayList<Integer>(tool.getNodeIndices4Name("knight rises", null, 10));
		ExecutorService executor = Executors.newFixedThreadPool(4);
		try
		{
			List<Future<Boolean>> lSearches = new ArrayList<Future<Boolean>>();
			// There are 2000 searches on 4 threads, alternating between the two queries, so
			// searches with different words run side by side.
			for (int i = 0; i < 2000; i++)
			{
				final boolean bDark = i % 2 == 0;
				lSearches.add(executor.submit(new Callable<Boolean>()
				{
					public Boolean call() throws Exception
					{
						return new ArrayList<Integer>(tool.getNodeIndices4Name(bDark ? "Dark Knight" : "knight rises", null, 10)).equals(bDark ? lDarkKnight : lKnightRises);
					}
				}));
			}
			// get() rethrows any exception from a search wrapped in ExecutionException, which
			// fails the test just as a mismatched result does.
			for (Future<Boolean> search : lSearches)
				assertTrue(search.get());
		}
		finally
		{
			// The shutdown in finally stops the pool even when an assertion has thrown.
			executor.shutdown();
		}
	}

	@Test
	public void nodeTypeSuggest() throws Exception
	{
		List<GraphPathRecoTool.NodeType> lTypes = tool.getNodeTypes4Name("genre", 10);
		assertEquals(1, lTypes.size());
		GraphPathRecoTool.NodeType type = lTypes.get(0);
		assertEquals(NS + "film.film_genre", type.typeId);
		assertEquals("film genre", type.label);
		// The typeIndex of a suggestion must agree with the static id-to-index map that recommend
		// takes its type filters from.
		assertEquals(GraphPathRecoTool.hsNodeTypeId2NodeTypeIndex.get(type.typeId).intValue(), type.typeIndex);
		assertTrue(type.idWithHighlight.contains("<b>genre</b>"));
	}

	@Test
	public void neighboursWithTheirRelations() throws Exception
	{
		Set<String> sLabels = new HashSet<String>();
		// Each RelationWithNode pairs a neighbour node with the relation that leads to it.
		for (RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>> neighbour : tool.getNodeNeighbours(NS + "m.dir"))
		{
			assertEquals(NS + "film.film.directed_by", first(neighbour.relation, "relationType"));
			sLabels.add(first(neighbour.node, "label"));
		}
		assertEquals(set("The Dark Knight", "The Dark Knight Rises", "Inception"), sLabels);
		// The index overload and the id overload must count the same three neighbours.
		assertEquals(3, tool.getNodeNeighbourCount(index("m.dir")));
		assertEquals(3, tool.getNodeNeighbourCount(NS + "m.dir"));
	}

	@Test
	public void relationLookup() throws Exception
	{
		int iFilm3 = index("m.film3");
		Map<String, Collection<String>> relation = tool.getNodeNeighbours(iFilm3).get(0).relation;
		// relationIndex is stored as a string and is only unique together with its node, so the
		// lookup below passes both.
		int iRelationIndex = Integer.parseInt(first(relation, "relationIndex"));

		Map<String, Collection<String>> relationById = tool.getRelation4RelationId(iFilm3, iRelationIndex);
		assertEquals(relation, relationById);
		assertEquals(String.valueOf(iFilm3), first(relationById, "sourceNode"));
		// An unknown relation index on a known node gives null instead of throwing.
		assertNull(tool.getRelation4RelationId(iFilm3, 9999));
	}

	@Test
	public void pictureArt() throws Exception
	{
		String strUrl = tool.getPictureArtUrl4NodeId(NS + "m.film1");
		assertTrue(strUrl, strUrl.contains("/m/img1?"));
		assertEquals(strUrl, tool.getPictureArtUrl4NodeIndex(index("m.film1")));
		// A node with no picture gives null.
		assertNull(tool.getPictureArtUrl4NodeId(NS + "m.dir"));
	}

	@Test
	public void cheapestPathsFollowTheRelationWeights() throws Exception
	{
		// over the director (0.3 + 0.3) rather than the genre (0.8 + 0.8) or the country (3 + 3)
		List<String> lCheapest = Arrays.asList("The Dark Knight", "film.film.directed_by", "Christopher Nolan", "film.film.directed_by", "Inception");
		assertEquals(lCheapest, steps(tool.getCheapestPathBetween(NS + "m.film1", NS + "m.film3")));
		assertEquals(lCheapest, steps(tool.getCheapestPathBetween(index("m.film1"), index("m.film3"))));

		List<List<Map<String, Collection<String>>>> lPaths = tool.getCheapestPathsBetween(NS + "m.film1", NS + "m.film3", 5);
		// More than one path means the genre and country routes are also returned, with the
		// cheapest first.
		assertTrue(lPaths.size() > 1);
		assertEquals(lCheapest, steps(lPaths.get(0)));
		assertEquals(lPaths, tool.getCheapestPathsBetween(index("m.film1"), index("m.film3"), 5));
	}

	@Test
	public void blockedRelationTypesAreNeverWalked() throws Exception
	{
		// the type node hangs on common.topic.notable_types relations only
		assertTrue(tool.getCheapestPathBetween(NS + "m.film1", NS + "m.typefilm").isEmpty());
		// Each entry is a list whose first element is the node index and whose second is the cost.
		// A null type set and a limit of 100 make sure the type node would appear if it could be
		// reached.
		for (LinkedList<Number> nodeIndex2Cost : tool.recommendWithIds(set(NS + "m.film1"), null, 100))
			assertFalse(nodeIndex2Cost.get(0).intValue() == index("m.typefilm"));
	}

	@Test
	public void recommendationsOfTheWantedTypesCheapestFirst() throws Exception
	{
		LinkedList<LinkedList<Number>> llReco = tool.recommendWithIds(set(NS + "m.film1"), set(NS + "film.film"), 10);
		// the sequel (0.2 + penalty 0.3), then Inception over the director (2 * (0.3 + 0.3))
		assertEquals(2, llReco.size());
		// Entries are sorted by ascending cost, so 0.5 comes before 1.2.
		assertEquals(index("m.film2"), llReco.get(0).get(0).intValue());
		assertEquals(0.5f, llReco.get(0).get(1).floatValue(), 1e-5f);
		assertEquals(index("m.film3"), llReco.get(1).get(0).intValue());
		assertEquals(1.2f, llReco.get(1).get(1).floatValue(), 1e-5f);

		assertEquals(llReco, tool.recommendWithNodeIndex(set(index("m.film1")), set(NS + "film.film"), 10));
		// recommend takes type indices instead of type ids, and a limit of 1 keeps only the
		// cheapest entry.
		assertEquals(llReco.subList(0, 1), tool.recommend(set(index("m.film1")), set(GraphPathRecoTool.hsNodeTypeId2NodeTypeIndex.get(NS + "film.film")), 1));
	}

	@Test
	public void feedbackAppendsOneCsvLine() throws Exception
	{
		// The path is JSON of one node followed by one relation, which each feedback line flattens
		// into the fields nodeId;nodeType;relationIndex;relationTypeId.
		String strPath = "[{\"nodeIndex\":2,\"nodeId\":\"m.dir\",\"nodeType\":\"film.director\"},{\"relationIndex\":1,\"relationTypeId\":\"film.film.directed_by\"}]";
		tool.addPathFeedback(1, strPath);
		tool.addRelationFeedback(3, "1", strPath);
		tool.addRelationTypeFeedback(2, "film.film.directed_by", null);
		tool.addNodeFeedback(4, "m.dir", "");
		tool.addNodeTypeFeedback(0, "film.director", strPath);

		// endsWith leaves the start of the line unchecked, and the path fields come after the
		// feedback fields.
		assertTrue(lastLine("pathFeedback.csv").endsWith(";1;m.dir;film.director;1;film.film.directed_by;"));
		assertTrue(lastLine("relationFeedback.csv").endsWith(";3;1;m.dir;film.director;1;film.film.directed_by;"));
		// A null or empty path adds no fields, so the line ends right after the id.
		assertTrue(lastLine("relationTypeFeedback.csv").endsWith(";2;film.film.directed_by;"));
		assertTrue(lastLine("nodeFeedback.csv").endsWith(";4;m.dir;"));
		assertTrue(lastLine("nodeTypeFeedback.csv").endsWith(";0;film.director;m.dir;film.director;1;film.film.directed_by;"));
	}

	/**
	 * The feedback files keep growing over runs, so only the last line is read. An empty file
	 * makes get(-1) throw.
	 */
	protected static String lastLine(String strFileName) throws Exception
	{
		List<String> lLines = Files.readAllLines(new File(GlobalConstants.strAppBasePath + strFileName).toPath());
		return lLines.get(lLines.size() - 1);
	}

	@Test
	public void isAliveEchoesThePing()
	{
		// isAlive returns its argument unchanged.
		assertEquals(7, tool.isAlive(7));
	}
}
