package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the expansion-file zip reader, on java.util.zip: several zips read as one, a later
 * zip's entries standing over an earlier one's.
 */
public class ZipResourceFile {

	public static final class ZipEntryRO {
		/** The entry's full name in its zip. */
		public final String mFileName;
		final ZipFile zip;
		final ZipEntry entry;

		ZipEntryRO(ZipFile zip, ZipEntry entry) {
			this.zip = zip;
			this.entry = entry;
			mFileName = entry.getName();
		}
	}

	private final TreeMap<String, ZipEntryRO> entries = new TreeMap<String, ZipEntryRO>();

	/**
	 * @throws IOException when a zip can't be opened
	 */
	public ZipResourceFile(String... zipFileNames) throws IOException {
		for (String name : zipFileNames) {
			ZipFile zip = new ZipFile(name);
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (!entry.isDirectory())
					entries.put(entry.getName(), new ZipEntryRO(zip, entry));
			}
		}
	}

	/**
	 * @throws IOException when no zip has the entry
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO e = entries.get(assetPath);
		// A missing entry throws FileNotFoundException here, where the library's getInputStream
		// returns null.
		if (e == null)
			throw new FileNotFoundException(assetPath);
		return e.zip.getInputStream(e.entry);
	}

	/**
	 * The entries directly in the folder, not in its subfolders.
	 */
	public ZipEntryRO[] getEntriesAt(String path) {
		String prefix = path + "/";
		List<ZipEntryRO> found = new ArrayList<ZipEntryRO>();
		for (ZipEntryRO e : entries.tailMap(prefix).values()) {
			if (!e.mFileName.startsWith(prefix))
				break;
			if (e.mFileName.indexOf('/', prefix.length()) < 0)
				found.add(e);
		}
		return found.toArray(new ZipEntryRO[found.size()]);
	}
}
