/*
 * Robolectric tests of the launcher: they start Get_img from the manifest's launch intent, press
 * the gallery or camera button, feed a result back with receiveResult, and check the Scal_image
 * intent and the static fields Get_img sets; they also check Scal_image's back button.
 */
package com.lanrerio.imageconverter;

import static com.lanrerio.imageconverter.ScalImageTest.open;
import static com.lanrerio.imageconverter.ScalImageTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GetImgTest {

	static Get_img launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails unless the manifest names Get_img as the launcher activity; setup then drives it
		// through to resumed and visible.
		assertEquals(Get_img.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Get_img.class, launcher).setup().get();
	}

	/** The request that pressing the button starts. */
	static Intent press(Get_img activity, int button) {
		activity.findViewById(button).performClick();
		// getNextStartedActivity also removes the intent from the queue, so each call returns the
		// next one.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void galleryPictureOpensInScalImage() throws Exception {
		File file = picture("gallery.png", 120, 80);
		Get_img activity = launch();
		Intent request = press(activity, R.id.gallery);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// A file uri takes getPath's direct branch, so the extra must equal the file's absolute
		// path.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Scal_image.class.getName(), next.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), next.getStringExtra("path"));
		assertEquals(0, Get_img.came);
	}

	@Test
	public void photoOpensInScalImageAsJpg() throws Exception {
		Get_img activity = launch();
		Intent request = press(activity, R.id.camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The test plays the camera: it writes a 90x60 JPEG where the capture intent asked, then
		// returns RESULT_OK.
		File photo = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// null data is enough here because the camera branch reads only the photo file.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(1, Get_img.came);
		assertEquals(90, Get_img.imageBMP.getWidth());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(photo.getAbsolutePath(), next.getStringExtra("path1"));

		// Starting Scal_image with this intent checks that a camera photo shows jpg as its format.
		Scal_image scal = Robolectric.buildActivity(Scal_image.class, next).setup().get();
		assertEquals("jpg", ((TextView) scal.findViewById(R.id.formate)).getText().toString());
	}

	@Test
	public void backReturnsToGetImg() throws Exception {
		Scal_image activity = open(picture("small.png", 120, 80));
		// Back must start Get_img again and finish Scal_image, because Get_img finished itself
		// when it opened Scal_image.
		activity.findViewById(R.id.back).performClick();
		assertEquals(Get_img.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
