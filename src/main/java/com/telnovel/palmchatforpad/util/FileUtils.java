package com.telnovel.palmchatforpad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for cached and uploaded pictures.
 */
public class FileUtils {

	/** Folder in assets holding the profile backgrounds "01".."08". */
	private static final String ASSETS_BACKGROUND_DIR = "fileutils_bg/";

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Copies src to dest, creating dest's folder.
	 * 
	 * @return true when the whole file was copied
	 */
	public static boolean copyToImg(String src, String dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File destFile = new File(dest);
			if (destFile.getParentFile() != null) {
				destFile.getParentFile().mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Writes the bytes to path, creating its folder.
	 * 
	 * @return path, or null when writing failed
	 */
	public static String writeBytes(String path, byte[] data) {
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * The profile background picture of that name ("01".."08") from the assets, or null when the
	 * name is empty or unknown.
	 */
	public static Drawable getImageFromAssetsFile(Context context, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(ASSETS_BACKGROUND_DIR + name + ".png");
			Bitmap bitmap = ImageUtil.readBitMap(is);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
