package com.ixderia.geeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for an ID and a password. OK reports 1 and Cancel reports 2 to the listener, then the
 * dialog closes (OK with an empty password leaves it open).
 */
public class PasswordDialog extends Dialog implements android.view.View.OnClickListener {
	
	private TextView text_title, text_message;
	private Button btn1, btn2, btn3;
	private EditText editText_ID;
	private EditText editText_PASSWORD;
	
	private onClickCustomButton mListener = null;
	
	public interface onClickCustomButton {
		public void onClickButton(int whichButton);
	}
	
	public PasswordDialog(Context context, onClickCustomButton mListener) {
		super(context);
		// Must come before setContentView, as Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passworddialog);
		
		this.mListener = mListener;
		
		btn1 = (Button) findViewById(R.id.password_dialog_btn_ok);
		btn1.setOnClickListener(this);
		btn2 = (Button) findViewById(R.id.password_dialog_btn_cancel);
		btn2.setOnClickListener(this);
		text_title = (TextView) findViewById(R.id.password_dialog_title);
		editText_ID = (EditText) findViewById(R.id.password_dialog_ID_Text);
		
		editText_PASSWORD = (EditText) findViewById(R.id.password_dialog_PASSWORD_Text);

		// The transparent decor background lets only the layout's own background show.
		this.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}
	public String get_title() {
		return text_title.getText().toString();
	}
	
	public void set_title (String title) {
		text_title.setText(title);
	}
	
	public void set_btn1_name (String text) {
		if (btn1 != null)
			btn1.setText(text);
	}
	
	public String get_ID_string() {
		if (editText_ID.getText().toString() != null)
			return editText_ID.getText().toString();
		else
			return "admin";
	}
	public String get_Password_string() {
		if(editText_PASSWORD.getText().toString() != null)
			return editText_PASSWORD.getText().toString();
		else
			return ""; 
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onClick(View v) {
		
		// Without a listener, the buttons neither report nor dismiss, and the dialog closes only
		// by back or cancel.
		if(mListener != null) {
			if(btn1 != null && v.equals(btn1)) {
				mListener.onClickButton(1);
				// The listener runs before dismiss, so it can still read the ID and password
				// fields. With an empty password the dialog stays open for another try.
				if (get_Password_string().length() > 0)
					dismiss();
			} else if (btn2 != null && v.equals(btn2)) {
				mListener.onClickButton(2);
				dismiss();
			}
		}
	}

}
