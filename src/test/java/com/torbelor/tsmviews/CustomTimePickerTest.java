/*
 * Robolectric tests for CustomTimePicker. A picker is built on the application context and often
 * given a fixed Calendar. Its buttons are clicked while the texts of its hour, minute and AM/PM
 * columns, its time strings and that Calendar object are checked. The fixed date is the last day
 * of a year, so a step past midnight shows up as a rollover into the next day, month and year. No
 * activity or looper is used, and each click's effect is asserted at once.
 */
package com.torbelor.tsmviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.tsmviews.views.CustomTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomTimePickerTest {
    /**
     * The application context; the pickers here are never attached to a window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** 31 December 2026 at the given time of day. */
    private static Calendar at(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are zeroed, while milliseconds keep the current clock value; the picker shows
        // only hours and minutes.
        calendar.set(2026, Calendar.DECEMBER, 31, hourOfDay, minute, 0);
        return calendar;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The hour, minute and AM/PM columns, each as "before selected after". */
    private static String columns(View picker) {
        // In 12-hour mode the hour neighbours wrap within 01 to 12: at 11 PM the column reads 10
        // above and 12 below.
        return text(picker, R.id.tvCustomTimePickerPrevHour) + " " + text(picker, R.id.tvCustomTimePickerSelectedHour) + " "
                + text(picker, R.id.tvCustomTimePickerNextHour) + " | " + text(picker, R.id.tvCustomTimePickerPrevMin) + " "
                + text(picker, R.id.tvCustomTimePickerSelectedMin) + " " + text(picker, R.id.tvCustomTimePickerNextMin) + " | "
                + text(picker, R.id.tvCustomTimePickerSelectedAmPm);
    }

    private CustomTimePicker picker(Calendar calendar) {
        // The tests keep their own reference to this Calendar and read it after clicks, which
        // shows that button steps change it in place.
        CustomTimePicker picker = new CustomTimePicker(context);
        picker.setCalendar(calendar);
        return picker;
    }

    private static void click(View picker, int id) {
        picker.findViewById(id).performClick();
    }

    @Test
    public void showsTheCurrentTimeInThreeColumns() {
        // The clock is read before and after construction and the shown time must match one of the
        // readings, which tolerates a minute boundary passing in between.
        SimpleDateFormat format = new SimpleDateFormat("hh mm a", Locale.getDefault());
        String before = format.format(new Date());
        CustomTimePicker picker = new CustomTimePicker(context);
        String after = format.format(new Date());
        String shown = text(picker, R.id.tvCustomTimePickerSelectedHour) + " " + text(picker, R.id.tvCustomTimePickerSelectedMin)
                + " " + text(picker, R.id.tvCustomTimePickerSelectedAmPm);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(":", text(picker, R.id.tvCustomTimePickerHourMinSeparator));

        picker.setCalendar(at(23, 59));
        // At 23:59 the minute after 59 wraps to 00, and the hour after 11 shows 12.
        assertEquals("10 11 12 | 58 59 00 | PM", columns(picker));
    }

    @Test
    public void hourButtonsStepOneHourAcrossMidnight() {
        Calendar calendar = at(23, 30);
        CustomTimePicker picker = picker(calendar);
        // One hour on from 23:30 on 31 December crosses midnight into the next year, as the YEAR
        // check shows.
        click(picker, R.id.llCustomTimePickerNextHour);
        assertEquals("12:30 AM", picker.getTimeString());
        // The neighbours of 12 AM are 11 and 01.
        assertEquals("11 12 01 | 29 30 31 | AM", columns(picker));
        assertEquals(2027, calendar.get(Calendar.YEAR));
        // Two steps back go 00:30, 23:30, 22:30, so the day returns to the 31st.
        click(picker, R.id.llCustomTimePickerPrevHour);
        click(picker, R.id.llCustomTimePickerPrevHour);
        assertEquals("10:30 PM", picker.getTimeString());
        assertEquals(31, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void minuteButtonsStepOneMinuteIntoTheHour() {
        Calendar calendar = at(23, 59);
        CustomTimePicker picker = picker(calendar);
        // One minute on from 23:59 is 00:00 of the next day; the minute column wraps as 59, 00, 01
        // and the hour column moves as well.
        click(picker, R.id.llCustomTimePickerNextMin);
        assertEquals("12:00 AM", picker.getTimeString());
        assertEquals("11 12 01 | 59 00 01 | AM", columns(picker));
        // Day 1 shows the minute step rolled the date into the 1st of the following month.
        assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
        // Two steps back go 00:00, 23:59, 23:58, on the 31st again.
        click(picker, R.id.llCustomTimePickerPrevMin);
        click(picker, R.id.llCustomTimePickerPrevMin);
        assertEquals("11:58 PM", picker.getTimeString());
    }

    @Test
    public void amAndPmButtonsMoveTwelveHoursAndShowOnlyTheOtherHalf() {
        Calendar calendar = at(9, 45);
        CustomTimePicker picker = picker(calendar);
        // Only the button for the other half of the day shows. The hidden one is INVISIBLE rather
        // than GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.llCustomTimePickerAm).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llCustomTimePickerPm).getVisibility());
        assertEquals("AM", text(picker, R.id.tvCustomTimePickerAm));
        assertEquals("PM", text(picker, R.id.tvCustomTimePickerPm));

        // PM adds twelve hours: 09:45 becomes 21:45 on the same day.
        click(picker, R.id.llCustomTimePickerPm);
        assertEquals("09:45 PM", picker.getTimeString());
        assertEquals(21, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llCustomTimePickerAm).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.llCustomTimePickerPm).getVisibility());

        click(picker, R.id.llCustomTimePickerAm);
        assertEquals("09:45 AM", picker.getTimeString());
        // Still the 31st, so AM took twelve hours off without leaving the day.
        assertEquals(31, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void setsAndReadsTheTimeAndItsBounds() {
        CustomTimePicker picker = picker(at(15, 10));
        // A null calendar is ignored; the picker keeps 15:10.
        picker.setCalendar(null);
        assertEquals("03:10 PM", picker.getTimeString());
        // The min and max bounds read back as strings in the same hh:mm a form, so 20:30 becomes
        // 08:30 PM.
        picker.setMinCalendar(at(8, 0));
        picker.setMaxCalendar(at(20, 30));
        assertEquals("08:00 AM", picker.getMinTimeString());
        assertEquals("08:30 PM", picker.getMaxTimeString());
    }

    @Test
    public void listenerHearsEveryButtonChangeButNotSetCalendar() {
        CustomTimePicker picker = picker(at(9, 45));
        // A one-element array lets the anonymous listener count, since locals it captures must be
        // effectively final.
        final int[] heard = {0};
        picker.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged() {
                heard[0]++;
            }
        });
        // setCalendar changes the time without notifying the listener.
        picker.setCalendar(at(10, 0));
        assertEquals(0, heard[0]);
        int[] buttons = {R.id.llCustomTimePickerNextHour, R.id.llCustomTimePickerPrevHour, R.id.llCustomTimePickerNextMin,
                R.id.llCustomTimePickerPrevMin, R.id.llCustomTimePickerPm, R.id.llCustomTimePickerAm};
        // Each of the six buttons must notify exactly once per click; i + 1 is the running total.
        for (int i = 0; i < buttons.length; i++) {
            click(picker, buttons[i]);
            assertEquals(i + 1, heard[0]);
        }
    }

    @Test
    public void twentyFourHourFormatHidesAmPm() {
        // time_format takes the enum name hours_24.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.time_format, "hours_24").build();
        CustomTimePicker picker = new CustomTimePicker(context, attrs);
        picker.setCalendar(at(0, 0));
        // 24-hour strings have no AM/PM suffix, and midnight is shown as 00.
        assertEquals("00:00", picker.getTimeString());
        // Hours wrap within 00 to 23, so midnight's neighbours are 23 and 01.
        assertEquals("23 00 01", text(picker, R.id.tvCustomTimePickerPrevHour) + " "
                + text(picker, R.id.tvCustomTimePickerSelectedHour) + " " + text(picker, R.id.tvCustomTimePickerNextHour));
        // In 24-hour mode the whole AM/PM column is GONE and frees its space.
        assertEquals(View.GONE, picker.findViewById(R.id.llCustomTimePickerAmPmPicker).getVisibility());
    }

    @Test
    public void hideAttributesHideTheirColumnsAndTheSeparator() {
        // Hiding hours also hides the separator, which sits between hours and minutes.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hide_hours, "true")
                .addAttribute(R.attr.hide_am_pm, "true").build();
        CustomTimePicker picker = new CustomTimePicker(context, attrs);
        assertEquals(View.GONE, picker.findViewById(R.id.llCustomTimePickerHourPicker).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.tvCustomTimePickerHourMinSeparator).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.llCustomTimePickerAmPmPicker).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llCustomTimePickerMinPicker).getVisibility());

        // Hiding minutes likewise hides the separator, while the hours stay.
        attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hide_minutes, "true").build();
        picker = new CustomTimePicker(context, attrs);
        assertEquals(View.GONE, picker.findViewById(R.id.llCustomTimePickerMinPicker).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.tvCustomTimePickerHourMinSeparator).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llCustomTimePickerHourPicker).getVisibility());
    }

    @Test
    public void separatorSizeAndArrowAttributesTakeEffect() {
        // The separator takes a string resource, here the AM label's, so it reads AM.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.separator_character, "@string/tv_customtimepicker_am_default_text")
                .addAttribute(R.attr.prev_text_size, "11px").addAttribute(R.attr.selected_text_size, "33px")
                .addAttribute(R.attr.next_text_size, "13px")
                .addAttribute(R.attr.arrow_up_src, "@drawable/ic_siguiente")
                .addAttribute(R.attr.arrow_down_src, "@drawable/ic_anterior")
                .addAttribute(R.attr.arrow_tint, "@color/colorAccent").build();
        CustomTimePicker picker = new CustomTimePicker(context, attrs);
        assertEquals("AM", text(picker, R.id.tvCustomTimePickerHourMinSeparator));
        // Sizes are given in px, so getTextSize, which reports pixels, returns them unscaled.
        assertEquals(11f, ((TextView) picker.findViewById(R.id.tvCustomTimePickerPrevMin)).getTextSize(), 0f);
        assertEquals(33f, ((TextView) picker.findViewById(R.id.tvCustomTimePickerSelectedMin)).getTextSize(), 0f);
        assertEquals(13f, ((TextView) picker.findViewById(R.id.tvCustomTimePickerNextMin)).getTextSize(), 0f);
        // One up arrow and one down arrow are checked, from different columns.
        ImageView up = (ImageView) picker.findViewById(R.id.ivCustomTimePickerPrevHour);
        ImageView down = (ImageView) picker.findViewById(R.id.ivCustomTimePickerNextMin);
        assertEquals(R.drawable.ic_siguiente, shadowOf(up.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_anterior, shadowOf(down.getDrawable()).getCreatedFromResId());
        int tint = context.getResources().getColor(R.color.colorAccent);
        // arrow_tint becomes an SRC_IN filter with the colour resolved from colorAccent.
        assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN), ((BitmapDrawable) up.getDrawable()).getPaint().getColorFilter());
    }
}
