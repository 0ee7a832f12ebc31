/*
 * Loads a prebuilt graph, its Lucene index and its MapDB id maps once, in the static initializer,
 * and answers path, neighbour, lookup and recommendation queries against them. All state is
 * static, so every instance reads the same graph, searcher and weight calculator, including the
 * singleton created at the end of initialization. Id or name inputs are first resolved to vertex
 * indices, either through the MapDB maps or through the index. The graph search then runs on
 * vertices whose edge weights were fixed at startup, and Simplifier turns the resulting vertices
 * and edges into maps of string values. Feedback calls only append semicolon-separated lines to
 * CSV files under the application base path, and close releases the index reader and the MapDB
 * store.
 */
package dfki.km.tweekreco.graph;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dfki.delight.common.Documentation;
import de.dfki.inquisition.collections.CollectionUtilz;
import de.dfki.inquisition.collections.MultiValueHashMap;
import de.dfki.inquisition.collections.MultiValueTreeMap;
import de.dfki.inquisition.file.FileUtils;
import de.dfki.inquisition.lucene.LuceneUtilz;
import de.dfki.inquisition.processes.StopWatch;
import de.dfki.inquisition.text.StringUtils;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CoreBiGraph;
import de.dfki.km.jade.graph.core.CoreVertex;
import de.dfki.km.jade.graph.core.WeightedEntityContainer;
import de.dfki.km.jade.graph.multisteinertree.MultiSteinerTree;
import de.dfki.km.jade.graph.recommendation.VertexRecommender;
import de.dfki.km.jade.graph.search.PathLengthShrinkingWeightCalculator;
import de.dfki.km.jade.graph.search.ShrinkingWeightCalculator;
import de.dfki.km.jade.graph.search.SubGraph;
import de.dfki.km.jade.graph.search.WalkedPathsInterruptConfig;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.lucene.LetterOrDigitLowerCaseAnalyzer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.spell.LuceneDictionary;
import org.apache.lucene.search.suggest.Lookup;
import org.apache.lucene.search.suggest.analyzing.AnalyzingInfixSuggester;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.Version;
import org.mapdb.DB;
import org.mapdb.DBMaker;

/**
 * The java backend of the tweek recommendation engine.
 */
@SuppressWarnings("unchecked")
public class GraphPathRecoTool
{
	/**
	 * Maps each node id to its vertex index in m_graph. It is filled from the MapDB store in the
	 * static initializer and read by getNodeObj4NodeId and recommendWithIds. A missing key yields
	 * null, which callers treat as an unknown node.
	 */
	protected static Map<String, Integer>										hsNodeId2NodeIndex;
	/**
	 * Maps a node type id to its short index. It is used to turn requested result types into
	 * indices for the recommender and to fill NodeType.typeIndex.
	 */
	public static Map<String, Short>						hsNodeTypeId2NodeTypeIndex;
	/**
	 * Maps a relation type id to its short index, opened from the same read-only store as the
	 * other maps.
	 */
	public static Map<String, Short>									hsRelationTypeId2RelationTypeIndex;
	/**
	 * Reverse of the relation type map. The startup weight pass uses it to turn each typed edge's
	 * short type back into the id by which the configured weights and the block list are keyed.
	 */
	public static Map<Short, String>									hsRelationTypeIndex2RelationTypeId;

	/**
	 * Lucene collector that ranks matching node documents by how connected their vertex is, not by
	 * score. For each hit it looks up the node index and stores the vertex's incident edge count
	 * as the key in a caller-owned multimap. Only the first 999 qualifying hits are recorded,
	 * because the counter reaches 1000 on the thousandth hit and returns before storing it.
	 */
	protected static class TopConnectedNodeDocsCollector extends Collector
	{
		/**
		 * Offset of the current segment's first document within the whole index. It is added to
		 * the segment-local doc number so that the number can address m_nodeIndexDocValues, which
		 * covers the composite reader.
		 */
		int																iDocBase				= 0;

		/**
		 * Keys are incident edge counts and values are node indices, so several nodes with the
		 * same count share one key.
		 */
		private final MultiValueTreeMap<Integer, Integer>	m_hsRelationCount2NodeIndex;
		/**
		 * Counts qualifying hits across all segments of one search. It is never reset, so one
		 * collector instance serves exactly one search.
		 */
		private int																m_iCollectedDocNo	= 0;
		/**
		 * Per-segment set of documents that carry a nodeIndex doc value. It is replaced in
		 * setNextReader and read with segment-local doc numbers.
		 */
		private Bits															m_docsWithNodeIndex;

		/**
		 * Keeps the caller's map reference, so the results appear in the caller's instance once
		 * search returns.
		 */
		protected TopConnectedNodeDocsCollector(MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeIndex)
		{
			m_hsRelationCount2NodeIndex = hsRelationCount2NodeIndex;
		}

		/**
		 * Returning true lets Lucene deliver hits in any order. Ranking comes from edge counts, so
		 * the order only affects which hits fall under the 999 cap.
		 */
		public boolean acceptsDocsOutOfOrder()
		{
			return true;
		}

		/**
		 * Called once per matching document with a segment-local number. The order of steps
		 * matters: the bits check needs the local number, while the doc values lookup needs the
		 * global one.
		 */
		public void collect(int iDocNr) throws IOException
		{
			// Relation documents may carry a label as well, but they have no node index.
			if (m_docsWithNodeIndex == null || !m_docsWithNodeIndex.get(iDocNr))
				return;

			// Example: in a segment with docBase 5000, local doc 7 becomes 5007, which is that
			// document's position in the composite doc values.
			iDocNr = iDocNr + iDocBase;

			// Only documents that passed the nodeIndex check are counted, so relation documents
			// never use up the cap.
			m_iCollectedDocNo++;
			// Hits past the cap still increase the counter, but their edge counts are never
			// computed. This bounds the graph lookups per query to 999.
			if (m_iCollectedDocNo >= 1000)
				return;

			// The doc value is read as a long and narrowed to the int vertex index.
			int iNodeIndex = (int) GraphPathRecoTool.m_nodeIndexDocValues.get(iDocNr);

			// The relation count is in-degree plus out-degree. For example, 3 incoming and 5
			// outgoing edges give the key 8.
			int iRelationCount = m_graph.getEdgesWithTarget(iNodeIndex).size();
			iRelationCount += m_graph.getEdgesWithSource(iNodeIndex).size();
			m_hsRelationCount2NodeIndex.add(iRelationCount, iNodeIndex);

		}

		/**
		 * Lucene calls this before the collect calls of each segment, so docBase and the bits
		 * always match the segment being collected. getDocsWithField gives null when no document
		 * in the segment has the field, and collect checks for that case.
		 */
		public void setNextReader(AtomicReaderContext context) throws IOException
		{
			iDocBase = context.docBase;
			m_docsWithNodeIndex = context.reader().getDocsWithField("nodeIndex");

		}

		/**
		 * Scores are not needed, since ranking uses edge counts, so the scorer is ignored.
		 */
		public void setScorer(Scorer scorer) throws IOException
		{

		}

	}

	/**
	 * The whole graph, loaded from a binary file in the static initializer. Every search and
	 * lookup in this class reads it.
	 */
	public static CoreBiGraph<CoreVertex, IndexedEdge<CoreVertex>>	m_graph								= new CoreBiGraph<CoreVertex, IndexedEdge<CoreVertex>>();
	/**
	 * Vertices that searches must avoid. At startup it receives every vertex with 10000 or more
	 * incident edges, and it is handed to both kinds of weight calculator.
	 */
	protected static HashSet<Vertex>																m_hsVertices2Filter		= new HashSet<Vertex>();
	/**
	 * Reader over the on-disk Lucene index. The searcher, the nodeIndex doc values and the node
	 * type suggester are all built from it.
	 */
	public static IndexReader																				m_indexReader;
	/**
	 * Shared searcher used by name lookups, picture URL lookups and every Simplifier call.
	 */
	public static IndexSearcher																			m_indexSearcher;
	/**
	 * In-memory suggester built over the distinct nodeType terms of the index; it feeds
	 * getNodeTypes4Name.
	 */
	public static AnalyzingInfixSuggester														m_nodeTypeInfixSuggester;

	/**
	 * Walked-path limit passed to every path and recommendation search. It bounds how far a single
	 * request explores the graph before the search stops.
	 */
	protected final static int																			m_iWalkedPathsCount4Interrupt	= 700000;
	/**
	 * Read-only MapDB store that backs the four id/index maps; close releases it.
	 */
	protected static DB																							m_mapDb;
	/**
	 * nodeIndex doc values over the whole index, seen through a composite wrapper, so they are
	 * addressed by global document number.
	 */
	protected static NumericDocValues																m_nodeIndexDocValues;
	/**
	 * Parses name queries against the label field with the index analyzer. Access to it is
	 * serialised with synchronized blocks.
	 */
	protected static QueryParser																		m_queryParser;
	/**
	 * Created as the last step of the static initializer, so it stays null if any loading step
	 * throws.
	 */
	protected static GraphPathRecoTool															m_singleton;

	/**
	 * Path weights shared by all cheapest-path searches; it filters the vertices in
	 * m_hsVertices2Filter. Recommendations build their own TypePickingWeightCalculator instead.
	 */
	protected static PathLengthShrinkingWeightCalculator<CoreVertex, IndexedEdge<CoreVertex>>	m_weightCalculator;

	/**
	 * Runs once when the class loads, and its steps depend on each other in order. The global
	 * constants supply the base path and the analyzer. The index must be open before the suggester
	 * is built from it. The MapDB maps must exist before edge weights are set, and the filter set
	 * must be complete before the weight calculator is created.
	 */
	static
	{
		// Any exception stops loading at that step and is only logged. All later fields then stay
		// unset, including m_singleton.
		try
		{
			// Loads the global constants
			GlobalConstants.globalInit();

			// Registered early, so close runs at JVM exit even if a later loading step fails.
			registerShutdownHook();

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Will load the Lucene index.");

			// Opens the index under the jadeGraph folder of the application base path. The MapDB
			// store and the graph binary are read from the same folder further down.
			m_indexReader = DirectoryReader.open(new SimpleFSDirectory(new File(GlobalConstants.strAppBasePath + "jadeGraph/index")));
			// Wrapping the multi-segment reader gives a single doc values view addressed by global
			// document number. This is why the collector adds docBase before reading from it.
			m_nodeIndexDocValues = SlowCompositeReaderWrapper.wrap(m_indexReader).getNumericDocValues("nodeIndex");
			m_indexSearcher = new IndexSearcher(m_indexReader);
			// The default field is label, so the unqualified terms of a name search match node
			// labels.
			m_queryParser = new QueryParser(Version.LUCENE_CURRENT, "label", GlobalConstants.indexAnalyzer4Jade);

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("...finished");

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Load node type infix suggester");
			// Built in a RAMDirectory, so the suggester keeps its own copy in memory and is
			// rebuilt at every start.
			m_nodeTypeInfixSuggester = new AnalyzingInfixSuggester(Version.LUCENE_CURRENT, new RAMDirectory(), new LetterOrDigitLowerCaseAnalyzer());
			// Each distinct term of the nodeType field becomes a suggestion key.
			m_nodeTypeInfixSuggester.build(new LuceneDictionary(m_indexReader, "nodeType"));
			Logger.getLogger(GraphPathRecoTool.class.getName()).info("...finished");

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Will load the graph");

			// startTime is reassigned from each stopAndLogDistance call below, so each call
			// measures from the value the previous call returned. This gives one timing line per
			// loading phase.
			long startTime = System.currentTimeMillis();

			// Opened read-only with transactions disabled, so the maps cannot be written through.
			// Memory-mapped files are used where the platform supports them. closeOnJvmShutdown
			// also closes the store at exit, independently of close.
			m_mapDb = DBMaker.newFileDB(new File(GlobalConstants.strAppBasePath + "jadeGraph/mapDb")).closeOnJvmShutdown().transactionDisable().readOnly()
					.mmapFileEnableIfSupported().make();

			// Opens the named maps stored in the file. The names must match the ones used when the
			// store was written.
			hsNodeId2NodeIndex = m_mapDb.getTreeMap("nodeId2NodeIndex");
			hsNodeTypeId2NodeTypeIndex = m_mapDb.getTreeMap("nodeTypeId2NodeTypeIndex");
			hsRelationTypeId2RelationTypeIndex = m_mapDb.getTreeMap("relationTypeId2RelationTypeIndex");
			hsRelationTypeIndex2RelationTypeId = m_mapDb.getTreeMap("relationTypeIndex2RelationTypeId");

			// The graph must be loaded after the maps and before the filter and weight passes,
			// which iterate its vertices and edges.
			m_graph.load(GlobalConstants.strAppBasePath + "jadeGraph/tweekrecoGraph.bin", true);

			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("searching for nodes with types that should be blocked");
			HashSet<Integer> nodeIndices2Filter = new HashSet<Integer>();

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("will block specific nodes: " + nodeIndices2Filter);

			// Each explicit index becomes a bare CoreVertex carrying only that index. It is added
			// to the same filter set as the high-degree vertices found below.
			for (Integer vertexId : nodeIndices2Filter)
			{
				CoreVertex vertex2filter = new CoreVertex();
				vertex2filter.setIndex(vertexId);
				m_hsVertices2Filter.add(vertex2filter);
			}

			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("calculate dynamic node filter. Nodes with more than 10k relationships will be blocked");

			// i counts vertices for the progress lines and the final total; the edge pass later
			// reuses it.
			int i = 0;
			for (CoreVertex vertex : m_graph.getVertices())
			{
				i++;
				// Logs a progress line every ten million vertices.
				if (i % 10000000 == 0)
					Logger.getLogger(GraphPathRecoTool.class.getName()).info(StringUtils.beautifyNumber(i) + " nodes processed");

				// Incident edge count in both directions. For example, 6000 outgoing plus 4000
				// incoming edges give 10000, which reaches the threshold and filters the vertex.
				int iNeighbourCount = m_graph.getEdgesWithSource(vertex).size() + m_graph.getEdgesWithTarget(vertex).size();
				if (iNeighbourCount >= 10000)
					m_hsVertices2Filter.add(vertex);

				if (!(vertex instanceof TypedVertex))
					continue;
			}
			Logger.getLogger(GraphPathRecoTool.class.getName()).info(StringUtils.beautifyNumber(i) + " nodes processed");
			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);

			// Created only after the filter set is complete, because it receives that set.
			m_weightCalculator = new PathLengthShrinkingWeightCalculator<CoreVertex, IndexedEdge<CoreVertex>>(m_hsVertices2Filter);
			// Both settings apply to every cheapest-path search, since this calculator instance is
			// shared by all of them.
			m_weightCalculator.setFilterDoubleNodeEntryGraphs(true);
			m_weightCalculator.setFuzzyFilterDistance(1, ShrinkingWeightCalculator.SimilarityType.LEVENSHTEIN_EDIT_DISTANCE);

			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("setting the relation weights");

			// Twelve relation type ids whose edges get the maximum weight. This is applied after
			// any configured weight, so blocking always wins.
			HashSet<String> hsEdgeIds2Block = new HashSet<String>();
			hsEdgeIds2Block.add("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/type.object.type");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/common.topic.notable_types");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/common.topic.notable_for");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/freebase.valuenotation.has_value");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/people.person.profession");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/tv.tv_series_episode.previous_episode");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/tv.tv_series_episode.next_episode");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/common.notable_for.object");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/common.notable_for.notable_object");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/location.location.containedby");
			hsEdgeIds2Block.add("http://rdf.freebase.com/ns/common.topic.webpage");

			i = 0;
			// Visits every edge once. Only TypedWeightedIndexedEdge instances are reweighted;
			// other edges keep the weight they were loaded with.
			for (IndexedEdge<CoreVertex> edge : m_graph.getEdges())
			{
				i++;
				if (!(edge instanceof TypedWeightedIndexedEdge))
					continue;
				TypedWeightedIndexedEdge<CoreVertex> typedEdge = (TypedWeightedIndexedEdge<CoreVertex>) edge;
				// Starts from 1, so a relation type with no configured weight costs the same as
				// any other unconfigured type.
				typedEdge.setWeight(1);

				short shRelationTypeIndex = typedEdge.getType();
				// Converts the short type back to its id, because both the configured weights and
				// the block list are keyed by id.
				String strRelationTypeId = hsRelationTypeIndex2RelationTypeId.get(shRelationTypeIndex);

				// Example: a configured weight of 2.5 for this type replaces the default 1. A type
				// absent from the configuration gives null here and keeps the 1.
				Float fLinkTypeWeight = GlobalConstants.staticRelationTypeId2RelationWeight.getFirstAsFloat(strRelationTypeId);
				if (fLinkTypeWeight != null)
					typedEdge.setWeight(fLinkTypeWeight);

				// Checked last, so blocking overrides any configured weight. Float.MAX_VALUE makes
				// paths through such an edge as expensive as a weight can be.
				if (hsEdgeIds2Block.contains(strRelationTypeId))
					typedEdge.setWeight(Float.MAX_VALUE);

				if (i % 10000000 == 0)
					Logger.getLogger(GraphPathRecoTool.class.getName()).info(StringUtils.beautifyNumber(i) + " relations processed");
			}
			// i now holds the total number of edges visited, typed or not.
			Logger.getLogger(GraphPathRecoTool.class.getName()).info(StringUtils.beautifyNumber(i) + " relations processed");

			startTime = StopWatch.stopAndLogDistance(startTime, Level.INFO);

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("perform garbage collection");
			// Two explicit collection requests after the heavy loading; the JVM may treat them
			// only as hints.
			System.gc();
			System.gc();
			StopWatch.stopAndLogDistance(startTime, Level.INFO);

			Logger.getLogger(GraphPathRecoTool.class.getName()).info("...finished");

			// Reached only if every step above succeeded; getSingleton returns this instance.
			m_singleton = new GraphPathRecoTool();
		}
		catch (Exception e)
		{
			// The exception is logged instead of rethrown, so class loading completes and callers
			// see a null singleton.
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * Releases the index reader and the MapDB store. It can be reached both from the container
	 * through PreDestroy and from the shutdown hook. m_mapDb is set to null after closing, so a
	 * second call skips it.
	 */
	@PreDestroy
	public static void close()
	{
		try
		{
			if (m_indexReader != null)
			{
				m_indexReader.close();
			}

			if (m_graph != null)
			{
				// Drops the graph reference; nothing here frees the graph explicitly.
				m_graph = null;
			}

			if (m_mapDb != null)
			{
				m_mapDb.close();
				m_mapDb = null;
			}
		}
		catch (Exception e)
		{
			// All steps share this try, so a failure in one skips the steps after it.
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * internal method, to get the singleton instance of the GraphPathRecoTool
	 */
	@Documentation(hide = true)
	public static GraphPathRecoTool getSingleton()
	{
		// Null when the static initializer failed.
		return m_singleton;
	}

	@Documentation(hide = true)
	protected static void registerShutdownHook()
	{
		// The hook thread calls close at JVM exit, so the index and store are released even
		// without container teardown.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				GraphPathRecoTool.close();
			}
		});
	}

	/**
	 * Instances carry no state of their own; every method reads the static fields.
	 */
	public GraphPathRecoTool()
	{
		super();

	}

	/**
	 * Writes one CSV line to pathFeedback.csv: a timestamp, the thumb, then two fields per path
	 * element. The line is built in full before the single append, so an exception on malformed
	 * JSON or a missing key writes nothing and is only logged. Example: thumb 1 with path
	 * [{"nodeIndex":3,"nodeId":"a","nodeType":"t"},{"relationIndex":7,"relationTypeId":"r"}] gives
	 * "<timestamp>;1;a;t;7;r;".
	 */
	@Documentation(//
	"<br>Stores another feedback entity at server side<br> " //
			+ "<br> @param thumb [0,1] zero for thumbs down, thumbs up for 1" //
			+ "<br> @param path the path as JSON String. [node, relation, node, relation, node, ...] a node has properties nodeIndex, nodeId and nodeType, a " //
			+ "           relation has relationIndex and relationTypeId"//
	)
	public void addPathFeedback(int thumb, String path)
	{
		try
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Got a path feedback: Thumb " + thumb + ",  " + path);
			JsonElement pathElement = new JsonParser().parse(path);
			StringBuilder strbLine4CSV = new StringBuilder();
			// A new SimpleDateFormat is created per call because that class keeps mutable state
			// and cannot be shared safely across threads.
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(thumb).append(';');
			// The timestamp and thumb were already appended, but returning here still writes
			// nothing.
			if (pathElement == null)
				return;
			for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
			{
				JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
				// The presence of nodeIndex marks a node. Any other element is read as a relation
				// and must carry relationIndex and relationTypeId, or getAsString fails on the
				// missing value.
				if (jsNodeOrRelation.get("nodeIndex") != null)
				{
					// Only nodeId and nodeType are written for a node; the nodeIndex value itself
					// is not.
					strbLine4CSV.append(jsNodeOrRelation.get("nodeId").getAsString()).append(';');
					strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
				}
				else
				{
					strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
					strbLine4CSV.append(jsNodeOrRelation.get("relationTypeId").getAsString()).append(';');
				}
			}
			// Each feedback is one line, and every field, including the last, is followed by a
			// semicolon.
			strbLine4CSV.append('\n');
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strAppBasePath + "pathFeedback.csv", "UTF-8");
		}
		catch (Exception e)
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * Uses the same line format as path feedback, written to relationFeedback.csv, with the rated
	 * relation id placed after the stars. The path part is left out when path is null, empty or
	 * whitespace. For example, stars 3, relation id "r9" and no path give "<timestamp>;3;r9;".
	 */
	@Documentation(//
	"<br>Stores another feedback entity at server side<br> " //
			+ "<br> @param stars [0,1,2,3,4] zero for totally useless (kick), 1-4 for relevancy" //
			+ "<br> @param relationId the id that is ranked" //
			+ "<br> @param path the related path, if available, as JSON String. [node, relation, node, relation, node, ...] a node has properties nodeIndex, nodeId and nodeType, a " //
			+ "           relation has relationIndex and relationTypeId. If the path is unknown, null or empty String."//
	)
	public void addRelationFeedback(int stars, String relationId, String path)
	{
		try
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Got a relation feedback: Stars " + stars + ",  " + relationId + ",  " + path);

			StringBuilder strbLine4CSV = new StringBuilder();
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(stars).append(';');
			strbLine4CSV.append(relationId).append(';');
			// Unlike addPathFeedback, the path is optional here, and a blank path is never parsed.
			if (!StringUtils.nullOrWhitespace(path))
			{
				JsonElement pathElement = new JsonParser().parse(path);
				for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
				{
					JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
					if (jsNodeOrRelation.get("nodeIndex") != null)
					{
						strbLine4CSV.append(jsNodeOrRelation.get("nodeId").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
					}
					else
					{
						strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("relationTypeId").getAsString()).append(';');
					}
				}
			}
			strbLine4CSV.append('\n');
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strAppBasePath + "relationFeedback.csv", "UTF-8");
		}
		catch (Exception e)
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * Writes to relationTypeFeedback.csv in the relation feedback format, with the relation type
	 * id as the rated value and the same optional path fields.
	 */
	@Documentation(//
	"<br>Stores another feedback entity at server side<br> " //
			+ "<br> @param stars [0,1,2,3,4] zero for totally useless (kick), 1-4 for relevancy" //
			+ "<br> @param relationId the id that is ranked" //
			+ "<br> @param path the related path, if available, as JSON String. [node, relation, node, relation, node, ...] a node has properties nodeIndex, nodeId and nodeType, a " //
			+ "           relation has relationIndex and relationTypeId. If the path is unknown, null or empty String."//
	)
	public void addRelationTypeFeedback(int stars, String relationTypeId, String path)
	{
		try
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Got a relation type feedback: Stars " + stars + ",  " + relationTypeId + ",  " + path);
			StringBuilder strbLine4CSV = new StringBuilder();
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(stars).append(';');
			strbLine4CSV.append(relationTypeId).append(';');
			if (!StringUtils.nullOrWhitespace(path))
			{
				JsonElement pathElement = new JsonParser().parse(path);
				for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
				{
					JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
					if (jsNodeOrRelation.get("nodeIndex") != null)
					{
						strbLine4CSV.append(jsNodeOrRelation.get("nodeId").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
					}
					else
					{
						strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("relationTypeId").getAsString()).append(';');
					}
				}
			}
			strbLine4CSV.append('\n');
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strAppBasePath + "relationTypeFeedback.csv", "UTF-8");
		}
		catch (Exception e)
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * Writes to nodeFeedback.csv in the relation feedback format, with the node id as the rated
	 * value.
	 */
	@Documentation(//
	"<br>Stores another feedback entity at server side<br> " //
			+ "<br> @param stars [0,1,2,3,4] zero for totally useless (kick), 1-4 for relevancy" //
			+ "<br> @param relationId the id that is ranked" //
			+ "<br> @param path the related path, if available, as JSON String. [node, relation, node, relation, node, ...] a node has properties nodeIndex, nodeId and nodeType, a " //
			+ "           relation has relationIndex and relationTypeId. If the path is unknown, null or empty String."//
	)
	public void addNodeFeedback(int stars, String nodeId, String path)
	{
		try
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Got a node feedback: Stars " + stars + ",  " + nodeId + ",  " + path);
			StringBuilder strbLine4CSV = new StringBuilder();
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(stars).append(';');
			strbLine4CSV.append(nodeId).append(';');
			if (!StringUtils.nullOrWhitespace(path))
			{
				JsonElement pathElement = new JsonParser().parse(path);
				for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
				{
					JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
					if (jsNodeOrRelation.get("nodeIndex") != null)
					{
						strbLine4CSV.append(jsNodeOrRelation.get("nodeId").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
					}
					else
					{
						strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("relationTypeId").getAsString()).append(';');
					}
				}
			}
			strbLine4CSV.append('\n');
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strAppBasePath + "nodeFeedback.csv", "UTF-8");
		}
		catch (Exception e)
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * Writes to nodeTypeFeedback.csv in the relation feedback format, with the node type id as the
	 * rated value.
	 */
	@Documentation(//
	"<br>Stores another feedback entity at server side<br> " //
			+ "<br> @param stars [0,1,2,3,4] zero for totally useless (kick), 1-4 for relevancy" //
			+ "<br> @param relationId the id that is ranked" //
			+ "<br> @param path the related path, if available, as JSON String. [node, relation, node, relation, node, ...] a node has properties nodeIndex, nodeId and nodeType, a " //
			+ "           relation has relationIndex and relationTypeId. If the path is unknown, null or empty String."//
	)
	public void addNodeTypeFeedback(int stars, String nodeTypeId, String path)
	{
		try
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).info("Got a node type feedback: Stars " + stars + ",  " + nodeTypeId + ",  " + path);
			StringBuilder strbLine4CSV = new StringBuilder();
			strbLine4CSV.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(';');
			strbLine4CSV.append(stars).append(';');
			strbLine4CSV.append(nodeTypeId).append(';');
			if (!StringUtils.nullOrWhitespace(path))
			{
				JsonElement pathElement = new JsonParser().parse(path);
				for (JsonElement nodeOrRelationElement : pathElement.getAsJsonArray())
				{
					JsonObject jsNodeOrRelation = nodeOrRelationElement.getAsJsonObject();
					if (jsNodeOrRelation.get("nodeIndex") != null)
					{
						strbLine4CSV.append(jsNodeOrRelation.get("nodeId").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("nodeType").getAsString()).append(';');
					}
					else
					{
						strbLine4CSV.append(jsNodeOrRelation.get("relationIndex").getAsString()).append(';');
						strbLine4CSV.append(jsNodeOrRelation.get("relationTypeId").getAsString()).append(';');
					}
				}
			}
			strbLine4CSV.append('\n');
			FileUtils.append2File(strbLine4CSV.toString(), GlobalConstants.strAppBasePath + "nodeTypeFeedback.csv", "UTF-8");
		}
		catch (Exception e)
		{
			Logger.getLogger(GraphPathRecoTool.class.getName()).log(Level.SEVERE, "Error", e);
		}
	}

	/**
	 * Runs one MultiSteinerTree search that connects the two vertices using the shared path
	 * weights. It asks for one result within the walked-path limit and returns the first element
	 * of the sorted result set, or null when the search found nothing before it stopped.
	 */
	protected SubGraph<CoreVertex, IndexedEdge<CoreVertex>> getCheapestPathBetween(CoreVertex node1, CoreVertex node2)
	{
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(1, m_iWalkedPathsCount4Interrupt);
		MultiSteinerTree<CoreVertex, IndexedEdge<CoreVertex>> multiSteinerTree = new MultiSteinerTree<CoreVertex, IndexedEdge<CoreVertex>>(m_graph, m_weightCalculator,
				interruptConfig);
		// The two vertices form the terminal set. The search object is local to the call; only the
		// graph and the weight calculator are shared between requests.
		SortedSet<SubGraph<CoreVertex, IndexedEdge<CoreVertex>>> cheapestPathsBetween = multiSteinerTree.search(new CoreVertex[] { node1, node2 });

		return cheapestPathsBetween.size() == 0 ? null : cheapestPathsBetween.first();
	}

	/**
	 * Index overload. Both vertices come straight from m_graph, and the path is converted with
	 * node1 passed as the start vertex. Each element is the internal map of a MultiValueHashMap,
	 * so its values are collections of strings.
	 */
	@Documentation("<br>Gets the cheapest path between two nodes inside the graph. This method uses the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeIndex1 the graph db id of the start node" +
	"<br> @param nodeIndex2 the graph db id of the end node" +
	"<br> <br> @return the cheapest path, according to the relationship weights defined by the tweekrecommender project.")
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(int nodeIndex1, int nodeIndex2) throws IOException
	{
		CoreVertex node1 = m_graph.getVertex(nodeIndex1);
		CoreVertex node2 = m_graph.getVertex(nodeIndex2);

		SubGraph<CoreVertex, IndexedEdge<CoreVertex>> cheapestPathBetween = getCheapestPathBetween(node1, node2);

		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPathBetween, node1, m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings)
			finalPathAsMapWithCollection.add(path.internalHashMap());

		return finalPathAsMapWithCollection;
	}

	/**
	 * Id overload. The ids are resolved through hsNodeId2NodeIndex, and an unknown id gives a null
	 * vertex that is passed on to the search unchanged.
	 */
	@Documentation("<br>Gets the cheapest path between two nodes inside the graph. This method uses the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeId1 the node id of the start node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> @param nodeId2 the node id of the end node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> <br> @return the cheapest path, according to the relationship weights defined by the tweekrecommender project.")
	public LinkedList<Map<String, Collection<String>>> getCheapestPathBetween(String nodeId1, String nodeId2) throws CorruptIndexException, IOException
	{
		CoreVertex node1 = getNodeObj4NodeId(nodeId1);
		CoreVertex node2 = getNodeObj4NodeId(nodeId2);

		SubGraph<CoreVertex, IndexedEdge<CoreVertex>> cheapestPathBetween = getCheapestPathBetween(node1, node2);

		LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPathBetween, node1, m_indexSearcher);
		LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<>();
		for (MultiValueHashMap<String, String> path : pathSimpleStrings)
			finalPathAsMapWithCollection.add(path.internalHashMap());

		return finalPathAsMapWithCollection;
	}

	/**
	 * Same search as the single-path variant, but maxResults is passed as the requested result
	 * count and the whole sorted set is returned, possibly empty.
	 */
	protected SortedSet<SubGraph<CoreVertex, IndexedEdge<CoreVertex>>> getCheapestPathsBetween(CoreVertex node1, CoreVertex node2, int maxResults)
	{
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(maxResults, m_iWalkedPathsCount4Interrupt);
		MultiSteinerTree<CoreVertex, IndexedEdge<CoreVertex>> multiSteinerTree = new MultiSteinerTree<CoreVertex, IndexedEdge<CoreVertex>>(m_graph, m_weightCalculator,
				interruptConfig);
		SortedSet<SubGraph<CoreVertex, IndexedEdge<CoreVertex>>> cheapestPathsBetween = multiSteinerTree.search(new CoreVertex[] { node1, node2 });

		return cheapestPathsBetween;
	}

	/**
	 * Index overload. It converts every found path and logs the start and end labels, the result
	 * count and the time taken.
	 */
	@Documentation("<br>Gets the cheapest paths between two nodes inside the graph. This method uses the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeIndex1 the graph db id of the start node" +
	"<br> @param nodeIndex2 the graph db id of the end node" +
	"<br> @param maxResults the maximum number of results to return" +
	"<br> <br> @return the cheapest paths, according to the relationship weights defined by the tweekrecommender project.")
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(int nodeIndex1, int nodeIndex2, int maxResults) throws IOException
	{
		long lStartTime = System.currentTimeMillis();
		CoreVertex node1 = m_graph.getVertex(nodeIndex1);
		CoreVertex node2 = m_graph.getVertex(nodeIndex2);

		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");

		List<List<Map<String, Collection<String>>>> lResultPaths = new LinkedList<>();
		// Converts the paths in the sorted order of the search result.
		for (SubGraph<CoreVertex, IndexedEdge<CoreVertex>> cheapestPath : getCheapestPathsBetween(node1, node2, maxResults))
		{
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPath, node1, m_indexSearcher);
			LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings)
				finalPathAsMapWithCollection.add(path.internalHashMap());

			lResultPaths.add(finalPathAsMapWithCollection);

			// Stops once maxResults paths are collected. With maxResults 0 or below the equality
			// never holds, so every returned path is kept.
			if (lResultPaths.size() == maxResults)
				break;
		}

		String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
		if (lResultPaths.size() == 0)
			strbMessage.append("nodeIndices ").append(nodeIndex1).append(" and ").append(nodeIndex2).append(". No results. Needed ").append(strTimeDiff);
		else
		{
			// The first and last entries of the first path serve as start and end node for the log
			// line. Their label values are collections, so the log prints them in collection form.
			Map<String, Collection<String>> startNode = lResultPaths.get(0).get(0);
			Map<String, Collection<String>> endNode = lResultPaths.get(0).get(lResultPaths.get(0).size() - 1);
			strbMessage.append(startNode.get("label")).append("(node ").append(nodeIndex1).append(") ");
			strbMessage.append("and ").append(endNode.get("label")).append("(node ").append(nodeIndex2).append(")");
			strbMessage.append(". ").append(lResultPaths.size()).append(" results. Needed ").append(strTimeDiff);
		}
		Logger.getLogger(GraphPathRecoTool.class.getName()).info(strbMessage.toString());

		return lResultPaths;
	}

	/**
	 * Id overload. It works like the index overload, except the ids are resolved first and the log
	 * line uses the resolved vertices' indices.
	 */
	@Documentation("<br>Gets the cheapest paths between two nodes inside the graph. This method uses the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeId1 the node id of the start node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> @param nodeId2 the node id of the end node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> @param maxResults the maximum number of results to return" +
	"<br> <br> @return the cheapest paths, according to the relationship weights defined by the tweekrecommender project.")
	public List<List<Map<String, Collection<String>>>> getCheapestPathsBetween(String nodeId1, String nodeId2, int maxResults) throws CorruptIndexException, IOException
	{
		long lStartTime = System.currentTimeMillis();
		CoreVertex node1 = getNodeObj4NodeId(nodeId1);
		CoreVertex node2 = getNodeObj4NodeId(nodeId2);

		StringBuilder strbMessage = new StringBuilder();
		strbMessage.append("Searched for cheapest paths between ");

		List<List<Map<String, Collection<String>>>> lResultPaths = new LinkedList<>();
		for (SubGraph<CoreVertex, IndexedEdge<CoreVertex>> cheapestPath : getCheapestPathsBetween(node1, node2, maxResults))
		{
			LinkedList<MultiValueHashMap<String, String>> pathSimpleStrings = Simplifier.path2SimpleStrings(cheapestPath, node1, m_indexSearcher);
			LinkedList<Map<String, Collection<String>>> finalPathAsMapWithCollection = new LinkedList<>();
			for (MultiValueHashMap<String, String> path : pathSimpleStrings)
				finalPathAsMapWithCollection.add(path.internalHashMap());

			lResultPaths.add(finalPathAsMapWithCollection);

			if (lResultPaths.size() == maxResults)
				break;
		}

		String strTimeDiff = StopWatch.formatTimeDistance(System.currentTimeMillis() - lStartTime);
		if (lResultPaths.size() == 0)
			strbMessage.append("nodeIndices ").append(node1.getIndex()).append(" and ").append(node2.getIndex()).append(". No results. Needed ").append(strTimeDiff);
		else
		{
			Map<String, Collection<String>> startNode = lResultPaths.get(0).get(0);
			Map<String, Collection<String>> endNode = lResultPaths.get(0).get(lResultPaths.get(0).size() - 1);
			strbMessage.append(startNode.get("label")).append("(node ").append(node1.getIndex()).append(") ");
			strbMessage.append("and ").append(endNode.get("label")).append("(node ").append(node2.getIndex()).append(")");
			strbMessage.append(". ").append(lResultPaths.size()).append(" results. Needed ").append(strTimeDiff);
		}
		Logger.getLogger(GraphPathRecoTool.class.getName()).info(strbMessage.toString());

		return lResultPaths;
	}

	/**
	 * Returns the Simplifier view of the vertex plus a relationCount entry holding the sum of
	 * incoming and outgoing edges. For example, 2 incoming and 3 outgoing edges add relationCount
	 * "5", stored as a string like every other value in the map.
	 */
	@Documentation("<br>Gets the graph node to its graph index" +
	"<br> <br> @param nodeIndex the index of the node inside the graph" +
	"<br> <br> @return the according node inside the graph")
	public Map<String, Collection<String>> getNode4NodeIndex(int nodeIndex) throws IOException
	{
		CoreVertex vertex = getNodeObj4NodeIndex(nodeIndex);

		MultiValueHashMap<String, String> nodeSimpleStrings = Simplifier.node2SimpleStrings(getNodeObj4NodeIndex(nodeIndex), m_indexSearcher);
		int iRelationCount = m_graph.getEdgesWithTarget(vertex.getIndex()).size();
		iRelationCount += m_graph.getEdgesWithSource(vertex.getIndex()).size();
		nodeSimpleStrings.add("relationCount", String.valueOf(iRelationCount));

		return nodeSimpleStrings.internalHashMap();
	}

	@Documentation("<br>Gets the graph node to a given node id." +
	"<br> <br> @param nodeId the node id of the node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> <br> @return the according node inside the graph database")
	public Map<String, Collection<String>> getNode4NodeId(String nodeId) throws CorruptIndexException, IOException
	{
		CoreVertex vertex = getNodeObj4NodeId(nodeId);
		// A null or unknown id returns null rather than an empty map.
		if (vertex == null)
			return null;

		MultiValueHashMap<String, String> nodeSimpleStrings = Simplifier.node2SimpleStrings(vertex, m_indexSearcher);

		int iRelationCount = m_graph.getEdgesWithTarget(vertex.getIndex()).size();
		iRelationCount += m_graph.getEdgesWithSource(vertex.getIndex()).size();
		nodeSimpleStrings.add("relationCount", String.valueOf(iRelationCount));

		return nodeSimpleStrings.internalHashMap();
	}

	@Documentation("<br>Gets the graph node index to a given node id." +
	"<br> <br> @param nodeId the unique node id of the node." +
	"<br> <br> @return the according node index inside the graph, -1 in the case the unique id was not found")
	public int getNodeIndex4NodeId(String nodeId) throws CorruptIndexException, IOException
	{
		// Returns -1 for a null or unknown id; otherwise returns the vertex's own index.
		CoreVertex nodeObj4UniqueId = getNodeObj4NodeId(nodeId);
		if (nodeObj4UniqueId == null)
			return -1;
		return nodeObj4UniqueId.getIndex();
	}

	/**
	 * Plain result holder for type suggestions; getNodeTypes4Name fills its public fields
	 * directly.
	 */
	public static class NodeType
	{
		public String	typeId;
		public int		typeIndex;
		public String	label;
		/**
		 * The suggester key with highlight markup around the matched parts.
		 */
		public String	idWithHighlight;

		@Override
		public String toString()
		{
			return "nt '" + label + "' i " + typeIndex + " id " + typeId + " high " + idWithHighlight;
		}
	}

	/**
	 * Suggests node types whose id matches the typed words. It uses the infix suggester with all
	 * terms required and highlighting on, and returns an empty list for null or blank names.
	 */
	public List<NodeType> getNodeTypes4Name(String name, int maxResults) throws ParseException, IOException
	{
		LinkedList<NodeType> llNodeTypes = new LinkedList<>();
		if (StringUtils.nullOrWhitespace(name))
			return llNodeTypes;

		List<Lookup.LookupResult> results = m_nodeTypeInfixSuggester.lookup(name, maxResults, true, true);
		for (Lookup.LookupResult result : results)
		{
			NodeType nodeType = new NodeType();
			// Strips the bold tags so typeId is a plain id that works as a key into
			// hsNodeTypeId2NodeTypeIndex.
			nodeType.typeId = result.key.toString().replace("<b>", "").replace("</b>", "");
			nodeType.idWithHighlight = result.highlightKey.toString();
			// Unboxing the Short means a type id missing from the map throws a
			// NullPointerException here.
			nodeType.typeIndex = hsNodeTypeId2NodeTypeIndex.get(nodeType.typeId);
			// The label is the text after the last dot, with underscores turned into spaces. For
			// example, "a.b.record_label" becomes "record label", and an id without a dot is used
			// whole, because lastIndexOf gives -1 and the substring starts at 0.
			nodeType.label = nodeType.typeId.substring(nodeType.typeId.lastIndexOf(".") + 1).replace('_', ' ');
			llNodeTypes.add(nodeType);
		}

		return llNodeTypes;
	}

	/**
	 * Finds nodes whose label matches every term of name, optionally running one query per node
	 * type. Each query's hits are ranked by incident edge count, highest first, and cut to
	 * maxResultsPerType. The per-type lists are concatenated in the iteration order of nodeTypes.
	 */
	@Documentation("<br>Gets the graph db node indices for all nodes that have a given value inside their name properties. The values will be sorted according to their relationship count." +
	"<br> <br> @param name the value that should be searched inside the name properties" +
	"<br> @param nodeTypes the type of the nodes that should be considered. Null matches everything." +
	"<br> @param maxResultsPerType the maximum count of results per type to return" +
	"<br> <br> @return the resulting node indices/vertex graph indices")
	public Collection<Integer> getNodeIndices4Name(String name, Set<String> nodeTypes, int maxResultsPerType) throws IOException, ParseException
	{
		// A null name returns an empty list, whereas getNodeObjects4Name returns null for the same
		// input.
		if (name == null)
			return new LinkedList<>();

		long lStart = System.currentTimeMillis();
		List<BooleanQuery> lQueries = new LinkedList<>();
		// A null or empty type set gives one query without a type restriction, so
		// maxResultsPerType then caps the whole result.
		if (CollectionUtilz.nullOrEmpty(nodeTypes))
		{
			BooleanQuery boolQuery = new BooleanQuery();
			Query query4Name;
			// The parser is shared by all callers and is not thread-safe.
			synchronized (m_queryParser)
			{
				query4Name = m_queryParser.parse(name);
			}
			// Every sub-clause of the parsed query is made MUST, so a two-word name only matches
			// labels that contain both words.
			for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
				clause.setOccur(BooleanClause.Occur.MUST);
			boolQuery.add(query4Name, BooleanClause.Occur.MUST);
			lQueries.add(boolQuery);
		}
		else
			for (String strNodeType : nodeTypes)
			{
				BooleanQuery boolQuery = new BooleanQuery();
				Query query4Name;
				synchronized (m_queryParser)
				{
					query4Name = m_queryParser.parse(name);
				}
				for (BooleanClause clause : LuceneUtilz.getSubClauses(query4Name))
					clause.setOccur(BooleanClause.Occur.MUST);
				boolQuery.add(query4Name, BooleanClause.Occur.MUST);

				// The type restriction sits in its own nested query with a single SHOULD clause,
				// which the outer MUST makes required. Being a TermQuery, it must match the
				// nodeType term exactly as given, without analysis.
				BooleanQuery subQuery4Types = new BooleanQuery();
				subQuery4Types.add(new TermQuery(new Term("nodeType", strNodeType)), BooleanClause.Occur.SHOULD);
				boolQuery.add(subQuery4Types, BooleanClause.Occur.MUST);

				lQueries.add(boolQuery);
			}

		LinkedList<Integer> llFinalNodeIndices = new LinkedList<>();
		for (BooleanQuery boolQuery : lQueries)
		{
			// A fresh map is created per query. The reverse comparator puts the largest relation
			// counts first, and nodes with equal counts are kept together in a LinkedList under
			// one key.
			MultiValueTreeMap<Integer, Integer> hsRelationCount2NodeIndex = new MultiValueTreeMap<Integer, Integer>(Collections.reverseOrder(), LinkedList.class);
			m_indexSearcher.search(boolQuery, new TopConnectedNodeDocsCollector(hsRelationCount2NodeIndex));

			LinkedList<Integer> llNodes = new LinkedList<Integer>();
			// Example: counts of 30 for nodes 9 and 2 and 12 for node 4 iterate as 9, 2, 4, so
			// maxResultsPerType 2 keeps 9 and 2. With maxResultsPerType 0 or below the size check
			// never matches and every recorded node is kept.
			for (Integer iNodeIndex : hsRelationCount2NodeIndex.values())
			{
				llNodes.add(iNodeIndex);
				if (llNodes.size() == maxResultsPerType)
					break;
			}
			// Each type's list is appended in turn.
			llFinalNodeIndices.addAll(llNodes);
		}

		// The log line names the search text, any type set, the time taken and the number of
		// indices returned.
		StringBuilder strbMessageText = new StringBuilder();
		strbMessageText.append("Searched node ids for ").append(name);
		if (!CollectionUtilz.nullOrEmpty(nodeTypes))
			strbMessageText.append("(").append(nodeTypes).append(")");
		strbMessageText.append(" needed ").append(StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));
		strbMessageText.append(' ').append(llFinalNodeIndices.size()).append(" results returned");

		Logger.getLogger(GraphPathRecoTool.class.getName()).info(strbMessageText.toString());

		return llFinalNodeIndices;
	}

	/**
	 * Lists every edge of the vertex, outgoing ones first and then incoming ones, each paired with
	 * the vertex at its other end. Both sides of each pair are converted through Simplifier.
	 */
	@Documentation(hide = true)
	protected List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(CoreVertex startNode) throws IOException
	{
		List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> llRelation2NodeTuples = new LinkedList<>();

		List<IndexedEdge<CoreVertex>> lNeighbourEdges = m_graph.getEdgesWithSource(startNode);
		lNeighbourEdges.addAll(m_graph.getEdgesWithTarget(startNode));
		for (IndexedEdge<CoreVertex> relation : lNeighbourEdges)
		{
			MultiValueHashMap<String, String> hsRelation = Simplifier.relation2SimpleStrings(relation, m_indexSearcher);
			MultiValueHashMap<String, String> hsNode = Simplifier.node2SimpleStrings(relation.getOtherVertex(startNode), m_indexSearcher);

			llRelation2NodeTuples.add(new RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>(hsRelation.internalHashMap(), hsNode
					.internalHashMap()));
		}

		return llRelation2NodeTuples;
	}

	/**
	 * Counts outgoing plus incoming edges, gathered the same way as in getNodeNeighbours but
	 * without converting them.
	 */
	@Documentation(hide = true)
	protected int getNodeNeighbourCount(CoreVertex startNode) throws IOException
	{
		List<IndexedEdge<CoreVertex>> lNeighbourEdges = m_graph.getEdgesWithSource(startNode);
		lNeighbourEdges.addAll(m_graph.getEdgesWithTarget(startNode));

		return lNeighbourEdges.size();
	}

	/**
	 * Index overload. A negative index gives a null vertex, which is passed on unchanged.
	 */
	@Documentation("<br>Gets all related, directly neighboured nodes of a starting node, together with the according relationships. A node and a relationship will be represented as a map of key=>value pairs" +
	"<br> <br> @param startNodeIndex the node id of the starting node" +
	"<br> <br> @return a map, key: relation-node, value: related node. Each is represented as map of property key=>value pairs")
	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(int startNodeIndex) throws IOException
	{
		CoreVertex node = getNodeObj4NodeIndex(startNodeIndex);
		return getNodeNeighbours(node);
	}

	/**
	 * Id overload. The id is resolved through the MapDB map first.
	 */
	@Documentation("<br>Gets all related, directly neighboured nodes of a starting node, together with the according relationships. A node and a relationship will be represented as a map of key=>value pairs" +
	"<br> <br> @param nodeId the unique id of the starting node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> <br> @return a map, key: relation-node, value: related node. Each is represented as map of property key=>value pairs")
	public List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> getNodeNeighbours(String nodeId) throws CorruptIndexException, IOException
	{
		CoreVertex node = getNodeObj4NodeId(nodeId);
		return getNodeNeighbours(node);
	}

	@Documentation("<br>Gets the count of all related, directly neighboured nodes of a starting node" +
	"<br> <br> @param startNodeIndex the node id of the starting node" +
	"<br> <br> @return the count of node neighbours")
	public int getNodeNeighbourCount(int startNodeIndex) throws IOException
	{
		CoreVertex node = getNodeObj4NodeIndex(startNodeIndex);
		return getNodeNeighbourCount(node);
	}

	@Documentation("<br>Gets the count of all related, directly neighboured nodes of a starting node" +
	"<br> <br> @param nodeId the unique id of the starting node. Note that this is the recordingId for tracks, and the releasegroupId for releases" +
	"<br> <br> @return the count of node neighbours")
	public int getNodeNeighbourCount(String nodeId) throws CorruptIndexException, IOException
	{
		CoreVertex node = getNodeObj4NodeId(nodeId);
		return getNodeNeighbourCount(node);
	}

	/**
	 * Negative indices give null without consulting the graph; any other index goes straight to
	 * m_graph.
	 */
	@Documentation(hide = true)
	protected CoreVertex getNodeObj4NodeIndex(int iNodeIndex)
	{
		if (iNodeIndex < 0)
			return null;

		return m_graph.getVertex(iNodeIndex);
	}

	/**
	 * Resolves through the MapDB map and returns null for a null or unknown id, so callers must
	 * check the result.
	 */
	@Documentation(hide = true)
	protected CoreVertex getNodeObj4NodeId(String strNodeId) throws CorruptIndexException, IOException
	{
		if (strNodeId == null)
			return null;

		Integer iNodeIndex = hsNodeId2NodeIndex.get(strNodeId);
		if (iNodeIndex == null)
			return null;

		return m_graph.getVertex(iNodeIndex.intValue());
	}

	/**
	 * Works like getNodeIndices4Name but returns vertices, keeping the same order. A null name
	 * gives null here, not an empty list.
	 */
	@Documentation(hide = true)
	protected List<CoreVertex> getNodeObjects4Name(String strName, Set<String> sNodeTypes, int iMaxResultsPerType) throws IOException, ParseException
	{
		if (strName == null)
			return null;
		Collection<Integer> colNodeIndices = getNodeIndices4Name(strName, sNodeTypes, iMaxResultsPerType);

		LinkedList<CoreVertex> llNodes4Name = new LinkedList<>();
		for (Integer iNodeIndex : colNodeIndices)
			llNodes4Name.add(m_graph.getVertex(iNodeIndex));

		return llNodes4Name;
	}

	/**
	 * Builds the full node map, including relationCount, for each found index. The second timing
	 * covers only this metadata step, since the search has already logged its own time.
	 */
	@Documentation("<br>Gets the graph db nodes for all nodes that have a given value inside their name properties. The values will be sorted according to their relationship count." +
	"<br> <br> @param name the value that should be searched inside the name properties" +
	"<br> @param nodeTypes the type of the nodes that should be considered. Null matches everything</b> @param maxResultsPerType the maximum count of results to return" +
	"<br> <br> @return the according node ids inside the graph db")
	public Collection<Map<String, Collection<String>>> getNodes4Name(String name, Set<String> nodeTypes, int maxResultsPerType) throws IOException, ParseException
	{
		Collection<Integer> colNodeIndices4Name = getNodeIndices4Name(name, nodeTypes, maxResultsPerType);

		long lStart = System.currentTimeMillis();
		LinkedList<Map<String, Collection<String>>> llNodes4Name = new LinkedList<>();
		for (Integer iNodeIndex : colNodeIndices4Name)
			llNodes4Name.add(getNode4NodeIndex(iNodeIndex));
		Logger.getLogger(GraphPathRecoTool.class.getName()).info(
				"time needed for node ids metadata lookup " + StopWatch.formatTimeDistance(System.currentTimeMillis() - lStart));
		return llNodes4Name;
	}

	/**
	 * Exact TermQuery on the nodeId field, asking for one hit. totalHits still counts every match,
	 * which lets the method detect duplicates. It returns null when no document matches or when
	 * the matching document has no pictureArtUrl field.
	 */
	@Documentation("<br>Gets an URL to a picture, representing the given node Id." +
	"<br> <br> @param nodeId the node id you want to have a picture art for" +
	"<br> <br> @return An URL according to the given id, if available")
	public String getPictureArtUrl4NodeId(String nodeId) throws Exception
	{

		TopDocs topDocs = m_indexSearcher.search(new TermQuery(new Term("nodeId", nodeId)), 1);

		if (topDocs.totalHits < 1)
		{
			Logger.getLogger(Simplifier.class.getName()).warning("found no index entry for nodeId " + nodeId);
			return null;
		}

		// Duplicate ids in the index throw an IllegalStateException instead of picking one of the
		// documents.
		if (topDocs.totalHits > 1)
			throw new IllegalStateException("There is more than one lucene node entry for nodeId: " + nodeId);

		Document doc = m_indexSearcher.doc(topDocs.scoreDocs[0].doc);
		String strPictureArtUrl = doc.get("pictureArtUrl");

		return strPictureArtUrl;
	}

	/**
	 * Same lookup as the id variant, keyed by vertex index.
	 */
	@Documentation("<br>Gets an URL to a picture, representing the given node Id. It is - of course - not guaranteed that the method finds an according art picture." +
	"<br> <br> @param nodeIndex the node id you want to have a picture art for" +
	"<br> <br> @return An URL according to the given mbid, if available")
	public String getPictureArtUrl4NodeIndex(int nodeIndex) throws IOException
	{

		// A numeric range with equal, inclusive bounds matches exactly the given value; for
		// example, 42 to 42 matches only nodeIndex 42.
		TopDocs topDocs = m_indexSearcher.search(NumericRangeQuery.newIntRange("nodeIndex", nodeIndex, nodeIndex, true, true), 1);

		if (topDocs.totalHits < 1)
		{
			Logger.getLogger(Simplifier.class.getName()).warning("found no index entry for node index " + nodeIndex);
			return null;
		}

		if (topDocs.totalHits > 1)
			throw new IllegalStateException("There is more than one lucene node entry for node index: " + nodeIndex);

		Document doc = m_indexSearcher.doc(topDocs.scoreDocs[0].doc);
		String strPictureArtUrl = doc.get("pictureArtUrl");

		return strPictureArtUrl;
	}

	/**
	 * Looks up a relation by edge index among the edges of one vertex only. Incoming edges are
	 * scanned first, then outgoing ones, and the first edge with a matching index is converted.
	 * Returns null when neither list contains it.
	 */
	@Documentation("<br>Gets the graph relation to its graph id" +
	"<br> <br> @param nodeIndex this is the graph id of a node that is part of this relation. You can recieve this eg. with " +
	"           {@link #getNodeNeighbourIds(EUVertex, Direction)}. You must specify this parameter for performance reasons." +
	"<br> @param relationIndex this is the id/index of a relation that is source or target edge for nodeIndex. You can recieve this eg. with " +
	"           {@link #getNodeNeighbourIds(EUVertex, Direction)}" +
	"<br> <br> @return the according relation inside the graph")
	public Map<String, Collection<String>> getRelation4RelationId(int nodeIndex, int relationIndex) throws IOException
	{

		CoreVertex vertex = m_graph.getVertex(nodeIndex);
		// Edges that end at the vertex; these are scanned first.
		List<IndexedEdge<CoreVertex>> sourceEdges = m_graph.getEdgesWithTarget(vertex);
		List<IndexedEdge<CoreVertex>> targetEdges = m_graph.getEdgesWithSource(vertex);

		IndexedEdge<CoreVertex> ourRelation = null;
		for (IndexedEdge<CoreVertex> sourceEdge : sourceEdges)
			if (sourceEdge.getIndex() == relationIndex)
			{
				ourRelation = sourceEdge;
				break;
			}
		if (ourRelation != null)
			return Simplifier.relation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();

		for (IndexedEdge<CoreVertex> targetEdge : targetEdges)
			if (targetEdge.getIndex() == relationIndex)
			{
				ourRelation = targetEdge;
				break;
			}
		if (ourRelation != null)
			return Simplifier.relation2SimpleStrings(ourRelation, m_indexSearcher).internalHashMap();

		return null;
	}

	/**
	 * Echoes its argument, so a client can check that the service responds.
	 */
	public int isAlive(int ping)
	{
		return ping;
	}

	/**
	 * Resolves type ids and node ids through the MapDB maps, then delegates to recommend.
	 */
	@Documentation("<br>Recommends related nodes that are in a cheap neighbourhood to some starting nodes. You can specify the type of nodes you want to have as recommendation, e.g. artist or release. This method makes use of the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeIds the nodeIds that will be used as a starting point" +
	"<br> @param nodeTypeIds4Results the node type ids you want to have as recommendations." +
	"<br> @param maxResultCount the maximum amount of results you want to have" +
	"<br> <br> @return the cheap neighbours, which will be considered as recommendations. As List of list with length two, each with first the nodeId, second" +
	"         the path cost.")
	public LinkedList<LinkedList<Number>> recommendWithIds(Set<String> nodeIds, Set<String> nodeTypeIds4Results, int maxResultCount)
	{
		// Null result types become an empty set before the lookup.
		if (nodeTypeIds4Results == null)
			nodeTypeIds4Results = new HashSet<>();

		Logger.getLogger(GraphPathRecoTool.class.getName()).info("Will recomment nodes for nodeIds " + nodeIds + ". Result types are " + nodeTypeIds4Results);

		Set<Short> sNodeTypeIndices4Results = new HashSet<>();
		// Unknown type ids are logged and skipped, so a request with only unknown types reaches
		// recommend with an empty type set.
		for (String strNodeType4Result : nodeTypeIds4Results)
		{
			Short shNodeTypeIndex = hsNodeTypeId2NodeTypeIndex.get(strNodeType4Result);
			if (shNodeTypeIndex == null)
			{
				Logger.getLogger(GraphPathRecoTool.class.getName()).warning("unknown nodetype, will ignore it: " + strNodeType4Result);
				continue;
			}
			sNodeTypeIndices4Results.add(shNodeTypeIndex);
		}

		Set<Integer> sNodeIndices = new HashSet<>();
		// Unknown node ids are skipped in the same way, and the set removes duplicate indices.
		for (String strNodeId : nodeIds)
		{
			Integer iNodeIndex = hsNodeId2NodeIndex.get(strNodeId);
			if (iNodeIndex == null)
			{
				Logger.getLogger(GraphPathRecoTool.class.getName()).warning("unknown nodeId, will ignore it: " + strNodeId);
				continue;
			}
			sNodeIndices.add(iNodeIndex);
		}

		return recommend(sNodeIndices, sNodeTypeIndices4Results, maxResultCount);
	}

	/**
	 * Works like recommendWithIds, but the start nodes are given as indices and passed on as they
	 * are; the type ids are resolved in the same way.
	 */
	@Documentation("<br>Recommends related nodes that are in a cheap neighbourhood to some starting nodes. You can specify the type of nodes you want to have as recommendation, e.g. artist or release. This method makes use of the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeIds the nodeIds that will be used as a starting point" +
	"<br> @param nodeTypeIds4Results the node type ids you want to have as recommendations." +
	"<br> @param maxResultCount the maximum amount of results you want to have" +
	"<br> <br> @return the cheap neighbours, which will be considered as recommendations. As List of list with length two, each with first the nodeId, second" +
	"         the path cost.")
	public LinkedList<LinkedList<Number>> recommendWithNodeIndex(Set<Integer> nodeIndices, Set<String> nodeTypeIds4Results, int maxResultCount)
	{
		Logger.getLogger(GraphPathRecoTool.class.getName()).info("Will recomment nodes for node indices " + nodeIndices + ". Result types are " + nodeTypeIds4Results);

		Set<Short> sNodeTypeIndices4Results = new HashSet<>();
		for (String strNodeType4Result : nodeTypeIds4Results)
		{
			Short shNodeTypeIndex = hsNodeTypeId2NodeTypeIndex.get(strNodeType4Result);
			if (shNodeTypeIndex == null)
			{
				Logger.getLogger(GraphPathRecoTool.class.getName()).warning("unknown nodetype, will ignore it: " + strNodeType4Result);
				continue;
			}
			sNodeTypeIndices4Results.add(shNodeTypeIndex);
		}

		return recommend(nodeIndices, sNodeTypeIndices4Results, maxResultCount);
	}

	/**
	 * Runs a VertexRecommender from all start vertices at once, using a
	 * TypePickingWeightCalculator restricted to the given type indices plus the shared high-degree
	 * filter. Returns up to maxResultCount pairs of vertex index and weight, in the sorted order
	 * of the result set.
	 */
	@Documentation("<br>Recommends related nodes that are in a cheap neighbourhood to some starting nodes. You can specify the type of nodes you want to have as recommendation, e.g. artist or release. This method makes use of the relationship weights defined by the tweekrecommender project." +
	"<br> <br> @param nodeIndices the node indices that will be used as a starting point" +
	"<br> @param nodeTypeIndices4Results the node type indices you want to have as recommendations." +
	"<br> @param maxResultCount the maximum amount of results you want to have" +
	"<br> <br> @return the cheap neighbours, which will be considered as recommendations. As List of list with length two, each with first the nodeId, second" +
	"         the path cost.")
	public LinkedList<LinkedList<Number>> recommend(Set<Integer> nodeIndices, Set<Short> nodeTypeIndices4Results, int maxResultCount)
	{
		ArrayList<CoreVertex> alNodes = new ArrayList<>(nodeIndices.size());
		for (Integer nodeIndex : nodeIndices)
			alNodes.add(m_graph.getVertex(nodeIndex));

		// At least 123 results are requested from the search even when fewer are wanted. For
		// example, maxResultCount 10 asks for 123 and keeps the first 10, while 500 asks for 500.
		WalkedPathsInterruptConfig interruptConfig = new WalkedPathsInterruptConfig(Math.max(123, maxResultCount), m_iWalkedPathsCount4Interrupt);
		// A new calculator is created per call, because the requested result types differ between
		// requests.
		TypePickingWeightCalculator weightCalculator = new TypePickingWeightCalculator(nodeTypeIndices4Results, m_hsVertices2Filter);
		VertexRecommender<CoreVertex, IndexedEdge<CoreVertex>> recommender = new VertexRecommender<CoreVertex, IndexedEdge<CoreVertex>>(m_graph, weightCalculator,
				interruptConfig);

		// The vertex array holds one entry per start index, in the set's iteration order.
		SortedSet<WeightedEntityContainer<CoreVertex>> recoNodes = recommender.search(alNodes.toArray(new CoreVertex[] {}));

		LinkedList<LinkedList<Number>> llRecommendationFinal = new LinkedList<LinkedList<Number>>();
		// With maxResultCount 0 the first check breaks at once and the result is empty. A negative
		// count never matches, so every result is kept.
		int i = 0;
		for (WeightedEntityContainer<CoreVertex> recoNodeContainer : recoNodes)
		{
			// stop as soon as maxResultCount entries were collected
			if (i++ == maxResultCount)
				break;

			LinkedList<Number> llNodeIndexAndCost = new LinkedList<>();
			// The first element is the vertex index and the second is the weight from the result
			// container, both held as Number.
			llNodeIndexAndCost.add(recoNodeContainer.getEntity().getIndex());
			llNodeIndexAndCost.add(recoNodeContainer.getWeight());

			llRecommendationFinal.add(llNodeIndexAndCost);
		}

		return llRecommendationFinal;
	}
}
