/*
 * A compound date picker: a header shows the title, the selected year and the formatted selected
 * date, and a strip with two arrows and a label sits above a grid of day buttons for the shown
 * month. Each month change builds a fresh grid next to the old one, slides the old one out and the
 * new one in, and the old grid is removed when its slide ends. Tapping the header year swaps the
 * day grid for a 16-year grid; arrows and swipes then page by 16 years, and picking a year returns
 * to the day grid at January of that year. Three Calendar fields are shared by every method:
 * today, the selected date, and the month being drawn. The animating flag runs from the start of a
 * slide-out to the end of a slide-in, and while it is set month, year and fling changes are
 * ignored.
 */
package com.torbelor.tsmviews.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbelor.tsmviews.R;
import com.torbelor.tsmviews.typefaces.RobotoTypefaceUtils;
import com.torbelor.tsmviews.typefaces.TypefaceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomCalendarView extends LinearLayout {

    /**
     * 6 rows × 7 columns gives 42 cells; setUpCalendar pads with blank cells after the last day
     * until the grid holds exactly this many.
     */
    private static final int CALENDAR_MAX_ROWS = 6;
    private static final int CALENDAR_MAX_COLS = 7;
    /**
     * 4 × 4 gives 16 years per page, so each range spans the end year minus 15 up to the end year,
     * inclusive.
     */
    private static final int YEAR_PICKER_MAX_ROWS = 4;
    private static final int YEAR_PICKER_MAX_COLS = 4;

    /**
     * Set by a slide-out's onAnimationStart and cleared by a slide-in's onAnimationEnd;
     * ChangeMonth, ChangeYear and onFling do nothing while it is true.
     */
    private boolean animating = false;
    /**
     * Routes swipes and taps from the shared touch listener to either the month/day methods or the
     * year methods.
     */
    private boolean isYearMode = false;
    /**
     * Captured at construction and never moved; used to colour today's day and the current year,
     * and as the last year of the first year page.
     */
    private Calendar actualCalendar;
    /**
     * The picked date that the header and the public getters read; only its year, month and day
     * are set by selection, so the time of day stays as captured.
     */
    private Calendar selectedCalendar;
    /**
     * The month being drawn; setUpCalendar walks it from day 1 and leaves it on the month's last
     * day.
     */
    private Calendar shownCalendar;

    private SimpleDateFormat sdfDateFormat;
    private SimpleDateFormat sdfMonthPickerFormat;
    /**
     * Compares two calendars by day only: both are formatted as dd/MM/yyyy and the strings
     * compared, so times of day are ignored.
     */
    private SimpleDateFormat sdfCompareDates;

    /**
     * The day button drawn as selected; null before any pick and after setSelectedDate moves the
     * selection to a month that isn't shown.
     */
    private CustomButton tvSelectedDate;

    /**
     * The grid currently in the container, day or year; while it is null the next build is added
     * without any animation.
     */
    private GridLayout glCalendar;
    private GridLayout glCalendarDaysHeader;

    private Context mContext;

    private CustomTextView tvCustomCalendarViewTitle;
    private CustomTextView tvCustomCalendarViewYear;
    private CustomTextView tvCustomCalendarViewDate;
    private CustomTextView tvCustomCalendarViewMonthPickerMonth;

    private ImageView ivCustomCalendarViewMonthPickerPrev;
    private ImageView ivCustomCalendarViewMonthPickerNext;

    private LinearLayout llCustomCalendarViewHeader;
    private RelativeLayout llCustomCalendarViewCalendar;

    /**
     * One instance is shared by every day and year button; it remembers the last touched view so a
     * tap can act on it.
     */
    private OnSwipeTouchListener mOnSwipeTouchListener;
    private TypefaceUtils mTypefaceUtils;
    //CustomView attributes
    private int fontValue;
    //CustomCalendarView attributes
    private String title;
    private String headerDateFormat;
    /**
     * Both colours use -1 as the "not set" value when read from attributes.
     */
    private int headerBackgroundColor, headerTextColor;
    private boolean hasHeaderBackgroundColor;
    private int arrowLeftSrc, arrowRightSrc, arrowTint;

    /**
     * Inclusive bounds of the year page; every assignment keeps max − min at 15.
     */
    private int maxShownYear, minShownYear;

    public CustomCalendarView(Context context) {
        super(context);
        initComponent(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * Only callable on API 21 and above; like the other three constructors it ends in
     * initComponent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs);
    }

    /**
     * Inflates the layout into this view and then configures it; attribute reads come before
     * initHeader and initMonthPicker, which use the read values, and the first setUpCalendar runs
     * with glCalendar still null, so the first grid is simply added.
     */
    private void initComponent(Context context, AttributeSet attrs) {
        inflate(context, R.layout.custom_calendar_view, this);

        mContext = context;
        mOnSwipeTouchListener = new OnSwipeTouchListener();

        // All three calendars start at the current time, so the first grid shows this month with
        // today selected.
        actualCalendar = Calendar.getInstance();
        selectedCalendar = Calendar.getInstance();
        shownCalendar = Calendar.getInstance();

        sdfCompareDates = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        llCustomCalendarViewHeader = (LinearLayout) findViewById(R.id.llCustomCalendarViewHeader);
        llCustomCalendarViewCalendar = (RelativeLayout) findViewById(R.id.llCustomCalendarViewCalendar);

        tvCustomCalendarViewTitle = (CustomTextView) findViewById(R.id.tvCustomCalendarViewTitle);
        tvCustomCalendarViewYear = (CustomTextView) findViewById(R.id.tvCustomCalendarViewYear);
        tvCustomCalendarViewDate = (CustomTextView) findViewById(R.id.tvCustomCalendarViewDate);

        ivCustomCalendarViewMonthPickerPrev = (ImageView) findViewById(R.id.ivCustomCalendarViewMonthPickerPrev);
        ivCustomCalendarViewMonthPickerNext = (ImageView) findViewById(R.id.ivCustomCalendarViewMonthPickerNext);

        tvCustomCalendarViewMonthPickerMonth = (CustomTextView) findViewById(R.id.tvCustomCalendarViewMonthPickerMonth);

        glCalendarDaysHeader = (GridLayout) findViewById(R.id.glCustomCalendarViewCalendarDays);

        getCustomCalendarViewAttributes(attrs);
        getCustomViewAttributes(attrs);
        initHeader();
        setUpHeader();
        initMonthPicker();
        setUpMonthPicker();
        setUpCalendar(null);
    }

    /**
     * In layout preview (edit mode) nothing is read, so the fields keep Java defaults (null, 0,
     * false) rather than the -1 "not set" values.
     */
    private void getCustomCalendarViewAttributes(AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.custom_calendar_view);
            if (mTypedArray != null) {
                if (mTypedArray.hasValue(R.styleable.custom_calendar_view_calendar_title)) {
                    title = mTypedArray.getString(R.styleable.custom_calendar_view_calendar_title);
                } else {
                    title = mContext.getString(R.string.tv_customcalendarview_title_text);
                }
                if (mTypedArray.hasValue(R.styleable.custom_calendar_view_header_date_format)) {
                    headerDateFormat = mTypedArray.getString(R.styleable.custom_calendar_view_header_date_format);
                } else {
                    headerDateFormat = "EEE dd MMMM";
                }
                // getColor returns -1 when the attribute is absent, and hasValue is stored
                // separately so initHeader can tell an absent colour from one that equals -1.
                headerBackgroundColor = mTypedArray.getColor(R.styleable.custom_calendar_view_header_background_color, -1);
                hasHeaderBackgroundColor = mTypedArray.hasValue(R.styleable.custom_calendar_view_header_background_color);
                headerTextColor = mTypedArray.getColor(R.styleable.custom_calendar_view_header_text_color, -1);
                // Without these attributes the arrows use the library's own left and right
                // drawables.
                arrowLeftSrc = mTypedArray.getResourceId(R.styleable.custom_calendar_view_month_picker_arrow_left_src, R.drawable.ic_anterior);
                arrowRightSrc = mTypedArray.getResourceId(R.styleable.custom_calendar_view_month_picker_arrow_right_src, R.drawable.ic_siguiente);
                arrowTint = mTypedArray.getColor(R.styleable.custom_calendar_view_month_picker_arrow_tint, -1);
                // Recycled only after every value has been read; the TypedArray is not used
                // afterwards.
                mTypedArray.recycle();
            }
        }
    }

    private void getCustomViewAttributes(AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.custom_view);
            if (mTypedArray != null) {
                // Typeface index passed to TypefaceUtils.getTypeface; 0 when the attribute is
                // absent.
                fontValue = mTypedArray.getInt(R.styleable.custom_view_typeface, 0);
                mTypedArray.recycle();
            }
        }
    }

    /**
     * Creates the Roboto helper on first use and returns the same instance for each later call, so
     * the three header texts share it.
     */
    private TypefaceUtils getTypeFaceUtils(Context mContext) {
        if (mTypefaceUtils == null) {
            mTypefaceUtils = RobotoTypefaceUtils.newInstance(mContext);
        }
        return mTypefaceUtils;
    }

    /**
     * Builds the header formatter, resolves the background and text colours, applies the typeface
     * and makes the year text open the year picker.
     */
    private void initHeader() {
        // A null or empty format would be rejected by SimpleDateFormat's pattern, so the default
        // "EEE dd MMMM" is used instead.
        if (headerDateFormat != null && !headerDateFormat.isEmpty()) {
            sdfDateFormat = new SimpleDateFormat(headerDateFormat, Locale.getDefault());
        } else {
            sdfDateFormat = new SimpleDateFormat("EEE dd MMMM", Locale.getDefault());
        }

        // -1 is the "not set" default passed to getColor; an opaque white that the layout sets is
        // also -1, and is kept.
        if (headerBackgroundColor == -1 && !hasHeaderBackgroundColor) {
            // Looks up the host app's colorAccent by name. A missing one, or a resolved value of 0,
            // falls back to the library's selected color.
            int colorAccentId = mContext.getResources().getIdentifier("colorAccent", "color", mContext.getPackageName());
            headerBackgroundColor = colorAccentId != 0 ? ContextCompat.getColor(mContext, colorAccentId) : 0;
            if (headerBackgroundColor == 0) {
                headerBackgroundColor = ContextCompat.getColor(mContext, R.color.custom_calendar_view_selected_color);
            }
        }
        llCustomCalendarViewHeader.setBackgroundColor(headerBackgroundColor);

        // An explicit opaque white also reads as -1 and reaches this branch, which sets the same
        // white.
        if (headerTextColor == -1) {
            headerTextColor = ContextCompat.getColor(mContext, android.R.color.white);
        }
        tvCustomCalendarViewTitle.setTextColor(headerTextColor);
        tvCustomCalendarViewYear.setTextColor(headerTextColor);
        tvCustomCalendarViewDate.setTextColor(headerTextColor);

        // Typefaces are skipped in layout preview, where getCustomViewAttributes also read
        // nothing.
        if (!isInEditMode()) {
            tvCustomCalendarViewTitle.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomCalendarViewYear.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
            tvCustomCalendarViewDate.setTypeface(getTypeFaceUtils(mContext).getTypeface(fontValue));
        }
        tvCustomCalendarViewYear.setOnClickListener(tvCustomCalendarViewHeaderYearClickListener);
    }

    /**
     * Enters year mode with a page that ends at the current year: if today's year is Y, the page
     * shows Y−15 to Y.
     */
    private final OnClickListener tvCustomCalendarViewHeaderYearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            isYearMode = true;
            maxShownYear = actualCalendar.get(Calendar.YEAR);
            minShownYear = maxShownYear - ((YEAR_PICKER_MAX_COLS * YEAR_PICKER_MAX_ROWS) - 1);
            // Rewires the arrows to year paging before the label is set to the range.
            initYearRangePicker();
            setUpYearRangePicker();
            // Hides the weekday header and drops the day grid without animation; glCalendar still
            // refers to the removed grid, so setUpYearPicker takes its non-null branch, sizes the
            // new grid to the header's width, and with a null direction adds it with no rule and
            // no animation.
            glCalendarDaysHeader.setVisibility(GONE);
            llCustomCalendarViewCalendar.removeView(glCalendar);
            setUpYearPicker(null);
        }
    };

    /**
     * Refreshes the title, year and formatted date from title and selectedCalendar; every path
     * that changes either of them calls it afterwards.
     */
    private void setUpHeader() throws NullPointerException {
        tvCustomCalendarViewTitle.setText(title);
        tvCustomCalendarViewYear.setText(String.valueOf(selectedCalendar.get(Calendar.YEAR)));

        // Stays null only if called before initHeader has built the formatter.
        if (sdfDateFormat != null) {
            tvCustomCalendarViewDate.setText(sdfDateFormat.format(selectedCalendar.getTime()));
        }
    }

    /**
     * Sets the month label format and points both arrows at month paging; SelectYear calls it
     * again to undo the year-paging wiring from initYearRangePicker.
     */
    private void initMonthPicker() {
        sdfMonthPickerFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());

        ivCustomCalendarViewMonthPickerPrev.setOnClickListener(ivCustomCalendarViewMonthPickerPrevClickListener);
        ivCustomCalendarViewMonthPickerNext.setOnClickListener(ivCustomCalendarViewMonthPickerNextClickListener);

        ivCustomCalendarViewMonthPickerPrev.setImageResource(arrowLeftSrc);
        ivCustomCalendarViewMonthPickerNext.setImageResource(arrowRightSrc);
        // mutate() gives each ImageView its own drawable state, so the SRC_IN tint does not spread
        // to other users of the same drawable resource.
        if (arrowTint != -1) {
            Drawable arrowLeftDrawable = ivCustomCalendarViewMonthPickerPrev.getDrawable();
            if (arrowLeftDrawable != null) {
                arrowLeftDrawable.mutate().setColorFilter(arrowTint, PorterDuff.Mode.SRC_IN);
            }
            Drawable arrowRightDrawable = ivCustomCalendarViewMonthPickerNext.getDrawable();
            if (arrowRightDrawable != null) {
                arrowRightDrawable.mutate().setColorFilter(arrowTint, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Same arrow images and tint as initMonthPicker, but the clicks page years; the label is set
     * separately by setUpYearRangePicker.
     */
    private void initYearRangePicker() {
        ivCustomCalendarViewMonthPickerPrev.setOnClickListener(ivCustomCalendarViewYearRangePickerPrevClickListener);
        ivCustomCalendarViewMonthPickerNext.setOnClickListener(ivCustomCalendarViewYearRangePickerNextClickListener);
        ivCustomCalendarViewMonthPickerPrev.setImageResource(arrowLeftSrc);
        ivCustomCalendarViewMonthPickerNext.setImageResource(arrowRightSrc);
        if (arrowTint != -1) {
            Drawable arrowLeftDrawable = ivCustomCalendarViewMonthPickerPrev.getDrawable();
            if (arrowLeftDrawable != null) {
                arrowLeftDrawable.mutate().setColorFilter(arrowTint, PorterDuff.Mode.SRC_IN);
            }
            Drawable arrowRightDrawable = ivCustomCalendarViewMonthPickerNext.getDrawable();
            if (arrowRightDrawable != null) {
                arrowRightDrawable.mutate().setColorFilter(arrowTint, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * The previous arrow moves back one month; RIGHT means the old grid leaves to the right and
     * the new one comes from the left.
     */
    private final OnClickListener ivCustomCalendarViewMonthPickerPrevClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeMonth(AnimationDirection.RIGHT);
        }
    };

    private final OnClickListener ivCustomCalendarViewMonthPickerNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeMonth(AnimationDirection.LEFT);
        }
    };

    /**
     * For example, a shown month of March gives "March, <year>" in the default locale.
     */
    private void setUpMonthPicker() {
        tvCustomCalendarViewMonthPickerMonth.setText(sdfMonthPickerFormat.format(shownCalendar.getTime()));
    }

    /**
     * Shows the inclusive range as "min - max".
     */
    private void setUpYearRangePicker() {
        tvCustomCalendarViewMonthPickerMonth.setText(minShownYear + " - " + maxShownYear);
    }

    /**
     * Builds a day grid for shownCalendar's month and swaps it in. The cells are firstWeekDay−1
     * blanks, then one button per day, then blanks up to 42. A month that starts on Wednesday
     * (DAY_OF_WEEK 4) with 31 days gets 3 blanks, 31 buttons and blanks for j = 35..42, which is
     * 8, for 3 + 31 + 8 = 42.
     */
    private void setUpCalendar(AnimationDirection mDirection) {
        // Inflated with the container as parent so it gets RelativeLayout params, but it is not
        // attached until after it is filled.
        GridLayout glCustomCalendarViewCalendar = (GridLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_calendar_view_calendar, llCustomCalendarViewCalendar, false);

        // A replacement grid copies the weekday header's measured width; the first grid keeps the
        // width from its layout.
        if (glCalendar != null) {
            glCustomCalendarViewCalendar.getLayoutParams().width = glCalendarDaysHeader.getWidth();
        }
        shownCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so the first column is Sunday and the count of leading blanks is
        // DAY_OF_WEEK − 1.
        int firstWeekDay = shownCalendar.get(Calendar.DAY_OF_WEEK);
        int maxMonthDay = shownCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int j = 1; j < firstWeekDay; j++) {
            // Blank cells use the same item layout but get no text, tag or listeners; their null
            // tag lets setSelectedDate skip them.
            if (!isInEditMode()) {
                View vCustomCalendarViewCalendarDayItem = LayoutInflater.from(mContext).inflate(R.layout.custom_calendar_view_calendar_day_item, glCustomCalendarViewCalendar, false);
                glCustomCalendarViewCalendar.addView(vCustomCalendarViewCalendarDayItem);
            }
        }

        for (int j = 1; j <= maxMonthDay; j++) {
            CustomButton btCustomCalendarViewCalendarDayItem = null;
            if (!isInEditMode()) {
                btCustomCalendarViewCalendarDayItem = (CustomButton) LayoutInflater.from(mContext).inflate(R.layout.custom_calendar_view_calendar_day_item, glCustomCalendarViewCalendar, false);
            }
            if (btCustomCalendarViewCalendarDayItem != null) {
                btCustomCalendarViewCalendarDayItem.setText(String.valueOf(j));
                btCustomCalendarViewCalendarDayItem.setTag(j);
                btCustomCalendarViewCalendarDayItem.setOnTouchListener(mOnSwipeTouchListener);
                btCustomCalendarViewCalendarDayItem.setOnClickListener(tvCustomCalendarViewCalendarDayClickListener);

                // shownCalendar is on day j here, so this colours the button for today's date.
                if (sdfCompareDates.format(actualCalendar.getTime()).equals(sdfCompareDates.format(shownCalendar.getTime()))) {
                    btCustomCalendarViewCalendarDayItem.setTextColor(ContextCompat.getColor(mContext, R.color.custom_calendar_view_selected_color));
                }

                // Clicking the selected day's button runs SelectDay, which marks it selected and
                // draws it white; this keeps the selection visible when paging back to its month.
                if (sdfCompareDates.format(selectedCalendar.getTime()).equals(sdfCompareDates.format(shownCalendar.getTime()))) {
                    btCustomCalendarViewCalendarDayItem.performClick();
                }
                glCustomCalendarViewCalendar.addView(btCustomCalendarViewCalendarDayItem);
            }
            // The guard keeps shownCalendar inside the month, so after the loop it sits on the
            // last day instead of the 1st of the next month.
            if (shownCalendar.get(Calendar.DAY_OF_MONTH) < maxMonthDay) {
                shownCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        for (int j = (maxMonthDay + firstWeekDay); j <= (CALENDAR_MAX_ROWS * CALENDAR_MAX_COLS); j++) {
            if (!isInEditMode()) {
                View vCustomCalendarViewCalendarDayItem = LayoutInflater.from(mContext).inflate(R.layout.custom_calendar_view_calendar_day_item, glCustomCalendarViewCalendar, false);
                glCustomCalendarViewCalendar.addView(vCustomCalendarViewCalendarDayItem);
            }
        }

        // The new grid is placed beside the old one, to its right for LEFT and to its left for
        // RIGHT, so it can slide in from that side.
        if (glCalendar != null) {
            if (mDirection == AnimationDirection.LEFT) {
                ((RelativeLayout.LayoutParams) glCustomCalendarViewCalendar.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, glCalendar.getId());
            } else if (mDirection == AnimationDirection.RIGHT) {
                ((RelativeLayout.LayoutParams) glCustomCalendarViewCalendar.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, glCalendar.getId());
            }

            llCustomCalendarViewCalendar.addView(glCustomCalendarViewCalendar);

            // Relies on the container holding only the previous grid before the add; the
            // slide-out's end callback removes that grid, so at most two grids exist at once.
            GridLayout oldGridLayout = (GridLayout) llCustomCalendarViewCalendar.getChildAt(0);
            GridLayout newGridLayout = (GridLayout) llCustomCalendarViewCalendar.getChildAt(1);

            if (mDirection == AnimationDirection.LEFT) {
                oldGridLayout.startAnimation(getSlideLeftOutAnimation(oldGridLayout));
                newGridLayout.startAnimation(getSlideLeftInAnimation(newGridLayout));
            } else if (mDirection == AnimationDirection.RIGHT) {
                oldGridLayout.startAnimation(getSlideRightOutAnimation(oldGridLayout));
                newGridLayout.startAnimation(getSlideRightInAnimation(newGridLayout));
            }
        } else {
            llCustomCalendarViewCalendar.addView(glCustomCalendarViewCalendar);
        }
        // From here on, the new grid is the one the next build replaces and the one
        // setSelectedDate searches.
        glCalendar = glCustomCalendarViewCalendar;
    }

    /**
     * Builds the 16-year grid for minShownYear..maxShownYear with no blank cells and swaps it in
     * using the same positioning and slide steps as setUpCalendar.
     */
    private void setUpYearPicker(AnimationDirection mDirection) {
        GridLayout glCustomCalendarViewCalendar = (GridLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_calendar_view_year_picker, llCustomCalendarViewCalendar, false);

        if (glCalendar != null) {
            // Width comes from the header here, because the weekday header is hidden in year mode.
            glCustomCalendarViewCalendar.getLayoutParams().width = llCustomCalendarViewHeader.getWidth();
        }
        for (int i = minShownYear; i <= maxShownYear; i++) {
            CustomButton btCustomCalendarViewCalendarYearItem = null;
            if (!isInEditMode()) {
                btCustomCalendarViewCalendarYearItem = (CustomButton) LayoutInflater.from(mContext).inflate(R.layout.custom_calendar_view_calendar_day_item, glCustomCalendarViewCalendar, false);
            }
            if (btCustomCalendarViewCalendarYearItem != null) {
                btCustomCalendarViewCalendarYearItem.setText(String.valueOf(i));
                btCustomCalendarViewCalendarYearItem.setTag(i);
                btCustomCalendarViewCalendarYearItem.setOnTouchListener(mOnSwipeTouchListener);
                // Year buttons use the same item layout as days; their Integer tag is the year
                // that SelectYear reads.
                btCustomCalendarViewCalendarYearItem.setOnClickListener(tvCustomCalendarViewYearClickListener);

                // Colours the current year, taken from actualCalendar.
                if (actualCalendar.get(Calendar.YEAR) == i) {
                    btCustomCalendarViewCalendarYearItem.setTextColor(ContextCompat.getColor(mContext, R.color.custom_calendar_view_selected_color));
                }
                glCustomCalendarViewCalendar.addView(btCustomCalendarViewCalendarYearItem);
            }
        }

        if (glCalendar != null) {
            if (mDirection == AnimationDirection.LEFT) {
                ((RelativeLayout.LayoutParams) glCustomCalendarViewCalendar.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, glCalendar.getId());
            } else if (mDirection == AnimationDirection.RIGHT) {
                ((RelativeLayout.LayoutParams) glCustomCalendarViewCalendar.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, glCalendar.getId());
            }

            llCustomCalendarViewCalendar.addView(glCustomCalendarViewCalendar);

            GridLayout oldGridLayout = (GridLayout) llCustomCalendarViewCalendar.getChildAt(0);
            GridLayout newGridLayout = (GridLayout) llCustomCalendarViewCalendar.getChildAt(1);

            if (mDirection == AnimationDirection.LEFT) {
                oldGridLayout.startAnimation(getSlideLeftOutAnimation(oldGridLayout));
                newGridLayout.startAnimation(getSlideLeftInAnimation(newGridLayout));
            } else if (mDirection == AnimationDirection.RIGHT) {
                oldGridLayout.startAnimation(getSlideRightOutAnimation(oldGridLayout));
                newGridLayout.startAnimation(getSlideRightInAnimation(newGridLayout));
            }
        } else {
            llCustomCalendarViewCalendar.addView(glCustomCalendarViewCalendar);
        }
        glCalendar = glCustomCalendarViewCalendar;
    }

    /**
     * Moves the outgoing grid from x offset 0 to minus its width over 500 ms. fillAfter keeps the
     * end position, and the end callback removes the grid from the container.
     */
    private Animation getSlideLeftOutAnimation(final GridLayout gridLayout) {
        int glWidth = gridLayout.getWidth();
        int glHeight = gridLayout.getWidth();

        TranslateAnimation slideOut = new TranslateAnimation(0.0F, -glWidth, 0.0F, 0.0F);
        slideOut.initialize(glWidth, glHeight, llCustomCalendarViewCalendar.getWidth(), llCustomCalendarViewCalendar.getHeight());
        slideOut.setDuration(500L);
        slideOut.setFillAfter(true);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Set as the slide starts, so a second change cannot start before the matching
                // slide-in has finished.
                animating = true;
                gridLayout.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                llCustomCalendarViewCalendar.removeView(gridLayout);
            }
        });
        return slideOut;
    }

    /**
     * The horizontal offset runs in pixels from the container's width to minus the grid's width
     * over 500 ms; when it ends, animating is cleared and changes are accepted again.
     */
    private Animation getSlideLeftInAnimation(GridLayout gridLayout) {
        int glWidth = gridLayout.getWidth();
        int glHeight = gridLayout.getWidth();

        TranslateAnimation slideIn = new TranslateAnimation(llCustomCalendarViewCalendar.getWidth(), -glWidth, 0.0F, 0.0F);
        slideIn.initialize(glWidth, glHeight, llCustomCalendarViewCalendar.getWidth(), llCustomCalendarViewCalendar.getHeight());
        slideIn.setDuration(500L);
        slideIn.setFillAfter(true);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        return slideIn;
    }

    /**
     * Mirror of the left slide-out: the offset goes from 0 to plus the grid's width, and the grid
     * is removed at the end.
     */
    private Animation getSlideRightOutAnimation(final GridLayout gridLayout) {
        int glWidth = gridLayout.getWidth();
        int glHeight = gridLayout.getWidth();

        TranslateAnimation slideOut = new TranslateAnimation(0.0F, glWidth, 0.0F, 0.0F);
        slideOut.initialize(glWidth, glHeight, llCustomCalendarViewCalendar.getWidth(), llCustomCalendarViewCalendar.getHeight());
        slideOut.setDuration(500L);
        slideOut.setFillAfter(true);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
                gridLayout.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                llCustomCalendarViewCalendar.removeView(gridLayout);
            }
        });
        return slideOut;
    }


    /**
     * Mirror of the left slide-in: the offset goes from minus the container's width to plus the
     * grid's width, and animating is cleared at the end.
     */
    private Animation getSlideRightInAnimation(GridLayout gridLayout) {
        int glWidth = gridLayout.getWidth();
        int glHeight = gridLayout.getWidth();

        TranslateAnimation slideIn = new TranslateAnimation(-llCustomCalendarViewCalendar.getWidth(), glWidth, 0.0F, 0.0F);
        slideIn.initialize(glWidth, glHeight, llCustomCalendarViewCalendar.getWidth(), llCustomCalendarViewCalendar.getHeight());
        slideIn.setDuration(500L);
        slideIn.setFillAfter(true);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        return slideIn;
    }

    /**
     * The next arrow in year mode pages forward by 16 years.
     */
    private final View.OnClickListener ivCustomCalendarViewYearRangePickerNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeYear(AnimationDirection.LEFT);
        }
    };

    /**
     * The previous arrow in year mode pages back by 16 years.
     */
    private final View.OnClickListener ivCustomCalendarViewYearRangePickerPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeYear(AnimationDirection.RIGHT);
        }
    };

    /**
     * RIGHT steps back one month and LEFT forward. Calendar.add rolls the year, so December + 1
     * gives January of the next year, and starting from the 31st a step into a 30-day month clamps
     * to the 30th before setUpCalendar resets the day to 1.
     */
    private void ChangeMonth(AnimationDirection mDirection) {
        if (!animating) {
            if (mDirection == AnimationDirection.RIGHT) {
                shownCalendar.add(Calendar.MONTH, -1);
            } else {
                shownCalendar.add(Calendar.MONTH, 1);
            }
            // Only the header is refreshed; selectedCalendar keeps its date when the month
            // changes.
            setUpHeader();
            setUpMonthPicker();
            setUpCalendar(mDirection);
        }
    }

    /**
     * Pages the year range by 16. From Y−15..Y, RIGHT gives Y−31..Y−16 and LEFT gives Y+1..Y+16.
     */
    private void ChangeYear(AnimationDirection mDirection) {
        if (!animating) {
            if (mDirection == AnimationDirection.RIGHT) {
                maxShownYear = minShownYear - 1;
                minShownYear = maxShownYear - ((YEAR_PICKER_MAX_COLS * YEAR_PICKER_MAX_ROWS) - 1);
            } else {
                minShownYear = maxShownYear + 1;
                maxShownYear = minShownYear + ((YEAR_PICKER_MAX_COLS * YEAR_PICKER_MAX_ROWS) - 1);
            }
            setUpYearRangePicker();
            setUpYearPicker(mDirection);
        }
    }

    private final OnClickListener tvCustomCalendarViewCalendarDayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectDay(v);
        }
    };

    /**
     * Moves the highlight to v. The previous button goes back to black, or to the today colour if
     * the old selection was today, and then v's Integer tag becomes the day of shownCalendar's
     * year and month. v must be a day button carrying that tag.
     */
    private void SelectDay(View v) {
        if (tvSelectedDate != null) {
            tvSelectedDate.setSelected(false);
            tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        }
        // Runs before selectedCalendar is overwritten, so it checks whether the previous selection
        // was today.
        if (sdfCompareDates.format(actualCalendar.getTime()).equals(sdfCompareDates.format(selectedCalendar.getTime())) && tvSelectedDate != null) {
            tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, R.color.custom_calendar_view_selected_color));
        }
        // Calendar.set(year, month, day) changes only the date and keeps the time of day already
        // in selectedCalendar.
        selectedCalendar.set(shownCalendar.get(Calendar.YEAR), shownCalendar.get(Calendar.MONTH), (int) v.getTag());
        v.setSelected(true);
        tvSelectedDate = (CustomButton) v;
        tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        setUpHeader();
    }

    private final OnClickListener tvCustomCalendarViewYearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectYear(v);
        }
    };

    /**
     * Picks a year from the year grid: shownCalendar moves to January of that year and the view
     * goes back to day mode; selectedCalendar is not changed.
     */
    private void SelectYear(View v) {
        int year = (int) v.getTag();
        shownCalendar.set(Calendar.YEAR, year);
        shownCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        setUpHeader();

        // glCalendar is set to null so setUpCalendar adds the new day grid straight away, with no
        // rule, width copy or animation.
        llCustomCalendarViewCalendar.removeView(glCalendar);
        glCalendar = null;
        isYearMode = false;
        glCalendarDaysHeader.setVisibility(View.VISIBLE);
        // Puts the arrows back on month paging, which the year picker had replaced.
        initMonthPicker();
        setUpMonthPicker();
        setUpCalendar(null);
    }

    /**
     * Detects taps and horizontal flings on day and year buttons with one GestureDetector and
     * sends them to the current mode's methods.
     */
    private class OnSwipeTouchListener implements OnTouchListener {

        private final GestureDetector mGestureDetector;
        private View v;

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        public OnSwipeTouchListener() {
            mGestureDetector = new GestureDetector(mContext, new CalendarGestureListener());
        }

        /**
         * Stores the touched view for onSingleTapUp. Because the result is returned as consumed,
         * the button's own click handling does not fire from touches, so taps reach SelectDay or
         * SelectYear only through onSingleTapUp.
         */
        public boolean onTouch(View v, MotionEvent event) {
            this.v = v;
            return mGestureDetector.onTouchEvent(event);
        }

        class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Returning true on down lets the detector claim the whole gesture, which it needs in
             * order to report later flings and taps.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            /**
             * A fling counts when the horizontal travel is over 100 px and the horizontal speed is
             * over 100 px/s. Moving right goes to the previous month or range and moving left to
             * the next. Any exception is printed and the fling is reported as unhandled.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                if (!animating) {
                    try {
                        float diffX = e2.getX() - e1.getX();
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else if (diffX < 0) {
                                onSwipeLeft();
                            }
                        }
                        result = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return result;
            }

            public void onSwipeRight() {
                if (!isYearMode) {
                    ChangeMonth(AnimationDirection.RIGHT);
                } else {
                    ChangeYear(AnimationDirection.RIGHT);
                }
            }

            public void onSwipeLeft() {
                if (!isYearMode) {
                    ChangeMonth(AnimationDirection.LEFT);
                } else {
                    ChangeYear(AnimationDirection.LEFT);
                }
            }

            /**
             * Acts on the view stored by onTouch, which is the button under the tap.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (!isYearMode) {
                    SelectDay(v);
                } else {
                    SelectYear(v);
                }
                return true;
            }
        }
    }

    /**
     * Names the way the content moves: RIGHT shows the earlier month or range and LEFT the later
     * one.
     */
    private enum AnimationDirection {RIGHT, LEFT}

    public Date getDate() {
        return selectedCalendar.getTime();
    }

    public int getDay() {
        return selectedCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonth() {
        // Calendar.MONTH is zero-based, so January (0) is returned as 1.
        return selectedCalendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return selectedCalendar.get(Calendar.YEAR);
    }

    public void setTitle(String newTitle) {
        title = newTitle;
        setUpHeader();
    }

    /**
     * Has no effect for null or before any grid exists. If the date falls in the shown month and
     * year, the button whose tag matches the date's day (for example "07" parsed to 7) is clicked,
     * which runs SelectDay. Otherwise the old highlight is cleared as SelectDay would do,
     * selectedCalendar takes the date, and the shown month stays, so no button is drawn selected.
     */
    public void setSelectedDate(Date date) {
        if (date != null) {
            SimpleDateFormat sdfCompareNewDate = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.getDefault());
            if (glCalendar != null) {
                if (sdfCompareNewDate.format(date).equals(sdfCompareNewDate.format(shownCalendar.getTime()))) {
                    for (int i = 0; i < glCalendar.getChildCount(); i++) {
                        CustomButton dayButton = (CustomButton) glCalendar.getChildAt(i);
                        if (dayButton.getTag() != null && (int) dayButton.getTag() == Integer.parseInt(sdfDay.format(date))) {
                            dayButton.performClick();
                        }
                    }
                } else {
                    if (tvSelectedDate != null) {
                        tvSelectedDate.setSelected(false);
                        tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                    }
                    if (sdfCompareDates.format(actualCalendar.getTime()).equals(sdfCompareDates.format(selectedCalendar.getTime())) && tvSelectedDate != null) {
                        tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, R.color.custom_calendar_view_selected_color));
                    }
                    tvSelectedDate = null;
                    // setTime also copies the time of day from the given date, unlike SelectDay.
                    selectedCalendar.setTime(date);
                    setUpHeader();
                }
            }
        }
    }

    /**
     * Calendar overload of the method above with the same steps; only the instant from
     * calendar.getTime() is copied, so the caller's Calendar is not kept.
     */
    public void setSelectedDate(Calendar calendar) {
        if (calendar != null) {
            SimpleDateFormat sdfCompareNewDate = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd", Locale.getDefault());
            if (glCalendar != null) {
                if (sdfCompareNewDate.format(calendar.getTime()).equals(sdfCompareNewDate.format(shownCalendar.getTime()))) {
                    for (int i = 0; i < glCalendar.getChildCount(); i++) {
                        CustomButton dayButton = (CustomButton) glCalendar.getChildAt(i);
                        if (dayButton.getTag() != null && (int) dayButton.getTag() == Integer.parseInt(sdfDay.format(calendar.getTime()))) {
                            dayButton.performClick();
                        }
                    }
                } else {
                    if (tvSelectedDate != null) {
                        tvSelectedDate.setSelected(false);
                        tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                    }
                    if (sdfCompareDates.format(actualCalendar.getTime()).equals(sdfCompareDates.format(selectedCalendar.getTime())) && tvSelectedDate != null) {
                        tvSelectedDate.setTextColor(ContextCompat.getColor(mContext, R.color.custom_calendar_view_selected_color));
                    }
                    tvSelectedDate = null;
                    selectedCalendar.setTime(calendar.getTime());
                    setUpHeader();
                }
            }
        }
    }
}
