/*
 * Shows a dialog with no title bar that lists strings and has one button. The constructor inflates
 * the layout, copies the given strings into an adapter and wires the click handlers. Tapping a row
 * passes that row's position to the list callback. Tapping the button reports 1 to the button
 * callback and then closes the dialog.
 */
package com.ixderia.geeview.service;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.geeview.LOGS;
import com.ixderia.geeview.R;

import java.util.List;

public class NotifyServiceList extends Dialog implements View.OnClickListener {

    private TextView text_title;
    private Button btn1;
    private ListView list;
    /**
     * Each row is inflated from notifylistadapter, and its string is written into the notify_text
     * view inside that row.
     */
    private ArrayAdapter<String> mAdapter = null;

    private NotifyServiceList.onClickCustomButton mButtonListener = null;
    private NotifyServiceList.onClickCustomList mListListener = null;

    /**
     * Rows are copied into the adapter once, in the constructor, so later changes to this list do
     * not change what is shown.
     */
    private List<String> item_list = null;

    public interface onClickCustomButton {
        public void onClickButton(int which);
    }

    public interface onClickCustomList {
        public void onClickListItem(int position);
    }

    public NotifyServiceList(final Context context, List<String> i_list, NotifyServiceList.onClickCustomButton listener,
                             NotifyServiceList.onClickCustomList l_listener) {
        super(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifylistactivity);

        mButtonListener = listener;
        mListListener = l_listener;

        btn1 = (Button) findViewById(R.id.notifyservice_Button01);
        btn1.setOnClickListener(this);

        text_title = (TextView) findViewById(R.id.notifiservice_title);

        list = (ListView) findViewById(R.id.notifyservice_list);
        mAdapter = new ArrayAdapter<>(context, R.layout.notifylistadapter, R.id.notify_text);
        list.setAdapter(mAdapter);

        item_list = i_list;
        // A null list leaves the dialog with no rows. Items are added in order, so row i shows
        // item_list.get(i).
        if(item_list != null) {
            for (int i = 0; i < item_list.size(); i++) {
                // With three items, the first log line reads "a [3 / 0]", giving the size first
                // and then the index.
                LOGS.i("Input Adapter", item_list.get(i) + " [" + item_list.size() + " / " + i + "]");
                mAdapter.add(item_list.get(i));
            }
        }

        // Clearing the decor background lets only the layout's own background show around the
        // content.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        setListener();
    }

    private void setListener() {

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is the row index, which matches the index in the list given to the
                // constructor.
                mListListener.onClickListItem(position);

            }
        });


    }

    public String get_title() {
        return text_title.getText().toString();
    }

    public void set_title(String data) {
        text_title.setText(data);
    }

    public void set_btn1_name(String data) {
        if (btn1!=null) {
            btn1.setText(data);
        }
    }

    public void list_clear() {

    }

    public void list_insertItem(String item) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * If no button listener was given, the click does nothing and the dialog stays open.
     */
    @Override
    public void onClick(View view) {
        if(mButtonListener != null) {
            if(btn1!=null && view.equals(btn1)) {
                mButtonListener.onClickButton(1);
                dismiss();
            }
        }
    }


}
