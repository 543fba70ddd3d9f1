/*
 * Turns a picked image's Uri into a File. A content Uri is resolved through the content resolver's
 * media _data column; any other Uri is taken as a plain file path.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

	/**
	 * The picked image's file: a content Uri gives the file named in the media _data column, any
	 * other Uri its path.
	 */
	public static File getPathFromUri(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			try {
				cursor.moveToFirst();
				return new File(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			} finally {
				// The finally closes the cursor even when the column lookup throws.
				cursor.close();
			}
		}
		return new File(uri.getPath());
	}
}
