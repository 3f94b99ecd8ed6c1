/*
 * Shows a four-step illustrated guide in which each step pairs one drawable with one string. Prev
 * and Next move a step index between 1 and 4 and redraw the image and text for that step. onCreate
 * builds the window and shows step 1, and the click listeners make all later updates.
 * decodeResource is the single place bitmaps are loaded. OK, Back and finish close the screen, and
 * onDestroy recycles the bitmap still on screen.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Notice2Activity extends Activity {
	private DataManager dataManager = DataManager.getInstance();
	private Context context;
	private Button btn_prev;
	private Button btn_next;
	private Button btn_ok;
	private ImageView imageView1;
	private TextView textView;
	/**
	 * Current step, kept within 1–4 by the button handlers; it starts at 1 to match the step
	 * onCreate shows first.
	 */
	private int index = 1;
	private String CLASS_NAME = "Notice2Activity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar.
		if (Build.VERSION.SDK_INT >= 21)
			getWindow().setStatusBarColor(Color.BLACK);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice2);

		btn_prev = (Button) findViewById(R.id.Notice2_Button1);
		btn_next = (Button) findViewById(R.id.Notice2_Button2);
		btn_ok = (Button) findViewById(R.id.Notice2_Button3);
		imageView1 = (ImageView) findViewById(R.id.Notice2_Image1);
		textView = (TextView) findViewById(R.id.Notice2_Text);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// Logs the display height and width in pixels, tagged with the current source line taken
		// from a fresh stack trace.
		LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "+ 
		"H : " + metrics.heightPixels + " W : " + metrics.widthPixels);

		// Step 1 is set here directly because the listeners only redraw after a click.
		Bitmap bmp = decodeResource(R.drawable.olleh_wifi01);
		imageView1.setImageBitmap(bmp);
		imageView1.setVisibility(View.VISIBLE);
		textView.setText(R.string.Olleh_Wifi_Sequence_1);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back and clamps at 1, so Prev on the first step (1 → 0 → 1) just reloads
				// step 1.
				index--;
				if (index <= 1)
					index = 1;

				Bitmap bmp = null;
				switch (index) {
				case 1:
					bmp = decodeResource(R.drawable.olleh_wifi01);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_1);
					break;
				case 2:
					bmp = decodeResource(R.drawable.olleh_wifi02);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_2);
					break;
				case 3:
					bmp = decodeResource(R.drawable.olleh_wifi03);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_3);
					break;
				case 4:
					bmp = decodeResource(R.drawable.olleh_wifi04);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_4);
					break;
				default:
					break;
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward and clamps at 4, so Next on the last step (4 → 5 → 4) reloads step
				// 4 rather than going past the end.
				index++;
				if (index >= 4)
					index = 4;

				Bitmap bmp = null;
				switch (index) {
				case 1:
					bmp = decodeResource(R.drawable.olleh_wifi01);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_1);
					break;
				case 2:
					bmp = decodeResource(R.drawable.olleh_wifi02);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_2);
					break;
				case 3:
					bmp = decodeResource(R.drawable.olleh_wifi03);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_3);
					break;
				case 4:
					bmp = decodeResource(R.drawable.olleh_wifi04);
					imageView1.setImageBitmap(bmp);
					textView.setText(R.string.Olleh_Wifi_Sequence_4);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Loads a drawable resource as a Bitmap through BitmapFactory with a fresh Options object;
	 * every caller puts the result straight into imageView1.
	 */
	private Bitmap decodeResource(int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
		options.outHeight = 30;
		options.outWidth = 30;
		return BitmapFactory.decodeResource(getResources(), resourceId, options);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Only a BitmapDrawable holds a Bitmap to free; recycle releases the pixels of the image
		// currently shown, so the view must not draw it after this.
		Drawable d = imageView1.getDrawable();
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bd.getBitmap().recycle();
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
