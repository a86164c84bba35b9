/*
 * A popup that lets the user pick a time range on two pairs of scrolling wheels: a start hour and
 * AM/PM, and an end hour and AM/PM. The Builder collects the labels, colours, text sizes and
 * listener, and the constructor copies them in. The constructor then fixes the starting wheel
 * positions before it inflates the layout and fills the wheels. Scroll listeners keep the four
 * position fields current. Confirm turns those positions into a "start-end" string for
 * OnDatePickedListener, and both buttons close the picker with a slide-down animation inside the
 * AlertDialog that showPopWin created.
 */
package com.bravonor.learnme.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.bravonor.learnme.R;
import com.bruce.pickerview.LoopScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomDatepickerNew extends PopupWindow implements View.OnClickListener {
    /**
     * Builder's starting lower year bound. The other limit, maxYear, defaults to next year.
     */
    private static final int DEFAULT_MIN_YEAR = 1900;
    private int minYear;
    private int maxYear;

    private String textCancel;
    private String textConfirm;

    private int colorCancel;
    private int colorConfirm;

    private int btnTextsize;
    private int viewTextSize;

    public View contentView;

    public Button cancelBtn;
    public Button confirmBtn;

    public LoopView apLoopView;
    public LoopView hourLoopView;

    public LoopView apLoopView1;
    public LoopView hourLoopView1;

    /**
     * Created by showPopWin and dismissed at the end of dismissPopWin's animation, so showPopWin
     * must run first.
     */
    AlertDialog pinDialog;
    public View pickerContainerV;

    private boolean showDayMonthYear;

    private OnDatePickedListener mListener;
    private Context mContext;

    /**
     * Holds "AM" then "PM", so index 0 is AM and index 1 is PM. Both AM/PM wheels share this one
     * list.
     */
    List<String> apList = new ArrayList<>();

    /**
     * Index into apList for the start wheel; apPos1 is the end wheel's index.
     */
    public int apPos = 0;
    public int apPos1 = 0;

    public String currentDate = "";

    /**
     * Holds "1" to "12", so index i shows hour i + 1. Both hour wheels share this one list.
     */
    List<String> hourList = new ArrayList<String>();

    /**
     * Index into hourList for the start hour, not the hour itself: index 8 stands for 9. hourPos1
     * is the end hour's index.
     */
    public int hourPos = 0;
    public int hourPos1 = 0;

    /**
     * Mutable settings holder whose chained setters each return the same Builder. Fields left
     * unset keep the constructor's defaults.
     */
    public static class Builder {
        public int minYear;
        public int maxYear;

        public String textCancel;
        public String textConfirm;

        public int colorCancel;
        public int colorConfirm;

        public int btnTextSize;
        public int viewTextSize;

        public boolean showDayMonthYear;

        public String dateChose;

        public CustomDatepickerNew.OnDatePickedListener listener;
        public Context context;

        public Builder(Context context, CustomDatepickerNew.OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
            minYear = DEFAULT_MIN_YEAR;
            // The upper bound is the current calendar year plus one.
            maxYear = Calendar.getInstance().get(Calendar.YEAR) +1;

            textCancel = "Cancel";
            textConfirm = "Confirm";

            colorCancel = Color.parseColor("#999999");
            colorConfirm = Color.parseColor("#333333");
            btnTextSize = 16;
            viewTextSize = 25;

            // Defaults to the current moment in getStrDate's format. The constructor passes it on
            // to setSelectedDate.
            dateChose = getStrDate();

            showDayMonthYear = false;
        }

        public Builder minYear(int val) {
            minYear = val;
            return this;
        }

        public Builder maxYear(int val) {
            maxYear = val;
            return this;
        }

        public Builder textCancel(String val) {
            textCancel = val;
            return this;
        }

        public Builder textConfirm(String val) {
            textConfirm = val;
            return this;
        }

        public Builder dateChose(String val) {
            dateChose = val;
            return this;
        }

        public Builder colorCancel(int val) {
            colorCancel = val;
            return this;
        }

        public Builder colorConfirm(int val) {
            colorConfirm = val;
            return this;
        }

        public Builder btnTextSize(int val) {
            btnTextSize = val;
            return this;
        }

        public Builder viewTextSize(int val) {
            viewTextSize = val;
            return this;
        }

        /**
         * Rejects a range whose lower year is above its upper year. Equal years are allowed.
         */
        public CustomDatepickerNew build() {
            if (minYear > maxYear) {
                throw new IllegalArgumentException();
            }
            return new CustomDatepickerNew(this);
        }

        public Builder showDayMonthYear(boolean val) {
            showDayMonthYear = val;
            return this;
        }
    }

    /**
     * setSelectedDate must run before initView, because initView reads the four position fields as
     * the wheels' starting items.
     */
    public CustomDatepickerNew(Builder builder) {
        this.minYear = builder.minYear;
        this.maxYear = builder.maxYear;

        this.textCancel = builder.textCancel;
        this.textConfirm = builder.textConfirm;

        this.mContext = builder.context;
        this.mListener = builder.listener;
        this.colorCancel = builder.colorCancel;
        this.colorConfirm = builder.colorConfirm;

        this.btnTextsize = builder.btnTextSize;
        this.viewTextSize = builder.viewTextSize;

        this.showDayMonthYear = builder.showDayMonthYear;

        setSelectedDate(builder.dateChose);
        initView();
    }

    /**
     * Inflates the date layout when showDayMonthYear is set, otherwise the time layout, then
     * styles the buttons and loads the wheels.
     */
    private void initView() {
        // Whichever layout is inflated must contain every id looked up below; otherwise the lookups
        // yield null and the later calls throw.
        if(showDayMonthYear) {
            contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_custom_date, null);
        }else{
            contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_custom_time, null);
        }

        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        cancelBtn.setTextColor(colorCancel);
        cancelBtn.setTextSize(btnTextsize);

        confirmBtn = contentView.findViewById(R.id.btn_confirm);
        confirmBtn.setTextColor(colorConfirm);
        confirmBtn.setTextSize(btnTextsize);


        apLoopView = contentView.findViewById(R.id.s_picker_ap);
        hourLoopView = contentView.findViewById(R.id.s_picker_hour);

        apLoopView1 = contentView.findViewById(R.id.e_picker_ap);
        hourLoopView1 = contentView.findViewById(R.id.e_picker_hour);

        pickerContainerV = contentView.findViewById(R.id.container_picker);

        // Each wheel reports its selected index here. onClick reads these fields only when Confirm
        // is pressed, so nothing is stored until then.
        hourLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                hourPos = item ;
            }
        });

        apLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                apPos = item ;
            }
        });

        hourLoopView1.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                hourPos1 = item ;
            }
        });

        apLoopView1.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                apPos1 = item ;
            }
        });

        // The hour list is appended on every call to this pair of methods. They run once per
        // instance, so each list ends up with 12 hours and 2 markers.
        initHourPickerView();
        initAPPickerViews();

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // A tap on the root view, which is outside the buttons, is handled in onClick the same way
        // as Cancel.
        contentView.setOnClickListener(this);

        if (!TextUtils.isEmpty(textConfirm)) {
            confirmBtn.setText(textConfirm);
        }
        if (!TextUtils.isEmpty(textCancel)) {
            cancelBtn.setText(textCancel);
        }

        // These PopupWindow settings take effect only when the instance is shown through
        // PopupWindow's own show methods. showPopWin instead places contentView in a dialog.
        this.setTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.FadeInPopWin);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initHourPickerView() {
        for (int i = 1; i <= 12; i++) {
            hourList.add(String.valueOf(i));
        }

        // The cast works because the field is created as an ArrayList.
        hourLoopView.setDataList((ArrayList<String>) hourList);
        hourLoopView.setInitPosition(hourPos);

        hourLoopView1.setDataList((ArrayList<String>) hourList);
        hourLoopView1.setInitPosition(hourPos1);
    }

    private void initAPPickerViews() {

        apList.add("AM");
        apList.add("PM");

        apLoopView.setDataList((ArrayList<String>) apList);
        apLoopView.setInitPosition(apPos);

        apLoopView1.setDataList((ArrayList<String>) apList);
        apLoopView1.setInitPosition(apPos1);
    }

    // The given date is ignored; the range always starts preselected at 9 AM - 7 PM.
    public void setSelectedDate(String dateStr) {

        hourPos = 8;
        apPos = 0;
        hourPos1 = 6 ;
        apPos1 = 1;
    }

    /**
     * Does nothing when activity is null.
     */
    public void showPopWin(Activity activity) {
        if (activity != null) {
            // Moves the picker from one full height below its place up to its place, which slides
            // it in from the bottom.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);

            AlertDialog.Builder pinBuilder = new AlertDialog.Builder(activity);
            pinDialog = pinBuilder.create();
            pinDialog.setView(contentView);
            // A transparent window background lets only the layout's own drawing show around the
            // picker.
            pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pinDialog.show();

            ta.setDuration(400);
            ta.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainerV.startAnimation(ta);
        }
    }

    /**
     * Slides the picker down by its own height over 400 ms and dismisses pinDialog only when the
     * animation ends.
     */
    public void dismissPopWin() {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);

        ta.setDuration(400);
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Throws if showPopWin never ran, because pinDialog is still null.
                pinDialog.dismiss();
            }
        });
        pickerContainerV.startAnimation(ta);
    }


    /**
     * The Cancel button and the background tap both close the picker without notifying anyone.
     */
    @Override
    public void onClick(View v) {
        if (v == contentView || v == cancelBtn) {
            dismissPopWin();
        } else if (v == confirmBtn) {
            if (null != mListener) {

                StringBuffer sb = new StringBuffer();
                // With the defaults (hourPos 8, apPos 0, hourPos1 6, apPos1 1) this builds "9 AM-7
                // PM".
                sb.append(hourList.get(hourPos)).append(" ").append(apList.get(apPos)).append("-").append(hourList.get(hourPos1)).append(" ").append(apList.get(apPos1));
                // Receives the start indexes, 8 and 0 in the default case, not the hour value. The
                // end selection reaches the listener only through the string.
                mListener.onDatePickCompleted(hourPos, apPos, sb.toString());
            }
            // Runs whether or not a listener is set, so Confirm always closes the picker.
            dismissPopWin();
        }
    }

    /**
     * Reads the "MMM/dd/yyyy h aa" form that getStrDate writes. A string that cannot be parsed
     * gives -1. Month and AM/PM names are read in the device locale, while getStrDate writes them
     * in Locale.US.
     */
    public static long getLongFromStrDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM/dd/yyyy h aa", Locale.getDefault());
        Date data = null;
        try {
            data = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (data != null) {
            return data.getTime();
        }
        return -1;
    }

    /**
     * Formats the current time as a three-letter month, a two-digit day, a four-digit year, the
     * hour without a leading zero and an AM/PM marker, all in Locale.US.
     */
    public static String getStrDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMM/dd/yyyy h aa", Locale.US);
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * Pads single digits: 7 gives "07", while 12 stays "12".
     */
    public static String format2LenStr(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * Called once per Confirm press, and only when a listener was passed to the Builder.
     */
    public interface OnDatePickedListener {
        void onDatePickCompleted(int startHourIndex, int startAmPmIndex, String date);
    }

    /**
     * Adding 0.5 rounds the result for positive values: 15 sp at a scaledDensity of 1.5 gives
     * 22.5 + 0.5, which becomes 23 px.
     */
    public static int spToPx(Context context, int spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

}
