/*
 * Reads a semicolon-separated UTF-8 Arte CSV file and writes one Lucene document per data row into
 * an index directory. createArteIndex opens the writer through startWriting, which appends when an
 * index already exists, then maps header names to column positions. Each row's cells go through
 * addValue2Doc, addEntities2Doc adds named entities found in the description, and any earlier
 * document with the same arte_id is replaced. stopWriting commits and closes the writer in a
 * finally block, and the instance holds at most one open writer at a time.
 */
package dfki.km.tweekreco.arte;

import static de.dfki.inquisition.text.StringUtils.beautifyNumber;
import static de.dfki.inquisition.text.StringUtils.nullOrWhitespace;

import au.com.bytecode.opencsv.CSVReader;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.ner.MultiNamedEntityRecognizer;
import dfki.km.tweekreco.ner.NerEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * Loads Arte CSV files into a Lucene index.
 */
public class ArteIndexCreator
{
  /**
   * Created and initialized once when the class loads, and shared by every instance;
   * addEntities2Doc calls it once per indexed row.
   */
  public static MultiNamedEntityRecognizer m_ner          =
      new MultiNamedEntityRecognizer().init();

  /**
   * Constructor.
   */
  public ArteIndexCreator()
  {

  }

  /**
   * Loads a German dump from a path relative to the working directory into arteIndex under the
   * base path that the static initializer of GlobalConstants sets up.
   */
  public static void main(String[] args) throws IOException
  {
    ArteIndexCreator aic = new ArteIndexCreator();
    aic.createArteIndex("arte_dump_de_14-04-08.csv", GlobalConstants.strAppBasePath + "arteIndex");
  }

  /**
   * Runs named-entity recognition on the long description, or on the short one when the long one
   * is null or blank, and adds each entity's id, label and trigger as untokenized fields; when
   * both are blank nothing is added. It reads the descriptions back from doc, so they must already
   * be in it.
   */
  protected void addEntities2Doc(Document doc) throws Exception
  {
    String strDesc = doc.get(ArteIndexAtts.description_long);
    if (nullOrWhitespace(strDesc)) {
      strDesc = doc.get(ArteIndexAtts.description);
    }
    if (nullOrWhitespace(strDesc)) {
      return;
    }

    NerEntity[] namedEntities = m_ner.recognizeNamedEntities("arte_de", strDesc, 23);
    for (NerEntity entity : namedEntities) {
      addValue2Doc(doc, ArteIndexAtts.entityId, entity.id, false);
      addValue2Doc(doc, ArteIndexAtts.entityLabel, entity.label, false);
      addValue2Doc(doc, ArteIndexAtts.entityTextTrigger, entity.textTrigger, false);
    }
  }

  /**
   * Adds one stored field per extracted value: a TextField when bTokenized is set, so the index
   * analyzer splits it, otherwise a StringField that is kept whole. Null, blank, "[]" and "{}" add
   * nothing.
   */
  protected void addValue2Doc(Document doc, String strField, String strValue, boolean bTokenized)
  {
    if (nullOrWhitespace(strValue)) {
      return;
    }
    if ("[]".equals(strValue)) {
      return;
    }
    if ("{}".equals(strValue)) {
      return;
    }
    // split list ["a", "b"] and hash {"a"=>"b"} notations into single values
    String[] straValues = strValue.split("\\[\"|\",\\s*\"|\"\\]|\\{\"|\"\\}");
    // Example: ["a", "b"] splits into "", "a" and "b", and the empty leading piece is skipped.
    // {"x"=>"y"} splits into "" and x"=>"y. A plain value such as Doku passes through whole.
    for (String strSingleValue : straValues) {
      if (nullOrWhitespace(strSingleValue)) {
        continue;
      }

      // A hash entry keeps only its key, so x"=>"y becomes x.
      if (strSingleValue.contains("\"=>\"")) {
        strSingleValue = strSingleValue.split("\"=>\"")[0];
      }
      // One leading # is dropped, so #jazz is indexed as jazz.
      if (strSingleValue.startsWith("#")) {
        strSingleValue = strSingleValue.substring(1);
      }
      if (bTokenized) {
        doc.add(new TextField(strField, strSingleValue, Field.Store.YES));
      }
      else {
        doc.add(new StringField(strField, strSingleValue, Field.Store.YES));
      }
    }
  }

  /**
   * Loads from the CSV path and creates and index at the index path.
   * 
   * @param strCSVPath
   * @param strIndexPath
   * @throws IOException
   */
  public void createArteIndex(final String strCSVPath, final String strIndexPath) throws IOException
  {
    Logger.getLogger(ArteIndexCreator.class.getName()).info("start loading arte data");
    
    boolean bFrenchCsv = false;
    
    // A path containing "_fr_" sends title, publish and expiry dates, view count and theme into
    // the _fr fields; every other path uses the _de fields.
    if(strCSVPath.contains("_fr_")){
      bFrenchCsv = true;
    }

    // If an index exists, new rows are appended to it. That is why each row deletes its arte_id
    // before its document is added.
    startWriting(strIndexPath, false);

    // Declared outside the try so that the finally block can close it.
    CSVReader csvReader = null;
    try {
    InputStreamReader isCSV = new InputStreamReader(new FileInputStream(strCSVPath), "UTF-8");
    csvReader = new CSVReader(isCSV, ';');
    // The first row is the header. If a name repeats, its last column wins. A column named in
    // ArteIndexAtts but absent from the header makes its lookup unbox null and throw inside the
    // row's try, so every row is logged and skipped.
    String[] straHeader = csvReader.readNext();
    HashMap<String, Integer> hsColumnName2Column = new HashMap<String, Integer>();
    for (int i = 0; i < straHeader.length; i++) {
      hsColumnName2Column.put(straHeader[i], i);
    }

    // Counts the rows that were processed, including failed ones, but not rows skipped for a blank
    // id, because their continue jumps past the increment. The count is used only in progress logs
    // and error messages.
    int i = 0;
    String[] straLine;
    while ((straLine = csvReader.readNext()) != null) {
    	Document doc = new Document();
        try {
	      // The id is taken from the second column by position, not through the header map, and
	      // this value is what the delete below matches.
	      String arteId = straLine[1];
	      if (nullOrWhitespace(arteId)) {
	        continue;
	      }
	      
	      // Each cell is indexed by its header position. A row shorter than the header throws
	      // ArrayIndexOutOfBoundsException, which the catch below logs; that row's document is
	      // then never added.
	      addValue2Doc(doc, ArteIndexAtts.arte_id, straLine[hsColumnName2Column.get(ArteIndexAtts.arte_id)], false);
	      addValue2Doc(doc, ArteIndexAtts.tag, straLine[hsColumnName2Column.get(ArteIndexAtts.tag)], false);
	      
	      if(bFrenchCsv)
	        addValue2Doc(doc, ArteIndexAtts.title_fr, straLine[hsColumnName2Column.get(ArteIndexAtts.title)], true);
	      else
	        addValue2Doc(doc, ArteIndexAtts.title_de, straLine[hsColumnName2Column.get(ArteIndexAtts.title)], true);
	      
	      addValue2Doc(doc, ArteIndexAtts.category, straLine[hsColumnName2Column.get(ArteIndexAtts.category)], false);
	      addValue2Doc(doc, ArteIndexAtts.meta_categories,
	          straLine[hsColumnName2Column.get(ArteIndexAtts.meta_categories)], false);
	      addValue2Doc(doc, ArteIndexAtts.description, straLine[hsColumnName2Column.get(ArteIndexAtts.description)], true);
	      addValue2Doc(doc, ArteIndexAtts.description_long, straLine[hsColumnName2Column.get(ArteIndexAtts.description_long)],
	          true);
	      
	      if(bFrenchCsv)
	        addValue2Doc(doc, ArteIndexAtts.published_at_fr, straLine[hsColumnName2Column.get(ArteIndexAtts.published_at)],
	                false);
	      else
	        addValue2Doc(doc, ArteIndexAtts.published_at_de, straLine[hsColumnName2Column.get(ArteIndexAtts.published_at)],
                    false);
	      
	      if(bFrenchCsv)
	          addValue2Doc(doc, ArteIndexAtts.expired_at_fr, straLine[hsColumnName2Column.get(ArteIndexAtts.expired_at)],
	              false);
	        else
	          addValue2Doc(doc, ArteIndexAtts.expired_at_de, straLine[hsColumnName2Column.get(ArteIndexAtts.expired_at)],
                      false);
	      
	      addValue2Doc(doc, ArteIndexAtts.allowed_countries,
	          straLine[hsColumnName2Column.get(ArteIndexAtts.allowed_countries)], false);
	      addValue2Doc(doc, ArteIndexAtts.allowed_platforms,
	          straLine[hsColumnName2Column.get(ArteIndexAtts.allowed_platforms)], false);
	      
	      addValue2Doc(doc, ArteIndexAtts.thumbnail_loc, straLine[hsColumnName2Column.get(ArteIndexAtts.thumbnail_loc)],
	          false);
	      addValue2Doc(doc, ArteIndexAtts.player_loc, straLine[hsColumnName2Column.get(ArteIndexAtts.player_loc)], false);
	      
	      if(bFrenchCsv)
	        addValue2Doc(doc, ArteIndexAtts.view_count_fr, straLine[hsColumnName2Column.get(ArteIndexAtts.view_count)],
	                false);
	      else
	        addValue2Doc(doc, ArteIndexAtts.view_count_de, straLine[hsColumnName2Column.get(ArteIndexAtts.view_count)],
                    false);
	      
	      addValue2Doc(doc, ArteIndexAtts.authors, straLine[hsColumnName2Column.get(ArteIndexAtts.authors)], false);
	      addValue2Doc(doc, ArteIndexAtts.directions, straLine[hsColumnName2Column.get(ArteIndexAtts.directions)], false);
	      
	      addValue2Doc(doc, ArteIndexAtts.video_rank, straLine[hsColumnName2Column.get(ArteIndexAtts.video_rank)], false);
	      
	      if(bFrenchCsv)
	        addValue2Doc(doc, ArteIndexAtts.theme_fr, straLine[hsColumnName2Column.get(ArteIndexAtts.theme)],false);
	      else
	        addValue2Doc(doc, ArteIndexAtts.theme_de, straLine[hsColumnName2Column.get(ArteIndexAtts.theme)],false);

	      
	      addValue2Doc(doc, ArteIndexAtts.collection_name,
	          straLine[hsColumnName2Column.get(ArteIndexAtts.collection_name)], false);
	      addValue2Doc(doc, ArteIndexAtts.episode_name, straLine[hsColumnName2Column.get(ArteIndexAtts.episode_name)], true);
	      addValue2Doc(doc, ArteIndexAtts.episode_number, straLine[hsColumnName2Column.get(ArteIndexAtts.episode_number)],
	          false);
	      
	      addValue2Doc(doc, ArteIndexAtts.screenplay, straLine[hsColumnName2Column.get(ArteIndexAtts.screenplay)], false);
	      addValue2Doc(doc, ArteIndexAtts.music, straLine[hsColumnName2Column.get(ArteIndexAtts.music)], false);
	      addValue2Doc(doc, ArteIndexAtts.cast, straLine[hsColumnName2Column.get(ArteIndexAtts.cast)], false);
	      
	      addValue2Doc(doc, ArteIndexAtts.keywords, straLine[hsColumnName2Column.get(ArteIndexAtts.keywords)], false);
	      addValue2Doc(doc, ArteIndexAtts.genres, straLine[hsColumnName2Column.get(ArteIndexAtts.genres)], false);
	      
	      addValue2Doc(doc, ArteIndexAtts.artist_name, straLine[hsColumnName2Column.get(ArteIndexAtts.artist_name)], false);
	      
	      // This must follow the description fields, which addEntities2Doc reads back from doc.
	      addEntities2Doc(doc);
	      
	      // Deletes the old document only once the row has been read without failure. Buffered
	      // deletes affect only documents added before them, so this does not remove the document
	      // added next.
	      m_indexWriter.deleteDocuments(new Term(ArteIndexAtts.arte_id, arteId));
	      m_indexWriter.addDocument(doc);
        }catch (Exception e) {
            // doc may be only partly filled here. Newlines are replaced so that the warning stays
            // on one log line.
            String strErrorText = "Error while adding a document to the index. " + doc + " Current csv line: " + i
                    + " parsed csv line: " + Arrays.asList(straLine);
            strErrorText = strErrorText.replace('\n', ' ');
            Logger.getLogger(ArteIndexCreator.class.getName()).log(Level.WARNING, strErrorText, e);
          }
      
      i++;
      // Logs progress after every 300 counted rows, for example after rows 300, 600 and 900.
      if (i % 300 == 0) {
        Logger.getLogger(ArteIndexCreator.class.getName()).info("loaded " + beautifyNumber(i) + " arte data entries");
      }
    }

    // The final count also covers a remainder that is not a multiple of 300.
    Logger.getLogger(ArteIndexCreator.class.getName()).info("loaded " + beautifyNumber(i) + " arte data entries");

    } finally {
    // commit and close the index writer, also when the file is missing or can't be read
    if (csvReader != null) csvReader.close();
    stopWriting();
    }

    Logger.getLogger(ArteIndexCreator.class.getName()).info("...finished");
  }

  /**
   * The open writer, or null when none is open. startWriting sets it and stopWriting clears it,
   * which lets the same instance write again.
   */
  protected IndexWriter m_indexWriter;

  /**
   * Opens a writer that uses the Arte per-field analyzer. Unless bOverwrite is set, an existing
   * index at the path is opened in APPEND mode; with bOverwrite, or when no index exists, CREATE
   * mode starts an empty one. Throws IllegalStateException while a writer is still open.
   */
  public void startWriting(String strIndexPath, boolean bOverwrite) throws IOException
  {
    IndexWriterConfig.OpenMode openMode =
        IndexWriterConfig.OpenMode.CREATE;

    if (m_indexWriter != null) {
      throw new IllegalStateException("An open IndexWriter exists yet.");
    }

    if (!bOverwrite && DirectoryReader.indexExists(new SimpleFSDirectory(new File(strIndexPath)))) {
      Logger.getLogger(ArteIndexCreator.class.getName()).info(
          "Found existing index under " + strIndexPath + ". Will append to it.");
      openMode = IndexWriterConfig.OpenMode.APPEND;
    }

    Logger.getLogger(ArteIndexCreator.class.getName()).info("initialized arte index creator");

    // create a new index writer
    IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_CURRENT, GlobalConstants.indexAnalyzer4Arte);

    config.setOpenMode(openMode);
    m_indexWriter = new IndexWriter(new SimpleFSDirectory(new File(strIndexPath)), config);
  }

  /**
   * Commits pending adds and deletes, closes the writer after waiting for merges and resets the
   * field. With no open writer it does nothing, so calling it twice is harmless.
   */
  public void stopWriting() throws IOException
  {
    // commit and close the index writer
    if (m_indexWriter != null) {
      m_indexWriter.commit();
      m_indexWriter.close(true);
      m_indexWriter = null;
    }
  }
}
