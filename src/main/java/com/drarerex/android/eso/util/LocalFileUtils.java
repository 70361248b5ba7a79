/*
 * Lays out the app's working directories, a package-named root holding feeds, images and tmp
 * folders. They go on external storage when it is mounted and in the app cache directory
 * otherwise. createDirectories builds that tree. The two clearDirectoryContent forms delete a
 * folder's direct entries, either all of them or only those past a given age.
 */
package com.drarerex.android.eso.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LocalFileUtils {

	private static final String TAG = LocalFileUtils.class.getSimpleName();
	
	public LocalFileUtils() {
	}

	public static boolean createDirectories(Context context) {
		File root = getRootDirectory(context);
		File feeds = getFeedsDirectory(context);
		File images = getImagesDirectory(context);
		File tmp = getTmpDirectory(context);
		
		// mkdir creates a single level, so this needs the storage directory to exist already.
		if(!root.exists()) {
			root.mkdir();
			Log.d(TAG, "=====> Creating root directory (" + root.getAbsolutePath() + "), success=" + root.exists());
		}
		
		// Subfolders are tried only when the root exists; one that already exists counts as
		// success, and any failed mkdir makes the result false.
		boolean success = root.exists();
		if(success) {
			if(!feeds.exists()) {
				success &= feeds.mkdir();
				Log.d(TAG, "=====> Creating feeds directory (" + feeds.getAbsolutePath() + "), success=" + feeds.exists());
			}
			if(!images.exists()) {
				success &= images.mkdir();
				Log.d(TAG, "=====> Creating images directory (" + images.getAbsolutePath() + "), success=" + images.exists());
			}
			if(!tmp.exists()) {
				success &= tmp.mkdir();
				Log.d(TAG, "=====> Creating tmp directory (" + tmp.getAbsolutePath() + "), success=" + tmp.exists());
			}
		}
		
		return success;
	}
	
	/**
	 * File.delete removes only an empty directory, so this returns true only when the root is
	 * absent or the subfolders and files in it are already gone.
	 */
	public boolean removeDirectories(Context context) {
		File root = getRootDirectory(context);
		boolean success = true;

		if(root.exists()) {
			success = success && root.delete();
			Log.d(TAG, "=====> Removing root directory (" + root.getAbsolutePath() + "), success=" + !root.exists());
		}
		
		return success;
	}
	
	public static File getSystemDirectory(Context context) {
		File sysDir;
		// The storage state is checked on each call, so paths built from it can differ between
		// calls if external storage is mounted or removed in between.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sysDir = Environment.getExternalStorageDirectory();
		}
		else {
			sysDir = context.getCacheDir();
		}
		return sysDir;
	}
	
	public static File getRootDirectory(Context context) {
		File sysDir = getSystemDirectory(context);
		return new File(sysDir.getAbsolutePath() + File.separator + "com.drarerex.android.eso");
	}
	
	public static File getFeedsDirectory(Context context) {
		File rootDir = getRootDirectory(context);
		return new File(rootDir.getAbsolutePath() + File.separator + "feeds");
	}
	
	public static File getImagesDirectory(Context context) {
		File rootDir = getRootDirectory(context);
		return new File(rootDir.getAbsolutePath() + File.separator + "images");
	}
	
	public static File getTmpDirectory(Context context) {
		File rootDir = getRootDirectory(context);
		return new File(rootDir.getAbsolutePath() + File.separator + "tmp");
	}
	
	public static void clearDirectoryContent(File dir) {
		if(dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if(files != null) {
				for(File f : files) f.delete();
			}
		}
	}
	
	/**
	 * Deletes entries whose age is at least the given span. With 600000, a file last changed 12
	 * minutes ago (720000 ms) is deleted and one changed 5 minutes ago is kept. A span of 0
	 * deletes every entry it can.
	 */
	public static void clearDirectoryContent(File dir, long olderThanSomeMinutesMillis) {
		if(dir != null && dir.exists() && dir.isDirectory()) {
			long tsNow = System.currentTimeMillis();
			File[] files = dir.listFiles();
			if(files != null) {
				for(File f : files) {
					if((tsNow - f.lastModified()) >= olderThanSomeMinutesMillis) {
						f.delete();
					}
				}
			}
		}
	}
	
}
