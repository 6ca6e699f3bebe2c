/*
 * Robolectric tests of Scal_image's Convert button, from the press to the task's ending. The
 * helpers are chained: halved opens a picture and picks scale and format, convert presses the
 * button and waits, and converted checks the toast, media scan and share screen of a successful
 * task before each test reads the written file. Offline formats go through the FFmpeg class here,
 * which runs the machine's ffmpeg; online ones go through OnlineConvert, which the
 * onlineconvert.url property points at the local ConvertService or at a closed port.
 */
package com.lanrerio.imageconverter;

import static com.lanrerio.imageconverter.ScalImageTest.open;
import static com.lanrerio.imageconverter.ScalImageTest.pick;
import static com.lanrerio.imageconverter.ScalImageTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import onlineconvert.ConvertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

	/**
	 * Presses Convert and runs the main looper until the task ends, in System.exit (true), which
	 * is kept from ending the JVM, or in a toast alone (false).
	 */
	static boolean convert(Scal_image activity) throws Exception {
		// The previous manager is put back in finally, so exits are not left blocked for the tests
		// that follow.
		SecurityManager before = System.getSecurityManager();
		// Permits every check except exit, which becomes a SecurityException that comes out of the
		// idle call below.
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
			// At most 600 rounds of 50 ms, about 30 seconds, wait for the background work; the
			// loop ends early once a toast is shown without an exit.
			for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
				Thread.sleep(50);
				try {
					// Runs the work posted to the main thread, such as the task's result
					// callbacks; an exit there aborts idle with the SecurityException.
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

	/** Opens a 1200x800 picture, scales it by 50 and picks the format. */
	static Scal_image halved(String format) throws Exception {
		// 1200x800 at 50 percent gives the 600x400 that the tests later read back.
		Scal_image activity = open(picture("big.png", 1200, 800));
		pick(activity, R.id.firstspin, "50");
		pick(activity, R.id.secondspiner, "convert-to-" + format);
		return activity;
	}

	/**
	 * Converts, checks that the task ended as it should (toast, media scan, share screen, then
	 * System.exit) and returns the file in ConvertedFiles that the share screen was given.
	 */
	static File converted(Scal_image activity, String format) throws Exception {
		assertTrue(convert(activity));
		assertEquals("convert-to-" + format + "-Converted Successfully in Storage/ConvertedFiles",
				ShadowToast.getTextOfLatestToast());
		// The share screen is the next activity started, and its ImagePath extra names the written
		// file.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
		File file = new File(share.getStringExtra("ImagePath"));
		// The name must be ConImage-<format>-<digits>.<format> under ConvertedFiles, for example
		// ConImage-png-123.png.
		assertTrue(file.getPath(), file.isFile()
				&& file.getPath().matches(".*/ConvertedFiles/ConImage-" + format + "-\\d+\\." + format));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		return file;
	}

	@Test
	public void scaledPictureIsConvertedOffline() throws Exception {
		// Offline png conversion keeps the scaled size: 1200x800 halved reads back as 600x400.
		Bitmap result = BitmapFactory.decodeFile(converted(halved("png"), "png").getPath());
		assertEquals(600, result.getWidth());
		assertEquals(400, result.getHeight());
	}

	@Test
	public void withoutAFormatTheSourceFormatIsKept() throws Exception {
		// With no scale and no format picked, the jpg extension becomes the target and the 120
		// pixel width is unchanged.
		File file = converted(open(picture("small.jpg", 120, 80)), "jpg");
		assertEquals(120, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void failedOfflineConversionIsReported() throws Exception {
		// With no extension and no format chosen, ffmpeg finds no format to write and fails.
		Scal_image activity = open(picture("photo", 120, 80));
		assertFalse(convert(activity));
		assertEquals("Please Try Again..", ShadowToast.getTextOfLatestToast());
		// A failed conversion starts no share screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void onlineFormatGoesThroughTheService() throws Exception {
		// Port 0 lets the system choose a free port, which the property then gives to
		// OnlineConvert.
		HttpServer service = ConvertService.start(0);
		System.setProperty("onlineconvert.url", "http://127.0.0.1:" + service.getAddress().getPort());
		try {
			File file = converted(halved("webp"), "webp");
			// ImageMagick's identify prints format and size, so the downloaded file must really
			// decode as a 600x400 WebP.
			Process identify = new ProcessBuilder("identify-im6.q16", "-format", "%m %wx%h", file.getPath()).start();
			assertEquals("WEBP 600x400", new String(identify.getInputStream().readAllBytes()));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			service.stop(0);
		}
	}

	@Test
	public void onlineFailureAndNoNetworkAreReported() throws Exception {
		// Binding and then closing a socket leaves a local port with nothing listening, so the
		// upload fails to connect.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("onlineconvert.url", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		Scal_image activity = open(picture("small.png", 120, 80));
		// ico is sent to the service, so this conversion meets the closed port.
		pick(activity, R.id.secondspiner, "convert-to-ico");
		assertFalse(convert(activity));
		assertEquals("Please Try Again..", ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network AppStatus.isOnline is false, and the press only shows the
		// no-connection dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btndone).performClick();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("No Internet Connection", alert.getTitle());
		assertEquals("Please Connect To Internet.", alert.getMessage());
	}
}
