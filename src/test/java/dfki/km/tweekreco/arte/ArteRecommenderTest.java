/*
 * Exercises ArteRecommender on the test Arte index: ranking by shared cast, by shared named
 * entities under both similarities and by description buzzwords, and the country, platform and
 * query filters. One quiet recommender is opened before all tests and closed after them.
 */
package dfki.km.tweekreco.arte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import dfki.km.tweekreco.TestData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArteRecommenderTest
{
	protected static ArteRecommender	reco;

	@BeforeClass
	public static void openTheArteIndex() throws Exception
	{
		TestData.arteIndex();
		reco = new ArteRecommender(true);
	}

	@AfterClass
	public static void close() throws Exception
	{
		reco.close();
	}

	protected static HashMap<String, Float> boosts(String strField, float fBoost)
	{
		HashMap<String, Float> hsBoosts = new HashMap<String, Float>();
		hsBoosts.put(strField, fBoost);
		return hsBoosts;
	}

	protected static List<String> ids(List<ArteResultFull> lResults)
	{
		List<String> lIds = new ArrayList<String>();
		for (ArteResultFull result : lResults)
			lIds.add(result.arte_id);
		return lIds;
	}

	@Test
	public void programmesWithTheSameCastComeFirst() throws Exception
	{
		// Cast at boost 5 outweighs category at 1, so the programme with the same cast ranks
		// first.
		HashMap<String, Float> hsBoosts = boosts(ArteIndexAtts.cast, 5f);
		hsBoosts.put(ArteIndexAtts.category, 1f);
		List<ArteResultFull> lResults = reco.recommendRaw(Collections.singleton("concert_051016-000"), hsBoosts, 0f, 0, false, 0f, 0f, 0, false, false,
				"", "", "", 13, false);
		assertEquals("concert_052454-000", lResults.get(0).arte_id);
		assertEquals("Anne-Sophie Mutter", lResults.get(0).cast);
		assertEquals("Die Geigerin Anne-Sophie Mutter spielt Mozart.", lResults.get(0).shortDesc);
		// The query programme is excluded by its MUST_NOT id clause.
		assertFalse(ids(lResults).contains("concert_051016-000"));
	}

	@Test
	public void programmesNamingTheSameEntitiesComeFirst() throws Exception
	{
		// Only entity clauses are added here, since no data field is boosted and both buzzword
		// boosts are 0.
		for (boolean bBM25Similarity : new boolean[] { false, true })
		{
			List<ArteResultFull> lResults = reco.recommendRaw(Collections.singleton("arte+7_050913-001"), new HashMap<String, Float>(), 5f, 10, true, 0f, 0f,
					0, false, bBM25Similarity, "", "", "", 13, false);
			// The like-query is required, so programmes sharing no entity are not returned at all.
			assertEquals(Collections.singletonList("arte+7_050913-002"), ids(lResults));
			// Labels are joined by ', '; Inception appears twice, once from the film node and once
			// from the album node.
			assertEquals("Christopher Nolan, Inception, Inception", lResults.get(0).entityLabels);
		}
	}

	@Test
	public void buzzwordsOfTheDescription() throws Exception
	{
		// Up to three tf·idf buzzwords of the short description, at boost 1, form the whole query.
		List<ArteResultFull> lResults = reco.recommendRaw(Collections.singleton("concert_051016-000"), new HashMap<String, Float>(), 0f, 0, false, 1f, 0f,
				3, false, false, "", "", "", 13, false);
		assertEquals("concert_052454-000", lResults.get(0).arte_id);
	}

	@Test
	public void resultsMeetTheCountryPlatformAndQueryFilters() throws Exception
	{
		HashMap<String, Float> hsBoosts = boosts(ArteIndexAtts.category, 1f);
		String strQueryId = "concert_051016-000";
		// Filters have boost 0 and are required, so they only narrow the category matches: FR and
		// web each leave a different single programme.
		assertEquals(Collections.singletonList("concert_051527-000"),
				ids(reco.recommendRaw(Collections.singleton(strQueryId), hsBoosts, 0f, 0, false, 0f, 0f, 0, false, false, "FR", "", "", 13, false)));
		assertEquals(Collections.singletonList("concert_052454-000"),
				ids(reco.recommendRaw(Collections.singleton(strQueryId), hsBoosts, 0f, 0, false, 0f, 0f, 0, false, false, "", "web", "", 13, false)));
		// The filter is parsed with description as its default field, so genres: names its own
		// field; true asks for score explanations.
		List<ArteResultFull> lJazz = reco.recommendRaw(Collections.singleton(strQueryId), hsBoosts, 0f, 0, false, 0f, 0f, 0, false, false, "", "",
				"genres:Jazz", 13, true);
		assertEquals(Collections.singletonList("concert_051527-000"), ids(lJazz));
		assertNotNull(lJazz.get(0).explanationString);
	}
}
