package dfki.km.tweekreco;

import dfki.km.tweekreco.arte.ArteIndexCreator;
import dfki.km.tweekreco.graph.FreebaseData2JadeGraph;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Builds the test data of the working directory once per test JVM, by the program's own
 * importers: the Jade graph from the Freebase CSV files of the test resources, and the Arte index
 * from the Arte CSV file (after the graph, whose labels the Arte import recognizes).
 */
public class TestData
{
	public static final String	NS			= "http://rdf.freebase.com/ns/";

	protected static boolean	bJadeGraph	= false;
	protected static boolean	bArteIndex	= false;

	public static String resource(String strName) throws Exception
	{
		return new File(TestData.class.getResource("/" + strName).toURI()).getPath();
	}

	public static synchronized void jadeGraph() throws Exception
	{
		if (bJadeGraph)
			return;
		delete(GlobalConstants.strAppBasePath + "jadeGraph");
		FreebaseData2JadeGraph.main(new String[] { "-relations", resource("freebase/relations.csv"), "-refsubjects", resource("freebase/refsubjects.csv"),
				"-types", resource("freebase/types.csv"), "-labels", resource("freebase/labels.csv") });
		bJadeGraph = true;
	}

	public static synchronized void arteIndex() throws Exception
	{
		if (bArteIndex)
			return;
		jadeGraph();
		delete(GlobalConstants.strAppBasePath + "arteIndex");
		new ArteIndexCreator().createArteIndex(resource("arte/arte_dump_de_14-04-08.csv"), GlobalConstants.strAppBasePath + "arteIndex");
		bArteIndex = true;
	}

	public static void delete(String strPath) throws IOException
	{
		if (!new File(strPath).exists())
			return;
		try (Stream<java.nio.file.Path> paths = Files.walk(new File(strPath).toPath()))
		{
			paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}
}
