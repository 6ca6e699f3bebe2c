package com.lanrerio.imageconverter;

public class FileUtils {
	// The scaled picture that Scal_image.save() wrote last.
	public static String fullpat;
}
