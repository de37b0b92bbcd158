package com.norteren.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class IOUtils {

	public static String readInputStreamToString(InputStream is, String encoding)
			throws IOException {
		InputStreamReader rdr = new InputStreamReader(is, encoding);
		return readerToString(rdr);
	}

	public static String readerToString(Reader rdr) throws IOException {
		StringBuffer sb = new StringBuffer();
		int n;
		char buffer[] = new char[4096];
		while ((n = rdr.read(buffer)) > 0)
			sb.append(buffer, 0, n);
		// The reader is closed before returning, so callers cannot read from it afterwards.
		rdr.close();
		return sb.toString();
	}

	public static void writeStringToFile(File file, String str, String encoding)
			throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			OutputStreamWriter wrt = new OutputStreamWriter(out, encoding);
			wrt.write(str);
			wrt.close();
		} finally {
			out.close();
		}
	}

	public static void writeBytesToFile(File file, byte[] bytes)
			throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
	
	/**
	 * Copies input stream into output stream, closing both streams afterwards.
	 * 
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public static long copyStream(InputStream is, OutputStream os)
			throws IOException {
		long total = 0;
		byte buffer[] = new byte[16 * 1024];
		int n;
		// A non-empty buffer makes read return at least one byte or -1, so the loop ends only at
		// end of stream.
		while ((n = is.read(buffer)) > 0) {
			os.write(buffer, 0, n);
			total += n;
		}
		is.close();
		os.close();
		return total;
	}
	
	/**
	 * Reads the whole stream to a byte array. The stream is left open.
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}

		buffer.flush();

		return buffer.toByteArray();
	}

	/**
	 * Copies individual file. If target file's parent directory does not exist,
	 * it will be created, if necessary (that is, if target file has a parent).
	 * 
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null)
			parent.mkdirs();
		// The mkdirs result is ignored; if the parent is missing, opening dst throws instead.
		FileInputStream in = new FileInputStream(src);
		try {
			copyStream(in, new FileOutputStream(dst));
		} finally {
			in.close();
		}
	}

	/**
	 * Copies files recursively.
	 * WARNING: copies symlinks as normal files or folders.
	 */
	public static void copyFolder(File src, File dst) throws IOException {
		if(!src.isDirectory())
			throw new IOException("Source is not a folder");
		if(!dst.isDirectory())
			dst.mkdirs();
		File[] list = src.listFiles();
		if(list != null) for (File f : list) {
			if (f.isDirectory()) {
				File dstFolder = new File(dst, f.getName());
				dstFolder.mkdir();
				copyFolder(f, dstFolder);
			} else
				copyFile(f, new File(dst, f.getName()));
		}
	}

	/**
	 * Removes folder and files in it.
	 * Does not change file permissions.
	 * 
	 * @param folder
	 */
	public static void deleteFolder(File folder) {
		File[] list = folder.listFiles();
		if(list != null) for (File f : list) {
			// Children go first because File.delete fails on a non-empty directory. Every failed
			// delete is ignored, so the folder may survive.
			if (f.isDirectory())
				deleteFolder(f);
			else
				f.delete();
		}
		folder.delete();
	}

	/**
	 * Recursively count files.
	 * 
	 * @param dir
	 * @return
	 */
	public static int countFiles(File dir) {
		// Paths that are neither files nor directories, such as missing ones, count as 0.
		if (dir.isDirectory()) {
			int count = 0;
			File[] list = dir.listFiles();
			if (list != null) for (File f : list)
				if (f.isFile())
					count++;
				else
					count += countFiles(f);
			return count;
		} else
			return (dir.isFile() ? 1 : 0);
	}

	/**
	 * Recursively count the combined size of files.
	 * 
	 * @param dir
	 * @return
	 */
	public static long countFilesSize(File dir) {
		if (dir.isDirectory()) {
			long size = 0;
			File[] list = dir.listFiles();
			if (list != null) for (File f : list)
				if (f.isFile())
					size += f.length();
				else
					size += countFilesSize(f);
			return size;
		} else
			return (dir.isFile() ? dir.length() : 0);
	}

	public static class FileCounts {
		public int numFiles;
		public int numFolders;
	}

	public static FileCounts countFilesAndFolders(File dir, FileFilter filter) {
		FileCounts fc = new FileCounts();
		countFilesAndFolders(dir, filter, fc);
		return fc;
	}

	public static void countFilesAndFolders(File dir, FileFilter filter,
			FileCounts counts) {
		// The starting dir counts as a folder too, so an empty folder gives numFolders 1. Entries
		// the filter rejects are neither counted nor descended into.
		counts.numFolders++;
		File[] files = dir.listFiles(filter);
		if(files != null) for (File f : files) {
			// Anything that is not a directory counts as a file.
			if (f.isDirectory())
				countFilesAndFolders(f, filter, counts);
			else
				counts.numFiles++;
		}
	}

	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_SIZE = 2;

	public static void sortFiles(File[] files, final int sortBy,
			final boolean ascending, final boolean foldersFirst) {
		Arrays.sort(files, new Comparator<File>() {
			public int compare(java.io.File f1, java.io.File f2) {
				// When both or neither are folders, the order falls through to sortBy.
				if (foldersFirst) {
					if (f1.isDirectory()) {
						if (f2.isFile())
							return -1;
					} else if (f2.isDirectory())
						return 1;
				}
				int result;
				switch (sortBy) {
				case SORT_BY_NAME:
					// This compares full path strings, case-sensitively, so "/a/B" sorts before
					// "/a/a".
					result = f1.toString().compareTo(f2.toString());
					break;
				case SORT_BY_DATE: {
					long diff = f1.lastModified() - f2.lastModified();
					// The long difference is reduced to its sign, because casting it to int could
					// flip the sign.
					result = (diff < 0 ? -1 : (diff > 0 ? 1 : 0));
					break;
				}
				case SORT_BY_SIZE: {
					long diff = f1.length() - f2.length();
					result = (diff < 0 ? -1 : (diff > 0 ? 1 : 0));
					break;
				}
				default:
					// This is thrown only when a comparison actually runs, not on entry to
					// sortFiles.
					throw new Error("Invalid sortBy argument to sortFiles");
				}
				// Only the sortBy result is reversed. Folders-first placement stays the same when
				// ascending is false.
				return (ascending ? result : -result);
			}
		});
	}

	/**
	 * Expands folders into the files they contain, recursively.
	 * Folders themselves are added too if 'includeFolders'==true
	 * 
	 * @param files
	 * @param expanded
	 * @param includeFolders
	 */
	public static void expandFolders(Collection<File> files,
			Collection<File> expanded, boolean includeFolders) {
		for (File f : files) {
			if (f.isDirectory()) {
				// A folder is added before its contents.
				if (includeFolders)
					expanded.add(f);
				File[] list = f.listFiles();
				if (list == null || list.length == 0)
					continue; // empty folder
				expandFolders(Arrays.asList(list), expanded, includeFolders);
			} else
				expanded.add(f);
		}
	}

	/**
	 * @param folder
	 * @param file
	 * @return true if 'file' is located down the tree from 'folder'.
	 * That is, if 'folder' is an ancestor folder of 'file'.
	 */
	public static boolean isDownTheTree(File folder, File file) {
		if(folder == null || file == null)
			return false;
		while(true){
			File parent = file.getParentFile();
			if(parent == null)
				return false;
			// Paths are compared as given, not canonicalized, so a relative file is never under an
			// absolute folder. A file equal to folder gives false.
			if(parent.equals(folder))
				return true;
			file = parent;
		}
	}
}
