/*
 * Rotates a decoded bitmap so it stands upright according to the EXIF orientation tag of the file
 * it was decoded from.
 */
package com.lanrerio.imageconverter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class BitmapCompression {

	/**
	 * Turns the bitmap upright as the file's EXIF orientation says; without one it is returned as is.
	 */
	public static Bitmap adjustImageOrientation(File image, Bitmap bitmap) throws IOException {
		ExifInterface exif = new ExifInterface(image.getAbsolutePath());
		int rotate;
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			// Any other value, including the default ORIENTATION_NORMAL and the flipped
			// orientations, returns the very same bitmap object without copying it.
			default:
				return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		// A 90 or 270 degree turn swaps the sides, so a 120x80 picture comes back 80x120; filter
		// true smooths the resampling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
