/*
 * Reads CSV files, plain or gzip, of reference subjects, entity types, labels and
 * subject-predicate-object relations, and turns them into an in-memory graph of typed vertices and
 * typed, indexed edges plus a Lucene index with one document per node and one per edge. main turns
 * command-line options into path lists and calls createIndex, which opens the index and both MapDB
 * stores through startWriting, fills temporary lookup collections from the reference, type and
 * label files, then reads the relations file twice: first to collect image addresses, then to
 * create nodes and edges. A relation is kept only when its subject or object is a reference
 * subject. Node-id, node-type and relation-type indices are kept in the persistent MapDB store,
 * and the relation-type maps and the edge counter are shared through fields with
 * createRelationship. stopWriting ends the run by saving the graph to a binary file and closing
 * the writer and stores, in that order.
 */
package dfki.km.tweekreco.graph;

import au.com.bytecode.opencsv.CSVReader;

import de.dfki.inquisition.collections.CollectionUtilz;
import de.dfki.inquisition.collections.MultiValueHashMap;
import de.dfki.inquisition.lucene.TextWithTermVectorOffsetsField;
import de.dfki.inquisition.processes.StopWatch;
import de.dfki.inquisition.text.StringUtils;
import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CoreVertex;
import de.dfki.km.jade.graph.core.GraphEntitiesContainer;

import dfki.km.tweekreco.GlobalConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.mapdb.Atomic;
import org.mapdb.DB;
import org.mapdb.DBMaker;

/**
 *	Import freebase data into a jade graph for extracting subgraphs in a free configurable manner
 */
public class FreebaseData2JadeGraph
{
	/**
	 * Each option's value is the following argument, taken with ++i, so an option given last
	 * without a value throws ArrayIndexOutOfBoundsException. Once -inputbasedir is seen, the fixed
	 * file names below are used, and any later option other than -addOnly falls into the help
	 * branch and ends the program without building anything.
	 */
	public static void main(String[] args) throws Exception
	{
		FreebaseData2JadeGraph	csvData2JadeGraph			= new FreebaseData2JadeGraph ();
		String					strJadePath					= GlobalConstants.strAppBasePath+"jadeGraph";
		String					strRelationsPath			= null;

		LinkedList <String>		llRefSubjectsPaths			= new LinkedList <String> ();
		LinkedList <String>		llTypesPaths				= new LinkedList <String> ();
		LinkedList <String>		llLabelsPaths				= new LinkedList <String> ();


		String					strHelp	=
			"FreebaseData2JadeGraph [-outdir <outputDirectoryPath>] [-inputbasedir <baseDir4DefaultInputfiles>]-relations <relationsFilePath> -refsubjects <referenceSubjectsFilePath> -types <typesPath> -labels <labelsPath> [-addOnly <noOfRelations2Add>]\n" +
			"refsubjects, types and labels can be specified multiple times\n" +
			"You can specify '-inputbasedir' for convinience. In this case, -relations=basedir/graph-su.csv.gz,\n " +
			"-refsubjects=basedir/types-film-tv++-de.csv.gz, -refsubjects=basedir/types-film-tv++-en.csv.gz, -types=basedir/types-su.csv.gz,\n " +
			"-labels=basedir/labels-de.csv.gz, -labels=basedir/labels-en.csv.gz\n" +
			"The default outdir is <home>/.tweekreco/tweekreco-core/jadeGraph";
		// With no arguments only the usage text is printed.
		if (args.length==0)
		{
			System.out.println(strHelp);
			return;
		}

		boolean	bBaseDir	= false;
		for (int i=0; i<args.length; i++)
		{
			String strArg	= args[i];
			if (strArg.equals("-inputbasedir"))
			{
				String strBasePath	= args[++i];
				strRelationsPath = strBasePath+"/graph-su.csv.gz";

				llRefSubjectsPaths.add(strBasePath+"/types-film-tv++-de.csv.gz");
				llRefSubjectsPaths.add(strBasePath+"/types-film-tv++-en.csv.gz");

				llTypesPaths.add(strBasePath+"/types-su.csv.gz");

				llLabelsPaths.add(strBasePath+"/labels-de.csv.gz");
				llLabelsPaths.add(strBasePath+"/labels-en.csv.gz");

				bBaseDir	= true;
			}
			else if (!bBaseDir && strArg.equals("-outdir"))
			{
				strJadePath = args[++i];
			}
			else if (!bBaseDir && strArg.equals("-relations"))
				strRelationsPath = args[++i];
			else if (!bBaseDir && strArg.equals("-refsubjects"))
				llRefSubjectsPaths.add(args[++i]);
			else if (!bBaseDir && strArg.equals("-types"))
				llTypesPaths.add(args[++i]);
			else if (!bBaseDir && strArg.equals("-labels"))
				llLabelsPaths.add(args[++i]);
			else if ("-addOnly".equals(strArg))
			{
				// Integer.valueOf throws NumberFormatException for a non-numeric value; the limit
				// is static and read later by createIndex.
				m_iRelationCount2Add	= Integer.valueOf(args[++i]);
				Logger.getLogger(FreebaseData2JadeGraph.class.getName()).warning("CAUTION: Not the whole graph, but a configured, limited subset will be saved. ("+m_iRelationCount2Add+" relations)");
			}
			else
			{
				System.out.println(strHelp);
				return;
			}
		}

		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Relations path: "+strRelationsPath);
		// These defaults are relative paths, so they resolve against the working directory, and
		// they apply only when no file of that kind was named. The relations path gets no default;
		// if it stays null, createIndex throws a NullPointerException when it checks the suffix.
		if (llRefSubjectsPaths.isEmpty())
		{
			llRefSubjectsPaths.add("freebase/types-film-tv++-de-3.csv.gz");llRefSubjectsPaths.add("freebase/types-film-tv++-en-3.csv.gz");
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Reference subjects paths: "+llRefSubjectsPaths);

		if (llTypesPaths.isEmpty())
		{
			llTypesPaths.add("freebase/types-3-su.csv.gz");
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Types paths: "+llTypesPaths);

		if (llLabelsPaths.isEmpty())
		{
			llLabelsPaths.add("freebase/labels-en-3.csv.gz");
			llLabelsPaths.add("freebase/labels-de-3.csv.gz");
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Lables paths: "+llLabelsPaths);
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Will write to "+strJadePath);

		csvData2JadeGraph.createIndex(strRelationsPath, llRefSubjectsPaths, llTypesPaths, llLabelsPaths, strJadePath);
	}


	/**
	 * Relation-type id to index and back, kept in both directions so a stored edge type index can
	 * be turned back into its id; both maps are filled together in createRelationship.
	 */
	private Map <String, Short>						m_hsRelationTypeId2RelationTypeIndex;
	private Map <Short, String>						m_hsRelationTypeIndex2RelationTypeId;
	/**
	 * Starts at -1 and is pre-incremented, so relation types get the indices 0, 1, 2 and so on in
	 * the order they first appear.
	 */
	private short									m_sLastRelationIndex		= -1;

	/**
	 * Source of edge indices, held in the temporary store and reset to 0 by each startWriting.
	 */
	private Atomic.Integer							m_iAtomicCurrentRelationCount;

	/**
	 * Non-null only between startWriting and stopWriting; startWriting refuses to run while it is
	 * set.
	 */
	private IndexWriter								m_indexWriter;

	/**
	 * The temporary store's files are deleted when it is closed; the persistent store keeps the
	 * index maps next to the Lucene index.
	 */
	private DB										m_mapDbTmp;
	private DB										m_mapDb;

	/**
	 * Built in memory while relations are read and written to disk by stopWriting, which then sets
	 * it to null, so one instance builds one graph.
	 */
	private GraphEntitiesContainer <Vertex, Edge <Vertex>>	m_simpleGraph				= new GraphEntitiesContainer <Vertex, Edge <Vertex>>();
	private String									m_strJadePath;

	static
	{
		// Runs once when the class loads, before main or any instance uses GlobalConstants.
		GlobalConstants.globalInit();
	}

	/**
	 * When true, each loading loop stops once its counter passes m_iDebugBreakNo entries.
	 */
	private static boolean				bDebug							= false;
	private int							m_iDebugBreakNo					= 100000;

	/**
	 * A value of zero or less means no limit; main sets it from -addOnly.
	 */
	private static int					m_iRelationCount2Add				= -1;

	/**
	 * Steps run in a fixed order because each depends on the ones before: reference subjects are
	 * needed to filter relations, types and labels must be known before a node document is
	 * written, and the first relation pass must collect all image addresses before the second pass
	 * writes each node document once, when that node first appears.
	 */
	public void createIndex (String strRelationsPath, Collection <String> colRefSubjectsPaths, Collection <String> colTypesPaths, Collection <String> colLabelsPaths, String strJadePath) throws IOException, InterruptedException
	{
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Output file path: \n"+strJadePath);
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Input file paths:\n"+strRelationsPath + "\n"+colTypesPaths + "\n"+colLabelsPaths+"\n");

		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Current working path: "+new File(".").getAbsolutePath());

		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("start loading data");
		long lStart	= System.currentTimeMillis();
		// The graph is always built anew, so the index and the id maps of an earlier run are replaced.
		startWriting(strJadePath, true);

		// Persistent maps, opened by name; startWriting in create mode has emptied them, so
		// indices begin afresh.
		Map <String,Integer>					hsNodeId2NodeIndex					= m_mapDb.getTreeMap("nodeId2NodeIndex");
		Map <String,Short>						hsNodeTypeId2NodeTypeIndex			= m_mapDb.getTreeMap("nodeTypeId2NodeTypeIndex");
		m_hsRelationTypeId2RelationTypeIndex	= m_mapDb.getTreeMap("relationTypeId2RelationTypeIndex");
		m_hsRelationTypeIndex2RelationTypeId	= m_mapDb.getTreeMap("relationTypeIndex2RelationTypeId");


		// The counter makes size() cheap for the progress log lines.
		Set <String>					sRefNodeIds						= m_mapDbTmp.createTreeSet("sRefNodeIds").counterEnable().make();

		Map <String,List <String>>		hsNodeId2TypeIds				= m_mapDbTmp.getTreeMap("nodeId2TypeIds");
		Map <String,List <String>>		hsNodeId2ImageUrls				= m_mapDbTmp.getTreeMap("nodeId2ImageUrls");

		Map <String,String>					hsNodeOrRelationId2Label	= m_mapDbTmp.createTreeMap("nodeOrRelationId2Label").counterEnable().make();



		// The counter runs across all files of one kind, so progress logs report totals, not
		// per-file numbers.
		int		i	= 0;

		//Load reference subjects
		for (String strRefSubjectsPath : colRefSubjectsPaths)
		{
			InputStreamReader			isRefSubjectsReader = null;
			// A name ending in .gz is read through gzip decompression; every input is decoded as
			// UTF-8.
			if (strRefSubjectsPath.endsWith(".gz"))
				isRefSubjectsReader		= new InputStreamReader (new GZIPInputStream(new FileInputStream (strRefSubjectsPath)), "UTF-8");
			else
				isRefSubjectsReader		= new InputStreamReader (new FileInputStream (strRefSubjectsPath), "UTF-8");

			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("\nstart loading reference subjects '"+strRefSubjectsPath+"'");
			CSVReader					csvReader			= new CSVReader(isRefSubjectsReader);
			String						straLine[];

			csvReader.readNext();	// ignoring header
			while ((straLine=csvReader.readNext()) != null)
			{
				// Only the first column is used; a repeated id adds nothing to the set, so the set
				// size can be lower than the entry count.
				if (straLine.length<1)
					continue;

				String	strFreeBaseId	= straLine[0];
				sRefNodeIds.add(strFreeBaseId);

				i++;
				// Progress is logged once per million entries.
				if (i%1000000 == 0)
				{
					Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(i)+" reference subject entries for "+StringUtils.beautifyNumber(sRefNodeIds.size())+" reference subjects.");
				}

				if (bDebug && i>m_iDebugBreakNo)
					break;
			}
			csvReader.close();
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(i)+" reference subject entries for "+StringUtils.beautifyNumber(sRefNodeIds.size())+" reference subjects.");





		// Load types
		i			= 0;
		short sLastTypeIndex	= -1;
		for (String strTypesPath : colTypesPaths)
		{
			InputStreamReader			isTypesReader		= null;
			if (strTypesPath.endsWith(".gz"))
				isTypesReader				= new InputStreamReader (new GZIPInputStream(new FileInputStream (strTypesPath)), "UTF-8");
			else
				isTypesReader				= new InputStreamReader (new FileInputStream (strTypesPath), "UTF-8");

			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("\nstart loading named entity types '"+strTypesPath+"'");
			CSVReader					csvReader			= new CSVReader(isTypesReader);
			String						straLine[];

			csvReader.readNext();	// ignoring header
			while ((straLine=csvReader.readNext()) != null)
			{
				if (straLine.length<2)
					continue;

				String		strFreeBaseId			= straLine[0];
				String		strType					= straLine[1];

				// A new list is built and put back on each row so the map holds the updated value;
				// a type listed twice for one id appears twice in its list.
				List <String>				llTypes						= hsNodeId2TypeIds.get(strFreeBaseId);
				if (llTypes==null)
					llTypes			= new LinkedList <String>();
				else
					llTypes			= new LinkedList <String>(llTypes);

				llTypes.add(strType);
				hsNodeId2TypeIds.put(strFreeBaseId, llTypes);

				// Type indices are handed out in first-seen order: rows with types A, B, A give A
				// index 0 and B index 1.
				Short		sTypeIndex					= hsNodeTypeId2NodeTypeIndex.get(strType);
				if (sTypeIndex==null)
				{
					sLastTypeIndex++;
					sTypeIndex	= sLastTypeIndex;
					hsNodeTypeId2NodeTypeIndex.put(strType, sTypeIndex);
				}

				i++;
				if (i%1000000 == 0)
					Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(i)+" entity type entries. Collected "+sLastTypeIndex+" different types.");

				if (bDebug && i>m_iDebugBreakNo)
					break;
			}
			csvReader.close();
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(i)+" entity type entries. Collected "+sLastTypeIndex+" different types.");










		// Load labels
		i			= 0;
		for (String strLabelsPath : colLabelsPaths)
		{
			InputStreamReader			isLabelsReader = null;
			if (strLabelsPath.endsWith(".gz"))
				isLabelsReader				= new InputStreamReader (new GZIPInputStream(new FileInputStream (strLabelsPath)), "UTF-8");
			else
				isLabelsReader				= new InputStreamReader (new FileInputStream (strLabelsPath), "UTF-8");

			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("\nstart loading labels '"+strLabelsPath+"'");
			CSVReader					csvReader			= new CSVReader(isLabelsReader);
			String						straLine[];

			while ((straLine=csvReader.readNext()) != null)
			{
				if (straLine.length<2)
					continue;

				String	strFreeBaseId	= straLine[0];
				String	strLabel		= straLine[1];

				// A later file overwrites an earlier label for the same id: with the default
				// order, English then German, the German label wins when both exist, while
				// -inputbasedir reads German first, so English wins.
				hsNodeOrRelationId2Label.put(strFreeBaseId, strLabel);


				i++;
				if (i%1000000 == 0)
					Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(hsNodeOrRelationId2Label.size())+" labels, processed "+StringUtils.beautifyNumber(i)+" label file entries.");

				if (bDebug && i>m_iDebugBreakNo)
					break;
			}
			csvReader.close();
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(hsNodeOrRelationId2Label.size())+" labels, processed "+StringUtils.beautifyNumber(i)+" label file entries.");






		// Load relations
		InputStreamReader			isRelations	= null;
		// First pass over the relations: only image addresses are gathered here, since node
		// documents are written in the second pass and need them complete.
		if (strRelationsPath.endsWith(".gz"))
			isRelations					= new InputStreamReader (new GZIPInputStream(new FileInputStream (strRelationsPath)), "UTF-8");
		else
			isRelations					= new InputStreamReader (new FileInputStream (strRelationsPath), "UTF-8");


		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("\nstart loading relationships for getting dedicated metadata + '"+strRelationsPath+"'");
		CSVReader					csvReader			= new CSVReader(isRelations);
		String						straLine[];


		// Starting at -1 and incrementing at the top of the loop makes i the zero-based row
		// number, counting skipped rows too, so i+1 is the number of rows read.
		i			= -1;
		while ((straLine=csvReader.readNext()) != null)
		{
			i++;

			if (straLine.length<3)
				continue;

			String	strSubject		= straLine[0];	// Object id of obj1
			String	strPredicate	= straLine[1];	// apparently +/- or relation name
			String	strObject		= straLine[2];	// Object o id of obj2


			// A relation is kept when either end is a reference subject; rows linking two other
			// entities are dropped in both passes.
			if (!sRefNodeIds.contains(strSubject) && !sRefNodeIds.contains(strObject))
				continue;



			// Adding image urls as node attributes
			if (strPredicate.equals("http://rdf.freebase.com/ns/common.topic.image"))
			{
				String	strImageUrl	= "https://usercontent.googleapis.com/freebase/v1/image/";
				// For an object ending in "/m.0abc", the part after the last slash becomes
				// "m/0abc". An object with no slash is taken whole.
				strImageUrl			+= strObject.substring(strObject.lastIndexOf("/") + 1).replace(".", "/");
				strImageUrl			+= "?maxwidth=500&maxheight=500";

				List <String>	llImageUrls		= hsNodeId2ImageUrls.get(strSubject);
				if (llImageUrls==null)
					llImageUrls		= new LinkedList <String>();
				else
					llImageUrls		= new LinkedList <String>(llImageUrls);
				llImageUrls.add(strImageUrl);
				hsNodeId2ImageUrls.put(strSubject, llImageUrls);
			}



			if ((i+1)%1000000 == 0)
				Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Looked to "+StringUtils.beautifyNumber(i+1)+" relationship entries");

			if (bDebug && i>m_iDebugBreakNo)
				break;
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Looked to "+StringUtils.beautifyNumber(i+1)+" relationship entries");
		csvReader.close();







		// Load relations
		if (strRelationsPath.endsWith(".gz"))
			isRelations					= new InputStreamReader (new GZIPInputStream(new FileInputStream (strRelationsPath)), "UTF-8");
		else
			isRelations					= new InputStreamReader (new FileInputStream (strRelationsPath), "UTF-8");


		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("\nstart loading relationships '"+strRelationsPath+"'");
		csvReader			= new CSVReader(isRelations);


		i	= -1;
		int		iAddedRelations	= 0;
		while ((straLine=csvReader.readNext()) != null)
		{
			i++;

			if (straLine.length<3)
				continue;

			String	strSubject		= straLine[0];	// Object id of obj1
			String	strPredicate	= straLine[1];	// apparently +/- or relation name
			String	strObject		= straLine[2];	// Object o id of obj2


			if (!sRefNodeIds.contains(strSubject) && !sRefNodeIds.contains(strObject))
				continue;

			// creating relationship

			List <String>				llTypes4Subject	= hsNodeId2TypeIds.get(strSubject);
			List <String>				llTypes4Object	= hsNodeId2TypeIds.get(strObject);

			LinkedList <Short>	llTypeIndices4Subject	= new LinkedList <Short>();
			if (llTypes4Subject != null)
			{
				for (String strTypeId : llTypes4Subject)
				{
					Short sTypeIndex	= hsNodeTypeId2NodeTypeIndex.get(strTypeId);
					if (sTypeIndex != null)
						llTypeIndices4Subject.add(sTypeIndex);
				}
			}

			LinkedList <Short>	llTypeIndices4Object	= new LinkedList <Short>();
			if (llTypes4Object != null)
			{
				for (String strTypeId : llTypes4Object)
				{
					Short sTypeIndex	= hsNodeTypeId2NodeTypeIndex.get(strTypeId);
					if (sTypeIndex != null)
						llTypeIndices4Object.add(sTypeIndex);
				}
			}

			// A node is created only on its first appearance as subject or object; the id-to-index
			// map lets later rows reuse it, so each node gets exactly one vertex and one Lucene
			// document.
			Integer iNodeIndex0	= hsNodeId2NodeIndex.get(strSubject);
			if (iNodeIndex0 == null)
			{
				iNodeIndex0		= createGraphNode(llTypeIndices4Subject);
				hsNodeId2NodeIndex.put(strSubject, iNodeIndex0);

				String	strLabel		= hsNodeOrRelationId2Label.get(strSubject);
				// A missing label becomes the empty string, which createLuceneNode leaves out of
				// the document.
				if (strLabel == null) strLabel = "";

				MultiValueHashMap <String, String>	hsAtt2Values	= new MultiValueHashMap <String, String>();

				List <String>				llImageUrls		= hsNodeId2ImageUrls.get(strSubject);
				hsAtt2Values.addAll("pictureArtUrl", llImageUrls);

				createLuceneNode(strSubject, iNodeIndex0, strLabel, llTypes4Subject, hsAtt2Values);

			}
			Integer iNodeIndex1	= hsNodeId2NodeIndex.get(strObject);
			if (iNodeIndex1 == null)
			{
				iNodeIndex1		= createGraphNode(llTypeIndices4Object);		// TODO: refactor this block
				hsNodeId2NodeIndex.put(strObject, iNodeIndex1);

				String	strLabel		= hsNodeOrRelationId2Label.get(strObject);
				if (strLabel == null) strLabel = "";

				MultiValueHashMap <String, String>	hsAtt2Values	= new MultiValueHashMap <String, String>();

				List <String>				llImageUrls		= hsNodeId2ImageUrls.get(strObject);
				hsAtt2Values.addAll("pictureArtUrl", llImageUrls);

				createLuceneNode(strObject, iNodeIndex1, strLabel, llTypes4Object, hsAtt2Values);


			}

			// Predicate labels come from the same label map as node labels, so label files can
			// name relations too.
			String	strLabel		= hsNodeOrRelationId2Label.get(strPredicate);
			if (strLabel == null) strLabel = "";

			// Image relations from the first pass are also added here as ordinary edges.
			createRelationship(iNodeIndex0, iNodeIndex1, strPredicate, strLabel);

			iAddedRelations++;
			// The limit is checked after the edge is added: with -addOnly 10 the loop stops right
			// after the tenth edge.
			if (m_iRelationCount2Add>0 && iAddedRelations>=m_iRelationCount2Add)
			{
				Logger.getLogger(FreebaseData2JadeGraph.class.getName()).warning("CAUTION: Not the whole graph, but a configured, limited subset will be saved. ("+m_iRelationCount2Add +" relations)");
				break;
			}

			// Progress is counted by rows read, not by edges added.
			if ((i+1)%1000000 == 0)
				Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("added "+StringUtils.beautifyNumber(iAddedRelations)+" relationships. Looked to "+StringUtils.beautifyNumber(i+1)+" relationship entries");

			if (bDebug && i>m_iDebugBreakNo)
				break;
		}
		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("added "+StringUtils.beautifyNumber(iAddedRelations)+" relationships. Looked to "+StringUtils.beautifyNumber(i+1)+" relationship entries");
		csvReader.close();

		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("loaded "+StringUtils.beautifyNumber(m_simpleGraph.getVertices().size())+" nodes with "+StringUtils.beautifyNumber(m_simpleGraph.getEdges().size())+" relationships.");

		// Writes the graph and index to disk; without this call the graph file is never saved.
		stopWriting();

		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("...finished. Needed "+StopWatch.formatTimeDistance(System.currentTimeMillis()-lStart));

	}

	/**
	 * Returns the index the container gives the vertex; an empty or null type list yields a plain
	 * vertex, otherwise a typed vertex holding the type indices as shorts. Any exception is logged
	 * and rethrown unchecked, which ends createIndex.
	 */
	protected int createGraphNode (Collection <Short> colTypesAsShort)
	{
		try
		{
			Vertex			node;
			if (CollectionUtilz.nullOrEmpty(colTypesAsShort))
				node	= new CoreVertex ();
			else
				node	= new TypedVertex (CollectionUtilz.convertToSimpleShort(colTypesAsShort));

			m_simpleGraph.addVertex(node);
			return node.getIndex();
		}
		catch (Exception e)
		{
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).log(Level.SEVERE, "Error", e);
			throw new RuntimeException (e);
		}
	}

	/**
	 * Builds one node document: the id as an untokenized string, the node index both stored and as
	 * a numeric doc value, the label if not blank, one nodeType field per type, and one field per
	 * attribute value, so two image addresses give two pictureArtUrl fields.
	 */
	protected void createLuceneNode (String strId, int iNodeIndex, String strLabel, Collection <String> colTypesAsString, MultiValueHashMap <String, String> hsAtt2Values)
	{
		Document		doc4Node;
		try
		{
			doc4Node		= new Document ();

			doc4Node.add(new StringField ("nodeId", strId, Field.Store.YES));
			doc4Node.add(new IntField ("nodeIndex", iNodeIndex, Field.Store.YES));
			doc4Node.add(new NumericDocValuesField("nodeIndex", iNodeIndex));

			if (!StringUtils.nullOrWhitespace(strLabel))
				doc4Node.add(new TextWithTermVectorOffsetsField("label", strLabel, Field.Store.YES));

			if (colTypesAsString != null)
				for (String strType : colTypesAsString)
					doc4Node.add(	new StringField ("nodeType", strType, Field.Store.YES));

			if (hsAtt2Values != null)
			{
				Map.Entry<String,String> attName2attValue;
				for (Iterator <Entry <String, String>> itAtt2Values= hsAtt2Values.entryList().iterator(); itAtt2Values.hasNext();)
				{
					attName2attValue = itAtt2Values.next();
					doc4Node.add(	new StringField (attName2attValue.getKey(), attName2attValue.getValue(), Field.Store.YES));
				}
			}

			m_indexWriter.addDocument(doc4Node);
		}
		catch (Exception e)
		{
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).log(Level.SEVERE, "Error", e);
			throw new RuntimeException (e);
		}

	}

	/**
	 * Lock for the check-then-assign of relation type indices, so two callers cannot give one type
	 * two indices or two types the same index.
	 */
	private Object 	m_createRelationTypeNoMonitor	= new Object ();

	/**
	 * Vertices are looked up by the indices returned from createGraphNode, so both ends must
	 * already exist. Each edge gets weight 0.0, its relation type index and a running edge index,
	 * and a Lucene document with its index, type id and label; node and edge documents share one
	 * index and the label field, and are told apart by their nodeId or relationIndex fields.
	 */
	protected void createRelationship(int iNodeId0, int iNodeId1, String strRelationTypeId, String strLabel)
	{
		try
		{
			IndexedEdge <Vertex> relationship;

			Vertex 					node0	= m_simpleGraph.getVertex(iNodeId0);
			Vertex 					node1	= m_simpleGraph.getVertex(iNodeId1);

			Short					sRelationTypeIndex;
			synchronized (m_createRelationTypeNoMonitor)
			{
				sRelationTypeIndex	= m_hsRelationTypeId2RelationTypeIndex.get(strRelationTypeId);

				if (sRelationTypeIndex==null)
				{
					sRelationTypeIndex	= ++m_sLastRelationIndex;
					m_hsRelationTypeId2RelationTypeIndex.put(strRelationTypeId, sRelationTypeIndex);
					m_hsRelationTypeIndex2RelationTypeId.put(sRelationTypeIndex, strRelationTypeId);
				}
			}
			relationship = new TypedWeightedIndexedEdge <Vertex> (node0, node1, 0.0F, sRelationTypeIndex.shortValue());
			// getAndIncrement returns the old value, so the first edge gets index 0 and the second
			// 1.
			relationship.setIndex(m_iAtomicCurrentRelationCount.getAndIncrement());

			m_simpleGraph.addEdge(relationship);

			Document		doc4Edge;

			doc4Edge		= new Document ();
			doc4Edge.add(new IntField ("relationIndex", relationship.getIndex(), Field.Store.YES));
			doc4Edge.add(new StringField ("relationType", strRelationTypeId, Field.Store.YES));
			if (!StringUtils.nullOrWhitespace(strLabel))
				doc4Edge.add(new TextWithTermVectorOffsetsField("label", strLabel, Field.Store.YES));

			m_indexWriter.addDocument(doc4Edge);
		}
		catch (Exception e)
		{
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).log(Level.SEVERE, "Error", e);
			throw new RuntimeException (e);
		}
	}

	/**
	 * Opens the Lucene writer under <path>/index and both MapDB files. With bOverwrite false and
	 * an existing index, documents are appended. Otherwise the index and the stored id maps are
	 * created anew.
	 */
	public void startWriting (String strJadePath, boolean bOverwrite) throws IOException
	{
		m_strJadePath=strJadePath;
		// Create mode is the default; append is chosen only when overwrite is off and an index
		// already exists.
		IndexWriterConfig.OpenMode		openMode	= IndexWriterConfig.OpenMode.CREATE;

		if (m_indexWriter!=null)
			throw new IllegalStateException("An open IndexWriter exists yet.");

		if (!bOverwrite && DirectoryReader.indexExists(new SimpleFSDirectory(new File(strJadePath+"/index"))))
		{
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Found existing index under "+strJadePath+"/index"+". Will append to it.");
			openMode	= IndexWriterConfig.OpenMode.APPEND;
		}

		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_CURRENT, GlobalConstants.indexAnalyzer4Jade);
		config.setOpenMode(openMode);
		m_indexWriter = new IndexWriter(new SimpleFSDirectory (new File(strJadePath+"/index")), config);

		m_mapDb						= DBMaker.newFileDB(new File (strJadePath+"/mapDb")).closeOnJvmShutdown().transactionDisable().mmapFileEnableIfSupported().asyncWriteEnable().cacheSize(1000000).make();
		// In create mode every named collection in the persistent store is deleted, so indices
		// from an earlier run do not mix with the new ones.
		if (openMode == IndexWriterConfig.OpenMode.CREATE)
			for (String strName : m_mapDb.getAll().keySet())
				m_mapDb.delete(strName);
		m_mapDbTmp					= DBMaker.newFileDB(new File (strJadePath+"/tempMapDbRemoveMeIfYouSeeMe")).closeOnJvmShutdown().deleteFilesAfterClose().transactionDisable().mmapFileEnableIfSupported().asyncWriteEnable().cacheSize(1000000).make();
		// The counter lives in the temporary store, which is deleted on close, so each run numbers
		// edges from 0.
		m_iAtomicCurrentRelationCount	= m_mapDbTmp.createAtomicInteger("atomicCurrentRelationCount", 0);

		Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("initialized index creator");
	}

	/**
	 * Each step runs only if its resource is still set and then clears it, so a second call does
	 * nothing. The graph is saved before the writer is committed and closed; the temporary store
	 * is closed, and so deleted, before the persistent store.
	 */
	public void stopWriting () throws IOException
	{
		if(m_simpleGraph != null)
		{
			String strFileName = "tweekrecoGraph.bin";
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Starting to serialize jade graph to "+m_strJadePath+"/"+strFileName);
			m_simpleGraph.save(m_strJadePath+"/"+strFileName);
			m_simpleGraph = null;
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("...finished");
		}


		if (m_indexWriter!=null)
		{
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("Will close Lucene IndexWriter");
			// Commit first so all added documents are written, then close and wait for pending
			// merges.
			m_indexWriter.commit();
			m_indexWriter.close(true);
			m_indexWriter = null;
			Logger.getLogger(FreebaseData2JadeGraph.class.getName()).info("...finished");
		}

		if (m_mapDbTmp!=null)
		{
			m_mapDbTmp.close();
			m_mapDbTmp = null;
		}

		if (m_mapDb!=null)
		{
			m_mapDb.close();
			m_mapDb = null;
		}
	}
}
