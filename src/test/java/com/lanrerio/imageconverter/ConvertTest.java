package com.lanrerio.imageconverter;

import static com.lanrerio.imageconverter.ScalImageTest.open;
import static com.lanrerio.imageconverter.ScalImageTest.pick;
import static com.lanrerio.imageconverter.ScalImageTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

	/**
	 * Presses Convert and runs the main looper until the task ends, in System.exit (true), which
	 * is kept from ending the JVM, or in a toast alone (false).
	 */
	static boolean convert(Scal_image activity) throws Exception {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowToast.reset();
			activity.findViewById(R.id.btndone).performClick();
			for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
				Thread.sleep(50);
				try {
					shadowOf(Looper.getMainLooper()).idle();
				} catch (SecurityException e) {
					return true;
				}
			}
			return false;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** The converted file, as handed to the share screen. */
	static File converted(Scal_image activity) {
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
		File file = new File(share.getStringExtra("ImagePath"));
		assertTrue(file.getPath(), file.getParentFile().getName().equals("ConvertedFiles") && file.isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		return file;
	}

	@Test
	public void scaledPictureIsConvertedOffline() throws Exception {
		Scal_image activity = open(picture("big.png", 1200, 800));
		pick(activity, R.id.firstspin, "50");
		pick(activity, R.id.secondspiner, "convert-to-png");
		assertTrue(convert(activity));
		assertEquals("convert-to-png-Converted Successfully in Storage/ConvertedFiles", ShadowToast.getTextOfLatestToast());
		File file = converted(activity);
		assertTrue(file.getName(), file.getName().matches("ConImage-png-\\d+\\.png"));
		Bitmap result = BitmapFactory.decodeFile(file.getPath());
		assertEquals(600, result.getWidth());
		assertEquals(400, result.getHeight());
	}

	@Test
	public void withoutAFormatTheSourceFormatIsKept() throws Exception {
		Scal_image activity = open(picture("small.jpg", 120, 80));
		assertTrue(convert(activity));
		File file = converted(activity);
		assertTrue(file.getName(), file.getName().matches("ConImage-jpg-\\d+\\.jpg"));
		assertEquals(120, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}
}
