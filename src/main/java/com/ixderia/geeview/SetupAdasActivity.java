/*
 * Edits the ADAS options held in the BBSETUP object from DataManager: a master switch, three
 * feature switches, two three-step sensitivity levels and a lane-departure speed of 50, 60 or 70.
 * onCreate binds the views, GetValue loads and range-checks the stored values into the switches
 * and labels, and setListener wires each row so a tap changes the switch or the value field and
 * refreshes its label. The switches and three value fields are the working copy; only
 * onBackPressed writes them back into mbsetup, passes it to DataManager and closes the screen.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

public class SetupAdasActivity extends Activity {
	
	private Context context;
	
	private DataManager dataManager = DataManager.getInstance();
	/**
	 * Setup read once in onCreate; GetValue reads from it and onBackPressed writes the edits back
	 * into it.
	 */
	private Protocol.BBSETUP mbsetup;

	/**
	 * Labels for the sensitivity levels, indexed by value_adas_fcw_sense and value_adas_ldw_sense,
	 * so those fields must stay within 0..2.
	 */
	private CharSequence[] sense_array;
	private LinearLayout  layout_setupADAS;
			private     RelativeLayout layout_use_ADAS;
			private     RelativeLayout layout_use_ADAS_CW;
			private		RelativeLayout layout_use_ADAS_FVSA;
			private     RelativeLayout layout_use_ADAS_LDWS;
	 
			private     LinearLayout layout_ADAS_FCW;
			private     LinearLayout layout_ADAS_LDW;
			private     RelativeLayout layout_ADAS_LDSpeed;
			
			private     RadioButton   button_USE_ADAS;
			private     RadioButton   button_Use_ADAS_CW;
			private     RadioButton   button_Use_ADAS_FVSA;
			private     RadioButton   button_USE_ADAS_LDWS;
			
			private     TextView      text_ADAS_FCW_sense1;
			private     TextView      text_ADAS_FCW_sense2;
			private     TextView      text_ADAS_LDSpeed1;
			private     TextView      text_ADAS_LDSpeed2;
			private     TextView      text_ADAS_LDW_sense1;
			private     TextView      text_ADAS_LDW_sense2;
			
			private     int           value_use_adas;
			private     int           value_use_adas_fvsa;
			private     int           value_use_adas_ldws;
			/**
			 * Index into sense_array; GetValue forces it into 0..2 and the row listener cycles it
			 * 0, 1, 2, 0.
			 */
			private     int           value_adas_fcw_sense;
			/**
			 * Raw speed step, kept to 50, 60 or 70; get_LdSpeed_Test turns it into the shown text.
			 */
			private     int           value_adas_ldSpeed;
			private     int           value_adas_ldw_sense;

	private     String        CLASS_NAME = "SetupADASActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor only exists from API level 21, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.BLACK);
		}

		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setupadasactivity);
	 	ArrayAdapters.BBListInfo bb_info = dataManager.getBbLists().get(dataManager.getSelectBB());
		mbsetup=dataManager.getBBSetup();
	
		layout_setupADAS		= (LinearLayout) findViewById(R.id.setupevent_layout2); 
		layout_use_ADAS			= (RelativeLayout) findViewById(R.id.setupevent_use_ADAS_layout);
		layout_use_ADAS_CW		= (RelativeLayout) findViewById(R.id.setupevent_use_ADAS_CW_layout);
		layout_use_ADAS_FVSA	= (RelativeLayout)findViewById(R.id.setupevent_use_ADAS_FVSA_layout);
		layout_use_ADAS_LDWS	= (RelativeLayout)findViewById(R.id.setupevent_use_ADAS_LDWS_layout);
		
		layout_ADAS_FCW			= (LinearLayout) findViewById(R.id.setupevent_ADAS_FCW_sense_layout);
		layout_ADAS_LDW			= (LinearLayout) findViewById(R.id.setupevent_ADAS_LDW_sense_layout);
		layout_ADAS_LDSpeed		= (RelativeLayout)findViewById(R.id.setupevent_ADAS_LDSpeed_layout);
		
		button_USE_ADAS			= (RadioButton) findViewById(R.id.setupevent_use_ADAS_button);
		button_Use_ADAS_CW		= (RadioButton) findViewById(R.id.setupevent_use_ADAS_CW_button);
		button_Use_ADAS_FVSA	= (RadioButton) findViewById(R.id.setupevent_use_ADAS_FVSA_button);
		button_USE_ADAS_LDWS	= (RadioButton) findViewById(R.id.setupevent_use_ADAS_LDWS_button);

		text_ADAS_FCW_sense1	= (TextView)    findViewById(R.id.setupevent_ADAS_FCW_sense_text1);
		text_ADAS_FCW_sense2	= (TextView)    findViewById(R.id.setupevent_ADAS_FCW_sense_text2);
		text_ADAS_LDSpeed1		= (TextView)    findViewById(R.id.setupevent_ADAS_LDSpeed_text1);
		text_ADAS_LDSpeed2		= (TextView)    findViewById(R.id.setupevent_ADAS_LDSpeed_text2);
		text_ADAS_LDW_sense1	= (TextView)    findViewById(R.id.setupevent_ADAS_LDW_sense_text1);
		text_ADAS_LDW_sense2	= (TextView)    findViewById(R.id.setupevent_ADAS_LDW_sense_text2);
		
		// The views and labels must be loaded before GetValue runs, since it writes into the views
		// and indexes this array.
		sense_array = getResources().getStringArray(R.array.arImpact);
		
		GetValue();
		setListener();
	}
	// USE_ADAS 처리
	public void checkAdas() {
		if (button_Use_ADAS_CW.isChecked() || button_Use_ADAS_FVSA.isChecked() || button_USE_ADAS_LDWS.isChecked()) {
			button_USE_ADAS.setChecked(true);
		} else {
			button_USE_ADAS.setChecked(false);
		}
	}
	public void setListener() {
			// ADAS 설정
		layout_use_ADAS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the master first, then copies its new state to all three feature switches,
				// so turning the master on enables every feature and turning it off disables every
				// feature.
				button_USE_ADAS.setChecked(!button_USE_ADAS.isChecked());
				button_Use_ADAS_CW.setChecked(button_USE_ADAS.isChecked());
				button_Use_ADAS_FVSA.setChecked(button_USE_ADAS.isChecked());
				button_USE_ADAS_LDWS.setChecked(button_USE_ADAS.isChecked());
			}
		});
		layout_use_ADAS_CW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				button_Use_ADAS_CW.setChecked(!button_Use_ADAS_CW.isChecked());
				checkAdas();
			}
		});
		layout_use_ADAS_FVSA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				button_Use_ADAS_FVSA.setChecked(!button_Use_ADAS_FVSA.isChecked());
				checkAdas();
			}
		});
		layout_use_ADAS_LDWS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				button_USE_ADAS_LDWS.setChecked(!button_USE_ADAS_LDWS.isChecked());
				checkAdas();
			}
		});

		layout_ADAS_FCW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Steps the level 0 to 1 to 2 and back to 0; any value of 2 or more wraps to 0, so
				// the index into sense_array stays in range.
				if (value_adas_fcw_sense >= 2)
					value_adas_fcw_sense = 0;
				else
					value_adas_fcw_sense ++;
						
				text_ADAS_FCW_sense2.setText(sense_array[value_adas_fcw_sense]);

			}
		});

		layout_ADAS_LDW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (value_adas_ldw_sense >= 2)
					value_adas_ldw_sense = 0;
				else
					value_adas_ldw_sense ++;
						
				text_ADAS_LDW_sense2.setText(sense_array[value_adas_ldw_sense]);

			}
		});
		
		layout_ADAS_LDSpeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cycles 50 to 60 to 70 and back to 50; any other value restarts at 50.
				if (value_adas_ldSpeed == 50) {
					value_adas_ldSpeed = 60;
				} else if(value_adas_ldSpeed == 60) {
					value_adas_ldSpeed = 70;
				} else if(value_adas_ldSpeed == 70) {
					value_adas_ldSpeed = 50;
				} else {
					value_adas_ldSpeed = 50;
				}
				
				text_ADAS_LDSpeed2.setText(get_LdSpeed_Test(value_adas_ldSpeed));

			}
		});
	}
	
	/**
	 * Builds the speed label from the value_adas_ldSpeed field and the setup's unit flag. For
	 * example, a speed of 60 with getUse_mile() equal to 1 gives "37 mph", and with any other flag
	 * value it gives "60 km/h".
	 */
	public String get_LdSpeed_Test(int meter)
	{
		String	result =new String();
		int		value=value_adas_ldSpeed;
	
		// The unit flag is read on each call, so the label follows whatever unit the setup holds
		// at that moment.
		if(mbsetup.getUse_mile()==1)//mile
		{
			switch (value) {
			case 60:
				result = "37 mph";
				break;
			case 70:
				result = "43 mph";
				break;
	
			// Both branches treat 50 and any unlisted value as the lowest step.
			case 50:
			default:
				result = "31 mph";
				break;
			}
		}
		else//km
		{
			switch (value) {
			case 60:
				result = "60 km/h";
				break;
	
			case 70:
				result = "70 km/h";
				break;
	
			case 50:
			default:
				result = "50 km/h";
				break;
			}
		}
		return result;
	}
	
	public void GetValue() {
		
			// The master switch comes straight from the stored flag and is not derived from the
			// feature flags here.
			button_USE_ADAS.setChecked(mbsetup.getUse_adas() == 1 ? true : false);
			// ADAS 설정
			if (mbsetup.getUse_adas() == 0) {
				button_Use_ADAS_CW.setChecked(false);
				button_Use_ADAS_FVSA.setChecked(false);
				button_USE_ADAS_LDWS.setChecked(false);
			} else {
				button_USE_ADAS_LDWS.setChecked(mbsetup.getUse_adas_ldws() == 1 ? true : false);
				button_Use_ADAS_CW.setChecked(mbsetup.getUse_adas_cw() == 1 ? true : false);
				button_Use_ADAS_FVSA.setChecked(mbsetup.getUse_adas_fvsa()==1 ? true : false);
			}
			value_adas_fcw_sense	=  mbsetup.getAdas_fcw_sense();
			value_adas_ldw_sense	=  mbsetup.getAdas_ldw_sense();
			value_adas_ldSpeed		=  mbsetup.getAdas_ldSpeed();
			
			// Out-of-range stored levels fall back to the middle step, so a stored 5 becomes 1;
			// this keeps the sense_array lookups below from going out of bounds.
			if (value_adas_fcw_sense < 0 || value_adas_fcw_sense  > 2) { 
				value_adas_fcw_sense = 1;
			}
			if (value_adas_ldw_sense < 0 || value_adas_ldw_sense  > 2) { 
				value_adas_ldw_sense = 1;
			}
			// Any stored speed other than the three steps starts at 50.
			if (value_adas_ldSpeed != 50 && value_adas_ldSpeed  != 60 && value_adas_ldSpeed  != 70) { 
				value_adas_ldSpeed = 50;
			}
	
			text_ADAS_FCW_sense2.setText(sense_array[value_adas_fcw_sense]);
			text_ADAS_LDW_sense2.setText(sense_array[value_adas_ldw_sense]);
			
			text_ADAS_LDSpeed2.setText(get_LdSpeed_Test(value_adas_ldSpeed));
			
	}
	


	@Override
	public void onBackPressed() {
		// Each switch is saved as 1 for checked and 0 for unchecked; the three value fields are
		// saved as they stand.
		mbsetup.setUse_adas(button_USE_ADAS.isChecked()==true?1:0);
		mbsetup.setUse_adas_cw(button_Use_ADAS_CW.isChecked()==true?1:0);
		mbsetup.setUse_adas_fvsa(button_Use_ADAS_FVSA.isChecked()==true?1:0);
		mbsetup.setUse_adas_ldws(button_USE_ADAS_LDWS.isChecked()==true?1:0);
		
		mbsetup.setAdas_fcw_sense(value_adas_fcw_sense);
		mbsetup.setAdas_ldw_sense(value_adas_ldw_sense);
		mbsetup.setAdas_ldSpeed(value_adas_ldSpeed);
		// The edited setup is handed back to DataManager before the screen closes.
		dataManager.setBBSetup(mbsetup);
		
	    // finish() closes the screen here; super.onBackPressed() is never called.
	    finish();
	}
	/**
	 * These lifecycle methods only call the superclass, so edits reach mbsetup only when the
	 * screen is left with Back.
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
