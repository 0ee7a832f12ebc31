/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ResourceUtilz
{
	/**
	 * Copies a classpath folder with all its content to disk, from a class folder or from a jar
	 * alike. Without bOverwrite, files that exist already stay as they are.
	 */
	public static void copyResources2Disk(String strResourceFolder, String strTargetFolder, boolean bOverwrite) throws IOException, URISyntaxException
	{
		URL folderUrl = ResourceUtilz.class.getResource(strResourceFolder);
		if (folderUrl == null)
			throw new IOException("resource folder not found on the classpath: " + strResourceFolder);

		if ("jar".equals(folderUrl.getProtocol()))
		{
			JarURLConnection connection = (JarURLConnection) folderUrl.openConnection();
			String strPrefix = connection.getEntryName() + "/";
			try (JarFile jarFile = connection.getJarFile())
			{
				for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();)
				{
					JarEntry entry = entries.nextElement();
					if (entry.isDirectory() || !entry.getName().startsWith(strPrefix))
						continue;
					try (InputStream in = jarFile.getInputStream(entry))
					{
						copy(in, new File(strTargetFolder, entry.getName().substring(strPrefix.length())), bOverwrite);
					}
				}
			}
			return;
		}

		Path folder = Paths.get(folderUrl.toURI());
		try (Stream<Path> files = Files.walk(folder))
		{
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				try (InputStream in = Files.newInputStream(file))
				{
					copy(in, new File(strTargetFolder, folder.relativize(file).toString()), bOverwrite);
				}
		}
	}

	protected static void copy(InputStream in, File target, boolean bOverwrite) throws IOException
	{
		if (target.exists() && !bOverwrite)
			return;
		target.getParentFile().mkdirs();
		Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
