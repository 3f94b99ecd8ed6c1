/*
 * A borderless dialog with a title, a message and one, two or three buttons chosen at
 * construction. Each click passes the button's 1-based number to the onClickCustomButton listener
 * and then closes the dialog. Text setters skip buttons that the chosen layout did not provide.
 */
package com.ixderia.geeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class GeeviewDialog extends Dialog implements View.OnClickListener {

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private TextView text_title;
    private TextView text_message;

    public interface onClickCustomButton{
        void onClickButton(int button_num);
    }
    /**
     * button_num 3 loads Button02 and Button03, 2 loads only Button02, and any other value,
     * including 0 or negatives, uses the one-button layout. Button01 is looked up after the branch
     * for all three layouts.
     */
    public GeeviewDialog(Context context, int button_num, onClickCustomButton listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(button_num == 3) {
            setContentView(R.layout.geeview3btndialog);
            btn3 = (Button) findViewById(R.id.custom_dialog_Button03);
            btn3.setOnClickListener(this);
            btn2 = (Button) findViewById(R.id.custom_dialog_Button02);
            btn2.setOnClickListener(this);
        }else if(button_num == 2){
            setContentView(R.layout.geeview2btndialog);
            btn2 = (Button) findViewById(R.id.custom_dialog_Button02);
            btn2.setOnClickListener(this);
        }else{
            setContentView(R.layout.geeview1btndialog);
        }
        // The field declared below with = null is initialized before this constructor body runs,
        // so this assignment is the value that stays.
        mListener = listener;
        btn1 = (Button) findViewById(R.id.custom_dialog_Button01);
        btn1.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.custom_dialog_title);
        text_message = (TextView) findViewById(R.id.custom_dialog_message);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    private onClickCustomButton mListener = null;

    public void set_message(String msg)
    {
        text_message.setText(msg);
    }

    public String get_title(){
        return text_title.getText().toString();
    }
    public String get_message(){
        return text_message.getText().toString();
    }

    public void set_title(String msg)
    {
        text_title.setText(msg);
    }

    public void set_btn1_name(String msg)
    {
        if(btn1 != null)
        btn1.setText(msg);
    }

    /**
     * btn2 is null in the one-button layout and btn3 is null unless button_num was 3, so these
     * setters then do nothing.
     */
    public void set_btn2_name(String msg)
    {
        if(btn2 != null)
        btn2.setText(msg);
    }
    public void set_btn3_name(String msg)
    {
        if(btn3 != null)
            btn3.setText(msg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View v) {

        // With no listener, clicks are ignored and the dialog stays open. Otherwise the listener
        // runs before dismiss, so it still sees the dialog showing.
        if(mListener != null ){
            if(btn1 != null && v.equals(btn1)){
                mListener.onClickButton(1);
                dismiss();
            }else if(btn2 != null && v.equals(btn2)){
                mListener.onClickButton(2);
                dismiss();
            }else if(btn3 != null && v.equals(btn3)){
                mListener.onClickButton(3);
                dismiss();
            }
        }
    }
}
