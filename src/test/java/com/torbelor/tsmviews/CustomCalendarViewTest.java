/*
 * Robolectric tests for CustomCalendarView. Each test builds a calendar, usually attached to a
 * fresh activity by show, drives it with clicks, synthetic touches and setters, then checks the
 * header texts, the month or year label and the cells of the one grid shown. Helpers find cells by
 * their Integer tag and build expected months relative to today. They also drain the main looper
 * after each action, so work the view posts has run before anything is asserted.
 */
package com.torbelor.tsmviews;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.tsmviews.views.CustomCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomCalendarViewTest {
    /**
     * Read once when the test instance is built; every expected date comes from this value rather
     * than a fresh clock read.
     */
    private final Calendar today = Calendar.getInstance();
    private Activity activity;

    /** A calendar created from the attribute set and shown as an activity's content, laid out. */
    private CustomCalendarView show(AttributeSet attrs) {
        // setup() takes the activity through create, start and resume so it has a window; the
        // field is kept for the resource lookups in later assertions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCalendarView calendar = new CustomCalendarView(activity, attrs);
        // Attaching the view leads to measure and layout, and idle() then runs whatever the
        // calendar posted to the main looper.
        activity.setContentView(calendar);
        idle();
        return calendar;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the effects of a click or touch are in
        // place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String format(String pattern, Calendar calendar) {
        // Formats in the default locale, so expected month and weekday names follow the locale the
        // tests run under.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /** The grid shown now: the day grid or the year grid. */
    private static GridLayout grid(View calendar) {
        ViewGroup container = (ViewGroup) calendar.findViewById(R.id.llCustomCalendarViewCalendar);
        // Fails unless exactly one grid is in the container, so the day grid and the year grid
        // must never be attached together.
        assertEquals(1, container.getChildCount());
        return (GridLayout) container.getChildAt(0);
    }

    /** The cell of the shown grid whose tag is the given day or year. */
    private static TextView cell(View calendar, int tag) {
        GridLayout grid = grid(calendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Tags are Integer days or years; equals returns false for an untagged cell's null
            // tag, so no null check or cast is needed.
            if (Integer.valueOf(tag).equals(grid.getChildAt(i).getTag())) {
                return (TextView) grid.getChildAt(i);
            }
        }
        // Reached when no cell carries the tag, for example day 31 asked of a 30-day month.
        throw new AssertionError("no cell " + tag);
    }

    /** The first day of the month that is the given number of months after this one. */
    private Calendar monthFromNow(int months) {
        Calendar calendar = (Calendar) today.clone();
        // Day 1 comes first so adding months never clamps: from 31 January, adding one month to
        // day 31 would land on 28 or 29 February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /** Checks that the shown grid is the given month: 42 cells, day 1 in its weekday's column. */
    private void assertShowsMonth(View calendar, Calendar month) {
        assertEquals(format("MMMM, yyyy", month), text(calendar, R.id.tvCustomCalendarViewMonthPickerMonth));
        GridLayout grid = grid(calendar);
        // 42 is six weeks of seven cells, enough for any month whatever weekday it starts on.
        assertEquals(42, grid.getChildCount());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and the grid starts on Sunday, so
        // day 1 sits at index DAY_OF_WEEK - 1: a month starting on Wednesday (4) has "1" at index
        // 3.
        assertEquals("1", ((TextView) grid.getChildAt(month.get(Calendar.DAY_OF_WEEK) - 1)).getText().toString());
        // The last day is the first day's index plus (days - 1): for that Wednesday month of 30
        // days, 4 - 2 + 30 = 32, which is 3 + 29.
        assertEquals(String.valueOf(month.getActualMaximum(Calendar.DAY_OF_MONTH)),
                ((TextView) grid.getChildAt(month.get(Calendar.DAY_OF_WEEK) - 2 + month.getActualMaximum(Calendar.DAY_OF_MONTH))).getText().toString());
    }

    private static void touch(View view, float fromX, float toX) {
        // Down, move and up share one down time, so the view sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        // A tap (equal x) sends only down and up; otherwise one move at the midpoint is inserted
        // so a horizontal swipe is seen, with y held at 10 throughout.
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 10, 0));
        // Drains anything the gesture queued, such as a page change.
        idle();
    }

    private int selectedColor() {
        // The tests expect this colour on the header when colorAccent is not used, and on today's
        // number when today is not selected.
        return activity.getResources().getColor(R.color.custom_calendar_view_selected_color);
    }

    @Test
    public void showsHeaderMonthRowAndThisMonthWithTodaySelected() {
        CustomCalendarView calendar = show(null);
        assertEquals("Select a date", text(calendar, R.id.tvCustomCalendarViewTitle));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(calendar, R.id.tvCustomCalendarViewYear));
        assertEquals(format("EEE dd MMMM", today), text(calendar, R.id.tvCustomCalendarViewDate));
        // With no attributes the header background is the app's colorAccent and the date text is
        // opaque white.
        assertEquals(activity.getResources().getColor(R.color.colorAccent),
                ((ColorDrawable) calendar.findViewById(R.id.llCustomCalendarViewHeader).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) calendar.findViewById(R.id.tvCustomCalendarViewDate)).getCurrentTextColor());
        assertEquals(R.drawable.ic_anterior, shadowOf(((ImageView) calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerPrev)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_siguiente, shadowOf(((ImageView) calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerNext)).getDrawable()).getCreatedFromResId());
        assertShowsMonth(calendar, monthFromNow(0));
        // The selection starts on today.
        assertTrue(cell(calendar, today.get(Calendar.DAY_OF_MONTH)).isSelected());
    }

    @Test
    public void headerTakesTheSelectedColourInAnAppWithoutColorAccent() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the reported package name differs from the activity. The assertion expects the
        // header then to use custom_calendar_view_selected_color instead of colorAccent, with no
        // window and no looper drain, so the colour is already set once the constructor returns.
        CustomCalendarView calendar = new CustomCalendarView(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.example.host";
            }
        }, null);
        assertEquals(selectedColor(), ((ColorDrawable) calendar.findViewById(R.id.llCustomCalendarViewHeader).getBackground()).getColor());
    }

    @Test
    public void clickOrTapSelectsADay() {
        CustomCalendarView calendar = show(null);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        // Picks a day other than today so the selection visibly moves; day 10 and day 11 exist in
        // every month.
        int day = todayDay == 10 ? 11 : 10;
        cell(calendar, day).performClick();
        assertEquals(day, calendar.getDay());
        assertEquals(today.get(Calendar.MONTH) + 1, calendar.getMonth());
        assertEquals(today.get(Calendar.YEAR), calendar.getYear());
        Calendar selected = (Calendar) today.clone();
        selected.set(Calendar.DAY_OF_MONTH, day);
        assertEquals(format("dd/MM/yyyy", selected), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getDate()));
        assertEquals(format("EEE dd MMMM", selected), text(calendar, R.id.tvCustomCalendarViewDate));
        assertTrue(cell(calendar, day).isSelected());
        // The selected cell is drawn white, and today, once deselected, keeps the selected colour
        // so it stays marked.
        assertEquals(0xFFFFFFFF, cell(calendar, day).getCurrentTextColor());
        assertFalse(cell(calendar, todayDay).isSelected());
        assertEquals(selectedColor(), cell(calendar, todayDay).getCurrentTextColor());

        // 12 or 13, so it is valid in any month.
        int tapped = day + 2;
        // Equal start and end x make this a tap, which checks the touch path as well as
        // performClick.
        touch(cell(calendar, tapped), 5, 5);
        assertEquals(tapped, calendar.getDay());
        assertTrue(cell(calendar, tapped).isSelected());
        assertFalse(cell(calendar, day).isSelected());
        // An ordinary day that is neither selected nor today returns to opaque black.
        assertEquals(0xFF000000, cell(calendar, day).getCurrentTextColor());
    }

    @Test
    public void arrowsAndSwipesPageOneMonth() {
        CustomCalendarView calendar = show(null);
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerNext).performClick();
        idle();
        assertShowsMonth(calendar, monthFromNow(1));
        // The first prev undoes the next, and the second moves to the month before today's.
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerPrev).performClick();
        idle();
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerPrev).performClick();
        idle();
        assertShowsMonth(calendar, monthFromNow(-1));

        // Moving from x 300 to 10 is a right-to-left swipe and shows the following month. It lands
        // on day 5, which exists in every month.
        touch(cell(calendar, 5), 300, 10);
        assertShowsMonth(calendar, monthFromNow(0));
        // Back in today's month, today is still shown as selected.
        assertTrue(cell(calendar, today.get(Calendar.DAY_OF_MONTH)).isSelected());
        // A left-to-right swipe pages back one month.
        touch(cell(calendar, 5), 10, 300);
        assertShowsMonth(calendar, monthFromNow(-1));
        // Paging only changes the month shown: the selection, and so getMonth, stays in today's
        // month.
        assertEquals(today.get(Calendar.MONTH) + 1, calendar.getMonth());
    }

    @Test
    public void headerYearOpensSixteenYearsThatPageAndPickJanuary() {
        CustomCalendarView calendar = show(null);
        int year = today.get(Calendar.YEAR);
        // Clicking the header year replaces the day grid with a year grid.
        calendar.findViewById(R.id.tvCustomCalendarViewYear).performClick();
        idle();
        // The first page ends at the current year and holds 16 years, from year - 15 through year.
        assertEquals((year - 15) + " - " + year, text(calendar, R.id.tvCustomCalendarViewMonthPickerMonth));
        assertEquals(16, grid(calendar).getChildCount());
        assertEquals(String.valueOf(year - 15), ((TextView) grid(calendar).getChildAt(0)).getText().toString());
        // The weekday row is hidden while years are shown.
        assertEquals(View.GONE, calendar.findViewById(R.id.glCustomCalendarViewCalendarDays).getVisibility());

        // Next moves 16 years forward, starting with the year after the page's last one.
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerNext).performClick();
        idle();
        assertEquals((year + 1) + " - " + (year + 16), text(calendar, R.id.tvCustomCalendarViewMonthPickerMonth));
        // year + 3 is on the page now shown; swiping on it pages forward again, to year + 17
        // through year + 32.
        touch(cell(calendar, year + 3), 300, 10);
        assertEquals((year + 17) + " - " + (year + 32), text(calendar, R.id.tvCustomCalendarViewMonthPickerMonth));
        // Two prevs bring back the first page.
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerPrev).performClick();
        idle();
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerPrev).performClick();
        idle();
        assertEquals((year - 15) + " - " + year, text(calendar, R.id.tvCustomCalendarViewMonthPickerMonth));

        // Tapping a year opens January of that year in the day grid.
        touch(cell(calendar, year - 3), 5, 5);
        Calendar january = monthFromNow(0);
        january.set(year - 3, Calendar.JANUARY, 1);
        assertShowsMonth(calendar, january);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.glCustomCalendarViewCalendarDays).getVisibility());
        // Picking a year only changes the month shown; the header year, and so the selected date,
        // stays at today's year.
        assertEquals(String.valueOf(year), text(calendar, R.id.tvCustomCalendarViewYear));
        // Paging after a year pick moves on from that January, not from today's month.
        calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerNext).performClick();
        idle();
        january.add(Calendar.MONTH, 1);
        assertShowsMonth(calendar, january);
    }

    @Test
    public void setTitleAndSetSelectedDate() {
        CustomCalendarView calendar = show(null);
        calendar.setTitle("Holidays");
        assertEquals("Holidays", text(calendar, R.id.tvCustomCalendarViewTitle));

        Calendar sameMonth = (Calendar) today.clone();
        // 20 or 21, so the date differs from today but stays in this month.
        sameMonth.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 20 ? 21 : 20);
        // Uses the Date overload; the Calendar overload is used below.
        calendar.setSelectedDate(sameMonth.getTime());
        assertEquals(sameMonth.get(Calendar.DAY_OF_MONTH), calendar.getDay());
        assertTrue(cell(calendar, sameMonth.get(Calendar.DAY_OF_MONTH)).isSelected());

        // Fourteen months ahead always falls in a later year, so month and year both change.
        Calendar otherMonth = monthFromNow(14);
        otherMonth.set(Calendar.DAY_OF_MONTH, 3);
        calendar.setSelectedDate(otherMonth);
        assertEquals(3, calendar.getDay());
        assertEquals(otherMonth.get(Calendar.MONTH) + 1, calendar.getMonth());
        assertEquals(otherMonth.get(Calendar.YEAR), calendar.getYear());
        assertEquals(format("EEE dd MMMM", otherMonth), text(calendar, R.id.tvCustomCalendarViewDate));
        assertEquals(String.valueOf(otherMonth.get(Calendar.YEAR)), text(calendar, R.id.tvCustomCalendarViewYear));
        // The header follows the new selection, but the grid stays on the month already shown.
        assertShowsMonth(calendar, monthFromNow(0));
        // The earlier selection's cell in the shown month is therefore cleared.
        assertFalse(cell(calendar, sameMonth.get(Calendar.DAY_OF_MONTH)).isSelected());

        // The test expects a null given to either overload to leave the selection at otherMonth.
        calendar.setSelectedDate((java.util.Date) null);
        calendar.setSelectedDate((Calendar) null);
        assertEquals(format("dd/MM/yyyy", otherMonth), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getDate()));
    }

    @Test
    public void attributesSetTitleFormatColoursAndArrows() {
        // The two arrow attributes are given each other's default drawables, so each check proves
        // its own attribute was applied.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.calendar_title, "Agenda")
                .addAttribute(R.attr.header_date_format, "yyyy-MM-dd")
                .addAttribute(R.attr.header_background_color, "#FF112233")
                .addAttribute(R.attr.header_text_color, "#FFFFEE00")
                .addAttribute(R.attr.month_picker_arrow_left_src, "@drawable/ic_siguiente")
                .addAttribute(R.attr.month_picker_arrow_right_src, "@drawable/ic_anterior")
                .addAttribute(R.attr.month_picker_arrow_tint, "#FF00AA00").build();
        CustomCalendarView calendar = show(attrs);
        assertEquals("Agenda", text(calendar, R.id.tvCustomCalendarViewTitle));
        // header_date_format replaces the default EEE dd MMMM pattern of the date text.
        assertEquals(format("yyyy-MM-dd", today), text(calendar, R.id.tvCustomCalendarViewDate));
        assertEquals(0xFF112233, ((ColorDrawable) calendar.findViewById(R.id.llCustomCalendarViewHeader).getBackground()).getColor());
        // header_text_color is checked on the year text.
        assertEquals(0xFFFFEE00, ((TextView) calendar.findViewById(R.id.tvCustomCalendarViewYear)).getCurrentTextColor());
        ImageView prev = (ImageView) calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerPrev);
        ImageView next = (ImageView) calendar.findViewById(R.id.ivCustomCalendarViewMonthPickerNext);
        assertEquals(R.drawable.ic_siguiente, shadowOf(prev.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_anterior, shadowOf(next.getDrawable()).getCreatedFromResId());
        // The tint becomes an SRC_IN colour filter on the drawable's paint; PorterDuffColorFilter
        // equality compares colour and mode.
        assertEquals(new PorterDuffColorFilter(0xFF00AA00, PorterDuff.Mode.SRC_IN), ((BitmapDrawable) next.getDrawable()).getPaint().getColorFilter());
        // The tint stays on this calendar's arrows: a calendar without one shows them plain.
        ImageView plainPrev = (ImageView) show(null).findViewById(R.id.ivCustomCalendarViewMonthPickerPrev);
        assertNull(((BitmapDrawable) plainPrev.getDrawable()).getPaint().getColorFilter());
    }
}
