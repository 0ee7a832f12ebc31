/*
 * Checks the Arte import on the test CSV: the documents it writes, their named entities, that a
 * second import replaces documents by arte_id instead of adding them, and how the shared
 * recognizer matches and scores labels. TestData builds the index once before any test runs.
 */
package dfki.km.tweekreco.arte;

import static dfki.km.tweekreco.TestData.NS;
import static org.junit.Assert.assertEquals;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.TestData;
import dfki.km.tweekreco.ner.NerEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArteIndexCreatorTest
{
	@BeforeClass
	public static void importTheArteCsv() throws Exception
	{
		TestData.arteIndex();
	}

	/**
	 * Counts live documents only, so documents replaced by a later import are not counted twice.
	 */
	protected static int documentCount(String strIndexPath) throws Exception
	{
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(strIndexPath))))
		{
			return reader.numDocs();
		}
	}

	@Test
	public void importsEachRowWithTheNamedEntitiesOfItsDescription() throws Exception
	{
		String strIndexPath = GlobalConstants.strAppBasePath + "arteIndex";
		// seven rows, one without arte_id
		assertEquals(6, documentCount(strIndexPath));
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(strIndexPath))))
		{
			IndexSearcher searcher = new IndexSearcher(reader);
			// Looks the programme up by its exact arte_id term and takes the single top hit.
			Document doc = searcher.doc(searcher.search(new TermQuery(new Term(ArteIndexAtts.arte_id, "arte+7_050913-001")), 1).scoreDocs[0].doc);
			assertEquals("Batman", doc.get(ArteIndexAtts.title_de));
			// Compared as sets, since the order of the entity values is not what is checked.
			assertEquals(new HashSet<String>(Arrays.asList(NS + "m.dir", NS + "m.act1", NS + "m.film1")),
					new HashSet<String>(Arrays.asList(doc.getValues(ArteIndexAtts.entityId))));
			assertEquals(new HashSet<String>(Arrays.asList("Christopher Nolan", "Christian Bale", "The Dark Knight")),
					new HashSet<String>(Arrays.asList(doc.getValues(ArteIndexAtts.entityLabel))));
			// One trigger per recognized entity, matching the three ids.
			assertEquals(3, doc.getValues(ArteIndexAtts.entityTextTrigger).length);
		}
	}

	@Test
	public void aSecondImportReplacesTheDocumentsOfTheSameIds() throws Exception
	{
		String strIndexPath = GlobalConstants.strAppBasePath + "arteIndexTwice";
		TestData.delete(strIndexPath);
		new ArteIndexCreator().createArteIndex(TestData.resource("arte/arte_dump_de_14-04-08.csv"), strIndexPath);
		// The same file goes twice into one path; still six documents means each id's document was
		// replaced, not duplicated.
		new ArteIndexCreator().createArteIndex(TestData.resource("arte/arte_dump_de_14-04-08.csv"), strIndexPath);
		assertEquals(6, documentCount(strIndexPath));

		// a row that fails, here for want of columns, keeps the document that its id had
		File csvWithoutColumns = new File(GlobalConstants.strAppBasePath + "arte_dump_de_short.csv");
		Files.write(csvWithoutColumns.toPath(), "id;arte_id;title\n1;arte+7_050913-001;Batman\n".getBytes(StandardCharsets.UTF_8));
		new ArteIndexCreator().createArteIndex(csvWithoutColumns.getPath(), strIndexPath);
		assertEquals(6, documentCount(strIndexPath));
	}

	@Test
	public void recognizesWholeLabelsScoredByHowManyNodesCarryThem() throws Exception
	{
		// The analyzer lower-cases, so NOLAN matches the label, while the trigger keeps the text's
		// own case through the word offsets; Christopher alone gives no entity here.
		NerEntity[] entities = ArteIndexCreator.m_ner.recognizeNamedEntities("arte_de", "Christopher NOLAN dreht Inception, nicht Christopher allein.", 10);
		assertEquals(3, entities.length);
		assertEquals(NS + "m.dir", entities[0].id);
		assertEquals("Christopher Nolan", entities[0].label);
		assertEquals("Christopher NOLAN", entities[0].textTrigger);
		// The score is 1 divided by the number of nodes with that label: one node carries
		// Christopher Nolan and two carry Inception, giving 0.5.
		assertEquals(1f, entities[0].score, 0f);
		// the film and its soundtrack album are both called Inception
		assertEquals(new HashSet<String>(Arrays.asList(NS + "m.film3", NS + "m.album")), new HashSet<String>(Arrays.asList(entities[1].id, entities[2].id)));
		assertEquals(0.5f, entities[1].score, 0f);

		// A limit of 1 keeps only the highest-scored entity.
		assertEquals(1, ArteIndexCreator.m_ner.recognizeNamedEntities("arte_de", "Christopher Nolan dreht Inception", 1).length);
	}
}
