/*
 * Checks that the working directory lies under the user's home directory and holds the relation
 * weight config, and that a weight from that file is read as given.
 */
package dfki.km.tweekreco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class GlobalConstantsTest
{
	@Test
	public void makesTheWorkingDirectoryAndReadsTheRelationWeights()
	{
		assertTrue(GlobalConstants.strAppBasePath.startsWith(new File(System.getProperty("user.home")).getAbsolutePath()));
		assertTrue(new File(GlobalConstants.strAppBasePath + "config/relationRelevancies.conf").isFile());
		// A delta of 0 demands the exact float.
		assertEquals(0.2f, GlobalConstants.staticRelationTypeId2RelationWeight.getFirstAsFloat("http://rdf.freebase.com/ns/film/film/sequel"), 0f);
	}
}
