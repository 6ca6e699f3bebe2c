/*
 * Robolectric tests of Scal_image, the scale and format screen, and the helpers the other test
 * classes share: picture writes a blank PNG or JPEG into the cache directory, start opens
 * Scal_image on it as a gallery pick, open also lets the delayed measuring run, and pick taps an
 * entry of a QuickAction menu. The tests check the shown format, EXIF rotation, preset and custom
 * scale percentages, the format menu, and that a file which is no picture is refused.
 */
package com.lanrerio.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScalImageTest {

	static File picture(String name, int width, int height) throws Exception {
		// Files go in the app's cache directory, and a second call with the same name overwrites
		// the first.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
				.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static Scal_image start(File file) {
		// came is static and a camera test may leave it at 1; resetting it makes Scal_image read
		// the "path" extra.
		Get_img.came = 0;
		return Robolectric.buildActivity(Scal_image.class,
				new Intent().putExtra("path", file.getAbsolutePath())).setup().get();
	}

	static Scal_image open(File file) {
		Scal_image activity = start(file);
		// Scal_image measures the preview one second after onCreate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/** Opens the menu behind anchor and taps the entry titled title. */
	static void pick(Scal_image activity, int anchor, String title) {
		activity.findViewById(anchor).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		// The popup's content is the ScrollView and its first child the LinearLayout of items, as
		// QuickAction builds them.
		ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// A title that matches no entry leaves the popup open, so the assertion below fails.
			if (((TextView) list.getChildAt(i)).getText().toString().equals(title)) {
				list.getChildAt(i).performClick();
			}
		}
		assertFalse(popup.isShowing());
	}

	static String text(Scal_image activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensPictureWithItsExtensionAndUpright() throws Exception {
		// A name with two dots shows the format is taken after the last dot: photo.v2.png shows
		// png.
		Scal_image activity = open(picture("photo.v2.png", 120, 80));
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.myimg1)).getDrawable()).getBitmap();
		assertEquals(120, shown.getWidth());
		assertEquals("png", text(activity, R.id.formate));

		File jpg = picture("turned.jpg", 120, 80);
		ExifInterface exif = new ExifInterface(jpg.getAbsolutePath());
		// An EXIF turn of 90 degrees must make the 120x80 picture 80x120 in activity.bitmap.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		activity = open(jpg);
		assertEquals(80, activity.bitmap.getWidth());
		assertEquals(120, activity.bitmap.getHeight());

		// With no dot the whole name, photo, is shown as the format.
		assertEquals("photo", text(open(picture("photo", 12, 8)), R.id.formate));
	}

	@Test
	public void presetScaleScalesByPercent() throws Exception {
		Scal_image activity = open(picture("big.png", 1200, 800));
		// 50 percent of 1200x800 gives 600x400, and a preset keeps the custom field disabled.
		pick(activity, R.id.firstspin, "50");
		assertEquals(600, activity.scal.getWidth());
		assertEquals(400, activity.scal.getHeight());
		assertEquals("50", text(activity, R.id.firstspinertext));
		assertFalse(activity.findViewById(R.id.scalration12).isEnabled());

		// Before the preview has been measured
		activity = start(picture("big.png", 1200, 800));
		pick(activity, R.id.firstspin, "50");
		assertEquals(600, activity.scal.getWidth());

		// A side that 10 percent would round to 0 keeps 1 pixel
		activity = open(picture("tiny.png", 8, 8));
		pick(activity, R.id.firstspin, "10");
		assertEquals(1, activity.scal.getWidth());
	}

	static void enter(EditText field, String value) {
		field.setText(value);
		// Only the key down is sent; the field acts on it as Enter.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void customScaleChecksTheTypedValue() throws Exception {
		Scal_image activity = open(picture("big.png", 1200, 800));
		EditText field = activity.findViewById(R.id.scalration12);
		pick(activity, R.id.firstspin, "Custom");
		assertTrue(field.isEnabled());
		assertEquals("Custom", text(activity, R.id.firstspinertext));
		// Each bad value gets its own toast (empty; 0 or negative; over 100), and 25 then scales
		// 1200x800 to 300x200.
		enter(field, "");
		assertEquals("Please Enter Some Value", ShadowToast.getTextOfLatestToast());
		enter(field, "0");
		assertEquals("Please Enter Value More Than 0", ShadowToast.getTextOfLatestToast());
		enter(field, "101");
		assertEquals("Please Enter Value Less Than 100", ShadowToast.getTextOfLatestToast());
		enter(field, "-5");
		assertEquals("Please Enter Value More Than 0", ShadowToast.getTextOfLatestToast());
		enter(field, "25");
		assertEquals(300, activity.scal.getWidth());
		assertEquals(200, activity.scal.getHeight());
	}

	@Test
	public void formatMenuSetsTheTarget() throws Exception {
		Scal_image activity = open(picture("big.png", 120, 80));
		pick(activity, R.id.secondspiner, "convert-to-tga");
		assertEquals("tga", text(activity, R.id.secondspinertext));
	}

	@Test
	public void withoutAPictureNothingIsScaledOrConverted() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("no picture".getBytes());
		out.close();
		// As on a phone, a file that is no picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Scal_image activity = open(file);
		// Scaling and converting with nothing decoded both toast There Is No Image.
		pick(activity, R.id.firstspin, "50");
		assertEquals("There Is No Image", ShadowToast.getTextOfLatestToast());
		// Clearing the first toast makes the second assertion prove that the Convert press showed
		// its own.
		ShadowToast.reset();
		activity.findViewById(R.id.btndone).performClick();
		assertEquals("There Is No Image", ShadowToast.getTextOfLatestToast());
	}
}
