/*
 * Static file helpers: checking whether external storage is mounted, creating a directory tree
 * only when it is missing, and taking a URL's last path segment as a file name.
 */
package com.ixsator.sample.ltkj.ad.channel.adsprinkle.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件路径类
 *
 */
public class StorageUtils {

	private static int sdCardState = -1;

	public static final boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createDirectory(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}
	
	
	/**
	 * Takes the text after the last '/', so "a/b.png" gives "b.png", a string with no slash is
	 * returned whole, and a trailing slash or a blank segment gives null.
	 */
	public static String getFileName(String url) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return fileName.trim().equals("") ? null : fileName;
	}

}
