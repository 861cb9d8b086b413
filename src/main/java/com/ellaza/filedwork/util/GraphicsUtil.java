package com.ellaza.filedwork.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Screen sizes and the photos taken or picked for forms and attendance.
 */
public class GraphicsUtil {
	/** Photos are loaded no bigger than this unless a size is given. */
	private static final int PHOTO_WIDTH = 480;
	private static final int PHOTO_HEIGHT = 800;

	/**
	 * Density-independent pixels in screen pixels, rounded.
	 */
	public static int dip2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * The photo file loaded at the largest power-of-two reduction that still covers width x
	 * height, to save memory; null when the file is no picture.
	 */
	public static Bitmap compressImageFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The picked picture loaded like compressImageFromFile at 480 x 800; null when it cannot be
	 * read.
	 */
	public static Bitmap compressImageFromFile(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, PHOTO_WIDTH, PHOTO_HEIGHT);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The centred square of the picture, for thumbnails; a square picture may come back as the
	 * same bitmap.
	 */
	public static Bitmap imageCrop(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side, null, false);
	}

	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}
}
