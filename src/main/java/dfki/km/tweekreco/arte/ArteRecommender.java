package dfki.km.tweekreco.arte;

import static de.dfki.inquisition.text.StringUtils.nullOrWhitespace;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.ner.NerEntity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.similarities.BM25Similarity;
import org.apache.lucene.search.similarities.DefaultSimilarity;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * Recommends Arte programmes like given ones, from the Arte index that ArteIndexCreator writes.
 * The query is made of boosted clauses taken from the given documents: their arte data, the named
 * entities of their description and the buzzwords of their descriptions.
 */
public class ArteRecommender
{
	/** The arte data fields that the short recommendRaw form boosts with arteDataBoost. */
	protected static final String[]	straArteDataFields	= { ArteIndexAtts.category, ArteIndexAtts.meta_categories, ArteIndexAtts.title,
			ArteIndexAtts.authors, ArteIndexAtts.music, ArteIndexAtts.directions, ArteIndexAtts.cast, ArteIndexAtts.artist_name, ArteIndexAtts.genres,
			ArteIndexAtts.keywords, ArteIndexAtts.screenplay };

	public IndexSearcher			m_indexSearcher;
	/** Not thread-safe: use it synchronized. */
	public QueryParser				m_queryParser;
	/** True silences the log line of each call. */
	public boolean					m_bQuiet			= false;
	/** The named entities are always recognized by the local ArteIndexCreator.m_ner. */
	public boolean					m_bRemoteNer		= false;
	protected IndexReader			m_indexReader;

	public ArteRecommender()
	{
		this(false);
	}

	public ArteRecommender(boolean bQuiet)
	{
		m_bQuiet = bQuiet;
		try
		{
			m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(GlobalConstants.strAppBasePath + "arteIndex")));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		m_indexSearcher = new IndexSearcher(m_indexReader);
		m_queryParser = new QueryParser(Version.LUCENE_CURRENT, ArteIndexAtts.description, GlobalConstants.indexAnalyzer4Arte);
	}

	public void close() throws IOException
	{
		m_indexReader.close();
	}

	/**
	 * Gives arteDataBoost to each arte data field but theme, and themeBoost to theme. Only named
	 * entities that score at least fMinEntityScore count; the title gives no buzzwords.
	 */
	public List<ArteResultFull> recommendRaw(Set<String> arteIds, float arteDataBoost, float themeBoost, float nerTermsBoost, int iMaxEntityCount,
			float fMinEntityScore, boolean bUseEntitySynonyms, float shortDescBuzzwordsBoost, float longDescBuzzwordsBoost, int iMaxBuzzwordCount,
			boolean bBM25Similarity, String strCountry, String strPlatform, String strFilterQuery, int maxResults) throws IOException, ParseException
	{
		HashMap<String, Float> hsArteDataBoosts = new HashMap<String, Float>();
		for (String strField : straArteDataFields)
			hsArteDataBoosts.put(strField, arteDataBoost);
		hsArteDataBoosts.put(ArteIndexAtts.theme, themeBoost);

		return recommend(arteIds, hsArteDataBoosts, nerTermsBoost, iMaxEntityCount, fMinEntityScore, bUseEntitySynonyms, shortDescBuzzwordsBoost,
				longDescBuzzwordsBoost, iMaxBuzzwordCount, false, bBM25Similarity, strCountry, strPlatform, strFilterQuery, maxResults, false);
	}

	/**
	 * @param arteIds the programmes to find similar ones for; they are not returned themselves
	 * @param hsArteDataBoosts arte data field name to its boost; 'title' and 'theme' stand for
	 *            their _de and _fr fields, a boost of 0 leaves the field out
	 * @param strCountry blank, or a country the results must allow
	 * @param strPlatform blank, or a platform the results must allow
	 * @param strFilterQuery blank, or a Lucene query the results must match too
	 * @param bExplain puts Lucene's explanation of each score into explanationString
	 */
	public List<ArteResultFull> recommendRaw(Set<String> arteIds, HashMap<String, Float> hsArteDataBoosts, float nerTermsBoost, int iMaxEntityCount,
			boolean bUseEntitySynonyms, float shortDescBuzzwordsBoost, float longDescBuzzwordsBoost, int iMaxBuzzwordCount, boolean bTitle2Buzzwords,
			boolean bBM25Similarity, String strCountry, String strPlatform, String strFilterQuery, int maxResults, boolean bExplain)
			throws IOException, ParseException
	{
		return recommend(arteIds, hsArteDataBoosts, nerTermsBoost, iMaxEntityCount, 0f, bUseEntitySynonyms, shortDescBuzzwordsBoost,
				longDescBuzzwordsBoost, iMaxBuzzwordCount, bTitle2Buzzwords, bBM25Similarity, strCountry, strPlatform, strFilterQuery, maxResults, bExplain);
	}

	protected List<ArteResultFull> recommend(Set<String> arteIds, Map<String, Float> hsArteDataBoosts, float nerTermsBoost, int iMaxEntityCount,
			float fMinEntityScore, boolean bUseEntitySynonyms, float shortDescBuzzwordsBoost, float longDescBuzzwordsBoost, int iMaxBuzzwordCount,
			boolean bTitle2Buzzwords, boolean bBM25Similarity, String strCountry, String strPlatform, String strFilterQuery, int maxResults,
			boolean bExplain) throws IOException, ParseException
	{
		long lStart = System.currentTimeMillis();
		// a searcher per call: the similarity is chosen per call, and calls come from several threads
		IndexSearcher searcher = new IndexSearcher(m_indexReader);
		searcher.setSimilarity(bBM25Similarity ? new BM25Similarity() : new DefaultSimilarity());

		BooleanQuery likeQuery = new BooleanQuery();
		BooleanQuery query = new BooleanQuery();
		query.add(likeQuery, Occur.MUST);
		for (String strArteId : arteIds)
		{
			TermQuery idQuery = new TermQuery(new Term(ArteIndexAtts.arte_id, strArteId));
			query.add(idQuery, Occur.MUST_NOT);
			ScoreDoc[] scoreDocs = searcher.search(idQuery, 1).scoreDocs;
			if (scoreDocs.length == 0)
				continue;
			Document doc = searcher.doc(scoreDocs[0].doc);

			for (Map.Entry<String, Float> field2Boost : hsArteDataBoosts.entrySet())
			{
				if (field2Boost.getValue() <= 0)
					continue;
				String strField = field2Boost.getKey();
				String[] straFields = ArteIndexAtts.title.equals(strField) ? new String[] { ArteIndexAtts.title_de, ArteIndexAtts.title_fr }
						: ArteIndexAtts.theme.equals(strField) ? new String[] { ArteIndexAtts.theme_de, ArteIndexAtts.theme_fr } : new String[] { strField };
				for (String strIndexField : straFields)
					for (String strValue : doc.getValues(strIndexField))
						for (String strTerm : terms(strIndexField, strValue))
							addTerm(likeQuery, strIndexField, strTerm, field2Boost.getValue());
			}

			// the named entities, found in the description as ArteIndexCreator.addEntities2Doc does
			String strDesc = doc.get(ArteIndexAtts.description_long);
			if (nullOrWhitespace(strDesc))
				strDesc = doc.get(ArteIndexAtts.description);
			if (nerTermsBoost > 0 && !nullOrWhitespace(strDesc))
				for (NerEntity entity : ArteIndexCreator.m_ner.recognizeNamedEntities("arte_de", strDesc, iMaxEntityCount))
				{
					if (entity.score < fMinEntityScore)
						continue;
					addTerm(likeQuery, ArteIndexAtts.entityId, entity.id, nerTermsBoost);
					if (bUseEntitySynonyms)
						addTerm(likeQuery, ArteIndexAtts.entityLabel, entity.label, nerTermsBoost);
				}

			String strTitle = bTitle2Buzzwords ? String.join(" ", doc.getValues(ArteIndexAtts.title_de)) + " " + String.join(" ", doc.getValues(ArteIndexAtts.title_fr)) : "";
			addBuzzwords(likeQuery, ArteIndexAtts.description, doc.get(ArteIndexAtts.description), strTitle, shortDescBuzzwordsBoost, iMaxBuzzwordCount);
			addBuzzwords(likeQuery, ArteIndexAtts.description_long, doc.get(ArteIndexAtts.description_long), strTitle, longDescBuzzwordsBoost,
					iMaxBuzzwordCount);
		}

		// the filters must match, and give no score
		if (!nullOrWhitespace(strCountry))
			addFilter(query, new TermQuery(new Term(ArteIndexAtts.allowed_countries, strCountry)));
		if (!nullOrWhitespace(strPlatform))
			addFilter(query, new TermQuery(new Term(ArteIndexAtts.allowed_platforms, strPlatform)));
		if (!nullOrWhitespace(strFilterQuery))
			synchronized (m_queryParser)
			{
				addFilter(query, m_queryParser.parse(strFilterQuery));
			}

		List<ArteResultFull> lResults = new LinkedList<ArteResultFull>();
		for (ScoreDoc scoreDoc : searcher.search(query, maxResults).scoreDocs)
		{
			ArteResultFull result = toResult(searcher.doc(scoreDoc.doc));
			result.score = scoreDoc.score;
			if (bExplain)
				result.explanationString = searcher.explain(query, scoreDoc.doc).toString();
			lResults.add(result);
		}

		if (!m_bQuiet)
			Logger.getLogger(ArteRecommender.class.getName()).info(
					"recommended " + lResults.size() + " programmes for " + arteIds + " in " + (System.currentTimeMillis() - lStart) + "ms");
		return lResults;
	}

	/**
	 * The iMaxBuzzwordCount words of the text, and of the title if given, with the highest tf·idf
	 * in the field.
	 */
	protected void addBuzzwords(BooleanQuery query, String strField, String strText, String strTitle, float fBoost, int iMaxBuzzwordCount)
			throws IOException
	{
		if (fBoost <= 0 || iMaxBuzzwordCount <= 0 || nullOrWhitespace(strText))
			return;
		HashMap<String, Integer> hsWord2Frequency = new HashMap<String, Integer>();
		for (String strWord : terms(strField, strText + " " + strTitle))
			hsWord2Frequency.merge(strWord, 1, Integer::sum);

		DefaultSimilarity similarity = new DefaultSimilarity();
		HashMap<String, Float> hsWord2TfIdf = new HashMap<String, Float>();
		for (Map.Entry<String, Integer> word2Frequency : hsWord2Frequency.entrySet())
			hsWord2TfIdf.put(word2Frequency.getKey(), word2Frequency.getValue()
					* similarity.idf(m_indexReader.docFreq(new Term(strField, word2Frequency.getKey())), m_indexReader.numDocs()));

		hsWord2TfIdf.entrySet().stream().sorted(Map.Entry.<String, Float> comparingByValue().reversed()).limit(iMaxBuzzwordCount)
				.forEach(word2TfIdf -> addTerm(query, strField, word2TfIdf.getKey(), fBoost));
	}

	protected static void addTerm(BooleanQuery query, String strField, String strTerm, float fBoost)
	{
		TermQuery termQuery = new TermQuery(new Term(strField, strTerm));
		termQuery.setBoost(fBoost);
		query.add(termQuery, Occur.SHOULD);
	}

	protected static void addFilter(BooleanQuery query, Query filterQuery)
	{
		filterQuery.setBoost(0f);
		query.add(filterQuery, Occur.MUST);
	}

	/** The terms of a text as the Arte index analyzes the field. */
	protected static List<String> terms(String strField, String strText) throws IOException
	{
		List<String> lTerms = new ArrayList<String>();
		try (TokenStream tokenStream = GlobalConstants.indexAnalyzer4Arte.tokenStream(strField, strText))
		{
			CharTermAttribute term = tokenStream.addAttribute(CharTermAttribute.class);
			tokenStream.reset();
			while (tokenStream.incrementToken())
				lTerms.add(term.toString());
			tokenStream.end();
		}
		return lTerms;
	}

	protected static ArteResultFull toResult(Document doc)
	{
		ArteResultFull result = new ArteResultFull();
		result.arte_id = doc.get(ArteIndexAtts.arte_id);
		result.title_de = values(doc, ArteIndexAtts.title_de);
		result.title_fr = values(doc, ArteIndexAtts.title_fr);
		result.url_de = values(doc, ArteIndexAtts.url_de);
		result.url_fr = values(doc, ArteIndexAtts.url_fr);
		result.shortDesc = values(doc, ArteIndexAtts.description);
		result.longDesc = values(doc, ArteIndexAtts.description_long);
		result.episodeNumber = values(doc, ArteIndexAtts.episode_number);
		result.episodeTitle = values(doc, ArteIndexAtts.episode_name);
		result.collectionName = values(doc, ArteIndexAtts.collection_name);
		result.tag = values(doc, ArteIndexAtts.tag);
		result.theme_de = values(doc, ArteIndexAtts.theme_de);
		result.theme_fr = values(doc, ArteIndexAtts.theme_fr);
		result.music = values(doc, ArteIndexAtts.music);
		result.screenplay = values(doc, ArteIndexAtts.screenplay);
		result.cast = values(doc, ArteIndexAtts.cast);
		result.concertKeywords = values(doc, ArteIndexAtts.keywords);
		result.concertGenres = values(doc, ArteIndexAtts.genres);
		result.author = values(doc, ArteIndexAtts.authors);
		result.director = values(doc, ArteIndexAtts.directions);
		result.entityLabels = values(doc, ArteIndexAtts.entityLabel);
		result.category = values(doc, ArteIndexAtts.category);
		return result;
	}

	/** The values of a field joined by ', ', null if it has none. */
	protected static String values(Document doc, String strField)
	{
		String[] straValues = doc.getValues(strField);
		return straValues.length == 0 ? null : String.join(", ", straValues);
	}
}
