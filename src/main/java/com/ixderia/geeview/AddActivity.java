/*
 * Finishes adding a device by setting its password. The entry at the end of the shared device list
 * is rebuilt locally. On a button press, a background thread checks the typed passwords, joins the
 * device's Wi-Fi and sends the change over a socket. The thread reports the outcome through
 * msg.arg1 to a main-thread handler, which hides the progress dialog and shows a toast. On success
 * the handler also selects the re-added entry and closes the screen.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.geeview.network.ManagerSocket;
import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.WifiApManager;

public class AddActivity extends Activity{
	
	private final String CLASS_NAME = "AddActivity.class";
	
	/**
	 * These codes travel in msg.arg1 from the worker thread to addHandler, and each one picks a
	 * branch in handleMessage.
	 */
	private final int ADD_FINISH = 1;
	private final int ADD_START = 2;
	private final int ADD_WRONG_PASS = 3;
	private final int ADD_REQUIRED = 4;
	private final int ADD_INCORRECT = 5;
	private final int ADD_AP_FAIL = 6;
	
	private GeeviewProgressDialog addDialog;
	private Handler addHandler;
	private Button prevButton;
	private Button addButton;
	private EditText pass_edit;
	private EditText pass_edit1;
	private EditText pass_edit_old;
	private EditText nickname;
	private TextView warn_text;
	private ImageView add_pic;
	ArrayAdapters.BBListInfo tempbli;
	ArrayAdapters.BBListInfo bblistinfo;
	private Context context;
	private DataManager dataManager = DataManager.getInstance();
	protected void onCreate(Bundle savedInstanceState) {
		
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()+"["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().setStatusBarColor(Color.BLACK);
		}
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addactivity);
		
		// The last list entry is the device being added. It is copied here and removed from the
		// list, and it is added back only after a successful password change. Leaving this screen
		// any other way drops it from the list. A recreated screen takes it from its saved state,
		// since the list no longer holds it.
		tempbli = savedInstanceState == null ? dataManager.getBbLists().get(dataManager.getBbLists().size() - 1)
				: (ArrayAdapters.BBListInfo)savedInstanceState.getSerializable("tempbli");
		// Working copy of the removed entry. Its password and nickname are set from the form only
		// on success, and this copy, not tempbli, is what goes back into the list.
		bblistinfo = new ArrayAdapters.BBListInfo(tempbli.bbName,tempbli.bbSerial,"PLACEHOLDER_PASSWORD",0,false,tempbli.bbSSID,tempbli.changepwd,tempbli.ver,tempbli.fwprefix,tempbli.getConnType(),
						tempbli.support_event_service,tempbli.bbLanguage,tempbli.support_adas,tempbli.support_nightvision,tempbli.support_mirror);
		
		if(savedInstanceState == null)
			dataManager.getBbLists().remove(dataManager.getBbLists().size() - 1);
		prevButton = (Button)findViewById(R.id.addactivity_prev);
		addButton = (Button)findViewById(R.id.addactivity_add);
		warn_text = (TextView)findViewById(R.id.add_model_passwarn);
		pass_edit_old = (EditText)findViewById(R.id.add_model_password_old);
		add_pic = (ImageView)findViewById(R.id.add_model_Image);
		pass_edit = (EditText)findViewById(R.id.add_model_password);
		pass_edit1 = (EditText)findViewById(R.id.add_model_password1);
		nickname = (EditText)findViewById(R.id.add_model_nickname);
		// A changepwd of 1 makes the old password field editable. For any other value it is
		// disabled, but its text is still read and sent.
		if(bblistinfo.changepwd == 1){
			warn_text.setText(R.string.Add_Model_ChangeWarn);
			pass_edit_old.setEnabled(true);
		}
		else{
			warn_text.setText(R.string.Add_Model_Warn);
			pass_edit_old.setEnabled(false);
		}
		
		add_pic.setImageResource(ModelImage.getModelImage(context,bblistinfo.bbName));
		// Must run before the add button can be pressed, because the worker thread posts to
		// addHandler, which is created here.
		initadd();
		
		prevButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					thread_change_password();
				}
			});
		
	}

	/**
	 * Runs the check and the change off the main thread, since change_password waits on Wi-Fi and
	 * socket work. It posts ADD_START first, then exactly one outcome message.
	 */
	private void thread_change_password(){
		new Thread(){
			@Override
			public void run(){
				Message msg = addHandler.obtainMessage();
				msg.arg1 = ADD_START;
				addHandler.sendMessage(msg);
				String pass = pass_edit.getText().toString();
				String pass1 = pass_edit1.getText().toString();
				String pass_old = pass_edit_old.getText().toString();
				// Equality is tested before emptiness. Two empty fields match and give
				// ADD_REQUIRED, while a mismatch gives ADD_INCORRECT, which shows the same toast
				// as a wrong password.
				if(pass.equals(pass1)){
					if(pass != null && pass.length() > 0){
						// Result 0 is success and -5 means the access point was not joined. -1
						// gives ADD_INCORRECT, and anything else, such as -2, gives
						// ADD_WRONG_PASS.
						int ret = change_password(bblistinfo.changepwd, pass_old, pass);
						if(ret == 0)
						{
							bblistinfo.setBbPassword(pass);
							bblistinfo.setNickName(nickname.getText().toString());
							// The entry is appended at the end of the list, which is why the
							// ADD_FINISH branch selects the last index.
							dataManager.getBbLists().add(bblistinfo);
							dataManager.saveInstanceData(context);
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_FINISH;
							addHandler.sendMessage(msg);
							LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
						}
						else if(ret == -1){
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_INCORRECT;
							addHandler.sendMessage(msg);
						}
						else if(ret == -5){
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_AP_FAIL;
							addHandler.sendMessage(msg);
						}
						else{
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_WRONG_PASS;
							addHandler.sendMessage(msg);
						}
					}else{
						msg = addHandler.obtainMessage();
						msg.arg1 = ADD_REQUIRED;
						addHandler.sendMessage(msg);
					}
				}
				else{
					msg = addHandler.obtainMessage();
					msg.arg1 = ADD_INCORRECT;
					addHandler.sendMessage(msg);
				}
				
			}
		}.start();
	}
	
	private void initadd(){
		
		addDialog = new GeeviewProgressDialog(context);
		addDialog.set_message((String)getText(R.string.Add_Model_PassChange));
		addDialog.setCancelable(false);
		// Created on the main thread in onCreate, so handleMessage runs there and may touch the
		// dialog, toasts and activity.
		addHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.arg1) {
				case ADD_START:
					addDialog.show();
					break;
				case ADD_FINISH:
					// An IllegalArgumentException from dismiss is ignored, so the toast and
					// selection still run.
					if(addDialog != null){ 
						try{addDialog.dismiss();} 
						catch (IllegalArgumentException e) {}
					}
					Toast.makeText(context, R.string.Add_Model_PassSuccess, Toast.LENGTH_SHORT).show();
					// Example: with two devices left after the removal, the new entry sits at
					// index 2, and size() - 1 = 2 selects it.
					int idx = dataManager.getBbLists().size() - 1;
					dataManager.setSelectBB(idx);
					dataManager.saveInstanceData(context);
					AddActivity.this.finish();
					break;
				case ADD_WRONG_PASS:
					if(addDialog != null){
						try{addDialog.dismiss();} 
						catch (IllegalArgumentException e) {}
					}
					
					Toast.makeText(context, R.string.Add_Model_PassIncorrect, Toast.LENGTH_SHORT).show();
					break;
				case ADD_REQUIRED:
					if(addDialog != null){
						try{addDialog.dismiss();} 
						catch (IllegalArgumentException e) {}
					}
					
					Toast.makeText(context, R.string.Add_Model_PassRequired, Toast.LENGTH_SHORT).show();
					break;
				case ADD_INCORRECT:
					if(addDialog != null){
						try{addDialog.dismiss();} 
						catch (IllegalArgumentException e) {}
					}
					
					Toast.makeText(context, R.string.Add_Model_PassIncorrect, Toast.LENGTH_SHORT).show();
					break;
				case ADD_AP_FAIL:
					if(addDialog != null){
						try{addDialog.dismiss();} 
						catch (IllegalArgumentException e) {}
					}
					
					Toast.makeText(context, R.string.Ap_NotFound, Toast.LENGTH_SHORT).show();
					break;
				default : 
					break;
				}
				// Returning false lets the Handler's own handleMessage see the message too.
				return false;
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the original entry because the shared list no longer holds it; onCreate reads it
		// back under this key.
		outState.putSerializable("tempbli", tempbli);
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
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed in both onStop and onDestroy, so it is not left showing when the
		// screen goes away mid-change.
		if(addDialog != null)
			addDialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(addDialog != null)
			addDialog.dismiss();
	}
	
	/**
	 * Returns 0 on success, -5 if the device's Wi-Fi could not be joined, or -2 if connectpass
	 * returns a negative value.
	 */
	private int change_password(int changepwd, String pass_old, String pass){
		int ret = 0;
		Protocol.DVRPC dvrpc = new Protocol.DVRPC();
		// The target is the fixed default address and port from Globals, not a value taken from
		// the entry.
		dvrpc.getParam().setIpaddr(Globals.DEFAULT_IP_ADDRESS);
		dvrpc.getParam().setPort(Globals.DEFAULT_DVR_PORT);
		dataManager.setDvrPC(dvrpc);
		
		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		// Wi-Fi is switched on first if it is off, since joining the access point needs it.
		if(!wifi.isWifiEnabled())
			wifi.setWifiEnabled(true);
		
		//Connect on blackbox access point
		if(!connectWifi(bblistinfo.bbSSID))
		{
			return -5;
		}
		
		dataManager.setManagerSocket(new ManagerSocket(dvrpc));
		if(dataManager.getManagerSocket().connectpass(changepwd, pass_old, pass) < 0){
			ret = -2;
		}
		else
			ret = 0;
		
		LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
		// Disconnects whatever connectpass returned. The early -5 return skips this, because no
		// socket exists yet.
		dataManager.getManagerSocket().disconnection();
		return ret;
	}
	
	/**
	 * Returns true at once if WifiApManager reports a connection; otherwise returns the result of
	 * its own connection attempt.
	 */
	protected boolean connectWifi(String SSID){
		WifiApManager wifiapmanager = WifiApManager.getInstance();
		if(wifiapmanager.check_connect()){
			return true;
		}
			
		else{
			if(wifiapmanager.connectWifi_return()){
				return true;
			}
			else
				return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	
}
