package dfki.km.tweekreco.arte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dfki.inquisition.collections.MultiValueHashMap;

import dfki.km.tweekreco.TestData;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArteRecoParamOptimizerTest
{
	@BeforeClass
	public static void importTheArteCsv() throws Exception
	{
		TestData.arteIndex();
	}

	@Test
	public void checkOneParamSetScoresTheGeneticGroundTruth() throws Exception
	{
		// the test index holds two of the ground truth's queries with an expected programme each
		double dFMeasure = new ArteRecoParamOptimizer().checkOneParamSet(3f, 1f, 2f, 5, 0.5f, true, 1f, 0f, 3, false, 13);
		assertTrue(String.valueOf(dFMeasure), dFMeasure > 0 && dFMeasure < 1);
	}

	@Test
	public void theGeneticFitnessIsTheMeanF2OfTheQueries() throws Exception
	{
		MultiValueHashMap<String, String> hsQueryId2ExpectedIds = new MultiValueHashMap<String, String>();
		hsQueryId2ExpectedIds.add("concert_051016-000", "concert_052454-000");
		hsQueryId2ExpectedIds.add("arte+7_050913-001", "arte+7_050913-002");
		HashMap<String, Float> hsBoosts = new HashMap<String, Float>();
		hsBoosts.put(ArteIndexAtts.cast, 5f);

		dfki.km.tweekreco.arte.genetic.ArteRecoParamOptimizer optimizer = new dfki.km.tweekreco.arte.genetic.ArteRecoParamOptimizer();
		// each query finds exactly its expected programme: by the cast, by the director entity
		assertEquals(1.0, optimizer.checkoutOneCall(hsBoosts, 5f, 10, false, 0f, 0f, 0, false, false, 13, hsQueryId2ExpectedIds), 1e-9);
		// without entities the second query finds nothing
		assertEquals(0.5, optimizer.checkoutOneCall(hsBoosts, 0f, 10, false, 0f, 0f, 0, false, false, 13, hsQueryId2ExpectedIds), 1e-9);
		optimizer.close();
	}
}
