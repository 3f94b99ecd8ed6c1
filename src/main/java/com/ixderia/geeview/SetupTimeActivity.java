/*
 * An Android screen for editing a device setup's time settings: time zone, summer time, automatic
 * reboot time and auto-off. onCreate loads the BBSETUP object from the DataManager singleton,
 * builds the zone list in one of two formats, attaches listeners with setListener, then fills the
 * controls from the setup in GetValue. While the user edits, the listeners keep the choices in
 * value_* fields, except auto-off, which is written straight into the setup. onBackPressed
 * converts the chosen zone and reboot time back into the setup's encodings and hands the setup to
 * DataManager before closing.
 */
package com.ixderia.geeview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixderia.geeview.network.Protocol;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class SetupTimeActivity extends Activity {

    /**
     * Zone list adapter. GetValue and onBackPressed parse its item text by fixed character
     * positions: the signed offset sits at 4 to 6, and char 8 is '3' for half-hour zones. The
     * array text must keep that layout.
     */
    private ArrayAdapter<CharSequence> stzspin;
    private ArrayAdapter<CharSequence> autooff_spin;

    private LinearLayout layout_total;
    private RelativeLayout layout_autoreboot;
    private RelativeLayout layout_autooff_tile;
    private RelativeLayout layout_autooff;
    private RelativeLayout layout_datetime;
    private RelativeLayout layout_summertime;
    private LinearLayout layout_dateTime_total;
    private Spinner spinner_timezone;
    private Spinner spinner_AutoOff;

    /**
     * The setup being edited, fetched once in onCreate. The auto-off listener and onBackPressed
     * change it in place.
     */
    private Protocol.BBSETUP mbsetup;

    private RadioButton text_datetime;
    private RadioButton text_summertime;
    private RadioButton text_autoreboot;
    private TextView text_autoreboot_time;
    private TextView text_usertime_date;
    private TextView text_usertime_time;

    private TimePicker timePicker;
    private TimePicker timePicker_autoreboot;

    private String value_user_timeSet;
    /**
     * Either "disable" or a time as "HH:MM", as read from the setup.
     */
    private String value_autoreboot;

    /**
     * Starting values for the date and time dialogs, updated with each pick. Month is zero-based,
     * as DatePicker passes it.
     */
    private int value_dateTime_year;
    private int value_dateTime_month;
    private int value_dateTime_day;
    private int value_dateTime_hour;
    private int value_dateTime_min;
    /**
     * In new mode this is an hour offset, or for half-hour zones a two-digit code of the hour
     * digit followed by 3 (53 for an entry with '5' at char 6). In old mode it is an index into
     * arStandard_time_zone.
     */
    private int value_gmt;
    /**
     * Which of several zone entries sharing one offset is chosen, counted from 0 in list order.
     */
    private int value_summerttimeIDX;
    /**
     * Flags hold 1 for on and 0 for off; the row click listeners flip between the two.
     */
    private int value_use_autoreboot;
    private int value_use_summertime;
    private int value_use_timeSet;

    private int value_autoreboot_hour;
    private int value_autoreboot_min;


    private final int USER_TIME_SETTING = 0;

    private String  Fvalue_user_timeSet;
    private String  Fvalue_autoreboot;

    private int    Fvalue_gmt;
    private int    Fvalue_use_autoreboot;
    private int    Fvalue_use_summertime;
    private int    Fvalue_use_timeSet;

    private int Fvalue_autoreboot_hour;
    private int Fvalue_autoreboot_min;

    private DataManager dataManager = DataManager.getInstance();
    private Context context;

    private String CLASS_NAME = "SetupTimeActivity";

    /**
     * Set in onCreate. It selects the zone list, the struck-out positions and the encoding used by
     * GetValue and onBackPressed.
     */
    private boolean NEW_GMT_MODE = false;
    // Spinner position of the camera's zone, known once GetValue has selected it
    private int zone_loaded = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Logs the method name and source line taken from a new Throwable's stack trace.
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()+"["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.getWindow().setStatusBarColor(Color.BLACK);
        }
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setuptimeactivity);

        mbsetup = dataManager.getBBSetup();
        layout_total = (LinearLayout) findViewById(R.id.setuptime_total_layout);
        layout_autoreboot = (RelativeLayout) findViewById(R.id.setuptime_useautoreboot_layout);
        layout_dateTime_total = (LinearLayout) findViewById(R.id.setuptime_datetimeTotal_layout);

        layout_datetime = (RelativeLayout) findViewById(R.id.setuptime_datetime_layout);
        layout_summertime = (RelativeLayout) findViewById(R.id.setuptime_userSummertime_layout);
        layout_autooff_tile = (RelativeLayout)findViewById(R.id.setuptime_AutoOff_title_layout);
        layout_autooff = (RelativeLayout)findViewById(R.id.setuptime_AutoOff_layout);

        timePicker_autoreboot = (TimePicker)findViewById(R.id.setuptime_autorebootTime_timer);

        text_summertime = (RadioButton) findViewById(R.id.setuptime_userSummertime_text);
        text_datetime = (RadioButton)findViewById(R.id.setuptime_datetime_text);
        text_autoreboot = (RadioButton) findViewById(R.id.setuptime_useautoreboot_text);

        text_usertime_date = (TextView) findViewById(R.id.setuptime_date);
        text_usertime_time = (TextView) findViewById(R.id.setuptime_time);

        // Old format is used when either new-format field holds its marker value (-20 for the
        // offset, -1 for the index). Otherwise the extended list is used.
        if(mbsetup.get_gmtNew() == -20 || mbsetup.get_gmtSummertimeIDX() == -1) {
            stzspin = ArrayAdapter.createFromResource(this, R.array.arStandard_time_zone, android.R.layout.simple_spinner_item);
            LOGS.i(CLASS_NAME, "GMT OLD FORMAT");
            NEW_GMT_MODE = false;
        } else {
            stzspin = ArrayAdapter.createFromResource(this, R.array.arStandard_time_zone_extend1, android.R.layout.simple_spinner_item);
            LOGS.i(CLASS_NAME, "GMT NEW FORMAT");
            NEW_GMT_MODE = true;
        }
        stzspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_timezone = (Spinner)findViewById(R.id.setuptime_spinner);
        spinner_timezone.setAdapter(stzspin);

        autooff_spin = ArrayAdapter.createFromResource(this, R.array.arAutoOff, android.R.layout.simple_spinner_item);
        autooff_spin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_AutoOff = (Spinner)findViewById(R.id.setuptime_AutoOff_spinner);
        spinner_AutoOff.setAdapter(autooff_spin);

        // An auto-off value of -1 dims the row to 30%, shows position 0 and stops clicks on the
        // spinner.
        if(mbsetup.get_auto_off() == -1){
            layout_autooff.setEnabled(false);
            layout_autooff.setAlpha(0.3f);
            layout_autooff_tile.setAlpha(0.3f);
            spinner_AutoOff.setSelection(0);
            spinner_AutoOff.setClickable(false);
        }else{
            layout_autooff.setEnabled(true);
            layout_autooff.setAlpha(1.0f);
            layout_autooff_tile.setAlpha(1.0f);
            // The stored value is used directly as the spinner position, so arAutoOff order must
            // match the setup's codes.
            spinner_AutoOff.setSelection(mbsetup.get_auto_off());
            spinner_AutoOff.setClickable(true);
        }

        // Listeners go on before GetValue. The spinner selection it makes reaches the zone listener,
        // which keeps the loaded value_use_summertime for the camera's own zone.
        setListener();
        GetValue();
        // zone_loaded stays -1 until this point, and -1 matches no spinner position.
        zone_loaded = spinner_timezone.getSelectedItemPosition();

        // When compVersion(1, 0, 9) is false, the reboot, summer time and zone controls are
        // locked. The zone listener keeps the summer time row locked through the same check.
        if(!dataManager.compVersion(1, 0, 9)){
            layout_autoreboot.setEnabled(false);
            layout_summertime.setEnabled(false);
            spinner_timezone.setEnabled(false);
            text_autoreboot.setEnabled(false);
        }
    }

    /**
     * Wires every click and selection handler. Each one changes only fields or the setup object;
     * nothing is sent until onBackPressed.
     */
    public void setListener( )
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()+"["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
        layout_autoreboot.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGS.d("SETUPTIME", new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
                // Toggles the reboot flag and its check mark together. The picker stays editable
                // either way and is read only if the flag is 1.
                if (value_use_autoreboot == 1) {
                    value_use_autoreboot = 0;
                    text_autoreboot.setChecked(false);
                } else {
                    value_use_autoreboot = 1;
                    text_autoreboot.setChecked(true);
                }
            }
        });

            layout_summertime.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + (text_summertime.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG));
                    // Manual toggle. A later zone change overwrites this flag with the zone's
                    // default.
                    if (value_use_summertime == 1) {
                        value_use_summertime = 0;
                        text_summertime.setChecked(false);
                    } else {
                        value_use_summertime = 1;
                        text_summertime.setChecked(true);
                    }
                }
            });

        layout_datetime.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the date/time option on also enables its date and time text fields,
                // whose clicks open the pickers.
                if(value_use_timeSet == 1){
                    value_use_timeSet = 0;
                    text_datetime.setChecked(false);
                    text_usertime_date.setEnabled(false);
                    text_usertime_time.setEnabled(false);
                }else{
                    value_use_timeSet = 1;
                    text_datetime.setChecked(true);
                    text_usertime_date.setEnabled(true);
                    text_usertime_time.setEnabled(true);
                }
            }
        });

        spinner_AutoOff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long lParam) {
                // Changes are ignored when auto-off is unsupported. Otherwise the spinner position
                // is stored in the setup immediately.
                if( mbsetup.get_auto_off() == -1){
                    return;
                }
                mbsetup.set_auto_off(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_timezone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long lParam) {

                // Zones at the listed positions have summer time switched off and struck through
                if( NEW_GMT_MODE ){
                    // Positions in the extended array. Old mode checks a separate list because the
                    // arrays are ordered differently.
                    if( position == 0 || position == 1 || position == 2 || position == 6 ||
                            position == 9 || position == 12 || position == 14 || position == 18 ||
                            position == 23 || position == 24 || position == 26 || position == 28 ||
                            position == 33 || position == 42 || position == 43 || position == 44 ||
                            position == 48 || position == 49 || position == 51 || position == 52 ||
                            position == 54 || position == 55 || position == 57 || position == 60||
                            position == 62 || position == 66 || position == 67 || position == 69){
                        layout_summertime.setEnabled(false);
                        text_summertime.setTextColor(Color.GRAY);
                        value_use_summertime = 0;
                        text_summertime.setPaintFlags(text_summertime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        // Re-enabled only when compVersion(1, 0, 9) holds, matching the lock in
                        // onCreate.
                        layout_summertime.setEnabled(dataManager.compVersion(1, 0, 9));
                        // Zones that allow summer time default to on after a zone change.
                        value_use_summertime = 1;
                        text_summertime.setTextColor(Color.WHITE);
                        // Clears the strike-through only if it is set, because XOR on a clear flag
                        // would add it instead.
                        if( (text_summertime.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG){
                            text_summertime.setPaintFlags(text_summertime.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }else{
                    // Positions in arStandard_time_zone that get no summer time.
                    if( position == 0 || position == 1 || position == 2 || position == 6 ||
                            position == 9 || position == 12 || position == 14 || position == 18 ||
                            position == 23 || position == 24 || position == 26 || position == 28 ||
                            position == 33 || position == 42 || position == 43 || position == 44 ||
                            position == 48 || position == 50 || position == 52 || position == 54 ||
                            position == 57 || position == 59 || position == 63 || position == 64||
                            position == 66){
                        layout_summertime.setEnabled(false);
                        text_summertime.setTextColor(Color.GRAY);
                        value_use_summertime = 0;
                        text_summertime.setPaintFlags(text_summertime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        layout_summertime.setEnabled(dataManager.compVersion(1, 0, 9));
                        value_use_summertime = 1;
                        text_summertime.setTextColor(Color.WHITE);
                        if( (text_summertime.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG){
                            text_summertime.setPaintFlags(text_summertime.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }
                // The camera's own zone keeps its summer time; only another zone picked sets it
                if(position == zone_loaded){
                    // For example, if the setup loads position 10 with summer time off, it stays
                    // off there. Any other allowed zone shows it on.
                    value_use_summertime = mbsetup.get_use_summertime();
                }
                // The check mark always follows the flag decided above.
                text_summertime.setChecked(value_use_summertime == 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        text_usertime_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the last picked date; the fields are 0 until a pick.
                new DatePickerDialog(context, dateTime_dateListener, value_dateTime_year, value_dateTime_month, value_dateTime_day).show();
            }
        });
        text_usertime_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false makes the dialog use 12-hour display.
                new TimePickerDialog(context, dateTime_timeListener, value_dateTime_hour, value_dateTime_min, false).show();
            }
        });
    }

    /**
     * Selects the stored zone and fills the summer time and reboot controls. It relies on
     * NEW_GMT_MODE and stzspin from onCreate and on setListener having run first.
     */
    public void GetValue( )
    {
        LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName()+"["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
        if( NEW_GMT_MODE ){
            value_gmt = mbsetup.get_gmtNew();
            value_summerttimeIDX = mbsetup.get_gmtSummertimeIDX();

            // Its first digit is matched against half-hour entries below.
            String str = Integer.toString(value_gmt);

            int idx = 0;
            int point_number;

            for (int i = 0; i < stzspin.getCount(); i++){
                // The three characters are a signed offset: "-05" parses to -5, and "+09" drops
                // the '+' to give "09", then 9.
                String buf = stzspin.getItem(i).subSequence(4,7).toString();
                LOGS.i("TEST", buf);
                if( buf.charAt(0) == '-'){
                    point_number = Integer.parseInt(buf);
                }else{
                    buf = buf.substring(1,buf.length());
                    point_number = Integer.parseInt(buf);
                }

                LOGS.i(CLASS_NAME,buf+"\t"+point_number);

                // Values above 15 are half-hour codes. For 53, str starts with '5' and matches the
                // entry whose char 8 is '3' and char 6 is '5'.
                if( value_gmt > 15){
                    if(stzspin.getItem(i).charAt(8) == '3'){
                        if(str.charAt(0) == stzspin.getItem(i).charAt(6)){
                            spinner_timezone.setSelection(i);
                            break;
                        }
                    }
                }else{
                    // Several entries may share one offset; the stored index picks among them
                    if( value_gmt == point_number){
                        // With three entries of offset 1 and a stored index of 1, the second of
                        // them is selected.
                        if( value_summerttimeIDX == idx) {
                            spinner_timezone.setSelection(i);
                            break;
                        }
                        idx += 1;
                    }
                }
            }
        }else{
            // Old format stores the spinner position directly.
            value_gmt = mbsetup.get_gmt();
            // Out-of-range positions fall back to position 9.
            if( value_gmt > 66 || value_gmt < 0){
                spinner_timezone.setSelection(9);
            }else{
                spinner_timezone.setSelection(value_gmt);
            }
        }

        value_autoreboot = mbsetup.get_auto_reboot();
        // Read after the zone selection so the check mark starts from the stored flag, whatever
        // the zone's default.
        value_use_summertime = mbsetup.get_use_summertime();
        text_summertime.setChecked(value_use_summertime == 1);
        value_user_timeSet = mbsetup.get_user_time_set();

        LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] "  + value_gmt + " " + value_autoreboot + " " + value_use_summertime);

            // The whole user date/time block is hidden on this screen.
            layout_dateTime_total.setVisibility(View.GONE);

        // With reboot off, the picker is preset to the current clock time, so switching it on
        // starts from now.
        if( value_autoreboot.equalsIgnoreCase("disable")){
            value_use_autoreboot = 0;
            // java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any Date.
            String str_time_hour = new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()));
            String str_time_min = new SimpleDateFormat("mm").format(new Date(System.currentTimeMillis()));
            value_autoreboot_hour = Integer.parseInt(str_time_hour);
            value_autoreboot_min = Integer.parseInt(str_time_min);
            // setHour and setMinute need API 23. Older releases use the deprecated setters.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                timePicker_autoreboot.setHour(value_autoreboot_hour);
                timePicker_autoreboot.setMinute(value_autoreboot_min);
            }else{
                timePicker_autoreboot.setCurrentHour(value_autoreboot_hour);
                timePicker_autoreboot.setCurrentMinute(value_autoreboot_min);
            }
            text_autoreboot.setChecked(false);
        }else{
            value_use_autoreboot = 1;

            // Expects "HH:MM": "07:30" gives hour 7 and minute 30. Text shorter than five
            // characters throws StringIndexOutOfBoundsException.
            String str_time_hour = value_autoreboot.substring(0, 2);
            String str_time_min = value_autoreboot.substring(3, 5);
            value_autoreboot_hour = Integer.parseInt(str_time_hour);
            value_autoreboot_min = Integer.parseInt(str_time_min);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                timePicker_autoreboot.setHour(value_autoreboot_hour);
                timePicker_autoreboot.setMinute(value_autoreboot_min);
            }else{
                timePicker_autoreboot.setCurrentHour(value_autoreboot_hour);
                timePicker_autoreboot.setCurrentMinute(value_autoreboot_min);
            }
            text_autoreboot.setChecked(true);
        }

        LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] ");
    }


    private TimePickerDialog.OnTimeSetListener autoreboot_timeListener =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Toast.makeText(getApplicationContext(), hourOfDay +"시 "+minute+"분", Toast.LENGTH_SHORT).show();
                text_autoreboot_time.setText(hourOfDay+" : "+minute);
                value_autoreboot_hour = hourOfDay;
                value_autoreboot_min = minute;
            }
        };
    /**
     * Stores the picked time and shows it unpadded, so 9:05 shows as "9 : 5".
     */
    private TimePickerDialog.OnTimeSetListener dateTime_timeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    text_usertime_time.setText(hourOfDay+" : "+minute);
                    value_dateTime_hour = hourOfDay;
                    value_dateTime_min = minute;
                }
            };

    /**
     * Stores the picked date. The month stays zero-based, so reopening the dialog shows the same
     * date.
     */
    private DatePickerDialog.OnDateSetListener dateTime_dateListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public  void onDateSet(DatePicker view, int year, int month, int dayOfMonth){
         text_usertime_date.setText(year+" "+month+" "+dayOfMonth);
            value_dateTime_year = year;
            value_dateTime_month=month;
            value_dateTime_day = dayOfMonth;
        }
    };


    /**
     * Writes every edited value back into the setup, hands it to DataManager and closes. Within
     * this activity, setBBSetup is called only here.
     */
    @Override
    public void onBackPressed()
    {
        int i=0;
        Boolean bSendGmt = false;
        // Summer time is saved as-is, including the 0 forced by a zone without it.
        mbsetup.set_use_summertime(value_use_summertime);

        if( NEW_GMT_MODE ){
            value_gmt = mbsetup.get_gmtNew();
            value_summerttimeIDX = mbsetup.get_gmtSummertimeIDX();
            String str = stzspin.getItem(spinner_timezone.getSelectedItemPosition()).toString();
            // Half-hour entry: char 6 plus "3" gives the code, e.g. '5' gives 53, with index 0.
            // GetValue decodes the same form.
            if( str.charAt(8) == '3'){
                str = str.charAt(6)+"3";
                mbsetup.set_gmtNew(Integer.parseInt(str));
                mbsetup.set_gmtSummertimeIDX(0);
            }else{
                int idx = 0;
                // Starting value of the run tracker, so the first entry begins a new run at index
                // 0.
                int pre_idx = -20;
                for( i = 0 ; i < stzspin.getCount(); i++){
                    str = stzspin.getItem(i).subSequence(4, 7).toString();
                    if( str.charAt(0) == '+' ) str = str.substring(1,str.length());

                    // Counts entries with the same offset that sit next to each other. Entries at
                    // 10, 11 and 12 with offset +01 get indexes 0, 1 and 2, so picking 11 stores
                    // offset 1 with index 1. GetValue counts every entry with the offset, so the
                    // two agree only while entries sharing an offset are adjacent.
                    if(pre_idx == Integer.parseInt(str)){
                        idx++;
                    }else{
                        pre_idx = Integer.parseInt(str);
                        idx = 0;
                    }
                    // Matches by item text, not position, and keeps going to the end of the list.
                    if( stzspin.getItem(spinner_timezone.getSelectedItemPosition()).toString().equals(stzspin.getItem(i).toString()) ){
                        mbsetup.set_gmtNew(pre_idx);
                        mbsetup.set_gmtSummertimeIDX(idx);
                    }
                }
            }
        }

        // The old-format index is the selected text's position in the standard array. An extended
        // entry missing from that array leaves the stored index unchanged.
        final String[] stzitem = getResources().getStringArray(R.array.arStandard_time_zone);
        LOGS.d(CLASS_NAME, "array count = " + stzitem.length);
        for( i = 0 ; i < stzitem.length; i++)
        {
            if( stzspin.getItem(spinner_timezone.getSelectedItemPosition()).toString().equals(stzitem[i].toString()))
            {
                mbsetup.set_gmt(i);
                bSendGmt = true;
                break;
            }
        }

        LOGS.i("GMT TEST", "gmt : "+ mbsetup.get_gmtNew() + " idx : "+ mbsetup.get_gmtSummertimeIDX());
        if( value_use_autoreboot == 1 )
        {
            int hh = 0;
            int mm = 0;
            String str_hh;
            String str_mm;
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                hh = timePicker_autoreboot.getHour();
                mm = timePicker_autoreboot.getMinute();
            }else{
                hh = timePicker_autoreboot.getCurrentHour();
                mm = timePicker_autoreboot.getCurrentMinute();
            }

            // Zero-pads both parts: 7 and 5 become "07:05", the form GetValue parses back.
            if( hh < 10 )
            {
                str_hh = "0"+Integer.toString(hh);
            }else{
                str_hh = Integer.toString(hh);
            }
            if( mm < 10)
            {
                str_mm = "0"+Integer.toString(mm);
            }else{
                str_mm = Integer.toString(mm);
            }

            mbsetup.set_auto_reboot(str_hh+":"+str_mm);
        }else{
            // The same keyword GetValue checks (ignoring case) to mean reboot off.
            mbsetup.set_auto_reboot("disable");
        }

        // Returns the edited setup to DataManager before the activity closes.
        dataManager.setBBSetup(mbsetup);

        // super.onBackPressed already finishes the activity; finish() repeats the request.
        super.onBackPressed();
        finish();
    }

    /**
     * This and the lifecycle callbacks below only defer to Activity. Nothing is saved on pause or
     * stop, only in onBackPressed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
