/*
 * Lets the user view and edit one camera channel's brightness, event and normal frame rates,
 * resolution, and night-vision or mirror toggle, all held in a Protocol.BBSETUP object taken from
 * DataManager. onCreate reads the starting channel from the "CHANNEL" extra, shows one, two or
 * four channel tabs by rear camera count, and sets the frame-rate cap. GetValue then loads that
 * channel into the value_* fields and views. Click handlers change only those fields; setValue
 * writes them back to the setup and DataManager. Switching tabs calls setValue before
 * Channel_Number changes and GetValue after, and the back button also calls setValue.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

public class SetupCamActivity extends Activity {
    /**
     * Channel whose settings the value_* fields currently hold; setValue writes to this channel,
     * so it may change only after setValue has run.
     */
    private int Channel_Number;
    /**
     * Setup object shared with DataManager: GetValue reads it per channel, setValue updates it and
     * hands it back through setBBSetup.
     */
    private Protocol.BBSETUP mbsetup;
    private TextView text_ch1, text_ch2, text_ch3, text_ch4;
    private RelativeLayout layout_resloution, layout_bright, layout_eventFrame, layout_normalFrame;
    private TextView text_resolution, text_bright, text_eventFrame, text_normalFrame;
    private RelativeLayout layout_nightvision;
    private RadioButton button_night;
    private Context context;

    private final String RESOLUTION_450P = "450P";
    private final String RESOLUTION_480P = "D1";
    private final String RESOLUTION_720P = "720P";
    private final String RESOLUTION_1080P = "1080P";
    private final String RESOLUTION_1440p = "1440p";
    private final String RESOLUTION_3k = "3k";

    private String CLASS_NAME = "SetupCamActivity";
    /**
     * Indexed directly by the resolution code from get_resolution: 0 is 720P, 1 is 1080P, 2 is
     * 450P and 3 is D1; the last two entries are only ever shown, never picked by the resolution
     * click handler.
     */
    private String[] RESOLUTION = {RESOLUTION_720P, RESOLUTION_1080P, RESOLUTION_450P, RESOLUTION_480P, RESOLUTION_1440p, RESOLUTION_3k};

    /**
     * One flag per entry of the first four RESOLUTION labels, filled by GetValue; the resolution
     * click handler only moves to indexes flagged true.
     */
    private boolean[] RESOLUTION_SUPPORT = {false, false, false, false};

    /**
     * Brightness is the device value 0 to 2, resolution is a RESOLUTION index, and the two frame
     * fields are FRAMERATE indexes that are one higher than the device codes (see GetValue and
     * setValue).
     */
    private int value_resolution, value_bright, value_eventFrame, value_normalFrame;
    private final int[] FRAMERATE = {2, 5, 10, 15, 20, 25, 30};
    /**
     * Highest FRAMERATE index the frame handlers cycle through and GetValue clamps to; 6 (30 FPS)
     * unless lowered for "Classic Limited".
     */
    private int FRAMERATE_MAX_INDEX = FRAMERATE.length - 1;

    private DataManager dataManager = DataManager.getInstance();
    /**
     * Entry of the selected device from DataManager's list; GetValue reads its name and its
     * night-vision and mirror support flags.
     */
    private ArrayAdapters.BBListInfo info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setupcamactivity);
        Intent intent = getIntent();
        Channel_Number = intent.getIntExtra("CHANNEL", 0);

        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] CH : " + Channel_Number);
        mbsetup = dataManager.getBBSetup();
        text_ch1 = (TextView) findViewById(R.id.setupcam_ch1);

        // With four rear cameras the tab fields for channels 1, 2 and 3 are bound to the views
        // with ids ch4, ch2 and ch3, so channel 1 is shown in the view with id setupcam_ch4.
        if (dataManager.get_rear_camera() == 4) {
            text_ch2 = (TextView) findViewById(R.id.setupcam_ch4);
            text_ch3 = (TextView) findViewById(R.id.setupcam_ch2);
            text_ch4 = (TextView) findViewById(R.id.setupcam_ch3);
        } else {
            text_ch2 = (TextView) findViewById(R.id.setupcam_ch2);
            text_ch3 = (TextView) findViewById(R.id.setupcam_ch3);
            text_ch4 = (TextView) findViewById(R.id.setupcam_ch4);
        }

        // Tab 1 starts styled as selected and the other tabs start hidden; the blocks below show
        // them by camera count.
        SetTextViewLayout(text_ch1, true);
        text_ch2.setVisibility(View.GONE);
        text_ch3.setVisibility(View.GONE);
        text_ch4.setVisibility(View.GONE);

        // Names are taken by channel index, so the array needs at least four entries.
        String[] cameraNames = getResources().getStringArray(R.array.arSaveCameraName);
        text_ch1.setText(cameraNames[0]);
        text_ch2.setText(cameraNames[1]);
        text_ch3.setText(cameraNames[2]);
        text_ch4.setText(cameraNames[3]);


        // One camera: only tab 1 stays visible and all three separator views are hidden. Two: tabs
        // 1 and 2 and separator 1 remain. Four: all tabs and separators show. Any other count
        // leaves tabs 2 to 4 hidden and all separators visible.
        if (dataManager.get_rear_camera() == 1) {
            View view1 = findViewById(R.id.setupcam_view1);
            View view2 = findViewById(R.id.setupcam_view2);
            View view3 = findViewById(R.id.setupcam_view3);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }
        if (dataManager.get_rear_camera() == 2) {
            View view2 = findViewById(R.id.setupcam_view2);
            View view3 = findViewById(R.id.setupcam_view3);
            text_ch1.setVisibility(View.VISIBLE);
            text_ch2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }

        if (dataManager.get_rear_camera() == 4) {
            text_ch1.setVisibility(View.VISIBLE);
            text_ch2.setVisibility(View.VISIBLE);
            text_ch3.setVisibility(View.VISIBLE);
            text_ch4.setVisibility(View.VISIBLE);
        }


        layout_resloution = (RelativeLayout) findViewById(R.id.setupcam_resolution_layout);
        layout_bright = (RelativeLayout) findViewById(R.id.setupcam_bright_layout);
        layout_eventFrame = (RelativeLayout) findViewById(R.id.setupcam_eventFrame_layout);
        layout_normalFrame = (RelativeLayout) findViewById(R.id.setupcam_normalFrame_layout);

        text_resolution = (TextView) findViewById(R.id.setupcam_resolution_value_text);
        text_bright = (TextView) findViewById(R.id.setupcam_bright_value_text);
        text_eventFrame = (TextView) findViewById(R.id.setupcam_eventFrame_value_text);
        text_normalFrame = (TextView) findViewById(R.id.setupcam_normalFrame_value_text);


        layout_nightvision = (RelativeLayout) findViewById(R.id.setupcam_night_layout);
        button_night = (RadioButton) findViewById(R.id.setupcam_night_button);

        // For "Classic Limited" the highest frame-rate index is 5 (25 FPS) on channel 0 and 3 (15
        // FPS) on the others. The cap follows the channel the activity opened with; GetValue sets
        // it again for each channel tab chosen.
        if (dataManager.getBbLists().size() > 0) {
            info = dataManager.getBbLists().get(dataManager.getSelectBB());
            if (info.bbName.equalsIgnoreCase("Classic Limited")) {
                if (Channel_Number == 0) {
                    FRAMERATE_MAX_INDEX = FRAMERATE.length - 2;
                } else {
                    FRAMERATE_MAX_INDEX = FRAMERATE.length - 4;
                }
            }
        }

        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] FRAMERATE MAX INDEX : " + FRAMERATE_MAX_INDEX);

        // Fields and views must hold the channel's values before the handlers that edit them are
        // registered.
        GetValue(Channel_Number);
        setListener();
    }

    /**
     * Every handler here edits only the value_* fields and the views; nothing reaches mbsetup
     * until setValue runs.
     */
    public void setListener() {
        layout_nightvision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the whole row flips the radio button; GetValue decides whether it means
                // night vision (channel 0) or mirror (channel 1).
                button_night.setChecked(!button_night.isChecked());
            }
        });

        layout_resloution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch to the next supported resolution after the current one, wrapping around
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");

                // Example: flags {true, true, false, false} and current 1 give n=1 to index 2
                // (off), n=2 to index 3 (off), n=3 to index 0 (on), so 720P is chosen.
                for (int n = 1; n <= RESOLUTION_SUPPORT.length; n++) {
                    int i = (value_resolution + n) % RESOLUTION_SUPPORT.length;

                    LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + RESOLUTION_SUPPORT[i]);
                    if (RESOLUTION_SUPPORT[i] == true) {
                        // Index i equals the current value only when n reaches the array length,
                        // so with no other supported resolution the selection stays as it is.
                        if (i != value_resolution) {
                            value_resolution = i;
                            text_resolution.setText(RESOLUTION[value_resolution]);
                            break;
                        }
                    }
                }
            }
        });

        layout_bright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 0, 1, 2, 0; a device value above 2 also wraps to 0 on the next tap.
                if (value_bright >= 2) {
                    value_bright = 0;
                } else {
                    value_bright++;
                }

                switch (value_bright) {
                    case 0:
                        text_bright.setText(R.string.Setup_Camera_Bright_Less);
                        break;
                    case 1:
                        text_bright.setText(R.string.Setup_Camera_Bright_Default);
                        break;
                    case 2:
                        text_bright.setText(R.string.Setup_Camera_Bright_More);
                        break;
                    default:
                        text_bright.setText(R.string.Setup_Camera_Bright_Default);
                        break;
                }
            }
        });

        layout_eventFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the index from 0 up to FRAMERATE_MAX_INDEX and then back to 0.
                if (value_eventFrame >= FRAMERATE_MAX_INDEX) {
                    value_eventFrame = 0;
                } else {
                    value_eventFrame++;
                }

                // Keeps the normal rate at or below the event rate: if the event index wraps from
                // 5 to 0 while normal is 3, normal also drops to 0 and both show 2FPS.
                if (value_eventFrame < value_normalFrame) {
                    value_normalFrame = value_eventFrame;
                }
                text_eventFrame.setText(FRAMERATE[value_eventFrame] + "FPS");
                text_normalFrame.setText(FRAMERATE[value_normalFrame] + "FPS");
            }
        });

        layout_normalFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (value_normalFrame >= FRAMERATE_MAX_INDEX) {
                    value_normalFrame = 0;
                } else {
                    value_normalFrame++;
                }
                // Normal may not pass the event rate, so it cycles only from 0 to
                // value_eventFrame; with event 2, normal goes 0, 1, 2, then 3 resets to 0.
                if (value_eventFrame < value_normalFrame) {
                    value_normalFrame = 0;
                }
                text_eventFrame.setText(FRAMERATE[value_eventFrame] + "FPS");
                text_normalFrame.setText(FRAMERATE[value_normalFrame] + "FPS");

            }
        });

        // setValue must run while Channel_Number still names the old channel; it leaves the frame
        // fields holding device codes, which GetValue then replaces with the new channel's values.
        text_ch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetTextViewLayout(text_ch1, true);
                SetTextViewLayout(text_ch2, false);
                SetTextViewLayout(text_ch3, false);
                SetTextViewLayout(text_ch4, false);
                setValue();
                Channel_Number = 0;
                GetValue(Channel_Number);

            }
        });

        text_ch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetTextViewLayout(text_ch1, false);
                SetTextViewLayout(text_ch2, true);
                SetTextViewLayout(text_ch3, false);
                SetTextViewLayout(text_ch4, false);
                setValue();
                Channel_Number = 1;
                GetValue(Channel_Number);
            }
        });

        text_ch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetTextViewLayout(text_ch1, false);
                SetTextViewLayout(text_ch2, false);
                SetTextViewLayout(text_ch3, true);
                SetTextViewLayout(text_ch4, false);
                setValue();
                Channel_Number = 2;
                GetValue(Channel_Number);
            }
        });

        text_ch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetTextViewLayout(text_ch1, false);
                SetTextViewLayout(text_ch2, false);
                SetTextViewLayout(text_ch3, false);
                SetTextViewLayout(text_ch4, true);
                setValue();
                Channel_Number = 3;
                GetValue(Channel_Number);
            }
        });

    }

    // Applies the selected or normal style to a channel tab
    private void SetTextViewLayout(TextView text, boolean sel) {
        if (sel) {
            text.setBackgroundResource(R.drawable.btn_cam_sel_selector);
            text.setTextColor(ContextCompat.getColor(context, R.color.cam_sel_text));
        } else {
            text.setBackgroundResource(R.drawable.btn_cam_nor_selector);
            text.setTextColor(ContextCompat.getColor(context, R.color.cam_nor_text));
        }
    }

    public void GetValue(int ch) {
        // These raw values are only logged; the two frame fields are read again and converted to
        // FRAMERATE indexes below.
        value_bright = mbsetup.get_brightness(ch);
        value_eventFrame = mbsetup.get_event_frame(ch);
        value_normalFrame = mbsetup.get_normal_frame(ch);
        value_resolution = mbsetup.get_resolution(ch);
        LOGS.d("SetupCam", String.format("CH%d", ch));
        LOGS.d("SetupCam", String.format("bright %d", value_bright));
        LOGS.d("SetupCam", String.format("eventF %d", value_eventFrame));
        LOGS.d("SetupCam", String.format("normalF %d", value_normalFrame));
        LOGS.d("SetupCam", String.format("resol %d", value_resolution));
        //이미지 센서가 야간모드 지원하는지 확인
        if (info.support_nightvision && ch == 0) {
            layout_nightvision.setVisibility(View.VISIBLE);
            button_night.setText(R.string.Setup_Camera_Nightvision);
        } else {
            if (info.support_mirror && ch == 1) {
                layout_nightvision.setVisibility(View.VISIBLE);
                button_night.setText(R.string.Setup_Camera_Mirror);
            } else {
                layout_nightvision.setVisibility(View.GONE);
                // The cast requires the brightness row's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout_bright.getLayoutParams();
                params.rightMargin = 0;
                layout_bright.setLayoutParams(params);
            }
        }

        switch (value_bright) {
            case 0:
                text_bright.setText(R.string.Setup_Camera_Bright_Less);
                break;
            case 1:
                text_bright.setText(R.string.Setup_Camera_Bright_Default);
                break;
            case 2:
                text_bright.setText(R.string.Setup_Camera_Bright_More);
                break;
            default:
                text_bright.setText(R.string.Setup_Camera_Bright_Default);
                break;
        }

        // Device code 101 maps to index 0 (2 FPS); any other code c maps to index c + 1, so code 3
        // becomes index 4 (20 FPS). setValue applies the reverse.
        if (mbsetup.get_normal_frame(ch) == 101) {
            value_normalFrame = 0;
        } else {
            value_normalFrame = mbsetup.get_normal_frame(ch) + 1;
        }
        if (mbsetup.get_event_frame(ch) == 101) {
            value_eventFrame = 0;
        } else {
            value_eventFrame = mbsetup.get_event_frame(ch) + 1;
        }


        // The cap is recomputed for each channel chosen; for other models it keeps its current
        // value.
        if (info.bbName.equalsIgnoreCase("Classic Limited")) {
            FRAMERATE_MAX_INDEX = (ch == 0) ? FRAMERATE.length - 2 : FRAMERATE.length - 4;
        }

        // Example: "Classic Limited" channel 1 has cap 3, so code 4 gives index 5, clamped to 3
        // (15 FPS).
        if (value_eventFrame > FRAMERATE_MAX_INDEX) {
            value_eventFrame = FRAMERATE_MAX_INDEX;
        }
        if (value_normalFrame > FRAMERATE_MAX_INDEX) {
            value_normalFrame = FRAMERATE_MAX_INDEX;
        }

        text_eventFrame.setText(FRAMERATE[value_eventFrame] + "FPS");
        text_normalFrame.setText(FRAMERATE[value_normalFrame] + "FPS");

        // Uses Channel_Number rather than ch; every caller sets Channel_Number to ch before
        // calling, so they agree.
        if (mbsetup.get_resolutionresenable(Channel_Number) == false) {
            layout_resloution.setEnabled(false);
        } else {
            layout_resloution.setEnabled(true);
        }

        LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + mbsetup.get_1080Pframe(ch) + mbsetup.get_720Pframe(ch) + mbsetup.get_450Pframe(ch));

        // When the setup reports per-resolution frame data, each flag is set from the channel's
        // value for that resolution, zero meaning unsupported; the flag indexes follow the
        // RESOLUTION order.
        if (mbsetup.check_resolutionframe()) {
            //1080
            if (mbsetup.get_1080Pframe(ch) == 0) {
                RESOLUTION_SUPPORT[1] = false;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            } else {
                RESOLUTION_SUPPORT[1] = true;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            }

            //720
            if (mbsetup.get_720Pframe(ch) == 0) {
                RESOLUTION_SUPPORT[0] = false;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            } else {
                RESOLUTION_SUPPORT[0] = true;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            }

            //450
            if (mbsetup.get_450Pframe(ch) == 0) {
                RESOLUTION_SUPPORT[2] = false;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            } else {
                RESOLUTION_SUPPORT[2] = true;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            }

            if (mbsetup.get_480Pframe(ch) == 0) {
                RESOLUTION_SUPPORT[3] = false;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            } else {
                RESOLUTION_SUPPORT[3] = true;
                LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
            }

        } else {
            // Only 720P and 1080P are switched on; the 450P and D1 flags keep whatever they held
            // before, false at the start.
            RESOLUTION_SUPPORT[0] = true;
            RESOLUTION_SUPPORT[1] = true;

            LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
        }

        // The resolution code is used directly as an index, so a code outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        text_resolution.setText(RESOLUTION[value_resolution]);
        // The checked state comes from the setup's single night-vision and mirror values, read
        // only for the channel that shows the row.
        if (layout_nightvision.getVisibility() != View.GONE) {
            if (ch == 0) {
                button_night.setChecked((mbsetup.getUse_nightvision() == 0) ? false : true);
            } else if (ch == 1) {
                button_night.setChecked((mbsetup.getUse_mirror() == 0) ? false : true);
            }
        }
    }

    /**
     * Writes the edited fields into mbsetup for Channel_Number and hands the setup to DataManager.
     * The frame indexes are turned back into device codes in place (index 0 becomes 101, index 4
     * becomes 3), so the fields must be reloaded by GetValue before they are shown or edited
     * again.
     */
    public void setValue() {
        mbsetup.set_brightness(Channel_Number, value_bright);

        if (value_normalFrame == 0) {
            value_normalFrame = 101;
        } else {
            value_normalFrame = value_normalFrame - 1;
        }

        if (value_eventFrame == 0) {
            value_eventFrame = 101;
        } else {
            value_eventFrame = value_eventFrame - 1;
        }

        mbsetup.set_event_frame(Channel_Number, value_eventFrame);
        mbsetup.set_normal_frame(Channel_Number, value_normalFrame);
        mbsetup.set_resolution(Channel_Number, value_resolution);

        // The toggle is saved only when its row is visible, as night vision for channel 0 and
        // mirror for channel 1.
        if (layout_nightvision.getVisibility() == View.VISIBLE) {

            if (Channel_Number == 0) {
                mbsetup.setUse_nightvision(button_night.isChecked() ? 1 : 0);
            } else if (Channel_Number == 1) {
                mbsetup.setUse_mirror(button_night.isChecked() ? 1 : 0);
            }
        }

        dataManager.setBBSetup(mbsetup);
    }

    @Override
    public void onBackPressed() {
        // Back is the only way out that stores the current channel's edits.
        setValue();
        super.onBackPressed();
        finish();
    }

    /**
     * These lifecycle overrides only call the superclass; settings are saved only through
     * setValue, on tab switches and back press.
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
