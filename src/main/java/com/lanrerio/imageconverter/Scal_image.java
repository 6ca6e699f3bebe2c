/*
 * Lets the user scale an image by a percentage and convert it to another image format, saving the
 * result under ConvertedFiles on external storage and then opening ShareImageActivity with its
 * path. onCreate loads the bitmap and builds two QuickAction popups, one for the scale percentage
 * (including a Custom entry typed into edte) and one for the target format, and wires the Done
 * button. Scaling fills scal with a full-size scaled bitmap and shows either that or a view-sized
 * preview made from a one-second-delayed snapshot of the ImageView. Done starts
 * OfflineImageConvert, which runs an ffmpeg executable, or OnlineImageConvert, which goes through
 * OnlineConvert and downloads the result. Both first write scal to a temporary PNG and convert
 * that file when scaleed is set, otherwise the original path. State passes between the UI thread
 * and the tasks through shared fields such as filepath, fileformateonline and pDialog.
 */
package com.lanrerio.imageconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class Scal_image extends Activity {
	/**
	 * old_w/old_h hold the source bitmap size, imgw/imgh the ImageView size captured by the
	 * delayed runnable, and new_w/new_h the scaled size. The scaling code declares local
	 * mywidth/myheight that shadow these fields.
	 */
	int old_w,old_h,imgw,imgh,new_w,new_h,size,myheight,mywidth;
	Bitmap bs;
	EditText edt,edte;
	LinearLayout lin,firstspiner,secondspiner;
	ImageView img,con,btn,done,back;
	/**
	 * bitmap is the loaded source and scal its full-size scaled copy, which save() writes out.
	 * preview is the view-sized copy shown for large images, and snapshot is the first drawing
	 * cache of img, which every preview is rescaled from.
	 */
	Bitmap scal,bitmap,icon,preview,bitsmap,snapshot;
	public static final int progress_bar_type = 0;
	ProgressDialog pDialog,my_prog;
	/**
	 * conformat is set by the format popup as a "convert-to-<ext>" token. fileformateonline is the
	 * copy the conversion tasks read and split on "-".
	 */
	String conformat,fileformateonline;
	TextView txt, firstspineritem,secondspinertxt;
	String[] args;
	/**
	 * filepath is the file handed to the converter; the tasks reassign it from scaleed and path
	 * before use.
	 */
	String filepath, extension;
	String path;
	/**
	 * Scale percentage from the preset popup, from 10 to 100.
	 */
	int scalration;
	/**
	 * scaleed becomes true after any scale is applied, so the tasks convert the temporary PNG
	 * rather than the untouched source file.
	 */
	Boolean spinerclick=false,scaleed= false;

	// ---------------------------------------------------------------------------------------------------


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scal_my_img);
		firstspineritem = findViewById(R.id.firstspinertext);
		Typeface typefaceRegular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		TextView imgsiz = findViewById(R.id.imagesize);
		TextView convert = findViewById(R.id.convert);
		TextView to = findViewById(R.id.to);
		imgsiz.setTypeface(typefaceMedium);
		convert.setTypeface(typefaceMedium);
		to.setTypeface(typefaceMedium);


		secondspinertxt = findViewById(R.id.secondspinertext);
		secondspiner = findViewById(R.id.secondspiner);
		txt = findViewById(R.id.formate);
		txt.setTypeface(typefaceRegular);
		firstspineritem.setTypeface(typefaceRegular);
		secondspinertxt.setTypeface(typefaceRegular);

		/*----------------- Load ffmpeg libraray ---------------------*/
		loadLibrary();

		// In the scale popup the action id carries the percentage itself. Id 0 is Custom, which
		// switches to typed input instead of scaling at once.
		ActionItem customcon = new ActionItem(0,"Custom", null);
		ActionItem item1 = new ActionItem(10,"10", null);
		ActionItem item2 = new ActionItem(20,"20", null);
		ActionItem item3 = new ActionItem(30,"30", null);
		ActionItem item4 = new ActionItem(40,"40", null);
		ActionItem item5 = new ActionItem(50,"50", null);
		ActionItem item6 = new ActionItem(60,"60", null);
		ActionItem item7 = new ActionItem(70,"70", null);
		ActionItem item8 = new ActionItem(80,"80", null);
		ActionItem item9 = new ActionItem(90,"90", null);
		ActionItem item10 = new ActionItem(100,"100", null);

		// Format ids run 1 to 11 in menu order and match the branches of the listener below; the
		// variable names skip con4, but the ids do not.
		ActionItem con1 = new ActionItem(1,"convert-to-bmp", null);
		ActionItem con2 = new ActionItem(2,"convert-to-eps", null);
		ActionItem con3 = new ActionItem(3,"convert-to-gif", null);
		ActionItem con5 = new ActionItem(4,"convert-to-ico", null);
		ActionItem con6 = new ActionItem(5,"convert-to-jpg", null);
		ActionItem con7 = new ActionItem(6,"convert-to-png", null);
		ActionItem con8 = new ActionItem(7,"convert-to-svg", null);
		ActionItem con9 = new ActionItem(8,"convert-to-tga", null);
		ActionItem con10 = new ActionItem(9,"convert-to-tiff", null);
		ActionItem con11 = new ActionItem(10,"convert-to-wbmp", null);
		ActionItem con12 = new ActionItem(11,"convert-to-webp", null);


		final QuickAction quickAction = new QuickAction(this,LinearLayout.VERTICAL);
		final QuickAction quickAction1 = new QuickAction(this,LinearLayout.VERTICAL);

		quickAction1.addActionItem(con1);
		quickAction1.addActionItem(con2);
		quickAction1.addActionItem(con3);
		quickAction1.addActionItem(con5);
		quickAction1.addActionItem(con6);
		quickAction1.addActionItem(con7);
		quickAction1.addActionItem(con8);
		quickAction1.addActionItem(con9);
		quickAction1.addActionItem(con10);
		quickAction1.addActionItem(con11);
		quickAction1.addActionItem(con12);

		quickAction.addActionItem(customcon);
		quickAction.addActionItem(item1);
		quickAction.addActionItem(item2);
		quickAction.addActionItem(item3);
		quickAction.addActionItem(item4);
		quickAction.addActionItem(item5);
		quickAction.addActionItem(item6);
		quickAction.addActionItem(item7);
		quickAction.addActionItem(item8);
		quickAction.addActionItem(item9);
		quickAction.addActionItem(item10);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction action, int pos, int actionId) {
				// Custom clears and enables edte and asks for the keyboard. Scaling then waits for
				// the Enter key in the onKey listener further down.
				if (actionId == 0) {

					edte.setText("");
					edte.setClickable(true);
					edte.setFocusable(true);
					edte.setCursorVisible(true);
					edte.setEnabled(true);
					edte.setBackgroundResource(R.drawable.jpg_bg1);

					if (edte.requestFocus())
					{
						getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
					}

					firstspineritem.setText("Custom");
				}

				else if (bitmap==null){
					Toast.makeText(getApplicationContext(), "There Is No Image", Toast.LENGTH_LONG).show();
				}

				else {
					getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Choosing "30" sets scalration to 30, shows "30" on the button and scales
					// immediately through scalimage.
					scalration=actionId;
					firstspineritem.setText(""+actionId);
					scalimage();
				}
			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction action, int pos, int actionId) {
				// Each branch stores the full token in conformat, which the tasks split to get the
				// output extension. It also sets the short label, and the Done button reads that
				// label to detect that no format was picked. An id outside 1 to 11 changes
				// neither.
				if(actionId==1) {
					conformat = "convert-to-bmp";
					secondspinertxt.setText("bmp");
				}

				else if(actionId==2) {
					conformat = "convert-to-eps";
					secondspinertxt.setText("eps");
				}
				else if(actionId==3) {
					conformat = "convert-to-gif";
					secondspinertxt.setText("gif");
				}
				else if(actionId==4) {
					conformat = "convert-to-ico";
					secondspinertxt.setText("ico");
				}

				else if(actionId==5) {
					conformat = "convert-to-jpg";
					secondspinertxt.setText("jpg");
				}

				else if(actionId==6) {

					conformat = "convert-to-png";
					secondspinertxt.setText("png");
				}

				else if(actionId==7) {
					conformat = "convert-to-svg";
					secondspinertxt.setText("svg");
				}

				else if(actionId==8) {

					conformat = "convert-to-tga";
					secondspinertxt.setText("tga");
				}

				else if(actionId==9) {

					conformat = "convert-to-tiff";
					secondspinertxt.setText("tiff");
				}
				else if(actionId==10) {

					conformat = "convert-to-wbmp";
					secondspinertxt.setText("wbmp");
				}
				else if(actionId==11) {

					conformat = "convert-to-webp";
					secondspinertxt.setText("webp");
				}

			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {

			}

		});

		spinerclick= false;



		edte = findViewById(R.id.scalration12);
		edte.setTypeface(typefaceRegular);
		// The custom percentage box stays disabled until the Custom entry is chosen.
		edte.setEnabled(false);
		con = findViewById(R.id.btndone);
		img = findViewById(R.id.myimg1);
		back = findViewById(R.id.back);
		firstspiner =findViewById(R.id.firstspin);
		// When Get_img.came is 1, the bitmap comes from the static Get_img.imageBMP and the path
		// from the "path1" extra. The extension is then fixed to "jpg" whatever the file is.
		if (Get_img.came==1)
		{
			path=getIntent().getStringExtra("path1");
			bitmap=Get_img.imageBMP;
			extension="jpg";
			txt.setText(extension);

		}
		else {
			path = getIntent().getStringExtra("path");
			// The extension is the text after the last dot of the file name: "/x/photo.png" gives
			// "png". A name without a dot yields the whole name.
			String filename1 = path.substring(path.lastIndexOf("/") + 1);
			String[] ext1 = filename1.split("\\.");
			extension = ext1[ext1.length - 1];
			txt.setText(extension);
			File imagedata = new File(path);
			BitmapFactory.Options bf = new BitmapFactory.Options();

			// Default options decode at full size. If the file cannot be decoded, bitmap is null,
			// which the "There Is No Image" checks guard against.
			bitmap = BitmapFactory.decodeFile(imagedata.getAbsolutePath(), bf);
		}
		File imageWithCompressedData=new File(path);

		// If the orientation step throws, bitmap keeps its decoded value and only a toast is
		// shown.
		try {
			bitmap= BitmapCompression.adjustImageOrientation(imageWithCompressedData, bitmap);
		}catch (Exception e){
			Toast.makeText(getApplicationContext(),"Unable To Load Image",Toast.LENGTH_LONG).show();
		}

		img.setImageBitmap(bitmap);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});



		secondspiner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction1.show(v);
			}
		});

		firstspiner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		edte.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// onKey is called for both the key-down and key-up of Enter, so a valid value is
				// applied twice with the same result. Returning false below lets the EditText
				// handle the key as well.
				if (bitmap==null){
					Toast.makeText(getApplicationContext(), "There Is No Image", Toast.LENGTH_LONG).show();

				}

				else {

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String val = edte.getText().toString().trim();
					if(val.equals(""))
					{
						Toast.makeText(getApplicationContext(), "Please Enter Some Value", Toast.LENGTH_LONG).show();
					}
					else{

						// The trimmed text is parsed as a whole number; the range checks that
						// follow accept 1 to 100 inclusive.
						int sc=Integer.parseInt(val);

						if (sc<=0)
						{
							Toast.makeText(getApplicationContext(), "Please Enter Value More Than 0", Toast.LENGTH_LONG).show();

						}

						else if (sc>100)
						{
							Toast.makeText(getApplicationContext(), "Please Enter Value Less Than 100", Toast.LENGTH_LONG).show();

						}


						else{

							// These locals shadow the mywidth/myheight fields and are compared
							// with the source size to choose what to display.
							DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
							int mywidth = metrics.widthPixels;
							int myheight = metrics.heightPixels;

							old_h =bitmap.getHeight();
							old_w=bitmap.getWidth();

							// Both sizes and snapshot are set only by the runnable posted at the end
							// of onCreate. Until it has run snapshot is null and scal is shown.
							// Integer percentages truncate: at 50 a 1200x800 bitmap becomes
							// 600x400, and at 33 a 100x100 one becomes 33x33. A side that would
							// round to 0 keeps 1 pixel, as createScaledBitmap needs.
							int height = Math.max(1, imgh*sc/100);
							int width  = Math.max(1, imgw*sc/100);
							if (snapshot != null) preview = Bitmap.createScaledBitmap(snapshot, width, height, false);
							new_h=Math.max(1, old_h*sc/100);
							new_w=Math.max(1, old_w*sc/100);

							scal = Bitmap.createScaledBitmap(bitmap, new_w, new_h, false);



							// Show the real scaled bitmap only when the original fits on screen
							if (mywidth > old_w && myheight > old_h || snapshot == null) {

								img.setImageBitmap(scal);
							}

							else {
								img.setImageBitmap(preview);
							}


							scaleed=true;
						}
					}
				}

				}
				return false;
			}
		});


		con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the latest popup choice; it stays null if no format was ever picked.
				fileformateonline=conformat;

				// "None" is the label shown before any format is chosen, so the user gets the
				// custom alert dialog instead of a conversion.
				if (secondspinertxt.getText().toString().equals("None")) {

					final Dialog d = new Dialog(Scal_image.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					// Set content view with the custom layout
					LayoutInflater inflater=getLayoutInflater();
					View view=inflater.inflate(R.layout.alert_diloag, null);
					d.setContentView(view);

					ImageView ok=view.findViewById(R.id.btnOK);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();

						}
					});
					d.show();

				} else if (bitmap == null) {
					Toast.makeText(getApplicationContext(), "There Is No Image",
							Toast.LENGTH_LONG).show();
				}
				else {

					// With no format chosen, the source extension is reused: "photo.png" gives
					// "convert-to-png".
					if (fileformateonline == null) {
						fileformateonline = "convert-to-" + extension;
					}

					// These formats can only be converted online
					if (fileformateonline.equals("convert-to-ico")
							|| fileformateonline.equals("convert-to-svg")
							|| fileformateonline.equals("convert-to-webp")
							|| fileformateonline.equals("convert-to-eps")
							|| fileformateonline.equals("convert-to-wbmp")) {

						// AppStatus.isOnline decides; without a connection, only the alert is
						// shown and no task starts.
						Boolean isInternetPresent = AppStatus.isOnline(getApplicationContext());

						if (isInternetPresent) {
							// Both tasks ignore this argument and recompute filepath themselves
							// from scaleed.
							new OnlineImageConvert().execute(filepath);
						} else {
							showAlertDialog(Scal_image.this, "No Internet Connection",
									"Please Connect To Internet.", false);
						}

					} else {
						new OfflineImageConvert().execute(filepath);
					}
				}
			}
		});

		// Capture the view size and its drawing cache once the layout is done
		Handler handl = new Handler();
		// Delayed by one second so the view has been laid out and getWidth/getHeight are non-zero.
		// snapshot keeps this first drawing cache, so every later preview is scaled from it rather than
		// from the previous scaled result held in preview.
		handl.postDelayed(new Runnable() {
			public void run() {
				imgh=img.getHeight();
				imgw=img.getWidth();
				// Enabling the drawing cache first lets getDrawingCache return a bitmap of the
				// current view contents.
				img.setDrawingCacheEnabled(true);
				img.buildDrawingCache();
				preview = img.getDrawingCache();
				snapshot=preview;
			}

		}, 1000);

	}

	/**
	 * status picks the success or fail icon. The OK button has an empty handler, so it only closes
	 * the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}


	/**
	 * Applies scalration to both the source and the snapshot. With 30% and a 1200x800 source, scal
	 * becomes 360x240; with a 1080x900 ImageView, preview becomes 324x270. Each side is at least 1
	 * pixel.
	 */
	public void scalimage(){

		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		int mywidth = metrics.widthPixels;
		int myheight = metrics.heightPixels;

		old_h =bitmap.getHeight();
		old_w=bitmap.getWidth();

		int height = Math.max(1, imgh*scalration/100);
		int width  = Math.max(1, imgw*scalration/100);
		if (snapshot != null) preview = Bitmap.createScaledBitmap(snapshot, width, height, false);
		new_h=Math.max(1, old_h*scalration/100);
		new_w=Math.max(1, old_w*scalration/100);

		scal = Bitmap.createScaledBitmap(bitmap, new_w, new_h, false);

		// The full-size result is shown when the source fits within the screen, or when no
		// snapshot exists yet; otherwise the view-sized preview is shown.
		if (mywidth > old_w && myheight > old_h || snapshot == null) {

			img.setImageBitmap(scal);
		}
		else {
			img.setImageBitmap(preview);
		}




		// A preset clears and disables the custom box and gives it the disabled background, so a
		// typed value does not linger beside the preset.
		edte.setClickable(false);
		edte.getText().clear();
		edte.setEnabled(false);
		edte.setBackgroundResource(R.drawable.custome_disabel_box);
		scaleed=true;

	}

	/**
	 * Fits the longer side to newHeight and keeps the aspect ratio. A 400x200 image with newHeight
	 * 100 gives 100x50; a 200x400 image gives 50x100. A square goes through the else branch and
	 * gives 100x100.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
		float aspRatio = (float) bm.getWidth () / (float) bm.getHeight ();
		int w1 = newHeight;
		int h1;
		if (aspRatio > 1) {
			h1 = (int)(newHeight / aspRatio);
		} else {
			h1 = newHeight;
			w1 = (int)(newHeight * aspRatio);
		}
		return Bitmap.createScaledBitmap (bm, w1, h1, true);

	}

	/**
	 * Renders the view over a white background into a new ARGB_8888 bitmap of the same size.
	 * createBitmap throws if the view has zero width or height.
	 */
	Bitmap savee(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		v.draw(c);
		return b;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type: // we set this to 0
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Converting file. Please wait...");
				pDialog.setProgress(2);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setCancelable(false);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.getVolumeControlStream();
				pDialog.show(); return pDialog; default:
				return null;
		} }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy, onStop and onPause each dismiss the task's progress dialog if it is still
		// showing, so it does not outlive the visible activity.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Returns true whenever ConnectivityManager reports an active network. savebitmap uses it
		// for the online formats.
		return cm.getActiveNetworkInfo() != null;
	}



	@Override
	protected void onPause() {
		super.onPause();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}



	/**
	 * Chains the steps: shows my_prog, writes the temporary PNG off the UI thread, then starts the
	 * online or offline task for the chosen format and closes my_prog.
	 */
	private class savebitmap extends AsyncTask<String, String, String> {

		@SuppressLint("ShowToast")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			my_prog = new ProgressDialog(Scal_image.this);
			my_prog.setMessage("Processing Please Wait");
			my_prog.setCancelable(false);
			my_prog.setCanceledOnTouchOutside(false);
			my_prog.show();
		}

		@Override
		protected String doInBackground(String... args1) {
			save();
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			// Here fileformateonline is taken straight from conformat, with no fallback to the
			// source extension.
			fileformateonline = conformat;

			if (scaleed){
				filepath=FileUtils.fullpat;
			}
			else {
				filepath = path;
			}

			if (fileformateonline.equals("convert-to-ico")
					|| fileformateonline.equals("convert-to-svg")
					|| fileformateonline.equals("convert-to-webp")
					|| fileformateonline.equals("convert-to-eps")
					|| fileformateonline.equals("convert-to-wbmp")) {

				boolean isInternetPresent = isNetworkConnected();
				if (isInternetPresent) {
					new OnlineImageConvert().execute(filepath);
					pDialog.dismiss();
				} else {
					showAlertDialog(Scal_image.this, "No Internet Connection",
							"Please Connect To Internet.", false);
				}

			} else {
				new OfflineImageConvert().execute(filepath);

			}


			my_prog.dismiss();
		}
	}

	// ----------------------------------------------------------------------------

	private void save() {
		// The temporary file goes to Android/data/<package>/tmp_image.png on external storage. The
		// tasks convert this file whenever scaleed is true.
		String d = Environment.getExternalStorageDirectory()+"/Android/data/"+getApplicationContext().getPackageName();
		File dir = new File(d);
		dir.mkdirs();
		File file = new File(dir, "tmp_image.png");
		// fullpat is set before anything is written, so it names the file even if writing it
		// fails.
		FileUtils.fullpat = d+"/tmp_image.png";
		if (file.exists()) {
			// Any earlier temporary image is removed before the new one is written.
			file.delete();
		}

		try {

			savee(img);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				scal.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
			lin.setDrawingCacheEnabled(false);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	// ------------------------------------------------------------------------------------------------
// --------------------- Conversion Starts Here -------------------------------------------

	private class OfflineImageConvert extends AsyncTask<String, String, String> {
		/**
		 * Outfile and outputformat are set in doInBackground and read in onPostExecute for the
		 * media scan and the share screen.
		 */
		File Outfile;
		String outputformat;
		@SuppressLint("ShowToast")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the activity-wide pDialog, so the lifecycle methods dismiss this dialog
			// too.
			pDialog = new ProgressDialog(Scal_image.this);
			pDialog.setMessage("Processing Please Wait");
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {

				// The temporary PNG is rewritten on the background thread before the input path is
				// chosen.
				save();

				if (scaleed){
					filepath=FileUtils.fullpat;
				}
				else {
					filepath= path;
				}


				Log.d("filepath", filepath + ".");
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/ConvertedFiles");
				myDir.mkdirs();

				// "convert-to-jpg".split("-") gives ["convert", "to", "jpg"], so formate[2] is the
				// output extension.
				String[] formate = fileformateonline.split("-", 0);

				Long tsLong = System.currentTimeMillis() / 1000;
				// This gives names like "ConImage-jpg-<seconds>.jpg". The seconds-resolution
				// timestamp keeps names distinct across runs.
				String fileName = "ConImage-" + formate[2] + "-"
						+ tsLong.toString() + "." + formate[2];
				outputformat = ""+ formate[2];
				Outfile = new File(myDir, fileName);

				// Runs the executable at getFFmpeg's path with -y so an existing output is
				// overwritten and -i naming the input. ffmpeg picks the output format from the
				// output file's extension.
				args = new String[] {
						getFFmpeg(Scal_image.this), "-y", "-i",
						filepath, Outfile.getPath() };

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			try {
				{
					Log.d("Command", args.toString());
					Process process = null;

					try {

						// If the executable is missing or cannot run, exec throws, and the outer
						// catch returns null.
						process = Runtime.getRuntime().exec(args);

						// Busy-wait until ffmpeg exits
						while (true) {
							// isProcessCompleted polls exitValue, so this loop spins until ffmpeg
							// exits.
							if (isProcessCompleted(process)) {
								break;
							}
						}
						// A failed conversion leaves no output file to share.
						if (process.exitValue() != 0) {
							return null;
						}
					} finally {
						// Runs even on an exception or a non-zero exit; destroyProcess ignores a
						// null process.
						destroyProcess(process);
					}

				}
				// onPostExecute reports anything but "true" as a failure.
				return "true";
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String file_url) {

			pDialog.dismiss();

			// Any value other than "true", including the null returned for exceptions and failed
			// exits, shows the retry toast and skips the steps below.
			if (!"true".equals(file_url)) {
				Toast.makeText(getApplicationContext(), "Please Try Again..",
						Toast.LENGTH_LONG).show();
				return;
			}

			Toast.makeText(getApplicationContext(),
					fileformateonline + "-Converted Successfully in Storage/ConvertedFiles", Toast.LENGTH_SHORT)
					.show();


			// The file is announced to the media store twice: once by broadcast and once through
			// MediaScannerConnection, which is given the bare extension as its type.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(Outfile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);


			MediaScannerConnection.scanFile(Scal_image.this,
					new String[] { Outfile.getAbsolutePath() },
					new String[] { outputformat }, null);

			finish();

			Intent intent = new Intent(getApplicationContext(), ShareImageActivity.class);
			// ShareImageActivity receives the absolute output path under the "ImagePath" extra.
			intent.putExtra("ImagePath", "" + Outfile.getAbsolutePath());
			startActivity(intent);

			System.exit(0);


		}
	}

	/*-----------------------------------------------------Online Conversiom Asyntask---------------------------------------------------------*/

	private class OnlineImageConvert extends AsyncTask<String, String, String> {
		File Outfile;
		String outputformat;

		@SuppressLint("ShowToast")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Scal_image.this);
			pDialog.setMessage("Processing Please Wait");
			// The horizontal style shows the percentage that onProgressUpdate pushes during the
			// download.
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);

			// Each update is a percentage string produced in the download loop, parsed back to an
			// int.
			pDialog.setProgress(Integer.parseInt(progress[0]));

		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				save();
				if (scaleed){
					filepath=FileUtils.fullpat;
				}
				else {
					filepath= path;
				}

				// With scaleed set, inputfilename is "tmp_image.png"; otherwise it is the source
				// file's own name.
				String basepath = new File(filepath).getAbsolutePath();
				String inputfilename = basepath.substring(basepath.lastIndexOf("/") + 1);

				Random r = new Random();
				String[] apikey = { "YOUR_API_KEY_1",
						"YOUR_API_KEY_2",
						"YOUR_API_KEY_3",
						"YOUR_API_KEY_4",
						"YOUR_API_KEY_5",
						"YOUR_API_KEY_6",
						"YOUR_API_KEY_7",
				};
				// nextInt(apikey.length) returns an index from 0 to 6, so each call picks one of
				// the seven entries.
				int ran = r.nextInt(apikey.length);

				// The OnlineConvert client is built with the chosen key, and the upload then names
				// the target as the same "convert-to-<ext>" token.
				OnlineConvert ocapi = OnlineConvert.create(apikey[ran], true);

				ocapi.convert(fileformateonline, "FILE_PATH", basepath,
						inputfilename, null, "");

				/**
				 * Extracting the direct download url from the progress response
				 */
				String url = ocapi.getDownloadUrl();
				Log.d("converted URL :", url);
				String values = ocapi.getProgress();

				Log.d("progress :", values);
				String starttagofurl = "<directDownload>";
				String endtagofurl = "</directDownload>";
				// Skips the opening tag so only the URL between the tags
				// is kept. If the closing tag is absent, indexOf gives -1, substring throws, and
				// the catch below returns "false".
				String newurl = values.substring(
						values.indexOf(starttagofurl) + starttagofurl.length(),
						values.indexOf(endtagofurl));

				Log.d("sorted URL :", newurl);

				/**
				 * Given url Downloading from internet
				 */

				String path = Environment.getExternalStorageDirectory()
						.toString() + "/ConvertedFiles";

				File myDir = new File(path);
				myDir.mkdirs();

				// Same split as the offline task, so the output is named
				// "ConImage-<ext>-<seconds>.<ext>".
				String[] formate = fileformateonline.split("-", 0);

				Long tsLong = System.currentTimeMillis() / 1000;
				String fileName = "ConImage-" + formate[2] + "-"
						+ tsLong.toString() + "." + formate[2];
				outputformat = ""+ formate[2];
				Outfile = new File(myDir, fileName);

				if (Outfile.exists()) {
					Outfile.delete();
				}

				URL url1 = new URL(newurl);
				URLConnection conection = url1.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file, output stream to write it; both close on any exit
				try (InputStream input  = new BufferedInputStream(conection.getInputStream());
					 OutputStream output = new FileOutputStream(Outfile)) {
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1 )
					{
						// total counts bytes so far: 512 of 2048 bytes publishes "25".
						total += count;
						// publishing the progress....
						// After this onProgressUpdate will be called
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
					// writing data to file

						output.write(data, 0, count);
					}
				}

				return "true";
			} catch (IOException e) {
				// Network and file errors both end up as "false", which onPostExecute turns into
				// the retry toast.
				return "false";
			} catch (Exception e) {
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();

			// doInBackground returns only "true" or "false", so file_url is never null here.
			if (file_url.equals("true")) {

				Toast.makeText(
						getApplicationContext(),
						fileformateonline
								+ "-Converted Successfully in Storage/ConvertedFiles",
						Toast.LENGTH_LONG).show();

				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(Outfile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);


				MediaScannerConnection.scanFile(Scal_image.this,
						new String[] { Outfile.getAbsolutePath() },
						new String[] { outputformat }, null);

				finish();

				Intent intent = new Intent(getApplicationContext(), ShareImageActivity.class);
				intent.putExtra("ImagePath", "" + Outfile.getAbsolutePath());
				startActivity(intent);
				System.exit(0);


			} else {
				Toast.makeText(getApplicationContext(), "Please Try Again..",
						Toast.LENGTH_LONG).show();

				pDialog.dismiss();
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Back opens Get_img in place of this screen and then finishes this activity.
		Intent in = new Intent(this,Get_img.class);
		startActivity(in);
		finish();
		super.onBackPressed();

	}

	/* ---------------------------------Load library---------------------- */

	private void loadLibrary() {
		// Asks the FFmpeg library to load its binary. All callbacks are empty, so the result is
		// not reported to the user.
		FFmpeg ffmpeg = FFmpeg.getInstance(Scal_image.this);

		// If the device is not supported, the exception is ignored. The offline task then fails
		// when it runs exec and shows its retry toast.
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess() {
				}

				@Override
				public void onFinish() {
				}

			});
		} catch (FFmpegNotSupportedException e) {

		}
	}

	/**
	 * Kills the process if one was started; it is called from the finally block, so it also runs
	 * after normal completion.
	 */
	public void destroyProcess(Process p) {
		if (p != null)
			p.destroy();
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process is still running, so a return
	 * shows that it has ended. A null process counts as finished.
	 */
	public boolean isProcessCompleted(Process p) {
		if (p == null)
			return true;
		try {
			p.exitValue();
			return true;
		} catch (IllegalThreadStateException e) {

			return false;
		}
	}

	/**
	 * Builds <app files dir>/ffmpeg. OfflineImageConvert executes whatever file is found at that
	 * path.
	 */
	public String getFFmpeg(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator
				+ "ffmpeg";
	}

}
