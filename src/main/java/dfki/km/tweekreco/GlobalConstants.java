package dfki.km.tweekreco;

import de.dfki.inquisition.collections.MultiValueConfiguration;
import de.dfki.inquisition.file.FileUtils;
import de.dfki.inquisition.logging.InquisitionLoggingFormatter;
import de.dfki.inquisition.resources.ResourceUtilz;

import dfki.km.tweekreco.arte.ArteIndexAtts;
import dfki.km.tweekreco.lucene.LetterOrDigitLowerCaseAnalyzer;

import java.io.File;
import java.util.HashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.util.Version;

/**
 * Utility class that holds some useful constant fields. Also, it performs the
 * global application initialization once (logging, file management, other).
 */
public class GlobalConstants
{
    /**
     * Path to the application base where all the config, cache, logging etc.
     * files can be found.
     */
    public static String                 strAppBasePath;

    /** Path to the logging setup file. */
    public static String                 strLoggingConfigPath;

    /** Mapping relation names to their influence values. */
    public static MultiValueConfiguration staticRelationTypeId2RelationWeight;

    /**
     * Mapping document field names that are not handled with the default
     * analyzer. Mainly from the arte data domain.
     */
    public static HashMap<String, Analyzer>  hsField2Analyzer4Arte;

    /**
     * Mapping document field names that are not handled with the default
     * analyzer. Mainly from the Jade data domain.
     */
    public static HashMap<String, Analyzer>  hsField2Analyzer4Jade;

    /** Analyzer for the Arte index. */
    public static PerFieldAnalyzerWrapper    indexAnalyzer4Arte;

    /** Analyzer for the Jade index. */
    public static PerFieldAnalyzerWrapper    indexAnalyzer4Jade;

    /** Avoids double-initialization. */
    protected static boolean bGlobalInitDone = false;

    static {
        try {
            // The flag is set before any step runs, so a failure partway through leaves it true
            // and the remaining steps are not retried by this block.
            if (!bGlobalInitDone) {
                bGlobalInitDone = true;

                // remove all standard handlers
                for (Handler handler : Logger.getLogger("").getHandlers()) {
                    // Removes the root logger's existing handlers so each record is printed once,
                    // by the console handler added below with the Inquisition formatter.
                    Logger.getLogger("").removeHandler(handler);
                }

                // set up console output
                ConsoleHandler handler = new ConsoleHandler();
                handler.setFormatter(new InquisitionLoggingFormatter());
                Logger.getLogger("").addHandler(handler);

                // Must run before any addBaseDir call, because both the working directory and the
                // relation config path below resolve against this base.
                FileUtils.setBaseDirectory(FileUtils.getUserHomeDirectory() + "/.tweekreco/tweekreco-core/");

                // Ends with '/' so callers can append a name directly, as ArteIndexCreator does
                // with strAppBasePath + "arteIndex".
                strAppBasePath = FileUtils.addBaseDir(".") + '/';
                Logger.getLogger(GlobalConstants.class.getName()).info(
                        "Application working directory: '" + strAppBasePath + "' Writable: "
                                + (new File(strAppBasePath).canWrite()));

                // copy all resources from within the jars to disk
                ResourceUtilz.copyResources2Disk("/tweekRecoWorkingDirContent", strAppBasePath, false);

                // init the arte-based global index fields
                // -----------------------------------------------------------------

                hsField2Analyzer4Arte = new HashMap<String, Analyzer>();
                // Only fields listed here are tokenized with StandardAnalyzer. Every field that
                // ArteIndexCreator adds as a TextField must appear here, or it is analyzed by the
                // keyword default instead.
                hsField2Analyzer4Arte.put(ArteIndexAtts.title_de, new StandardAnalyzer(Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.title_fr, new StandardAnalyzer(Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.title_complete_de, new StandardAnalyzer(Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.title_complete_fr, new StandardAnalyzer(Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.title_and_description_de, new StandardAnalyzer(
                        Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.title_and_description_fr, new StandardAnalyzer(
                        Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.description, new StandardAnalyzer(Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.description_long, new StandardAnalyzer(Version.LUCENE_CURRENT));
                hsField2Analyzer4Arte.put(ArteIndexAtts.episode_name, new StandardAnalyzer(Version.LUCENE_CURRENT));

                // Any field not in the map falls back to KeywordAnalyzer, which keeps the whole
                // value as one term, as a StringField does.
                indexAnalyzer4Arte = new PerFieldAnalyzerWrapper(new KeywordAnalyzer(), hsField2Analyzer4Arte);

                // init the jade-based global index fields
                // -----------------------------------------------------------------

                hsField2Analyzer4Jade = new HashMap<String, Analyzer>();
                // In the Jade index only the label field is split by
                // LetterOrDigitLowerCaseAnalyzer. All other Jade fields are matched as whole
                // keywords.
                hsField2Analyzer4Jade.put(NodeAndRelationProperties.label, new LetterOrDigitLowerCaseAnalyzer());

                indexAnalyzer4Jade = new PerFieldAnalyzerWrapper(new KeywordAnalyzer(), hsField2Analyzer4Jade);

                // Read after the resources were copied to disk above, so the config file is looked
                // for in the working directory.
                String strRelationRelevancyPathLocal = FileUtils.addBaseDir("config/relationRelevancies.conf");
                staticRelationTypeId2RelationWeight = new MultiValueConfiguration(new File(strRelationRelevancyPathLocal));
            }
        }
        catch (Exception e) {
            // Failures are only logged, so the class still loads and any field whose step did not
            // run stays null.
            Logger.getLogger(GlobalConstants.class.getName()).log(Level.SEVERE, "Error", e);
        }
    }

    /**
     * Does nothing. The global initialization is done in the static block,
     * lazily with the first access to this class.
     */
    public static void globalInit()
    {}

    /**
     * Property names for nodes and relations in our knowledge network.
     */
    public static class NodeAndRelationProperties
    {
        /**
         * Analyzed with LetterOrDigitLowerCaseAnalyzer in the Jade index. The other property names
         * are indexed as keywords.
         */
        public static final String label          = "label";

        public static final String freebaseId     = "freebaseId";
        public static final String nodeId         = "nodeId";
        public static final String sourceNode     = "sourceNode";
        public static final String targetNode     = "targetNode";
        public static final String relationIndex  = "relationIndex";
        public static final String pictureArtUrl  = "pictureArtUrl";
        public static final String nodeType       = "nodeType";
        public static final String relationType   = "relationType";
        public static final String relationCount  = "relationCount";
        public static final String nodeIndex      = "nodeIndex";
    }

    public static void main(String[] args)
    {
        System.out.println(staticRelationTypeId2RelationWeight);
        // Throws a NullPointerException if the static block failed before the relation weights
        // were loaded.
        Float fLinkTypeWeight = staticRelationTypeId2RelationWeight
                .getFirstAsFloat("http://rdf.freebase.com/ns/film/film/sequel");
        System.out.println(fLinkTypeWeight);
    }
}
