/*
 * Lets the user edit the event-recording part of the shared Protocol.BBSETUP held by DataManager.
 * onCreate binds the views and loads the sensitivity labels. GetValue copies the setup fields into
 * int working values and shows them. The click handlers from setListener change only those working
 * values and their views. Nothing is written to the setup until back is pressed: onBackPressed
 * copies the working values into mbsetup and hands it to dataManager.setBBSetup, and if the event
 * capacity changed it first asks through a dialog whether that field should be saved too.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

public class SetupEventActivity extends Activity {
	private RelativeLayout layout_impact, layout_parking, layout_motion, layout_record, layout_storage;
	private LinearLayout layout_sense_impact, layout_sense_parking;
	private RadioButton text_impact, text_parking, text_motion;
	private TextView text_record, text_storage;
	private TextView text_sense_impact, text_sense_parking;
	private Context context;
	/**
	 * Fetched once in onCreate; GetValue reads its initial values, and onBackPressed compares
	 * against it and writes back into it.
	 */
	private Protocol.BBSETUP mbsetup;
    private DataManager dataManager = DataManager.getInstance();
    private String CLASS_NAME = "SetupEventActivity";
    
    /**
     * Working copies of the setup fields, changed by the click handlers and written back only on
     * back press; the three event filters use 0 for off and 1 for on, while the two sensitivities
     * are indexes into sense_array.
     */
    private int 
    	value_impact, value_motion, value_parking, 
    	value_record, value_storage,
    	value_sense_impact, value_sense_parking;
    
    /**
     * Labels for the sensitivity levels; the handlers cycle indexes 0 to 2, so the array needs at
     * least three entries.
     */
    private CharSequence[] sense_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// The status bar color can only be set from API 21 on.
    	if(Build.VERSION.SDK_INT >= 21){
    		getWindow().setStatusBarColor(Color.BLACK);
    	}
    	
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setupeventactivity);
        
        mbsetup = dataManager.getBBSetup();
        
        layout_impact = (RelativeLayout) findViewById(R.id.setupevent_impact_layout);
        layout_parking = (RelativeLayout) findViewById(R.id.setupevent_parking_layout);
        layout_motion = (RelativeLayout) findViewById(R.id.setupevent_motion_layout);
        layout_record = (RelativeLayout) findViewById(R.id.setupevent_recordingtime_layout);
        layout_storage = (RelativeLayout) findViewById(R.id.setupevent_eventStorage_layout);
        layout_sense_impact = (LinearLayout) findViewById(R.id.setupevent_motion_sense_layout);
        layout_sense_parking = (LinearLayout) findViewById(R.id.setupevent_parking_sense_layout);
        
        text_impact = (RadioButton) findViewById(R.id.setupevent_impact_text);
        text_parking = (RadioButton) findViewById(R.id.setupevent_parking_text);
        text_motion = (RadioButton) findViewById(R.id.setupevent_motion_text);
        text_record = (TextView) findViewById(R.id.setupevent_recordingtime_text_value);
        text_storage = (TextView) findViewById(R.id.setupevent_eventStorage_text_value);
        text_sense_impact = (TextView) findViewById(R.id.setupevent_motion_sense_text_value);
        text_sense_parking = (TextView) findViewById(R.id.setupevent_parking_sense_text_value);
        sense_array = getResources().getStringArray(R.array.arImpact); 

        // Must run after every view and sense_array are bound, since it writes the loaded values
        // into them.
        GetValue();
        
        setListener();
    }
    
	/**
	 * Each handler toggles or cycles one working value and refreshes its view at once; none of
	 * them touches mbsetup.
	 */
	public void setListener(){
		layout_impact.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(value_impact == 1){
					value_impact = 0;
					text_impact.setChecked(false);
				}else{
					value_impact = 1;
					text_impact.setChecked(true);
				}
		
			}
		});
		
		layout_parking.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Parking and motion are linked: switching parking off also clears motion, and
				// switching motion on in the next handler also sets parking, so taps never leave
				// motion on with parking off.
				if(value_parking == 1){
					value_parking = 0;
					text_parking.setChecked(false);
					
					value_motion = 0;
					text_motion.setChecked(false);
					
				}else{
					value_parking = 1;
					text_parking.setChecked(true);
				}
			}
		});
		layout_motion.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(value_motion == 1){
					value_motion = 0;
					text_motion.setChecked(false);
				}else{
					value_parking = 1;
					text_parking.setChecked(true);
					
					value_motion = 1;
					text_motion.setChecked(true);
				}
			}

			
		});
		
		layout_record.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				value_record++;
				// Cycles 0 to 30 seconds in steps of one: 30 becomes 31, which wraps to 0.
				if(value_record > 30) value_record = 0;
				
				// A Japanese locale gets the 秒 suffix, every other locale gets " sec".
				if (getResources().getConfiguration().locale.toString().equalsIgnoreCase("ja_JP")) {
					text_record.setText(value_record + " 秒");
				} else {
					text_record.setText(value_record + " sec");
				}
			}
		});
		
		layout_storage.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps by ten and skips 10: 0 becomes 10 and then 20, and 50 becomes 60 and wraps
				// to 0, so the values shown are 0, 20, 30, 40 and 50. A loaded value such as 25
				// steps to 35, 45 and 55, then wraps to 0.
				value_storage += 10;
				if(value_storage == 10) {
					//조건 없으면 10 InVaild 된다
					value_storage = 20;
				}
					
				if(value_storage > 50) value_storage = 0;
				
				text_storage.setText(value_storage + " %");
			}
		});
		
		layout_sense_impact.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cycles 0, 1, 2 and back to 0; a loaded value above 2 also resets to 0 on the
				// first tap.
				if(value_sense_impact >= 2) value_sense_impact = 0;
				else value_sense_impact++;
				
				text_sense_impact.setText(sense_array[value_sense_impact]);
			}
		});
		layout_sense_parking.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(value_sense_parking >= 2) value_sense_parking = 0;
				else value_sense_parking++;
				
				text_sense_parking.setText(sense_array[value_sense_parking]);			
			}
		});
	}

	/**
	 * Fills the working values from mbsetup and mirrors them in the views; any nonzero filter
	 * value shows as checked. The sensitivity values are used as indexes into sense_array with no
	 * range check, so they must already be 0 to 2.
	 */
	public void GetValue(){
		value_impact = mbsetup.get_eventfilter_impact();
		value_motion = mbsetup.get_eventfilter_motion();
		value_parking = mbsetup.get_eventfilter_parking();
		value_record = mbsetup.get_post_alarm();
		value_storage = mbsetup.get_event_capacity();
		value_sense_impact = mbsetup.get_gsensor_sensitivity();
		value_sense_parking = mbsetup.get_parking_sensitivity();
		
		LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + value_impact );
		LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + value_motion );
		LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + value_parking );
		if(value_impact == 0) text_impact.setChecked(false);
		else text_impact.setChecked(true);
		
		//모션 디텍션
		if(value_motion == 0) text_motion.setChecked(false);
		else text_motion.setChecked(true);
		
		if(value_parking == 0) text_parking.setChecked(false);
		else text_parking.setChecked(true);
		
		text_record.setText(value_record + " sec");
		text_storage.setText(value_storage + " %");
		
		text_sense_impact.setText(sense_array[value_sense_impact]);
		text_sense_parking.setText(sense_array[value_sense_parking]);
	}
    
	@Override
	public void onBackPressed() {
		//용량 부분 변경되었으면 물어보자.
		if(value_storage != mbsetup.get_event_capacity()){
			// The dialog's callback does the saving and finishing, so the activity stays open
			// until a button is chosen.
			GeeviewDialog dialog = new GeeviewDialog(SetupEventActivity.this, 2, new GeeviewDialog.onClickCustomButton() {
				
				@Override
				public void onClickButton(int bt) {
					switch (bt) {
						// Button value 1 writes every working value except the event capacity,
						// which keeps its stored value.
						case 1:
							// 취소
							mbsetup.set_eventfilter_impact(value_impact);
							mbsetup.set_eventfilter_parking(value_parking);
							mbsetup.set_eventfilter_motion(value_motion);
							mbsetup.set_post_alarm(value_record);
							mbsetup.set_gsensor_sensitivity(value_sense_impact);
							mbsetup.set_parking_sensitivity(value_sense_parking);
							
                            dataManager.setBBSetup(mbsetup);
							finish();
							break;

						// Button value 2 writes the capacity as well.
						case 2:
							// 확인
							mbsetup.set_eventfilter_impact(value_impact);
							mbsetup.set_eventfilter_parking(value_parking);
							mbsetup.set_eventfilter_motion(value_motion);
							mbsetup.set_post_alarm(value_record);
							mbsetup.set_event_capacity(value_storage);
							mbsetup.set_gsensor_sensitivity(value_sense_impact);
							mbsetup.set_parking_sensitivity(value_sense_parking);
							
							dataManager.setBBSetup(mbsetup);
                            finish();
							break;
					}
						
				}
			});
			
			dialog.set_title((String) getText(R.string.Format_Title));
			dialog.set_message((String) getText(R.string.Format_Msg));
			// With cancelling off, the dialog closes only through its buttons, and each button
			// saves and finishes.
			dialog.setCancelable(false);
			
			dialog.set_btn1_name((String) getText(R.string.Format_No));
			dialog.set_btn2_name((String) getText(R.string.Format_Yes));
			
			dialog.show();
		}else{

			LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + value_impact );
			LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + value_motion );
			LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + value_parking );
			// The capacity is unchanged on this path, so it is left out of the write-back.
			mbsetup.set_eventfilter_impact(value_impact);
			mbsetup.set_eventfilter_parking(value_parking);
			mbsetup.set_eventfilter_motion(value_motion);
			mbsetup.set_post_alarm(value_record);
			mbsetup.set_gsensor_sensitivity(value_sense_impact);
			mbsetup.set_parking_sensitivity(value_sense_parking);
			
            dataManager.setBBSetup(mbsetup);
			finish();
		}
	}    
    
    /**
     * These lifecycle overrides only delegate to Activity; the working values live only in this
     * instance until back is pressed.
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
