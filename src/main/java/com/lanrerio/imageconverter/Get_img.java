/*
 * Launcher screen that gets a picture either from the gallery, with ACTION_GET_CONTENT, or from
 * the camera, with ACTION_IMAGE_CAPTURE writing into a file in external storage. Both requests
 * come back in onActivityResult, which sets the static came and imageBMP, puts the file path in
 * the extra "path" or "path1", starts Scal_image and finishes this screen.
 */
package com.lanrerio.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * The launcher: picks a picture from the gallery or takes a photo, then opens it in Scal_image.
 */
public class Get_img extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell the two sources apart.
	 */
	static final int PICK_IMAGE = 1, TAKE_PHOTO = 2;
	// 1 when the picture came from the camera (Scal_image then reads imageBMP and "path1").
	static int came;
	static Bitmap imageBMP;
	/**
	 * Set when the camera button is pressed and read back in onActivityResult, because the camera
	 * result is taken from this file, not from the returned intent.
	 */
	File photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_img);

		findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_IMAGE);
			}
		});

		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The millisecond timestamp gives each photo its own file name.
				photo = new File(Environment.getExternalStorageDirectory(), "Photo-" + System.currentTimeMillis() + ".jpg");
				Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				startActivityForResult(capture, TAKE_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, starts nothing and leaves this screen
		// open.
		if (resultCode != RESULT_OK) {
			return;
		}
		Intent in = new Intent(this, Scal_image.class);
		if (requestCode == PICK_IMAGE) {
			came = 0;
			in.putExtra("path", getPath(data.getData()));
		} else {
			imageBMP = BitmapFactory.decodeFile(photo.getAbsolutePath());
			came = 1;
			in.putExtra("path1", photo.getAbsolutePath());
		}
		startActivity(in);
		// finish takes this screen off the back stack, so going back from Scal_image has to start
		// it anew.
		finish();
	}

	/**
	 * A file uri carries its path directly; for any other uri the path is read from the DATA
	 * column of the first row that MediaStore returns.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}
}
