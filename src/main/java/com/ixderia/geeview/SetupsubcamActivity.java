/*
 * Offers a front and a rear camera row. Tapping either one opens SetupCamActivity with the integer
 * extra "CHANNEL" set to 0 for front or 1 for rear, then closes this screen.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class SetupsubcamActivity extends Activity {

	private Context context;
	private RelativeLayout layout_front;
	private RelativeLayout layout_rear;


	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setupcamsubactivity);
		
		layout_front = (RelativeLayout)findViewById(R.id.setupcamsub_frontcam_layout);
		layout_rear = (RelativeLayout)findViewById(R.id.setupcamsub_rearcam_layout);
			
		context = this;
		
		layout_front.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intentframe = new Intent(context, SetupCamActivity.class);
					// Channel 0 is the front camera; the rear handler below passes 1.
					intentframe.putExtra("CHANNEL",0);
					startActivity(intentframe);
					// Finishing here means going back from SetupCamActivity does not return to
					// this chooser.
					finish();
				
				
			}
		});
		
		layout_rear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentframe = new Intent(context, SetupCamActivity.class);
					intentframe.putExtra("CHANNEL",1);
					startActivity(intentframe);
					finish();
				
				
			}
		});
	}
}
