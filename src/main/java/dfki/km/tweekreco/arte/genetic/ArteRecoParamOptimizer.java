/*
 * Tunes the recommender's retrieval parameters with an island-model genetic algorithm, scored
 * against a fixed table of query documents and the documents expected to be recommended for them.
 * Each candidate is a list of 20 strings, one per parameter, whose order, names and allowed values
 * are fixed in the static initializer. The candidate factory and mutation operator draw values
 * from those per-position value lists, and the fitness evaluator parses them back in the same
 * order and scores them through checkoutOneCall and fMeasure4result. optimizeParams first filters
 * the ground truth with a Lucene query, then evolves five islands, while an observer records every
 * island's best vector per generation for the printed averages and impact ranking.
 */
package dfki.km.tweekreco.arte.genetic;

import static de.dfki.inquisition.collections.CollectionUtilz.createArrayList;

import de.dfki.inquisition.collections.CollectionUtilz;
import de.dfki.inquisition.collections.MultiValueHashMap;
import de.dfki.inquisition.collections.TwoValuesBox;
import de.dfki.inquisition.processes.StopWatch;
import de.dfki.inquisition.text.StringUtils;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.arte.ArteRecommender;
import dfki.km.tweekreco.arte.ArteResultFull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.uncommons.maths.number.ConstantGenerator;
import org.uncommons.maths.number.NumberGenerator;
import org.uncommons.maths.random.MersenneTwisterRNG;
import org.uncommons.maths.random.Probability;
import org.uncommons.watchmaker.framework.CandidateFactory;
import org.uncommons.watchmaker.framework.EvolutionEngine;
import org.uncommons.watchmaker.framework.EvolutionaryOperator;
import org.uncommons.watchmaker.framework.FitnessEvaluator;
import org.uncommons.watchmaker.framework.GenerationalEvolutionEngine;
import org.uncommons.watchmaker.framework.PopulationData;
import org.uncommons.watchmaker.framework.factories.AbstractCandidateFactory;
import org.uncommons.watchmaker.framework.islands.IslandEvolution;
import org.uncommons.watchmaker.framework.islands.IslandEvolutionObserver;
import org.uncommons.watchmaker.framework.islands.RingMigration;
import org.uncommons.watchmaker.framework.operators.EvolutionPipeline;
import org.uncommons.watchmaker.framework.operators.ListCrossover;
import org.uncommons.watchmaker.framework.selection.RankSelection;
import org.uncommons.watchmaker.framework.selection.RouletteWheelSelection;
import org.uncommons.watchmaker.framework.selection.SigmaScaling;
import org.uncommons.watchmaker.framework.termination.ElapsedTime;
import org.uncommons.watchmaker.framework.termination.Stagnation;

/**
 * The value spaces and parameter names are static, so every instance and every optimizeParams call
 * works on the same parameter layout; only the recommender is per instance.
 */
public class ArteRecoParamOptimizer
{
	/**
	 * Ground truth: each query document id maps to the ids the recommender should return for it.
	 * It is filled once in the static initializer and only read afterwards, through
	 * filterGroundTruth.
	 */
	public static MultiValueHashMap<String, String>	hsQueryId2ExpectedIds			= new MultiValueHashMap<String, String>();

	/**
	 * Runs two independent optimizations with the same recommender: one restricted to ground-truth
	 * queries whose document matches +category:Musik, one to those that do not, then closes the
	 * recommender.
	 */
	public static void main(String[] args) throws Exception
	{
		ArteRecoParamOptimizer paramOptimizer = new ArteRecoParamOptimizer();
		paramOptimizer.optimizeParams("+category:Musik");
		paramOptimizer.optimizeParams("-category:Musik");
		paramOptimizer.close();
	}

	/**
	 * Position i holds the allowed string values of parameter i; it must stay in the same order as
	 * m_lParamPosition2ParamName and as the parsing sequence in getFitness.
	 */
	protected static ArrayList<List<String>>				m_lParamPosition2DiscreteValSpace	= new ArrayList<List<String>>();
	/**
	 * Parameter names by position, used only for printing; a name here does not change how
	 * getFitness interprets that position.
	 */
	protected static ArrayList<String>						m_lParamPosition2ParamName			= new ArrayList<String>();

	/**
	 * Runs once when the class is loaded, so all value spaces and the ground truth exist before
	 * the first optimizer is constructed.
	 */
	static
	{
		// Called before anything else in the class touches the recommender or index settings.
		GlobalConstants.globalInit();

		// A single-value space pins a parameter: random candidates and mutations can then only
		// ever produce "0" at that position.
		List<String> lZero = Collections.singletonList(String.valueOf(0));
		ArrayList<String> lBoostFactorDiscreteVals = new ArrayList<String>();
		lBoostFactorDiscreteVals.add(String.valueOf(0f));
		// Boost space holds 31 strings, "0.0" then "1.0" up to "30.0"; step 1f keeps every value
		// an exact float, so the loop ends exactly at 30.
		for (float fVal = 1; fVal <= 30.f; fVal += 1f)
			lBoostFactorDiscreteVals.add(String.valueOf(fVal));

		ArrayList<String> lBooleanDiscreteVals = new ArrayList<String>();
		lBooleanDiscreteVals.add(String.valueOf(false));
		lBooleanDiscreteVals.add(String.valueOf(true));

		ArrayList<String> lExtractedStuffCountDiscreteVals = new ArrayList<String>();
		// Count space holds 43 strings, "0" to "42", parsed with Integer.valueOf in getFitness.
		for (int i = 0; i <= 42; i++)
			lExtractedStuffCountDiscreteVals.add(String.valueOf(i));

		// #################################
		// ### !! start INIT PARAMSET_ID ###
		// #################################
		m_lParamPosition2ParamName.add("category");
		// The twelve field boosts below share one list object; they are only read, so sharing it
		// is harmless as long as nobody mutates a value space.
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("meta_categories");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("title");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("authors");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("music");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("directions");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("cast");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("artist_name");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("genres");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("keywords");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("screenplay");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("theme");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("nerTermsBoost");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("iMaxEntityCount");
		m_lParamPosition2DiscreteValSpace.add(lExtractedStuffCountDiscreteVals);

		m_lParamPosition2ParamName.add("bUseEntitySynonyms");
		m_lParamPosition2DiscreteValSpace.add(lBooleanDiscreteVals);

		m_lParamPosition2ParamName.add("shortDescBuzzwordsBoost");
		m_lParamPosition2DiscreteValSpace.add(lBoostFactorDiscreteVals);

		m_lParamPosition2ParamName.add("longDescBuzzwordsBoost");
		// Because this space has only the value "0", its winner history has zero spread, which
		// also affects its entry in the impact ranking computed in toParamVectorWithNamesString.
		m_lParamPosition2DiscreteValSpace.add(lZero); // long Description ist deaktiviert

		m_lParamPosition2ParamName.add("iMaxBuzzwordCount");
		m_lParamPosition2DiscreteValSpace.add(lExtractedStuffCountDiscreteVals);

		m_lParamPosition2ParamName.add("bTitle2Buzzwords");
		m_lParamPosition2DiscreteValSpace.add(lBooleanDiscreteVals);

		m_lParamPosition2ParamName.add("bBM25Similarity");
		// Twenty positions in total: twelve field boosts, then the entity, buzzword and similarity
		// settings, matching the read order in getFitness.
		m_lParamPosition2DiscreteValSpace.add(lBooleanDiscreteVals);
		// ### !! end INIT PARAMSET_ID ###
		// #################################

		// queries plus expected results

		hsQueryId2ExpectedIds.addAll("extrait_050183-003", createArrayList("arte+7_050183-001", "arte+7_050183-002", "arte+7_040371-000", "arte+7_051121-000", "arte+7_051150-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_042141-000", createArrayList("arte+7_051056-000", "arte+7_049860-000", "arte+7_043924-000", "arte+7_047113-000", "extrait_051688-000", "concert_051288-003"));
		hsQueryId2ExpectedIds.addAll("arte+7_050797-000", createArrayList("bande-annonce_049486-000", "arte+7_043172-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_048867-000", createArrayList("arte+7_043722-000", "arte+7_050114-028", "arte+7_043254-000"));
		hsQueryId2ExpectedIds.addAll("extrait_048848-000", createArrayList("extrait_048854-000", "extrait_029463-000", "arte+7_049819-008"));
		hsQueryId2ExpectedIds.addAll("arte+7_049412-000", createArrayList("extrait_048223-000", "concert_051840-000"));
		hsQueryId2ExpectedIds.addAll("extrait_048302-000", createArrayList("extrait_051403-000"));
		hsQueryId2ExpectedIds.addAll("extrait_047851-006", createArrayList("extrait_047851-011", "extrait_050120-002"));
		hsQueryId2ExpectedIds.addAll("arte+7_049860-000", createArrayList("extrait_045626-003", "extrait_043795-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_048081-012", createArrayList("arte+7_047420-000", "extrait_048081-016"));
		hsQueryId2ExpectedIds.addAll("concert_052399-000", createArrayList("concert_051527-000", "concert_051026-000"));
		hsQueryId2ExpectedIds.addAll("concert_051016-000", createArrayList("concert_052454-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_045570-001", createArrayList("arte+7_045570-002", "arte+7_045570-003", "arte+7_046940-000", "arte+7_043250-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_050913-001", createArrayList("arte+7_050913-002"));
		hsQueryId2ExpectedIds.addAll("extrait_050295-003", createArrayList("arte+7_050295-001", "arte+7_050295-002", "arte+7_048081-011"));
		hsQueryId2ExpectedIds.addAll("arte+7_051621-000", createArrayList("arte+7_048393-000", "arte+7_042110-000", "arte+7_051091-002", "arte+7_044483-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_048302-000", createArrayList("ausschnitt_051403-000", "arte+7_052478-002"));
		hsQueryId2ExpectedIds.addAll("arte+7_002980-000", createArrayList("ausschnitt_042129-000", "arte+7_049884-000", "arte+7_049885-000", "arte+7_049886-000", "ausschnitt_044568-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_038401-000", createArrayList("arte+7_050121-002", "arte+7_048077-000", "ausschnitt_043048-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_041785-059", createArrayList("arte+7_041785-060", "arte+7_041785-061", "arte+7_041785-062", "arte+7_051420-019", "arte+7_051420-020"));
		hsQueryId2ExpectedIds.addAll("arte+7_043795-000", createArrayList("ausschnitt_049860-000", "concert_051509-000", "ausschnitt_045626-003"));
		hsQueryId2ExpectedIds.addAll("arte+7_043840-001", createArrayList("arte+7_043840-002", "arte+7_049253-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_044074-033", createArrayList("arte+7_046332-017", "arte+7_047421-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_044199-001", createArrayList("arte+7_044199-002", "arte+7_047363-000", "ausschnitt_048269-001", "ausschnitt_039661-001"));
		hsQueryId2ExpectedIds.addAll("arte+7_044992-012", createArrayList("arte+7_044992-011", "arte+7_050121-002", "ausschnitt_043544-008"));
		hsQueryId2ExpectedIds.addAll("arte+7_045411-000", createArrayList("concert_051026-000", "concert_050962-003", "concert_051506-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_045597-000", createArrayList("arte+7_050159-001", "arte+7_050159-002", "arte+7_047277-000", "trailer_004887-000", "trailer_051633-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_047536-000", createArrayList("arte+7_050267-000", "ausschnitt_048768-000", "concert_052523-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_047851-006", createArrayList("ausschnitt_047851-004", "arte+7_048561-061", "arte+7_048561-053", "arte+7_048561-010", "arte+7_038401-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_048561-030", createArrayList("arte+7_048561-061", "arte+7_048561-053", "ausschnitt_038401-000", "ausschnitt_048892-020"));
		hsQueryId2ExpectedIds.addAll("arte+7_048707-026", createArrayList("arte+7_048707-028", "ausschnitt_048707-031", "arte+7_047584-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_048774-004", createArrayList("ausschnitt_049882-026", "arte+7_051477-007", "arte+7_051476-014"));
		hsQueryId2ExpectedIds.addAll("arte+7_048892-020", createArrayList("ausschnitt_048892-021", "arte+7_049819-010", "ausschnitt_044095-002"));
		hsQueryId2ExpectedIds.addAll("arte+7_049253-000", createArrayList("arte+7_045352-000", "ausschnitt_026914-000", "arte+7_049881-013", "arte+7_043840-001"));
		hsQueryId2ExpectedIds.addAll("arte+7_049265-000", createArrayList("arte+7_047552-000", "arte+7_051467-000", "arte+7_050747-000", "arte+7_046392-003", "ausschnitt_043578-000", "ausschnitt_048710-000", "ausschnitt_048709-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_049486-000", createArrayList("arte+7_050267-000", "arte+7_051475-004", "concert_052517-000", "trailer_051070-000", "arte+7_051475-004"));
		hsQueryId2ExpectedIds.addAll("arte+7_049880-129", createArrayList("arte+7_049880-130", "arte+7_051094-008"));
		hsQueryId2ExpectedIds.addAll("arte+7_049881-013", createArrayList("arte+7_048257-000", "arte+7_049881-012"));
		hsQueryId2ExpectedIds.addAll("arte+7_051094-007", createArrayList("arte+7_046440-000", "arte+7_050121-001"));
		hsQueryId2ExpectedIds.addAll("arte+7_051154-003", createArrayList("ausschnitt_051154-004", "arte+7_049265-000", "arte+7_047552-000", "arte+7_051467-000", "arte+7_050747-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_051154-006", createArrayList("arte+7_051154-003", "arte+7_041001-005", "arte+7_049265-000", "arte+7_047552-000", "arte+7_050747-000", "arte+7_048709-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_051388-000", createArrayList("arte+7_049884-000", "arte+7_049233-000", "arte+7_048257-000"));
		hsQueryId2ExpectedIds.addAll("arte+7_051395-003", createArrayList("arte+7_051475-004", "concert_050957-003", "concert_050957-002", "concert_050957-001"));
		hsQueryId2ExpectedIds.addAll("arte+7_051420-019", createArrayList("arte+7_051420-020", "arte+7_050757-004"));
		hsQueryId2ExpectedIds.addAll("ausschnitt_018170-000", createArrayList("ausschnitt_051112-000", "ausschnitt_042447-000", "arte+7_050722-013", "arte+7_002980-000"));
		hsQueryId2ExpectedIds.addAll("ausschnitt_037778-024", createArrayList("ausschnitt_049882-025", "ausschnitt_049882-026", "ausschnitt_048774-004"));
		hsQueryId2ExpectedIds.addAll("ausschnitt_044568-000", createArrayList("ausschnitt_021939-000", "ausschnitt_039790-000", "arte+7_002980-000"));
		hsQueryId2ExpectedIds.addAll("ausschnitt_046446-090", createArrayList("ausschnitt_051396-003", "ausschnitt_051477-007", "ausschnitt_051480-009"));
		hsQueryId2ExpectedIds.addAll("ausschnitt_050121-001", createArrayList("arte+7_050121-002"));
		hsQueryId2ExpectedIds.addAll("ausschnitt_051091-003", createArrayList("arte+7_048353-019", "arte+7_036944-000"));
		hsQueryId2ExpectedIds.addAll("concert_050974-005", createArrayList("concert_050979-001", "concert_050974-001", "concert_050974-002", "concert_050974-004"));
		hsQueryId2ExpectedIds.addAll("concert_051287-005", createArrayList("concert_051287-006", "concert_051287-003"));
		hsQueryId2ExpectedIds.addAll("concert_051293-001", createArrayList("concert_051293-004", "concert_051293-002", "arte+7_050267-000", "concert_051291-001", "concert_051006-001"));
		hsQueryId2ExpectedIds.addAll("concert_051297-001", createArrayList("concert_051297-002", "concert_051297-003", "concert_051297-004", "concert_051297-006", "arte+7_051395-003", "ausschnitt_048768-000"));
		hsQueryId2ExpectedIds.addAll("concert_051703-003", createArrayList("concert_051703-004", "concert_051703-001", "concert_051703-005", "concert_051703-002", "concert_051703-006"));
		hsQueryId2ExpectedIds.addAll("concert_051794-004", createArrayList("concert_051794-002", "concert_051794-003", "concert_051794-005", "concert_051794-006"));
		hsQueryId2ExpectedIds.addAll("concert_051794-005", createArrayList("concert_051794-003", "concert_051794-004", "concert_052517-000"));
		hsQueryId2ExpectedIds.addAll("trailer_046579-001", createArrayList("trailer_046579-003", "ausschnitt_046579-005"));
		hsQueryId2ExpectedIds.addAll("trailer_050481-000", createArrayList("arte+7_050373-000", "arte+7_047584-000"));
	}

	/**
	 * Shared by every fitness evaluation and by filterGroundTruth; it is opened in the constructor
	 * and must only be closed after all optimizeParams calls have finished.
	 */
	protected ArteRecommender	m_reco;

	public ArteRecoParamOptimizer()
	{
		// init must run after the recommender exists, since it writes to it.
		m_reco = new ArteRecommender(true);
		init();
	}

	/**
	 * Switches the recommender to quiet mode so thousands of fitness calls do not flood the
	 * output; it returns this so calls can be chained.
	 */
	public ArteRecoParamOptimizer init()
	{
		m_reco.m_bQuiet = true;

		return this;
	}

	/**
	 * Releases the recommender's resources; the optimizer cannot evaluate candidates afterwards.
	 */
	public void close() throws IOException
	{
		m_reco.close();
	}

	/**
	 * Inner, non-static class so it can reach the shared value spaces; produces the initial
	 * population of each island.
	 */
	public class RecoParamCandidateFactory extends AbstractCandidateFactory<List<String>>
	{
		@Override
		public List<String> generateRandomCandidate(Random rng)
		{
			// Draws each position uniformly from its own value space. For example, a boost
			// position picks one of 31 strings and a boolean position one of 2, so the candidate
			// always has one entry per parameter.
			ArrayList<String> lCandidate = new ArrayList<String>(m_lParamPosition2DiscreteValSpace.size());
			for (List<String> alphabet : m_lParamPosition2DiscreteValSpace)
				lCandidate.add(alphabet.get(rng.nextInt(alphabet.size())));
			return lCandidate;
		}
	}

	/**
	 * Gene-wise mutation over the discrete value spaces: each position is independently redrawn
	 * from its own allowed values, so a mutant never contains a value outside its parameter's
	 * space.
	 */
	public class RecoParamMutation implements EvolutionaryOperator<List<String>>
	{
		/**
		 * A generator rather than a fixed number, so the rate may vary per gene; with the constant
		 * 0.1 used in optimizeParams and 20 positions, about two genes change per candidate on
		 * average.
		 */
		protected final NumberGenerator<Probability>		mutationProbability;

		/**
		 * Create a new mutation operator with the specified probability that
		 * any particular element will be mutated.
		 * @param mutationProbability A generator for the probability that any
		 * particular element is mutated.
		 */
		public RecoParamMutation(NumberGenerator<Probability> mutationProbability)
		{
			this.mutationProbability = mutationProbability;
		}

		/**
		 * Convenience constructor that creates a mutation operator with
		 * a constant mutation probability.
		 * @param mutationProbability The mutation probability expressed as
		 * a literal (non-probabilistic) probability.
		 */
		public RecoParamMutation(Probability mutationProbability)
		{
			this(new ConstantGenerator<Probability>(mutationProbability));
		}

		/**
		 * Returns a new list of new candidates; the selected candidates themselves are not
		 * modified.
		 */
		public List<List<String>> apply(List<List<String>> selectedCandidates, Random rng)
		{
			List<List<String>> mutatedPopulation = new ArrayList<List<String>>(selectedCandidates.size());
			for (List<String> candidate : selectedCandidates)
				mutatedPopulation.add(mutateCandidate(candidate, rng));
			return mutatedPopulation;
		}

		protected List<String> mutateCandidate(List<String> candidate, Random rng)
		{
			// Works on a copy so the parent list passed in by the engine stays unchanged.
			ArrayList<String> lMutant = new ArrayList<String>(candidate);
			for (int i = 0; i < candidate.size(); i++)
			{
				// A fresh probability is drawn for every position, so with a varying generator
				// different genes can get different rates.
				if (mutationProbability.nextValue().nextEvent(rng))
				{
					List<String> alphabet = m_lParamPosition2DiscreteValSpace.get(i);
					// The redrawn value may equal the old one, so a triggered mutation does not
					// always change the gene.
					lMutant.set(i, alphabet.get(rng.nextInt(alphabet.size())));
				}
			}

			return lMutant;
		}
	}

	/**
	 * Turns a candidate string vector into typed recommender settings and returns the average F2
	 * score over the filtered ground truth queries; it runs a recommendation for every filtered
	 * query on each call.
	 */
	public class RecoParamFitnessEvaluator implements FitnessEvaluator<List<String>>
	{
		/**
		 * Set once per optimization run, so all islands of that run score against the same
		 * filtered query set.
		 */
		private MultiValueHashMap<String, String>	m_hsQueryId2ExpectedIdsFiltered;

		public RecoParamFitnessEvaluator(MultiValueHashMap<String, String> hsQueryId2ExpectedIdsFiltered)
		{
			m_hsQueryId2ExpectedIdsFiltered = hsQueryId2ExpectedIdsFiltered;
		}

		/**
		 * The population argument is not used, which is why the observer can pass null when it
		 * scores its averaged candidates.
		 */
		public double getFitness(List<String> candidate, List<? extends List<String>> population)
		{
			try
			{
				Iterator<String> itCandidate = candidate.iterator();
				HashMap<String, Float> hsArteDataBoosts = new HashMap<String, Float>();
				// Positions are consumed strictly in the order of the static initializer;
				// inserting a parameter there without adding a matching next() call here shifts
				// every later value to the wrong setting.
				hsArteDataBoosts.put("category", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("meta_categories", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("title", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("authors", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("music", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("directions", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("cast", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("artist_name", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("genres", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("keywords", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("screenplay", Float.valueOf(itCandidate.next()));
				hsArteDataBoosts.put("theme", Float.valueOf(itCandidate.next()));

				// Boost strings such as "7.0", and the integer-looking strings produced by
				// createRoundedAvgCandidate such as "7", both parse with Float.valueOf.
				float nerTermsBoost = Float.valueOf(itCandidate.next());
				// Integer.valueOf accepts only whole-number strings, which holds for the count
				// space and for the rounded averages.
				int iMaxEntityCount = Integer.valueOf(itCandidate.next());
				// Boolean.valueOf yields true only for "true" (ignoring case); any other string
				// becomes false.
				boolean bUseEntitySynonyms = Boolean.valueOf(itCandidate.next());
				float shortDescBuzzwordsBoost = Float.valueOf(itCandidate.next());
				float longDescBuzzwordsBoost = Float.valueOf(itCandidate.next());
				int iMaxBuzzwordCount = Integer.valueOf(itCandidate.next());
				boolean bTitle2Buzzwords = Boolean.valueOf(itCandidate.next());
				
				boolean bBM25Similarity = Boolean.valueOf(itCandidate.next());
				
				

				// Caps each recommendation list at 13 entries, which is also the precision
				// denominator in fMeasure4result when the recommender returns a full list.
				int iMaxResults = 13;
				
				// Higher values are better, matching isNatural; the result lies between 0 and 1.
				double dFMeasureAvg = checkoutOneCall(hsArteDataBoosts, nerTermsBoost, iMaxEntityCount, bUseEntitySynonyms,
						shortDescBuzzwordsBoost, longDescBuzzwordsBoost, iMaxBuzzwordCount, bTitle2Buzzwords,
						bBM25Similarity, iMaxResults, m_hsQueryId2ExpectedIdsFiltered);
				
				return dFMeasureAvg;
			}
			catch (Exception e)
			{
				// FitnessEvaluator cannot throw checked exceptions, so recommender or parse
				// failures are wrapped and abort the evolution instead of yielding a score.
				throw new RuntimeException(e);
			}
		}

		/**
		 * Tells the engines and the Stagnation condition that larger fitness is better.
		 */
		public boolean isNatural()
		{
			return true;
		}
	}

	/**
	 * Runs the recommender once per ground-truth query with the given settings, scores each result
	 * list with fMeasure4result and returns the plain mean, so every query counts equally
	 * regardless of how many expected ids it has.
	 */
	public double checkoutOneCall(HashMap<String, Float> hsArteDataBoosts, float nerTermsBoost, int iMaxEntityCount,
			boolean bUseEntitySynonyms, float shortDescBuzzwordsBoost, float longDescBuzzwordsBoost, int iMaxBuzzwordCount,
			boolean bTitle2Buzzwords, boolean bBM25Similarity, int maxResults,
			MultiValueHashMap<String, String> queryId2ExpectedIdsFiltered) throws Exception
	{
		double dFMeasureSum = 0;
		for (String strQueryId : queryId2ExpectedIdsFiltered.keySet())
		{
			// Each query document is passed alone as the seed set for its own recommendations.
			List<ArteResultFull> recos = m_reco.recommendRaw(Collections.singleton(strQueryId),
					hsArteDataBoosts, nerTermsBoost, iMaxEntityCount, bUseEntitySynonyms, shortDescBuzzwordsBoost,
					longDescBuzzwordsBoost, iMaxBuzzwordCount, bTitle2Buzzwords, bBM25Similarity,
					"", "", "", maxResults, false);

			// The query id is passed so its own document can be ignored when counting hits.
			double dFMeasure = fMeasure4result(recos, strQueryId, queryId2ExpectedIdsFiltered.get(strQueryId));
			dFMeasureSum += dFMeasure;
		}

		// Example: three queries scoring 0.3, 0.0 and 0.6 give 0.9 / 3 = 0.3. If the filter leaves
		// no queries, this is 0.0 / 0 and yields NaN.
		double dFMeasureAvg = dFMeasureSum / queryId2ExpectedIdsFiltered.keySize();
 
		return dFMeasureAvg;
	}

	/**
	 * Keeps only the newest N recorded winner values per position, so averages follow recent
	 * generations rather than the whole run; N of zero or less keeps everything.
	 */
	protected List<List<Double>> shrink2LastN(List<List<Double>> lWinnerValsPerVectorEntry, int iOnlyLastNEntires)
	{
		List<List<Double>> lShrinked = new LinkedList<List<Double>>();
		for (List<Double> lStatisticsVector4Entry : lWinnerValsPerVectorEntry)
		{
			List<Double> lSubList;
			// Example: with 120 recorded values and N = 50 the view covers indices 70 to 119; with
			// only 30 values Math.max clamps the start to 0 and all are kept.
			if (iOnlyLastNEntires <= 0)
				lSubList = lStatisticsVector4Entry;
			else
				lSubList = lStatisticsVector4Entry.subList(Math.max(0, lStatisticsVector4Entry.size() - iOnlyLastNEntires), lStatisticsVector4Entry.size());
			// subList returns views backed by the history lists, so the result should be used
			// before the observer appends again.
			lShrinked.add(lSubList);
		}

		return lShrinked;
	}

	/**
	 * Builds a candidate from the rounded mean of each position's recorded winner values, turning
	 * the history back into the string format getFitness parses.
	 */
	protected List<String> createRoundedAvgCandidate(List<List<Double>> lWinnerValsPerVectorEntry)
	{
		List<String> lAvgCandidate = new LinkedList<String>();
		Iterator<List<Double>> itWinnerVals = lWinnerValsPerVectorEntry.iterator();
		// i tracks the position so the matching value space can be checked for booleans.
		int i = -1;
		while (itWinnerVals.hasNext())
		{
			i++;

			List<Double> lStatisticsVector4Entry = itWinnerVals.next();
			// For an empty history the mean is NaN, and Math.round(NaN) is 0, so such a position
			// becomes "0" or "false".
			DescriptiveStatistics statistics4VectorEntry = new DescriptiveStatistics(CollectionUtilz.convertToSimpleDouble(lStatisticsVector4Entry));

			double dMean = statistics4VectorEntry.getMean();
			// Example: winners 3.0, 4.0 and 6.0 average 4.33 and give "4"; the rounded value is
			// not checked against the value space but stays inside it for the current spaces,
			// since they are contiguous integer ranges.
			long lMeanRounded = Math.round(dMean);

			// Boolean positions are recognised by their space's first entry, because their
			// recorded history is 0.0 and 1.0 and a rounded number would not parse back as a
			// boolean.
			String strFirstValInSpace = m_lParamPosition2DiscreteValSpace.get(i).get(0);
			if ("true".equals(strFirstValInSpace) || "false".equals(strFirstValInSpace)) // handle(s) Booleans
			{
				// Booleans are stored as 0 and 1, so a rounded mean of 0 means false was chosen in
				// at least half of the recorded winners, and anything else is treated as true.
				if (lMeanRounded == 0)
					lAvgCandidate.add(String.valueOf(false));
				else // == 1
					lAvgCandidate.add(String.valueOf(true));
				continue;

			}
			// Numeric positions are written without a decimal part, for example "4" rather than
			// "4.0", which Float.valueOf and Integer.valueOf both accept.
			lAvgCandidate.add(String.valueOf(lMeanRounded));
		}
		return lAvgCandidate;
	}

	/**
	 * Formats a candidate as name to value with mean, population variance and standard deviation
	 * of each position's winner history; in verbose mode it appends a ranking by how tightly the
	 * winners cluster compared with a uniform spread. The candidate, the history and both static
	 * lists are walked in lockstep, so they must have the same length and order.
	 */
	protected static String toParamVectorWithNamesString(List<String> candidate, List<List<Double>> llWinnerValsPerVectorEntry, boolean bVerbose)
	{
		LinkedHashMap<String, String> hsParamName2Value = new LinkedHashMap<String, String>();

		Iterator<String> itParamValues = candidate.iterator();
		Iterator<List<Double>> itParamWinnerVals = llWinnerValsPerVectorEntry.iterator();
		Iterator<String> itParamNames = m_lParamPosition2ParamName.iterator();
		Iterator<List<String>> itParamDiscreteValSpaces = m_lParamPosition2DiscreteValSpace.iterator();

		// Polled in the reverse of the boxes' natural ordering; 13 is only the initial capacity,
		// and the queue grows to all 20 positions.
		PriorityQueue<TwoValuesBox<Double, String>> qImpact2ParamString = new PriorityQueue<TwoValuesBox<Double, String>>(13, Collections.reverseOrder());
		while (itParamValues.hasNext())
		{
			// An empty history gives NaN statistics, so early prints can show NaN values.
			DescriptiveStatistics statistics = new DescriptiveStatistics(CollectionUtilz.convertToSimpleDouble(itParamWinnerVals.next()));

			String strParamName = itParamNames.next();
			// Each value is rounded to two decimals by scaling by 100, rounding and dividing, for
			// example 4.3333 to 4.33.
			hsParamName2Value.put(strParamName, itParamValues.next() + // statistics rounded to 2 digits
					" m:" + Math.round(statistics.getMean() * 100.) / 100. +
					" v:" + Math.round(statistics.getPopulationVariance() * 100.) / 100. +
					" sd:" + Math.round(statistics.getStandardDeviation() * 100.) / 100.);

			List<String> lValspace4Param = itParamDiscreteValSpaces.next();
			double dRange;
			try
			{
				// The range is derived from the first and last entry of the value space, for
				// example 0.0 to 30.0 giving 31 and 0 to 42 giving 43.
				double dLower = Double.valueOf(lValspace4Param.get(0));
				double dHigher = Double.valueOf(lValspace4Param.get(lValspace4Param.size() - 1));
				dRange = dHigher - dLower + 1;
			}
			catch (Exception e)
			{
				// Boolean spaces throw on Double.valueOf and land here with a range of 2; any
				// other non-numeric space uses its size.
				if ("false".equalsIgnoreCase(lValspace4Param.get(0)))
					dRange = 2;
				else
					dRange = lValspace4Param.size();
			}

			// es stimmt, ja, der Mittelwert für die std bei Uniform Distribution wäre (min + (max - min)/2, dies sagt aber wenig zu "streuen" aus
			// deshalb nehemn wir jetzt unter Annahme von Uniform hier der Einfacheit halber die Standardabw. (z.B. 0...30 => 0 ... 31 => sqrt( (31^2 -1) / 12) = 8,95
			double dUniDistributionSd = Math.sqrt((dRange * dRange - 1) / 12);
			// Winner spread as a percentage of the spread of uniform random picks; for a boost
			// space the uniform deviation is sqrt((31*31 - 1) / 12) = 8.94, so a winner deviation
			// of 2.0 gives 22.36 percent.
			double dImpact = (statistics.getStandardDeviation() * 100.) / dUniDistributionSd;
			// Inverted so that tight clustering scores high: 100 - 22.36 = 77.64, rounded to two
			// decimals.
			dImpact = Math.round((100. - dImpact) * 100.) / 100.;
			// The queue entry carries the name plus the already formatted statistics string for
			// the ranking printout.
			qImpact2ParamString.add(new TwoValuesBox<Double, String>(dImpact, strParamName + "  " + hsParamName2Value.get(strParamName)));
		}

		String strFinal = hsParamName2Value.toString();
		// The first line is the map's toString; the ranked lines follow only in verbose mode,
		// numbered from 0.
		if (bVerbose)
		{
			int i = -1;
			while (!qImpact2ParamString.isEmpty())
			{
				i++;
				// Polling empties the queue, which is local to this call, so the ranking is built
				// anew each time.
				TwoValuesBox<Double, String> variance2Param = qImpact2ParamString.poll();
				strFinal += "\n" + i + ": " + variance2Param.getFirst() + " %(density) - " + variance2Param.getSecond();
			}
		}
		return strFinal;
	}

	/**
	 * Runs one complete genetic optimization on the subset of the ground truth whose query
	 * documents match the given Lucene filter, prints progress after every epoch and the final
	 * best candidate with its statistics. Each call starts a fresh history and fresh islands, but
	 * reuses the instance's recommender.
	 */
	public void optimizeParams(String strGroundTruthFilterQuery) throws Exception
	{
		Logger.getLogger(ArteRecoParamOptimizer.class.getName()).info("lets start...");
		long lStartTime = System.currentTimeMillis();

		// Filtering happens once up front, so every fitness evaluation of this run scores against
		// the same query set.
		MultiValueHashMap<String, String> hsQueryId2ExpectedIdsFiltered = filterGroundTruth(
				strGroundTruthFilterQuery, m_reco);

		// create genetic engine
		CandidateFactory<List<String>> candidateFactory = new RecoParamCandidateFactory();
		List<EvolutionaryOperator<List<String>>> lEvolutionaryOperators = new LinkedList<EvolutionaryOperator<List<String>>>();

		// The pipeline applies mutation first, then crossover to the mutated offspring.
		lEvolutionaryOperators.add(new RecoParamMutation(new Probability(0.1)));
		lEvolutionaryOperators.add(new ListCrossover()); // same cutposition for both sublists

		// The same pipeline, factory and evaluator objects are shared by all five islands.
		EvolutionaryOperator<List<String>> evolutionPipeline = new EvolutionPipeline<List<String>>(lEvolutionaryOperators);

		FitnessEvaluator<List<String>> fitnessEvaluator = new RecoParamFitnessEvaluator(hsQueryId2ExpectedIdsFiltered);
		// One generator feeds all islands and the migration, so runs are not repeatable unless it
		// is seeded.
		Random rng = new MersenneTwisterRNG();

		LinkedList<EvolutionEngine<List<String>>> llIslandEvolutions = new LinkedList<EvolutionEngine<List<String>>>();

		// Five islands differ only in selection: one roulette wheel, two sigma scaling and two
		// rank selection, so the islands apply different selection pressure to the same problem.
		GenerationalEvolutionEngine<List<String>> subEngine = new GenerationalEvolutionEngine<List<String>>(candidateFactory, evolutionPipeline, fitnessEvaluator, new RouletteWheelSelection(), rng);
		llIslandEvolutions.add(subEngine);

		subEngine = new GenerationalEvolutionEngine<List<String>>(candidateFactory, evolutionPipeline, fitnessEvaluator, new SigmaScaling(), rng);
		llIslandEvolutions.add(subEngine);

		subEngine = new GenerationalEvolutionEngine<List<String>>(candidateFactory, evolutionPipeline, fitnessEvaluator, new SigmaScaling(), rng);
		llIslandEvolutions.add(subEngine);

		subEngine = new GenerationalEvolutionEngine<List<String>>(candidateFactory, evolutionPipeline, fitnessEvaluator, new RankSelection(), rng);
		llIslandEvolutions.add(subEngine);

		subEngine = new GenerationalEvolutionEngine<List<String>>(candidateFactory, evolutionPipeline, fitnessEvaluator, new RankSelection(), rng);
		llIslandEvolutions.add(subEngine);

		// Migration passes candidates around the islands in a ring; true declares that higher
		// fitness is better, matching isNatural.
		IslandEvolution<List<String>> engine = new IslandEvolution<List<String>>(llIslandEvolutions, new RingMigration(), true, rng);

		// One history list per parameter position, filled by the observer and read by the
		// averaging and ranking helpers; final so the anonymous observer can capture it.
		final List<List<Double>> lWinnerValsPerVectorEntry = new LinkedList<List<Double>>(); // Double => lets glue together the doubles and the booleans which adds an overhead to the latter
		for (int i = 0; i < m_lParamPosition2DiscreteValSpace.size(); i++)
			lWinnerValsPerVectorEntry.add(new LinkedList<Double>());

		// The observer runs on the engine's callbacks: island updates append to the shared
		// history, overall updates read it.
		engine.addEvolutionObserver(new IslandEvolutionObserver<List<String>>()
		{
			public void populationUpdate(PopulationData<? extends List<String>> data)
			{
				// Prints the best candidate across all islands together with statistics of the
				// history recorded so far.
				System.out.printf("\nOverall winner: Generation %d (fMeasureAvg: %f, %s): best paramset %s\n",
						data.getGenerationNumber(), data.getBestCandidateFitness(), StopWatch.formatTimeDistance(data.getElapsedTime()),
						toParamVectorWithNamesString(data.getBestCandidate(), lWinnerValsPerVectorEntry, false));

				// Averages over the whole history and rescores the result, which costs a full
				// evaluation run over all filtered queries.
				List<String> avgCandidate = createRoundedAvgCandidate(lWinnerValsPerVectorEntry);
				double dFMeasureAvg4AvgCandidate = fitnessEvaluator.getFitness(avgCandidate, null);

				// Only the 50 most recent values per position go into the printed mean vector, so
				// it reflects recent generations.
				int iLastOnes = 50;
				List<List<Double>> lshrinkedWinnerVals = shrink2LastN(lWinnerValsPerVectorEntry, iLastOnes);

				avgCandidate = createRoundedAvgCandidate(lshrinkedWinnerVals);
				// The averaged candidate is scored by the same evaluator as evolved candidates, so
				// its printed fMeasureAvg is directly comparable with theirs.
				dFMeasureAvg4AvgCandidate = fitnessEvaluator.getFitness(avgCandidate, null);
				System.out.printf("Current mean values vector (last %d, fMeasureAvg: %f): %s\n",
						iLastOnes, dFMeasureAvg4AvgCandidate,
						toParamVectorWithNamesString(avgCandidate, lshrinkedWinnerVals, true));
			}

			@Override
			public void islandPopulationUpdate(int islandIndex, PopulationData<? extends List<String>> data)
			{
				// Records each island's best candidate per update, so with five islands the
				// history grows by five entries per position per generation.
				List<String> lBestCandidateVector = data.getBestCandidate();
				int i = -1;
				for (String strVal : lBestCandidateVector)
				{
					i++;
					List<Double> llVals4VectorEntry = lWinnerValsPerVectorEntry.get(i);
					// Booleans are stored as 1 and 0 so their means can be averaged and ranked
					// like the numeric positions.
					if ("true".equals(strVal))
					{
						llVals4VectorEntry.add(1.);
						continue;
					}
					if ("false".equals(strVal))
					{
						llVals4VectorEntry.add(0.);
						continue;
					}

					// All other values are numeric strings such as "12.0" or "7" and parse as
					// doubles.
					llVals4VectorEntry.add(Double.valueOf(strVal));
				}
			}
		});

		// Evolution stops when the best fitness has not improved for 10 generations or after
		// 21,600,000 ms, i.e. six hours, whichever comes first.
		List<String> hopefullySuperParamSet = engine.evolve(
				100, // populationSize
				1, // eliteCount
				10, // epochLength
				3, // migrantCount
				new Stagnation(10, true),
				new ElapsedTime(21600000L));

		System.out.println("\nHopefully a super parameter set: ");
		// The final ranking uses the full, unshortened history of the whole run.
		System.out.println(toParamVectorWithNamesString(hopefullySuperParamSet, lWinnerValsPerVectorEntry, true));
		System.out.println();

		Logger.getLogger(ArteRecoParamOptimizer.class.getName()).info("...finished. Needed " + StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime));
	}

	/**
	 * Keeps only ground-truth queries whose document the index finds exactly once when the id
	 * clause and the filter are combined; every other query is printed as filtered and dropped.
	 * The expected ids themselves are not checked against the filter.
	 */
	private MultiValueHashMap<String, String> filterGroundTruth(String strGroundTruthFilterQuery, ArteRecommender reco)
			throws ParseException, IOException
	{
		// nur die queries behalten, die im Index zur Filter-Query passen
		MultiValueHashMap<String, String> hsFiltered = new MultiValueHashMap<String, String>();

		Query query;
		for (Map.Entry<String, Collection<String>> queryId2ExpectedRecoIds : hsQueryId2ExpectedIds.internalHashMap().entrySet())
		{
			String strQueryDocId = queryId2ExpectedRecoIds.getKey();
			// Escaping keeps characters such as "+" and "-" in the ids from being read as query
			// operators by the parser.
			String strQuery = "+arte_id:" + QueryParser.escape(strQueryDocId);
			// A null or blank filter leaves only the id clause, so every query whose id is found
			// once is kept.
			if (!StringUtils.nullOrWhitespace(strGroundTruthFilterQuery))
				strQuery += " " + strGroundTruthFilterQuery;
			query = reco.m_queryParser.parse(strQuery);

			// Only the hit count matters here, so a single top document is requested.
			TopDocs topDocs = reco.m_indexSearcher.search(query, 1);

			// Zero hits means the document is missing or excluded by the filter; more than one
			// means the id is not unique, and both cases drop the query.
			if (topDocs.totalHits != 1)
			{
				System.out.println("filtered " + strQueryDocId);
				continue;
			}

			// Copies the full expected list for the query into the filtered map.
			hsFiltered.addAll(strQueryDocId, queryId2ExpectedRecoIds.getValue());
		}
		return hsFiltered;
	}

	/**
	 * Scores one recommendation list with the F-measure at beta 2: a hit is an expected id found
	 * among the returned ids, precision divides hits by the number of returned results and recall
	 * divides them by the number of expected ids.
	 */
	protected double fMeasure4result(List<ArteResultFull> recos, String strQueryId, Collection<String> colExpectedIds)
	{
		float fBeta = 2f; // recall weighted higher than precision
		int iCorrectResultsCount = 0;

		// A set, so duplicate result ids count only once when checking hits.
		HashSet<String> sResultIds = new HashSet<String>();
		for (ArteResultFull result : recos)
			sResultIds.add(result.arte_id);

		// Removing the query document from the set keeps it from being counted as a hit if it is
		// also listed as expected.
		sResultIds.remove(strQueryId); // just in case

		for (String strExpectedId : colExpectedIds)
		{
			if (sResultIds.contains(strExpectedId))
				iCorrectResultsCount++;
		}

		// Returning early with no hits also avoids a 0 / 0 in the formula below.
		if (iCorrectResultsCount == 0)
			return 0f;

		// With no hits the method has already returned, so recos is non-empty here and the
		// division is safe.
		double dPrecision = iCorrectResultsCount / (double) recos.size();
		double dRecall = iCorrectResultsCount / (double) colExpectedIds.size();

		// With beta 2 this is 5PR / (4P + R). Example: 13 results and 5 expected with 2 hits give
		// P = 0.154 and R = 0.4, so F = 0.308 / 1.015 = 0.303.
		double dFMeasure = (1.f + fBeta * fBeta) * ((dPrecision * dRecall) / (fBeta * fBeta * dPrecision + dRecall));

		return dFMeasure;
	}
}
