/*
 * Shows the car, driver and serial text fields of the shared Protocol.BBSETUP for editing, next to
 * the version string from DataManager. onCreate fetches the setup, GetValue fills the fields, and
 * the edit fields then get the alphanumeric filter. onBackPressed reads the three fields back into
 * the setup and stores it through dataManager.setBBSetup. No other path in this class saves the
 * edits.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

import java.util.regex.Pattern;

public class SetupInfoActivity extends Activity {
	private EditText edit_car, edit_driver, edit_serial;
	private TextView text_version;
	private Context context;
	private Protocol.BBSETUP mbsetup;
    private DataManager dataManager = DataManager.getInstance();
    private String CLASS_NAME = "SetupInfo";
    /**
     * The value_ fields hold the text as loaded, and the Fvalue_ ones are copies taken at the same
     * moment.
     */
    private String 
    	value_carinfo,
    	value_driverinfo,
    	value_serialinfo,
    	Fvalue_carinfo,
    	Fvalue_driverinfo,
    	Fvalue_serialinfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	if(Build.VERSION.SDK_INT >= 21){
    		getWindow().setStatusBarColor(Color.BLACK);
    	}
    	
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setupinfoactivity);
        mbsetup = dataManager.getBBSetup();

        edit_car = (EditText) findViewById(R.id.setupinfo_car_edittext);
        edit_driver = (EditText) findViewById(R.id.setupinfo_driver_edittext);
        edit_serial = (EditText) findViewById(R.id.setupinfo_serial_edittext);
        text_version = (TextView) findViewById(R.id.setupinfo_version_text_value);
        GetValue();
        
        // setFilters replaces the whole filter array, so any other filter these fields need must
        // go into the same array. Set after GetValue, they judge only what the user types.
        edit_car.setFilters(new InputFilter[]{filterAlphaNum});
        edit_driver.setFilters(new InputFilter[]{filterAlphaNum});
        edit_serial.setFilters(new InputFilter[]{filterAlphaNum});

        // Private IME options are read only by input methods that recognize the key, so this is a
        // hint and not a guarantee.
        edit_car.setPrivateImeOptions("defaultInputmode=english;");
        edit_driver.setPrivateImeOptions("defaultInputmode=english;");
        edit_serial.setPrivateImeOptions("defaultInputmode=english;");
    }    

	public void GetValue(){

		LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mbsetup.get_car_info() );
		LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mbsetup.get_driver_info() );
		LOGS.d( CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mbsetup.get_serial_info() );
		
		value_carinfo = mbsetup.get_car_info();
		value_driverinfo = mbsetup.get_driver_info();
		value_serialinfo = mbsetup.get_serial_info();
		
		Fvalue_carinfo = value_carinfo;
		Fvalue_driverinfo = value_driverinfo;
		Fvalue_serialinfo = value_serialinfo;
		
		edit_car.setText(mbsetup.get_car_info());
		edit_driver.setText(mbsetup.get_driver_info());
		edit_serial.setText(mbsetup.get_serial_info());
		
		// The version is display only and is not written back on exit.
		text_version.setText(dataManager.getVersionString());
	}
	
	// Accepts only ASCII letters and digits
	protected InputFilter filterAlphaNum = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
 
			// The pattern is compiled again on every call.
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); 

			// Each inserted chunk is judged whole, so a bad chunk is dropped entirely: typing "a"
			// passes, but pasting "ab-c" inserts nothing, not "abc", and a space is refused. A
			// deletion has an empty source, which fails the + match and returns "", the same empty
			// replacement, so deleting still works.
			if (!ps.matcher(source).matches()) {
				return "";
			}

			// Returning null keeps the inserted text as it is.
			return null;
		}
	};

	@Override
	public void onBackPressed() {
		// The fields are copied into mbsetup before super.onBackPressed finishes the activity, so
		// the setup is stored before it closes.
		mbsetup.set_car_info(edit_car.getText().toString());
		mbsetup.set_driver_info(edit_driver.getText().toString());
		mbsetup.set_serial_info(edit_serial.getText().toString());
		
        dataManager.setBBSetup(mbsetup);
		
		super.onBackPressed();
		finish();
	}

    /**
     * These lifecycle overrides only delegate to Activity.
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
