/*
 * Shows and edits two device setup values, voice guidance and volume, taken from the setup object
 * that DataManager returns. onCreate reads the object and shows each value as a label. It greys
 * out and disables any row whose value is -1, then setListener wires touch handlers on the two
 * rows. Voice guidance changes go into the setup object at once. The volume choice is kept in
 * value_volume and copied into the object only in onBackPressed, which then hands the object back
 * to DataManager.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

public class SetupVolActivity extends Activity {
	private DataManager dataManager = DataManager.getInstance();

	private Context context;
	private RelativeLayout setup_vol_voice_guidance_layout;
	private RelativeLayout setup_vol_volume_layout;
	private TextView setup_vol_voice_guidance_text;
	private TextView setup_vol_volume_text;
	
	/**
	 * Setup object that both listeners and onBackPressed read or change, so it must be loaded in
	 * onCreate before setListener runs.
	 */
	private Protocol.BBSETUP mbsetup = null;
	/**
	 * Working copy of the volume level, 0 to 2 while the row is enabled; it reaches mbsetup only
	 * on back press, so leaving the screen any other way drops the change.
	 */
	private int value_volume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setupvolactivity);
		context = this;
		
		setup_vol_voice_guidance_layout = (RelativeLayout)findViewById(R.id.setup_vol_voice_guidance_layout);
		setup_vol_volume_layout = (RelativeLayout)findViewById(R.id.setup_vol_volume_layout);
		setup_vol_voice_guidance_text = (TextView)findViewById(R.id.setup_vol_voice_guidance_text);
		setup_vol_volume_text = (TextView)findViewById(R.id.setup_vol_volume_text);
		
		// Must come before the reads below and before setListener, since every handler
		// dereferences mbsetup.
		mbsetup = dataManager.getBBSetup();
		
		value_volume = mbsetup.get_volume();

		// -1: setting not available, 1: on, 0: off
		if (mbsetup.get_voice_guidance() == -1) {
			// A disabled view does not pass touches to its OnTouchListener, so the toggle below
			// never runs for a -1 value.
			setup_vol_voice_guidance_layout.setEnabled(false);
			setup_vol_voice_guidance_layout.setAlpha(0.3f);
			setup_vol_voice_guidance_text.setText("OFF");
		} else if (mbsetup.get_voice_guidance() == 1) {
			setup_vol_voice_guidance_layout.setEnabled(true);
			setup_vol_voice_guidance_layout.setAlpha(1f);
			setup_vol_voice_guidance_text.setText("ON");
		} else if (mbsetup.get_voice_guidance() == 0) {
			setup_vol_voice_guidance_layout.setEnabled(true);
			setup_vol_voice_guidance_layout.setAlpha(1f);
			setup_vol_voice_guidance_text.setText("OFF");
		}
		
		// -1: setting not available, 0: low, 1: normal, 2: high
		if(mbsetup.get_volume() == -1) {
			setup_vol_volume_layout.setEnabled(false);
			setup_vol_volume_layout.setAlpha(0.3f);
			setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_lower));
		} else {
			setup_vol_volume_layout.setEnabled(true);
			setup_vol_volume_layout.setAlpha(1f);
			if(mbsetup.get_volume() == 0) {
				setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_lower));
			} else if(mbsetup.get_volume() == 1) {
				setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_normal));
			} else if(mbsetup.get_volume() == 2) {
				setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_higher));
			}
		}
		
		setListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// 수정된 값을 저장.
		mbsetup.set_volume(value_volume);
		
		dataManager.setBBSetup(mbsetup);
		
		super.onBackPressed();
		finish();
	}

	private void setListener() {
		setup_vol_voice_guidance_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_UP :
					// Toggles only between 0 and 1; any other value is left unchanged and the
					// label stays as it is.
					if (mbsetup.get_voice_guidance() == 0) {
						mbsetup.set_voice_guidance(1);
						setup_vol_voice_guidance_text.setText("ON");
					} else if (mbsetup.get_voice_guidance() == 1) {
						mbsetup.set_voice_guidance(0);
						setup_vol_voice_guidance_text.setText("OFF");
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		
		setup_vol_volume_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP :
					// Cycles 0, 1, 2, then back to 0; for example a stored 2 becomes 0 and shows
					// the lower label.
					if(value_volume >= 2)
						value_volume = 0;
					else 
						value_volume++;
					
					switch(value_volume) {
					case 0:
						setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_lower));
						break;
					case 1:
						setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_normal));
						break;
					case 2:
						setup_vol_volume_text.setText(getString(R.string.setupeventactivity_sense_higher));
						break;
					}
					break;
				}
				return false;
			}
		});
	}

}
