/*
 * Resolves cache paths on whichever storage location still has more than 20 MiB free, and adds
 * file helpers around that: reading an asset as text, creating and deleting files, sorting a
 * folder's entries, summing and formatting folder sizes, and clearing a tree while sparing the log
 * file named by Logger. The three cache-path getters all go through getCacheDirForSpace and return
 * an empty string when no location qualifies, so callers should test for emptiness before building
 * on the result.
 */
package com.renvalor.gjdj.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;


public class FileUtils {

	/**
	 * 20 × 1024 × 1024 = 20,971,520 bytes, the free space a location must exceed to be picked for
	 * the cache.
	 */
	private static final long minCacheBytes = 1024 * 1024 * 20;

	public static boolean isSdCardMounted(){
	    String state = Environment.getExternalStorageState();
	    return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The name is appended with no separator added, so it lands directly after whatever the chosen
	 * directory path ends with.
	 */
	public static String getCachePath(String name) {
		String cachePath = getCacheDirForSpace(minCacheBytes);
		if (TextUtils.isEmpty(cachePath)) {
			return "";
		}
		return cachePath + name;
	}

	/**
	 * Yields cacheDir + subdir + separator + filename; the subfolder itself is not created here.
	 */
	public static String getCacheFilePath(String subdir, String filename){
		String cachePath = getCacheDirForSpace(minCacheBytes);
		if (TextUtils.isEmpty(cachePath)) {
			return "";
		}
		return cachePath + subdir + File.separator + filename;
	}

	/**
	 * Builds the same path as getCacheFilePath.
	 */
	public static String getCacheSubFilePath(String subdir, String filename){
		String cachePath = getCacheDirForSpace(minCacheBytes);
		if (TextUtils.isEmpty(cachePath)) {
			return "";
		}
		return cachePath + subdir + File.separator + filename;
	}

	/**
	 * Sizes the buffer by available() and fills it with one read, decoding with the platform
	 * default charset. An IOException is printed and leaves the empty string.
	 */
	public static String readAssetAsString(Context context, String assetName){
		String result = "";
		try {
			InputStream in = context.getAssets().open(assetName);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            result = new String(buffer);
		}
		catch(IOException e){
			e.printStackTrace();
		}

		return result;
	}

	// Returns the first storage location with more free bytes than requested, creating its directory if needed.
	private static String getCacheDirForSpace(long minFreeBytes){
		// Candidates are tried in order: primary, secondary, tertiary, quaternary, fallback. A
		// location needs strictly more than minFreeBytes, so with 15 MiB free on primary and 30
		// MiB on secondary, the secondary path is returned. Null comes back when none qualifies.
		String path = null;
		File file = null;
		if(StorageUtils.getPrimaryFreeBytes() > minFreeBytes){
			path = StorageUtils.getPrimaryCacheDir();
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			} else if (!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		} else if(StorageUtils.getSecondaryFreeBytes() > minFreeBytes){
			path = StorageUtils.getSecondaryCacheDir();
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			} else if (!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		}else if(StorageUtils.getTertiaryFreeBytes() > minFreeBytes){
			path = StorageUtils.getTertiaryCacheDir();
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			} else if (!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		}else if(StorageUtils.getQuaternaryFreeBytes() > minFreeBytes){
			path = StorageUtils.getQuaternaryCacheDir();
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			} else if (!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		}else if(StorageUtils.getFallbackFreeBytes() > minFreeBytes){
			// The fallback directory only gets a trailing separator here; it is not created or
			// checked like the others.
			path = StorageUtils.getFallbackDir() + File.separator;
		}
		return path;
	}

	/**
	 * Returns true when the path already exists, even as a plain file, and otherwise the result of
	 * mkdirs.
	 */
	public static boolean createDirIfAbsent(String dir) {
		boolean result = false;
		File targetDir = new File(dir);
		if (targetDir.exists()) {
			result = true;
		} else {
			result = targetDir.mkdirs();
		}
		return result;
	}

	/**
	 * Returns false for null, for a missing path, or when delete fails.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Sorts the entries ascending by length, smallest first. The list is a fixed-size view over
	 * the listing array, so add or remove on it throws.
	 */
	public static List<File> sortFilesBySize(String filepath){

		File path = new File(filepath);
		// listFiles() returns null for a missing path or a plain file, which sorts as an empty list.
		File[] listing = path.listFiles();
		List<File> files = Arrays.asList(listing != null ? listing : new File[0]);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if(a.length() - b.length() > 0){
					return 1;
				} else if(a.length() - b.length() == 0){
					return 0;
				}
				return -1;
			}

			@Override
			public boolean equals(Object object) {
				return true;
			}
		});
		Iterator<File> iterator = files.iterator();
		while(iterator.hasNext()){
			File entry = iterator.next();
			if(entry.isDirectory()){

			}
		}
		return files;
	}

	/**
	 * Directories precede files, and within each group names compare case-sensitively, so "B.txt"
	 * sorts before "a.txt". Entries that are neither a file nor a directory fall straight to the
	 * name comparison.
	 */
	public static List<File> sortFilesByNameDirsFirst(String filepath){
		File path = new File(filepath);
		File[] listing = path.listFiles();
		List<File> files = Arrays.asList(listing != null ? listing : new File[0]);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {

				if(a.isDirectory() && b.isFile()){
					return -1;
				} else if(a.isFile() && b.isDirectory()){
					return 1;
				}
				return a.getName().compareTo(b.getName());
			}
		});
		Iterator<File> iterator = files.iterator();
		while(iterator.hasNext()){
			iterator.next();
		}
		return files;
	}

	/**
	 * Orders the entries oldest modification time first; a missing path or a plain file yields an
	 * empty array.
	 */
	public static File[] sortFilesByModifiedTime(String filepath){
		File path = new File(filepath);
		File[] files = path.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if(a.lastModified() - b.lastModified() > 0){
					return 1;
				} else if(a.lastModified() - b.lastModified() == 0){
					return 0;
				}
				return -1;
			}

			@Override
			public boolean equals(Object object) {
				return true;
			}
		});
		for(int i = files.length-1; i > -1; i--){

		}
		return files;
	}

	/**
	 * Adds file lengths recursively. A non-directory argument makes listFiles return null, and the
	 * resulting exception is caught, so that call returns 0.
	 */
	public static long getFolderSize(File file){
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++)
			{
				if (fileList[i].isDirectory())
				{
					size = size + getFolderSize(fileList[i]);
				}
				else
				{
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static String getFormattedFolderSize(File file){
		return formatFileSize(getFolderSize(file));
	}

	/**
	 * Picks the largest unit whose quotient is at least 1 and rounds it HALF_UP to two places. For
	 * example, 1,536 gives "1.50KB", 5,242,880 gives "5.00MB", and anything under 1,024 gives
	 * "0KB".
	 */
	public static String formatFileSize(double fileS)
	{
		final double KB = 1024.0;
		final double MB = 1024.0 * 1024.0;
		final double GB = 1024.0 * 1024.0 * 1024.0;
		final double TB = 1024.0 * 1024.0 * 1024.0 * 1024.0;

		if (fileS / KB < 1.0) {
			return "0KB";
		} else if (fileS / MB < 1.0) {
			BigDecimal bd = new BigDecimal(Double.toString(fileS / KB));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.toPlainString() + "KB";
		} else if (fileS / GB < 1.0) {
			BigDecimal bd = new BigDecimal(Double.toString(fileS / MB));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.toPlainString() + "MB";
		} else if (fileS / TB < 1.0) {
			BigDecimal bd = new BigDecimal(Double.toString(fileS / GB));
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.toPlainString() + "GB";
		} else {
			BigDecimal bd = new BigDecimal(fileS / TB);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.toPlainString() + "TB";
		}
	}

	/**
	 * Children are deleted depth-first before their parent is considered, which lets an emptied
	 * directory be removed afterwards. With deleteThisPath false, a folder's contents are cleared
	 * but the folder itself is kept. A null or empty path does nothing, and exceptions are printed
	 * rather than thrown.
	 */
	public static void deleteFilesRecursively(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFilesRecursively(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {
						// A file whose absolute path equals Logger.getLogPath() is not deleted.
						if(file.getAbsolutePath().equals(Logger.getLogPath())){
							int count = file.listFiles().length;
						}else{
							file.delete();
						}
					} else {
						// A folder is removed once it is empty, so one still holding the log file stays.
						if (file.listFiles().length == 0) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
