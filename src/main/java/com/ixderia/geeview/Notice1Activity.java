/*
 * Shows a notice screen with OK, Setup and Quit buttons, plus a back-key path that may ask for
 * confirmation. onCreate inflates the layout, reads the boolean "EX" extra into ex_version, and
 * shows OK only when settingRead.find_olleh_wifi returns true. onResume then attaches the click
 * listeners, so the buttons do nothing before the first resume. OK opens a confirmation dialog
 * that can start Notice2Activity, Setup opens the system Wi-Fi settings, and Quit finishes.
 */
package com.ixderia.geeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Notice1Activity extends Activity
{
    private DataManager dataManager 		= DataManager.getInstance();
    private String              CLASS_NAME = "Notice1Activity";


    private Context                 context;
    /**
     * Back-key confirmation dialog built in onBackPressed; it stays null until the first such
     * press.
     */
    private GeeviewDialog           Gdialog;
    // The OK button's dialog, dismissed in onDestroy.
    private GeeviewDialog           dialog;

    private boolean					running_ollehwifi;
    /**
     * True when the launching intent carried EX=true. It hides Notice11 and makes the back key
     * close the screen with no dialog.
     */
    private boolean					ex_version;

    private Button					btn_ok;
    private Button					btn_setup;
    private Button					btn_quit;
    private TextView				text1;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so this check guards older devices; the
        // NewApi suppression quiets lint for the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        context = this;


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, because Android throws an exception
        // if it is called afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice1);

        Intent intent = getIntent();
        ex_version = intent.getBooleanExtra("EX", false);
        
      
        if(ex_version)
        {
        	// Notice11 receives Notice13's text but is then set to GONE, so it takes no space in
        	// the layout.
        	text1 = (TextView)findViewById(R.id.Notice11);
        	text1.setText(getText(R.string.Notice13));
        	text1.setVisibility(View.GONE);
        }

        // Resets the static GeeView.try_once_wificheck flag each time this screen is created.
        GeeView.try_once_wificheck = false;
        btn_ok 				= (Button)			findViewById(R.id.Notice1_OK);
        btn_setup			= (Button)			findViewById(R.id.Notice1_Setup);
        btn_quit			= (Button)			findViewById(R.id.Notice1_Quit);

        if(settingRead.find_olleh_wifi(this))
        {
            running_ollehwifi = true;
            btn_ok.setVisibility(View.VISIBLE);
        }
        else
        {
            running_ollehwifi = false;
            btn_ok.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        if(ex_version)
        {
        	finish();
        	return;
        }
    	
        // The confirmation appears only when the setting equals SETTING_ENABLED; any other value
        // finishes the screen at once.
        boolean poorNetworkAvoidance = settingRead.isPoorNetworkAvoidanceEnabled(this) == settingRead.SETTING_ENABLED;
        if (poorNetworkAvoidance)
        {
            String msg_tmp = (String) getText(R.string.Notice_warning3);
            String msg = msg_tmp;
            if (poorNetworkAvoidance)
            {
                msg = msg_tmp + "\n";
                msg += getText(R.string.Notice_warning1);
            }

            // The top frame of a fresh Throwable is this method, so the log carries the current
            // source line.
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            Gdialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton()
            {
                @Override
                public void onClickButton(int dpbutton)
                {
                    // Button 1 (Dialog_No_List_No) closes the dialog and keeps the screen open.
                    // Button 2 finishes the activity, and any other value does nothing.
                    if (dpbutton == 1)
                    {
                        Gdialog.dismiss();
                    }
                    else if (dpbutton == 2)
                    {
                        finish();
                    }
                }
            });
            Gdialog.set_title((String) getText(R.string.Format_Title));
            Gdialog.set_message(msg);
            Gdialog.setCancelable(false);
            Gdialog.set_btn1_name((String) getText(R.string.Dialog_No_List_No));
            Gdialog.set_btn2_name((String) getText(R.string.Dialog_No_List_Yes));
            Gdialog.show();
        }
        else
        {
            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The dialog is dismissed in onPause, onStop and onDestroy, so it is never left showing on
        // a window that has gone away; the OK button's dialog is dismissed here.
        if (Gdialog != null) {Gdialog.dismiss();}
        if (dialog != null) {dialog.dismiss();}
    }



    @Override
    protected void onPause()
    {
        super.onPause();
        if (Gdialog != null) {Gdialog.dismiss();}
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }


    @Override
    protected void onResume()
    {
        super.onResume();


        // Listeners are set again on every resume. Each setOnClickListener replaces the previous
        // listener, so a button keeps only one.
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Each tap builds a new dialog into the field, which then refers to the most
                // recent one.
                dialog = new GeeviewDialog(context, 2, new GeeviewDialog.onClickCustomButton()
                {
                    public void onClickButton(int dpbutton)
                    {
                        // Button 1 (Upgrade_No) only closes the dialog. Any other value starts
                        // Notice2Activity without finishing this activity, so going back from
                        // there returns here.
                        if(dpbutton == 1)
                        {
                            dialog.dismiss();
                        }
                        else
                        {
                            Intent intent = new Intent(context, Notice2Activity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.setCancelable(true);
                dialog.set_title(getResources().getString(R.string.Notice10));
                dialog.set_message(getResources().getString(R.string.Notice11));
                dialog.set_btn1_name(getResources().getString(R.string.Upgrade_No));
                dialog.set_btn2_name(getResources().getString(R.string.Upgrade_Yes));
                dialog.show();
            }
        });

        btn_setup.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // ACTION_WIFI_SETTINGS opens the system Wi-Fi settings screen, and this activity
                // stays beneath it.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        btn_quit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onStop()
    {
        // Logs the method name and line from the stack before stopping.
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

        super.onStop();
        if (Gdialog != null) {Gdialog.dismiss();}
    }
}
