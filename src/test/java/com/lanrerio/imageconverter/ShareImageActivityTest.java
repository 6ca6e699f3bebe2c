package com.lanrerio.imageconverter;

import static com.lanrerio.imageconverter.ScalImageTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

	@Test
	public void showsThePictureAndSharesIt() throws Exception {
		File file = picture("shared.png", 64, 48);
		Activity activity = Robolectric.buildActivity(ShareImageActivity.class,
				new Intent().putExtra("ImagePath", file.getAbsolutePath())).setup().get();
		ImageView image = activity.findViewById(R.id.shareimg);
		// A width of 64 shows that the view holds this file's decoded bitmap.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		activity.findViewById(R.id.share).performClick();
		// createChooser wraps the send intent, so the test reads it back from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
