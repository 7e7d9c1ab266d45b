/*
 * Loads a picture file scaled down for display in two passes: a bounds-only decode to learn its
 * size, then a sampled decode.
 */
package com.cyrarex.kakalib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片处理工具
 */
public class ImageTool {

	/**
	 * Decodes the picture file sampled down by powers of two until it fits within the wanted size.
	 * With keepRatio false the result is then scaled to exactly the wanted size. Returns null for a
	 * missing or undecodable file.
	 */
	public static Bitmap createThumbnail(File file, int wantWidth, int wantHeight, boolean keepRatio) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		// Example: a 4000x3000 file asked at 1000x1000 tries 1, then 2, then stops at 4, giving
		// 1000x750.
		while (options.outWidth / sampleSize > wantWidth || options.outHeight / sampleSize > wantHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null || keepRatio) {
			return bitmap;
		}
		// This scaling ignores the source's aspect ratio, so that 1000x750 sample asked at 500x500
		// comes out stretched to a 500x500 square.
		return Bitmap.createScaledBitmap(bitmap, wantWidth, wantHeight, true);
	}
}
