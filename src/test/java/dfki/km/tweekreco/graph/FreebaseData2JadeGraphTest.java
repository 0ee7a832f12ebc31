/*
 * Checks what a Freebase import writes into a graph folder: the binary graph file, the mapDb file
 * and a Lucene index holding one document per relation and per node. The first test relies on
 * TestData.jadeGraph() having written the folder jadeGraph/ under GlobalConstants.strAppBasePath.
 * It then queries the index directly with Lucene. The second test runs createIndex twice into a
 * fresh folder and expects the same counts as a single import.
 */
package dfki.km.tweekreco.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.TestData;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CoreBiGraph;

import java.io.File;
import java.util.Collections;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.Test;

public class FreebaseData2JadeGraphTest
{
	@Test
	public void writesGraphIndexAndMapDb() throws Exception
	{
		TestData.jadeGraph();
		String strJadePath = GlobalConstants.strAppBasePath + "jadeGraph/";
		assertTrue(new File(strJadePath + "tweekrecoGraph.bin").isFile());
		assertTrue(new File(strJadePath + "mapDb").isFile());

		// The index is a Lucene directory opened read-only, and try-with-resources closes the
		// reader even when an assertion fails.
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(strJadePath + "index"))))
		{
			IndexSearcher searcher = new IndexSearcher(reader);
			// 15 relation rows, one of which touches no reference subject; every end becomes a node
			assertEquals(14, searcher.search(NumericRangeQuery.newIntRange("relationIndex", 0, 100, true, true), 1).totalHits);
			// The 24 documents are the 14 relation documents plus 10 more, which matches the 10
			// vertices the second test loads from the same input.
			assertEquals(24, searcher.search(new MatchAllDocsQuery(), 1).totalHits);

			// The TermQuery needs an exact match on the full nodeId, namespace included, and
			// scoreDocs[0] throws if no document matches.
			int iDoc = searcher.search(new TermQuery(new Term("nodeId", TestData.NS + "m.dir")), 1).scoreDocs[0].doc;
			assertEquals("Christopher Nolan", searcher.doc(iDoc).get("label"));
			// getValues returns every stored value of the multi-valued field, so this node carries
			// two types.
			assertEquals(2, searcher.doc(iDoc).getValues("nodeType").length);

			iDoc = searcher.search(new TermQuery(new Term("nodeId", TestData.NS + "m.film1")), 1).scoreDocs[0].doc;
			assertEquals("https://usercontent.googleapis.com/freebase/v1/image/m/img1?maxwidth=500&maxheight=500", searcher.doc(iDoc).get("pictureArtUrl"));
		}
	}

	@Test
	public void aSecondImportIntoTheSameFolderReplacesTheFirst() throws Exception
	{
		String strJadePath = GlobalConstants.strAppBasePath + "jadeGraphTwice/";
		// The folder is emptied first so that the first of the two imports starts clean and
		// leftovers from an earlier run cannot inflate the counts.
		TestData.delete(strJadePath);
		for (int i = 0; i < 2; i++)
			new FreebaseData2JadeGraph().createIndex(TestData.resource("freebase/relations.csv"), Collections.singleton(TestData.resource("freebase/refsubjects.csv")),
					Collections.singleton(TestData.resource("freebase/types.csv")), Collections.singleton(TestData.resource("freebase/labels.csv")), strJadePath);

		CoreBiGraph<Vertex, Edge<Vertex>> graph = new CoreBiGraph<Vertex, Edge<Vertex>>();
		graph.load(strJadePath + "tweekrecoGraph.bin", true);
		// Ten vertices after two imports of the same files means the second graph did not add its
		// nodes to the first.
		assertEquals(10, graph.getVertices().size());
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(strJadePath + "index"))))
		{
			// 24 is the count a single import gives in the first test, so the second import did
			// not append documents.
			assertEquals(24, reader.numDocs());
		}
	}
}
