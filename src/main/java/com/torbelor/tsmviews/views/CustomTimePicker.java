/*
 * Builds a LinearLayout time picker that shows one shared Calendar as hour, minute and AM/PM
 * columns, each with the selected value between a previous and a next value. Construction inflates
 * the layout, reads XML attributes, builds date formatters from the chosen format id and fills the
 * columns. Each arrow or half-day click goes through an internal OnChangeTimeListener, which
 * shifts the calendar, redraws every column and then notifies the optional public
 * OnTimeChangedListener. The update methods briefly shift the shared calendar and step it back, so
 * they rely on running one at a time on the UI thread. Minimum and maximum calendars are stored
 * only for formatting.
 */
package com.torbelor.tsmviews.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbelor.tsmviews.R;
import com.torbelor.tsmviews.timeformats.HourFormatEnum;
import com.torbelor.tsmviews.timeformats.TimeFormatEnum;
import com.torbelor.tsmviews.typefaces.RobotoTypefaceUtils;
import com.torbelor.tsmviews.typefaces.TypefaceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomTimePicker extends LinearLayout {
    private Context mContext;
    private TypefaceUtils mTypefaceUtils;
    private SimpleDateFormat sdfTimeFormat;
    private SimpleDateFormat sdfHourFormat;
    private SimpleDateFormat sdfMinuteFormat;
    private SimpleDateFormat sdfAmPmFormat;
    /**
     * Single current time that every update method and click handler reads and shifts; it starts
     * as the current time and setCalendar can replace it.
     */
    private Calendar mCalendar;
    /**
     * Stays null until set; inside this class the minimum and maximum are only formatted by the
     * min and max string getters.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;
    /**
     * Holds a string resource id, not the text itself, which initSeparator hands to setText.
     */
    private int separatorText;
    /**
     * Holds a TimeFormatEnum/HourFormatEnum id; the attribute default is the 12-hour id 1.
     */
    private int timeFormat;
    private boolean hideHours;
    private boolean hideMinutes;
    /**
     * initTextViews forces this to true when the format is 24-hour, even if the attribute said
     * false.
     */
    private boolean hideAmPm;
    /**
     * Whole-pixel sizes; the previous size also styles the AM row and the next size styles the PM
     * row.
     */
    private float prevTextSize;
    private float selectedTextSize;
    private float nextTextSize;
    private int arrowUpSrc;
    private int arrowDownSrc;
    /**
     * Holds a color resource id, resolved to a color only when the tint is applied.
     */
    private int arrowTint;
    private OnTimeChangedListener mOnTimeChangedListener;
    /**
     * Created once in initComponent; every arrow and half-day click goes through it.
     */
    private OnChangeTimeListener mOnChangeTimeListener;
    //Custom view attribute
    private int fontValue;

    //Parent Views
    private LinearLayout llCustomTimePickerHourPicker;
    private LinearLayout llCustomTimePickerPrevHour;
    private LinearLayout llCustomTimePickerNextHour;
    private LinearLayout llCustomTimePickerMinPicker;
    private LinearLayout llCustomTimePickerPrevMin;
    private LinearLayout llCustomTimePickerNextMin;
    private LinearLayout llCustomTimePickerAmPmPicker;
    private LinearLayout llCustomTimePickerAm;
    private LinearLayout llCustomTimePickerPm;

    //ImageViews
    private ImageView ivCustomTimePickerPrevHour;
    private ImageView ivCustomTimePickerNextHour;
    private ImageView ivCustomTimePickerPrevMin;
    private ImageView ivCustomTimePickerNextMin;
    private ImageView ivCustomTimePickerAm;
    private ImageView ivCustomTimePickerPm;

    //TextViews
    private CustomTextView tvCustomTimePickerPrevHour;//Prev Hour TextView
    private CustomTextView tvCustomTimePickerSelectedHour;//Selected Hour TextView
    private CustomTextView tvCustomTimePickerNextHour;//Next Hour TextView
    private CustomTextView tvCustomTimePickerHourMinSeparator;//Separator TextView
    private CustomTextView tvCustomTimePickerPrevMin;//Prev Min TextView
    private CustomTextView tvCustomTimePickerSelectedMin;//Selected Min TextView
    private CustomTextView tvCustomTimePickerNextMin;//Next Min TextView
    private CustomTextView tvCustomTimePickerAm;//AM TextView
    private CustomTextView tvCustomTimePickerSelectedAmPm;//Selected AmPm TextView
    private CustomTextView tvCustomTimePickerPm;//PM TextView

    public CustomTimePicker(Context context) {
        this(context, null);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with no style, so only this and the API 21
     * constructor run initComponent.
     */
    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context,attrs);
    }

    private void initComponent(Context mContext,AttributeSet attrs){
        // Inflation must come first: every findViewById below looks up children of the layout
        // inflated into this view.
        inflate(mContext, R.layout.custom_time_picker, this);
        this.mContext = mContext;
        // Defaults to the current moment in the default time zone and locale.
        mCalendar = Calendar.getInstance();
        llCustomTimePickerHourPicker =(LinearLayout) findViewById(R.id.llCustomTimePickerHourPicker);
        llCustomTimePickerPrevHour =(LinearLayout) findViewById(R.id.llCustomTimePickerPrevHour);
        llCustomTimePickerNextHour =(LinearLayout) findViewById(R.id.llCustomTimePickerNextHour);
        llCustomTimePickerMinPicker=(LinearLayout) findViewById(R.id.llCustomTimePickerMinPicker);
        llCustomTimePickerPrevMin=(LinearLayout) findViewById(R.id.llCustomTimePickerPrevMin);
        llCustomTimePickerNextMin=(LinearLayout) findViewById(R.id.llCustomTimePickerNextMin);
        llCustomTimePickerAmPmPicker =(LinearLayout) findViewById(R.id.llCustomTimePickerAmPmPicker);
        llCustomTimePickerAm=(LinearLayout) findViewById(R.id.llCustomTimePickerAm);
        llCustomTimePickerPm=(LinearLayout) findViewById(R.id.llCustomTimePickerPm);
        ivCustomTimePickerPrevHour=(ImageView) findViewById(R.id.ivCustomTimePickerPrevHour);
        ivCustomTimePickerNextHour=(ImageView) findViewById(R.id.ivCustomTimePickerNextHour);
        ivCustomTimePickerPrevMin=(ImageView) findViewById(R.id.ivCustomTimePickerPrevMin);
        ivCustomTimePickerNextMin=(ImageView) findViewById(R.id.ivCustomTimePickerNextMin);
        ivCustomTimePickerAm=(ImageView) findViewById(R.id.ivCustomTimePickerAm);
        ivCustomTimePickerPm=(ImageView) findViewById(R.id.ivCustomTimePickerPm);
        tvCustomTimePickerPrevHour=(CustomTextView) findViewById(R.id.tvCustomTimePickerPrevHour);
        tvCustomTimePickerSelectedHour=(CustomTextView) findViewById(R.id.tvCustomTimePickerSelectedHour);
        tvCustomTimePickerNextHour=(CustomTextView) findViewById(R.id.tvCustomTimePickerNextHour);
        tvCustomTimePickerHourMinSeparator=(CustomTextView) findViewById(R.id.tvCustomTimePickerHourMinSeparator);
        tvCustomTimePickerPrevMin=(CustomTextView) findViewById(R.id.tvCustomTimePickerPrevMin);
        tvCustomTimePickerSelectedMin=(CustomTextView) findViewById(R.id.tvCustomTimePickerSelectedMin);
        tvCustomTimePickerNextMin=(CustomTextView) findViewById(R.id.tvCustomTimePickerNextMin);
        tvCustomTimePickerAm=(CustomTextView) findViewById(R.id.tvCustomTimePickerAm);
        tvCustomTimePickerSelectedAmPm=(CustomTextView) findViewById(R.id.tvCustomTimePickerSelectedAmPm);
        tvCustomTimePickerPm=(CustomTextView) findViewById(R.id.tvCustomTimePickerPm);
        // Order matters: attributes must be read before the formatters are built from timeFormat
        // and before initTextViews uses the sizes, hide flags and arrow images. The attribute step
        // also tints the image views, so it must run after they are looked up above.
        getTimePickerAttributes(attrs);
        getCustomViewAttributes(attrs);
        initSimpleDateFormat();
        initTextViews();
        // The listener must exist before any click can arrive, because the handlers below only
        // forward to it.
        initOnChangeTimeListener();
        // Each whole row is clickable, not just its arrow image.
        llCustomTimePickerPrevHour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChangeTimeListener.onPrevHourClick();
            }
        });
        llCustomTimePickerNextHour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChangeTimeListener.onNextHourClick();
            }
        });
        llCustomTimePickerPrevMin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChangeTimeListener.onPrevMinClick();
            }
        });
        llCustomTimePickerNextMin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChangeTimeListener.onNextMinClick();
            }
        });
        llCustomTimePickerAm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChangeTimeListener.onAmClick();
            }
        });
        llCustomTimePickerPm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChangeTimeListener.onPmClick();
            }
        });

    }

    /**
     * Creates the typeface helper on first use and reuses the same instance afterwards.
     */
    private TypefaceUtils getTypeFaceUtils(Context mContext) {
        if (mTypefaceUtils == null)
            mTypefaceUtils = RobotoTypefaceUtils.newInstance(mContext);
        return mTypefaceUtils;
    }

    private void getTimePickerAttributes(AttributeSet attrs){
        TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,R.styleable.time_picker);
        if (mTypedArray!=null){
            // A missing attribute falls back to the given default. Sizes come back as whole
            // pixels, so the float fields hold integer values.
            separatorText = mTypedArray.getResourceId(R.styleable.time_picker_separator_character,R.string.tv_customtimepicker_separator_default_text);
            timeFormat = mTypedArray.getInt(R.styleable.time_picker_time_format,TimeFormatEnum.HOURS_12.id);
            hideHours = mTypedArray.getBoolean(R.styleable.time_picker_hide_hours,false);
            hideMinutes = mTypedArray.getBoolean(R.styleable.time_picker_hide_minutes,false);
            hideAmPm = mTypedArray.getBoolean(R.styleable.time_picker_hide_am_pm,false);
            prevTextSize = mTypedArray.getDimensionPixelSize(R.styleable.time_picker_prev_text_size,getResources().getDimensionPixelSize(R.dimen.tv_customtimepicker_prev_text_size));
            selectedTextSize = mTypedArray.getDimensionPixelSize(R.styleable.time_picker_selected_text_size,getResources().getDimensionPixelSize(R.dimen.tv_customtimepicker_selected_text_size));
            nextTextSize = mTypedArray.getDimensionPixelSize(R.styleable.time_picker_next_text_size,getResources().getDimensionPixelSize(R.dimen.tv_customtimepicker_next_text_size));
            // Defaults are framework resource ids
            arrowUpSrc = mTypedArray.getResourceId(R.styleable.time_picker_arrow_up_src, android.R.drawable.arrow_up_float);
            arrowDownSrc = mTypedArray.getResourceId(R.styleable.time_picker_arrow_down_src, android.R.drawable.arrow_down_float);
            arrowTint = mTypedArray.getResourceId(R.styleable.time_picker_arrow_tint, android.R.color.holo_red_dark);

            // The image views keep the tint for the arrows that they are given later.
            int arrowTintColor = ContextCompat.getColor(mContext,arrowTint);
            ivCustomTimePickerPrevHour.setColorFilter(arrowTintColor,PorterDuff.Mode.SRC_IN);
            ivCustomTimePickerNextHour.setColorFilter(arrowTintColor,PorterDuff.Mode.SRC_IN);
            ivCustomTimePickerPrevMin.setColorFilter(arrowTintColor,PorterDuff.Mode.SRC_IN);
            ivCustomTimePickerNextMin.setColorFilter(arrowTintColor,PorterDuff.Mode.SRC_IN);
            ivCustomTimePickerAm.setColorFilter(arrowTintColor,PorterDuff.Mode.SRC_IN);
            ivCustomTimePickerPm.setColorFilter(arrowTintColor,PorterDuff.Mode.SRC_IN);
            // Recycling hands the array back to the framework, so no reads may follow it.
            mTypedArray.recycle();
        }
    }

    private void getCustomViewAttributes(AttributeSet attrs){
        TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,R.styleable.custom_view);
        if (mTypedArray!=null){
            // When the attribute is absent, the default 0 is passed to getTypeface as the font
            // selector.
            fontValue = mTypedArray.getInt(R.styleable.custom_view_typeface,0);
            mTypedArray.recycle();
        }
    }

    private void initSimpleDateFormat(){
        // The minute and AM/PM marker patterns are the same for both time formats.
        sdfAmPmFormat=new SimpleDateFormat("a",Locale.getDefault());
        sdfMinuteFormat=new SimpleDateFormat("mm",Locale.getDefault());
        // The same id indexes both enums: 0 gives "HH:mm" and "HH", and 1 gives "hh:mm a" and
        // "hh".
        TimeFormatEnum mTimeFormatEnum=TimeFormatEnum.getById(timeFormat);
        HourFormatEnum mHourFormatEnum=HourFormatEnum.getById(timeFormat);
        if (mTimeFormatEnum!=null&&mHourFormatEnum!=null){
            sdfTimeFormat=new SimpleDateFormat(mTimeFormatEnum.timeFormat,Locale.getDefault());
            sdfHourFormat=new SimpleDateFormat(mHourFormatEnum.timeFormat,Locale.getDefault());
        }else{
            sdfTimeFormat=new SimpleDateFormat(TimeFormatEnum.HOURS_12.timeFormat,Locale.getDefault());
            sdfHourFormat=new SimpleDateFormat(HourFormatEnum.HOURS_12.timeFormat,Locale.getDefault());
        }
    }

    private void initTextViews(){
        // Hiding either hours or minutes also hides the separator, and the separator is only
        // filled in when both columns show.
        if (hideHours){
            llCustomTimePickerHourPicker.setVisibility(GONE);
            tvCustomTimePickerHourMinSeparator.setVisibility(GONE);
        }else{
            initHourPicker();
        }
        if (hideMinutes){
            llCustomTimePickerMinPicker.setVisibility(GONE);
            tvCustomTimePickerHourMinSeparator.setVisibility(GONE);
        }else{
            initMinPicker();
        }
        // A 24-hour format has no half-day column, so the flag is set to true whatever the
        // attribute said.
        if (hideAmPm||timeFormat==TimeFormatEnum.HOURS_24.id){
            llCustomTimePickerAmPmPicker.setVisibility(GONE);
            hideAmPm=true;
        }else{
            initAmPmPicker();
        }
        if (!hideHours&&!hideMinutes){
            initSeparator();
        }
    }

    private void initHourPicker(){
        // isInEditMode is true in the layout preview; styling and arrow images are skipped there,
        // but the values are still filled in.
        if (!isInEditMode()){
            tvCustomTimePickerPrevHour.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerPrevHour.setTextSize(TypedValue.COMPLEX_UNIT_PX,prevTextSize);
            tvCustomTimePickerSelectedHour.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerSelectedHour.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedTextSize);
            tvCustomTimePickerNextHour.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerNextHour.setTextSize(TypedValue.COMPLEX_UNIT_PX,nextTextSize);
            ivCustomTimePickerPrevHour.setImageResource(arrowUpSrc);
            ivCustomTimePickerNextHour.setImageResource(arrowDownSrc);
        }
        updateHourPicker();

    }

    private void initMinPicker(){
        if (!isInEditMode()){
            tvCustomTimePickerPrevMin.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerPrevMin.setTextSize(TypedValue.COMPLEX_UNIT_PX,prevTextSize);
            tvCustomTimePickerSelectedMin.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerSelectedMin.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedTextSize);
            tvCustomTimePickerNextMin.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerNextMin.setTextSize(TypedValue.COMPLEX_UNIT_PX,nextTextSize);
            ivCustomTimePickerPrevMin.setImageResource(arrowUpSrc);
            ivCustomTimePickerNextMin.setImageResource(arrowDownSrc);
        }
        updateMinPicker();
    }

    private void initAmPmPicker(){
        if (!isInEditMode()){
            tvCustomTimePickerAm.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerAm.setTextSize(TypedValue.COMPLEX_UNIT_PX,prevTextSize);
            tvCustomTimePickerSelectedAmPm.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerSelectedAmPm.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedTextSize);
            tvCustomTimePickerPm.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomTimePickerPm.setTextSize(TypedValue.COMPLEX_UNIT_PX,nextTextSize);
            ivCustomTimePickerAm.setImageResource(arrowUpSrc);
            ivCustomTimePickerPm.setImageResource(arrowDownSrc);
        }
        // The side rows get fixed AM and PM labels from string resources, while the middle row
        // shows the formatted marker.
        tvCustomTimePickerAm.setText(mContext.getString(R.string.tv_customtimepicker_am_default_text));
        tvCustomTimePickerPm.setText(mContext.getString(R.string.tv_customtimepicker_pm_default_text));
        updateAmPmPicker();
    }

    private void initSeparator(){
        tvCustomTimePickerHourMinSeparator.setText(separatorText);
        if (!isInEditMode()){
            tvCustomTimePickerHourMinSeparator.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
        }
    }

    /**
     * Steps the shared calendar back one hour, forward two, then back one, so it ends where it
     * started. Example at 10:30 with "hh": previous "09", next "11", selected "10". At 12:30 the
     * previous is "11" and the next is "01"; with "HH" at 00:30 the previous is "23".
     */
    private void updateHourPicker(){
        mCalendar.add(Calendar.HOUR,-1);
        tvCustomTimePickerPrevHour.setText(sdfHourFormat.format(mCalendar.getTime()));
        mCalendar.add(Calendar.HOUR,2);
        tvCustomTimePickerNextHour.setText(sdfHourFormat.format(mCalendar.getTime()));
        mCalendar.add(Calendar.HOUR,-1);
        tvCustomTimePickerSelectedHour.setText(sdfHourFormat.format(mCalendar.getTime()));
    }

    /**
     * Uses the same back, forward, back walk by minutes. A MINUTE add carries into the hour, so at
     * 10:00 the previous shows "59" and the next "01", and the calendar returns to 10:00.
     */
    private void updateMinPicker(){
        mCalendar.add(Calendar.MINUTE,-1);
        tvCustomTimePickerPrevMin.setText(sdfMinuteFormat.format(mCalendar.getTime()));
        mCalendar.add(Calendar.MINUTE,2);
        tvCustomTimePickerNextMin.setText(sdfMinuteFormat.format(mCalendar.getTime()));
        mCalendar.add(Calendar.MINUTE,-1);
        tvCustomTimePickerSelectedMin.setText(sdfMinuteFormat.format(mCalendar.getTime()));
    }

    private void updateAmPmPicker(){
        // Only the opposite half-day row is visible: in AM the PM row shows and in PM the AM row
        // shows, so the visible row always flips the half-day. INVISIBLE keeps the hidden row's
        // space, so the layout does not shift.
        switch (mCalendar.get(Calendar.AM_PM)){
            case Calendar.AM:
                llCustomTimePickerAm.setVisibility(View.INVISIBLE);
                llCustomTimePickerPm.setVisibility(View.VISIBLE);
                break;
            case Calendar.PM:
                llCustomTimePickerAm.setVisibility(View.VISIBLE);
                llCustomTimePickerPm.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        tvCustomTimePickerSelectedAmPm.setText(sdfAmPmFormat.format(mCalendar.getTime()));
    }

    private void initOnChangeTimeListener(){
        mOnChangeTimeListener = new OnChangeTimeListener() {
            @Override
            public void onNextHourClick() {
                // Every handler redraws all three columns because a shift in one field can change
                // another. Next minute at 10:59 gives 11:00, and next hour at 11:30 AM gives 12:30
                // PM.
                mCalendar.add(Calendar.HOUR,1);
                updateHourPicker();
                updateMinPicker();
                updateAmPmPicker();
                // The outside listener is optional and is told only after the views are updated,
                // so it can read getTimeString for the new value.
                if (mOnTimeChangedListener!=null){
                    mOnTimeChangedListener.onTimeChanged();
                }
            }

            @Override
            public void onPrevHourClick() {
                // Previous hour at 12:10 PM gives 11:10 AM, so the AM/PM column changes too.
                mCalendar.add(Calendar.HOUR,-1);
                updateHourPicker();
                updateMinPicker();
                updateAmPmPicker();
                if (mOnTimeChangedListener!=null){
                    mOnTimeChangedListener.onTimeChanged();
                }
            }

            @Override
            public void onNextMinClick() {
                mCalendar.add(Calendar.MINUTE,1);
                updateHourPicker();
                updateMinPicker();
                updateAmPmPicker();
                if (mOnTimeChangedListener!=null){
                    mOnTimeChangedListener.onTimeChanged();
                }
            }

            @Override
            public void onPrevMinClick() {
                // Previous minute at 10:00 gives 09:59, so the hour column changes as well.
                mCalendar.add(Calendar.MINUTE,-1);
                updateHourPicker();
                updateMinPicker();
                updateAmPmPicker();
                if (mOnTimeChangedListener!=null){
                    mOnTimeChangedListener.onTimeChanged();
                }
            }

            @Override
            public void onAmClick() {
                // Going back 12 hours turns 09:15 PM into 09:15 AM on the same day; the AM row is
                // only visible in PM, so a click normally arrives from PM.
                mCalendar.add(Calendar.HOUR,-12);
                updateHourPicker();
                updateMinPicker();
                updateAmPmPicker();
                if (mOnTimeChangedListener!=null){
                    mOnTimeChangedListener.onTimeChanged();
                }
            }

            @Override
            public void onPmClick() {
                // Mirror of onAmClick: 09:15 AM becomes 09:15 PM, and the PM row is only visible
                // in AM.
                mCalendar.add(Calendar.HOUR,12);
                updateHourPicker();
                updateMinPicker();
                updateAmPmPicker();
                if (mOnTimeChangedListener!=null){
                    mOnTimeChangedListener.onTimeChanged();
                }
            }
        };
    }

    //******************************************Public Methods*********************************************
    public void setOnTimeChangedListener(OnTimeChangedListener mOnTimeChangedListener){
        // Null is accepted and stops notifications, because every call site checks for null first.
        this.mOnTimeChangedListener=mOnTimeChangedListener;
    }

    /**
     * A null calendar is ignored and the current time is kept.
     */
    public void setCalendar(Calendar mCalendar){
        if (mCalendar==null){
            return;
        }
        // The view keeps the caller's object, not a copy, so later clicks change that same
        // Calendar.
        this.mCalendar=mCalendar;
        // Redraws from the new time; no OnTimeChangedListener call is made here.
        updateHourPicker();
        updateMinPicker();
        updateAmPmPicker();
    }

    public void setMinCalendar(Calendar minCalendar){
        // Stored by reference and read only by getMinTimeString.
        this.minCalendar=minCalendar;
    }

    public void setMaxCalendar(Calendar maxCalendar){
        // Stored by reference and read only by getMaxTimeString.
        this.maxCalendar=maxCalendar;
    }

    /**
     * Formats with the chosen full pattern: 21:15 gives "21:15" in 24-hour mode, or "09:15 PM" in
     * 12-hour mode with an English locale.
     */
    public String getTimeString(){
        return sdfTimeFormat.format(mCalendar.getTime());
    }

    /**
     * Uses the same pattern as getTimeString; setMinCalendar must have been called with a calendar
     * first.
     */
    public String getMinTimeString(){
        return sdfTimeFormat.format(minCalendar.getTime());
    }

    /**
     * Uses the same pattern as getTimeString; setMaxCalendar must have been called with a calendar
     * first.
     */
    public String getMaxTimeString(){
        return sdfTimeFormat.format(maxCalendar.getTime());
    }

    /**
     * Public callback with no arguments; the listener reads the new time through the string
     * getters.
     */
    public interface OnTimeChangedListener{
        void onTimeChanged();
    }
    /**
     * Internal bridge from the six clickable rows to the calendar shifts, with one method per row.
     */
    interface OnChangeTimeListener{
        void onNextHourClick();
        void onPrevHourClick();
        void onNextMinClick();
        void onPrevMinClick();
        void onAmClick();
        void onPmClick();
    }
}
