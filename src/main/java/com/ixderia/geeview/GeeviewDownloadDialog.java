/*
 * A borderless dialog that reports download progress as a title, a percentage line, a
 * "current/max" line and a progress bar, starting at 0 of 100. setProgress derives both text lines
 * from the current max, so setMax should come first when the total is not 100.
 */
package com.ixderia.geeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GeeviewDownloadDialog extends Dialog{

    private TextView text_message1;
    private TextView text_message2;
    private TextView text_title;
    private ProgressBar progressBar;
    int value_max, value_cur;
    public GeeviewDownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.geeview_download_dialog);

        text_title = (TextView) findViewById(R.id.download_dialog_title);
        text_message1 = (TextView) findViewById(R.id.download_dialog_message1);
        text_message2 = (TextView) findViewById(R.id.download_dialog_message2);
        progressBar = (ProgressBar)findViewById(R.id.downlaod_Progress);

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        value_cur = 0;
        value_max = 100;
        progressBar.setMax(value_max);
        progressBar.setProgress(value_cur);
    }

    /**
     * e.g. value 40 with max 100 shows "40%" and "40/100"; value 40 with max 80 shows "50%" and
     * "40/80".
     */
    public void setProgress(int value)
    {
        // Multiplying as long keeps values above about 21 million from overflowing int. Integer
        // division truncates, so 1 of 3 shows "33%". A max of 0 makes this division throw
        // ArithmeticException.
        text_message1.setText(String.valueOf(value * 100L / value_max)+"%");
        text_message2.setText(String.valueOf(value)+"/"+String.valueOf(value_max));
        // ProgressBar clamps the bar to its max, but the text does not, so 150 of 100 shows "150%"
        // over a full bar.
        progressBar.setProgress(value);
    }

    /**
     * Does not refresh the two text lines; they change on the next setProgress call.
     */
    public void setMax(int max){
        this.value_max = max;
        progressBar.setMax(max);
    }

    public void set_message1(String msg)
    {
        text_message1.setText(msg);
    }

    public String get_message1(){
        return text_message1.getText().toString();
    }

    public void set_message2(String msg)
    {
        text_message2.setText(msg);
    }

    public String get_message2(){
        return text_message2.getText().toString();
    }

    public void set_title(String msg)
    {
        text_title.setText(msg);
    }

    public String get_title(){
        return text_title.getText().toString();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

}
