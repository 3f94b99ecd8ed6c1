/*
 * Edits six device settings held in a Protocol.BBSETUP taken from the shared DataManager: audio
 * input, overwrite (recycle), buzzer, low-battery protection (LBP) use, and the LBP wake-up and
 * sleep voltage levels. onCreate binds the views, then GetValue copies the setup values into the
 * value_ fields and draws them, and setListener lets each row toggle or cycle its value. Only
 * onBackPressed writes the edited values back to the setup object and DataManager. The firmware
 * check in onCreate runs after GetValue, so it can override the enabled state that GetValue gives
 * the voltage rows.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

public class SetupSystemActivity extends Activity {

	private Context context;
	/**
	 * Shared singleton that supplies the setup object and answers the firmware version check.
	 */
	private DataManager dataManager = DataManager.getInstance();
	private Protocol.BBSETUP mbsetup;
	
	private RelativeLayout layout_audio,layout_overwrite,layout_buzzer,layout_poweron,layout_poweroff,layout_lbp_use;
	private RelativeLayout layout_info;
	
	private RadioButton text_overwrite,text_audio,text_buzzer,text_lbp_use;
	private TextView text_poweroff,text_poweron;
	
	/**
	 * Working copies edited by the click listeners; they reach the device setup only when back is
	 * pressed.
	 */
	private int value_audio,value_poweron,value_poweroff,value_lbp_use,value_overwrite,value_buzzer;
	private int Fvalue_audio,Fvalue_poweron,Fvalue_poweroff,Fvalue_lbp_use,Fvalue_overwrite,Fvalue_buzzer;
	
	/**
	 * Each label gives a 12 V and a 24 V figure, and the stored voltage setting is an index from 0
	 * to 4 into these five-entry arrays.
	 */
	private final String VOLTAGE_ON[] = {"12.4V / 24.4V","12.7V / 24.7V","12.9V / 24.9V","13.1V / 25.1V","13.3V / 25.3V"};	//On_Voltage
	private final String VOLTAGE_OFF[] = {"11.3V / 23.3V","11.5V / 23.5V","11.8V / 23.8V","12.0V / 24.0V","12.3V / 24.3V"};	//OFF_Voltage
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Black status bar
		if (Build.VERSION.SDK_INT >= 21)
	    {
	        Window window = getWindow();
	        window.setStatusBarColor(Color.BLACK);
	    }
		context = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		//Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android needs requestWindowFeature, called just above, to come before setContentView.
		setContentView(R.layout.setupsystemactivity);
		mbsetup = dataManager.getBBSetup();
		
		layout_audio = (RelativeLayout)findViewById(R.id.setupsystem_audio_layout);
		layout_overwrite = (RelativeLayout)findViewById(R.id.setupsystem_overwrite_layout);
		layout_buzzer = (RelativeLayout)findViewById(R.id.setupsystem_buzzer_layout);
		layout_poweron = (RelativeLayout)findViewById(R.id.setupsystem_lbp_poweron_layout);
		layout_poweroff = (RelativeLayout)findViewById(R.id.setupsystem_lbp_poweroff_layout);
		layout_lbp_use = (RelativeLayout)findViewById(R.id.setupsystem_lbp_use_layout);
		layout_info = (RelativeLayout)findViewById(R.id.setupsystem_info_layout);
		
		text_audio = (RadioButton)findViewById(R.id.setupsystem_audio_title_value);
		text_overwrite = (RadioButton)findViewById(R.id.setupsystem_overwrite_text_value);
		text_buzzer = (RadioButton)findViewById(R.id.setupsystem_buzzer_text_value);
		text_lbp_use = (RadioButton)findViewById(R.id.setupsystem_lbp_use_text_value);
		text_poweron = (TextView)findViewById(R.id.setupsystem_lbp_poweron_text_value);
		text_poweroff = (TextView)findViewById(R.id.setupsystem_lbp_poweroff_text_value);
		
		// GetValue must run before the version check below, since it enables the voltage rows
		// whenever LBP is on; the check then turns them off again on firmware older than 1.2.0.
		GetValue();
		setListener();
		
		
		/**
		 * 최신 버전이 아닐 경우 POWER OFF/ON 설정값 비활성화함
		 */
		if(dataManager.compVersion(1,2,0) == false){
			layout_poweroff.setEnabled(false);
			layout_poweron.setEnabled(false);
		}
		
	}
	
	public void setListener(){
		layout_audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any value other than 1, including an unexpected 2, is set to 1 by a click.
				if(value_audio == 1){
					value_audio = 0;
					text_audio.setChecked(false);
				}
				else{
					value_audio = 1;
					text_audio.setChecked(true);
				}	//On	
			}  
		});
		
		layout_overwrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(value_overwrite == 1){
					value_overwrite = 0;
					text_overwrite.setChecked(false);
				}
				else{ 
					value_overwrite = 1;
					text_overwrite.setChecked(true);
				}	//On
			}
		});
		
		layout_buzzer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(value_buzzer == 1){
					value_buzzer = 0;
					text_buzzer.setChecked(false);
				}
				else{
					value_buzzer = 1;
					text_buzzer.setChecked(true);
				}	//On
			}
		});
		
		layout_poweroff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles through the five levels and wraps round, so index 2 goes to 3 and index 4
				// goes back to 0.
				if(value_poweroff >= 4){
					value_poweroff = 0;
				}else {
					value_poweroff++;
				}
				text_poweroff.setText(VOLTAGE_OFF[value_poweroff]);
			}
		});
		
		layout_poweron.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(value_poweron >= 4){
					value_poweron = 0;
				}else {
					value_poweron++;
				}
				text_poweron.setText(VOLTAGE_ON[value_poweron]);
			}
		});
		
		layout_lbp_use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning LBP off also locks the two voltage rows; turning it on unlocks them on
				// firmware 1.2.0 and later.
				if(value_lbp_use == 1){
					value_lbp_use = 0;
					layout_poweroff.setEnabled(false);
					layout_poweron.setEnabled(false);
					text_lbp_use.setChecked(false);
				}
				else{
					value_lbp_use = 1;
					// The rows are re-enabled only if the firmware is at least 1.2.0, matching the
					// rule applied in onCreate.
					layout_poweroff.setEnabled(dataManager.compVersion(1,2,0));
					layout_poweron.setEnabled(dataManager.compVersion(1,2,0));
					text_lbp_use.setChecked(true);
				}	//On
			}
		});
		
		layout_info.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP :
					startActivity(new Intent(context,SetupInfoActivity.class));
					break;
				}
				// Returning false leaves the touch unconsumed, so the row's own touch handling
				// still runs; the info screen opens on the finger lift.
				return false;
			}
		});
	}
	
	
	/**
	 * Loads the settings, keeps a second copy of each in the F fields, and sets each view to match
	 * its value.
	 */
	public void GetValue(){
		value_audio = mbsetup.get_audio_input();
		value_overwrite = mbsetup.get_recycle();
		value_buzzer = mbsetup.get_buzzer();
		value_poweron = mbsetup.get_wakeup_voltage();
		value_poweroff = mbsetup.get_sleep_voltage();
		value_lbp_use = mbsetup.get_use_lbp();
		Fvalue_audio = value_audio;
		Fvalue_buzzer = value_buzzer;
		Fvalue_lbp_use = value_lbp_use;
		Fvalue_overwrite = value_overwrite;
		Fvalue_poweroff = value_poweroff;
		Fvalue_poweron = value_poweron;
		
		// Audio and overwrite show as checked for any nonzero value.
		if(value_audio == 0){
			text_audio.setChecked(false);
		}else{
			text_audio.setChecked(true);
		}
		
		if(value_overwrite == 0){
			text_overwrite.setChecked(false);
		}else{
			text_overwrite.setChecked(true);
		}
		
		if(value_buzzer == 1){
			text_buzzer.setChecked(true);
		}else if(value_buzzer == 0){
			text_buzzer.setChecked(false);
		}else {
			// A buzzer value other than 0 or 1 greys out and strikes through the row and disables
			// it, so its click listener cannot change the value and it is saved back as read.
			layout_buzzer.setEnabled(false);
			text_buzzer.setChecked(false);
			text_buzzer.setTextColor(Color.GRAY);
			text_buzzer.setPaintFlags(text_buzzer.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// The voltage rows are usable only while LBP is on; onCreate may still disable them for
		// older firmware.
		if(value_lbp_use == 0){
			text_lbp_use.setChecked(false);
			layout_poweroff.setEnabled(false);
			layout_poweron.setEnabled(false);
		}else{
			text_lbp_use.setChecked(true);
			layout_poweroff.setEnabled(true);
			layout_poweron.setEnabled(true);
		}
		
		// These array lookups require both stored voltage values to lie between 0 and 4.
		text_poweroff.setText(VOLTAGE_OFF[value_poweroff]); 
		text_poweron.setText(VOLTAGE_ON[value_poweron]);
	}
	
	@Override
	public void onBackPressed() {
		// Settings are committed only here. Leaving the screen any other way drops the edits.
		mbsetup.set_audio_input(value_audio);
		mbsetup.set_buzzer(value_buzzer);
		mbsetup.set_use_lbp(value_lbp_use);
		mbsetup.set_recycle(value_overwrite);
		mbsetup.set_sleep_voltage(value_poweroff);
		mbsetup.set_wakeup_voltage(value_poweron);
		
		// Hands the updated setup object back to the shared DataManager.
		dataManager.setBBSetup(mbsetup);
		
		// finish after the default back handling makes sure the activity closes.
		super.onBackPressed();
		finish();
	}

	/**
	 * This lifecycle override and the ones below only call the framework and add no behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
