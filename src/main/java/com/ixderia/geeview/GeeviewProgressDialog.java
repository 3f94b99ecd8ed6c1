/*
 * A borderless dialog showing a message beside an indeterminate spinner drawn with the
 * loading_anim2 drawable. Only the message text can be changed after construction.
 */
package com.ixderia.geeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GeeviewProgressDialog extends Dialog {

    private TextView mText_message;
    private ProgressBar mProgressbar;
    private Context mContext;

    public GeeviewProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progressdialog);
        mContext = context;
        mText_message = (TextView) findViewById(R.id.textView);
        mProgressbar = (ProgressBar)findViewById(R.id.progress);
        // Resources.getDrawable with a Theme argument exists only from API 21, so older devices
        // use the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mProgressbar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_anim2,context.getTheme()));
        }else{
            mProgressbar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_anim2));
        }

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    public void set_message(String msg)
    {
        mText_message.setText(msg);
    }

    public String get_message(){
        return mText_message.getText().toString();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        return super.dispatchKeyEvent(event);

    }
}
