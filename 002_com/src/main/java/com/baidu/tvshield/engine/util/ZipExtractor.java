/*
 * Extracts the entries of a zip archive into a target folder and returns the list of regular files
 * written. unzip first makes sure the folder is a directory, deleting a plain file that sits at
 * that path. isInside compares each entry's canonical path with the folder's, and entries that
 * resolve outside the folder are skipped. Any failure while reading is logged and yields null
 * instead of a partial list.
 */
package com.baidu.tvshield.engine.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
	public static List<File> unzip(Context context, File zip, String folder) {
		File file = new File(folder);
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		// Returns null before the archive is opened when mkdirs failed or the path still is not a
		// directory.
		if (!file.isDirectory()) {
			return null;
		}
		List<File> files = new ArrayList<File>();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (!entry.isDirectory()) {
					File model = new File(file, entry.getName());
					// Entry names such as "../x" that resolve outside the folder are skipped and
					// never written.
					if (!isInside(file, model)) {
						continue;
					}
					model.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(model);
						byte[] buffer = new byte[1024];
						if (in != null) {
							int count = 0;
							// The copy stops when read returns 0 or -1, so each file is written in
							// chunks of up to 1024 bytes.
							while ((count = in.read(buffer)) > 0) {
								out.write(buffer, 0, count);
							}
							in.close();
							out.close();
							files.add(model);
						}
					} finally {
						try {
							if (in != null) {
								in.close();
							}
						} finally {
							if (out != null) {
								out.close();
							}
						}
					}
				} else {
					File fileModel = new File(file, entry.getName());
					if (!isInside(file, fileModel)) {
						continue;
					}
					// A plain file with the directory entry's name is deleted so that mkdirs can
					// create the directory in its place.
					if (!fileModel.isDirectory()) {
						fileModel.delete();
					}
					if (!fileModel.exists()) {
						fileModel.mkdirs();
					}
				}
			}
			zipFile.close();
		} catch (Throwable e) {
			CommonUtils.logError(e);
			// Any error, even after some entries succeeded, discards the list and returns null,
			// while files already written stay on disk.
			files = null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					CommonUtils.logError(e);
				}
			}
		}
		return files;
	}

	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// Equality admits the folder itself, and the separator-ended prefix stops a sibling such
		// as /data/out2 from matching /data/out.
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
