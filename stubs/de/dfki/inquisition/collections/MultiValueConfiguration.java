/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.collections;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * A configuration read from a file with one 'key = value' a line. Lines starting with '#' are
 * comments, and a key may repeat.
 */
public class MultiValueConfiguration extends MultiValueHashMap<String, String>
{
	public MultiValueConfiguration(File configFile) throws IOException
	{
		super(new LinkedHashMap<String, Collection<String>>(), LinkedList.class);
		for (String strLine : Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8))
		{
			strLine = strLine.trim();
			int iSeparator = strLine.indexOf('=');
			if (strLine.startsWith("#") || iSeparator < 0)
				continue;
			add(strLine.substring(0, iSeparator).trim(), strLine.substring(iSeparator + 1).trim());
		}
	}

	/** The first value of the key as a Float, null if the key has none. */
	public Float getFirstAsFloat(String key)
	{
		Collection<String> colValues = get(key);
		if (colValues == null)
			return null;
		return Float.valueOf(colValues.iterator().next());
	}
}
