/*
 * Empties a folder tree from the bottom up.
 */
package com.common;

import java.io.File;

public class FileUtil {
	/** Deletes everything inside the folder at path; the folder itself stays. */
	public static void clearDir(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first, because File.delete fails on a folder that still
				// holds files.
				clearDir(f.getAbsolutePath());
			}
			f.delete();
		}
	}
}
