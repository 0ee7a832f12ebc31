/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FileUtils
{
	protected static File	m_baseDirectory	= new File(".");

	/** Relative paths given to addBaseDir resolve against this directory, which is made if missing. */
	public static void setBaseDirectory(String strBaseDirectory)
	{
		m_baseDirectory = new File(strBaseDirectory);
		m_baseDirectory.mkdirs();
	}

	public static String getUserHomeDirectory()
	{
		return System.getProperty("user.home");
	}

	/** The absolute, normalized path of a path relative to the base directory. */
	public static String addBaseDir(String strRelativePath)
	{
		return new File(m_baseDirectory, strRelativePath).toPath().toAbsolutePath().normalize().toString();
	}

	public static void append2File(String strText, String strFilePath, String strEncoding) throws IOException
	{
		Files.write(new File(strFilePath).toPath(), strText.getBytes(Charset.forName(strEncoding)), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}
}
