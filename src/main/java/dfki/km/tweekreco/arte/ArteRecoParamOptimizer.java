/*
 * Scores recommender parameter sets by how well ArteRecommender's results match expected item ids.
 * checkOneParamSet runs one recommendation per query id taken from the static map held by the
 * genetic optimizer class, scores each result list with an F2 measure and averages the scores.
 * optimizeParams hands the search itself to that genetic class's main. The constructor creates the
 * recommender and turns off remote NER before any scoring runs.
 */
package dfki.km.tweekreco.arte;

import de.dfki.inquisition.collections.MultiValueHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ArteRecoParamOptimizer
{
	public static void main(String[] rawArgs) throws Exception
	{
		new ArteRecoParamOptimizer().optimizeParams();
	}
	
	protected ArteRecommender m_reco;
	
	public ArteRecoParamOptimizer()
	{
		m_reco = new ArteRecommender();
		init();
	}
	
	public ArteRecoParamOptimizer init()
	{
		m_reco.m_bRemoteNer = false;
				
		return this;
	}
	
	public void optimizeParams() throws Exception
	{
		dfki.km.tweekreco.arte.genetic.ArteRecoParamOptimizer.main(new String[0]);
	}
	
	public double checkOneParamSet(float arteDataBoost, float themeBoost, float nerTermsBoost,
			                       int iMaxEntityCount, float fMinEntityScore, boolean bUseEntitySynonyms,
			                       float shortDescBuzzwordsBoost, float longDescBuzzwordsBoost,
			                       int iMaxBuzzwordCount, boolean bBM25Similarity, int maxResults) throws Exception
	{
		MultiValueHashMap<String, String> hsQueryId2ExpectedIds = dfki.km.tweekreco.arte.genetic.ArteRecoParamOptimizer.hsQueryId2ExpectedIds;
		
		double dFMeasureSum = 0;
		for (String strQueryId : hsQueryId2ExpectedIds.keySet())
		{
			List<ArteResultFull> recos = m_reco.recommendRaw(Collections.singleton(strQueryId), arteDataBoost, themeBoost, nerTermsBoost,
					                                         iMaxEntityCount, fMinEntityScore, bUseEntitySynonyms, shortDescBuzzwordsBoost, longDescBuzzwordsBoost,
					                                         iMaxBuzzwordCount, bBM25Similarity, "", "", "", maxResults);
			
			double dFMeasure = fMeasure4result(recos, strQueryId, hsQueryId2ExpectedIds.get(strQueryId));
			dFMeasureSum += dFMeasure;
		}
		
		// Each query counts equally; with an empty map this is 0.0 / 0, which gives NaN.
		double dFMeasureAvg = dFMeasureSum / hsQueryId2ExpectedIds.keySize();
		
		return dFMeasureAvg;
	}
	
	protected double fMeasure4result(List<ArteResultFull> recos, String strQueryId, Collection<String> colExpectedIds)
	{
		// Beta squared is 4, so the formula below weighs recall more heavily than precision.
		float fBeta = 2;
		
		int iCorrectResultsCount = 0;
		
		HashSet<String> sResultIds = new HashSet<String>();
		for (ArteResultFull result : recos)
		{
			sResultIds.add(result.arte_id);
		}
		// the query item itself does not count as a hit
		sResultIds.remove(strQueryId);

		for (String strExpectedId : colExpectedIds)
		{
			if (sResultIds.contains(strExpectedId)) iCorrectResultsCount++;
		}
		// Returning early avoids 0/0 when precision and recall are both zero.
		if (iCorrectResultsCount == 0) return 0;
		
		// Precision divides by the full result list, including the query item and any duplicate
		// ids; e.g. 2 hits in 10 results with 4 expected gives P 0.2, R 0.5, F = 5·0.1/(0.8+0.5) ≈
		// 0.385.
		double dPrecision = (double) iCorrectResultsCount / recos.size();
		double dRecall = (double) iCorrectResultsCount / colExpectedIds.size();
		double fMeasure = (1F+fBeta*fBeta) * ((dPrecision * dRecall) / ((fBeta*fBeta*dPrecision) + dRecall));  
 
		return fMeasure;
	}
}
