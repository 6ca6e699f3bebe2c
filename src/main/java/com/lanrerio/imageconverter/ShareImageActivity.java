/*
 * Screen reached after a conversion: it decodes the file named by the "ImagePath" extra into the
 * image view, and its share button hands that file to other apps through a chooser as an
 * ACTION_SEND carrying a file uri stream.
 */
package com.lanrerio.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the converted picture at the extra "ImagePath" and shares it.
 */
public class ShareImageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_image);
		// Final so the click listener can capture it; the same path feeds both the preview and the
		// shared uri.
		final String path = getIntent().getStringExtra("ImagePath");
		((ImageView) findViewById(R.id.shareimg)).setImageBitmap(BitmapFactory.decodeFile(path));

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				startActivity(Intent.createChooser(share, "Share Image"));
			}
		});
	}
}
