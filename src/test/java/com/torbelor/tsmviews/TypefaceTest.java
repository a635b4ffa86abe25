/*
 * Checks that the typeface attribute reaches the text of both views. With typeface="bold", the
 * picker's hour, minute, AM/PM and separator texts and the calendar's title, year and date all use
 * the bold Roboto file. Views built without the attribute use the regular file instead. The
 * comparison uses the asset path that Robolectric's shadow reports as the family name.
 */
package com.torbelor.tsmviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbelor.tsmviews.views.CustomCalendarView;
import com.torbelor.tsmviews.views.CustomTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TypefaceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String font(View parent, int id) {
        // Reads the family name Robolectric records for the typeface, which for an asset-loaded
        // font is the path it came from.
        return shadowOf(((TextView) parent.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void typefaceAttributePicksTheRobotoFontOfBothViews() {
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "bold").build();
        CustomTimePicker picker = new CustomTimePicker(context, bold);
        CustomCalendarView calendar = new CustomCalendarView(context, bold);
        for (int id : new int[]{R.id.tvCustomTimePickerSelectedHour, R.id.tvCustomTimePickerPrevMin,
                R.id.tvCustomTimePickerSelectedAmPm, R.id.tvCustomTimePickerHourMinSeparator}) {
            assertEquals("fonts/Roboto-Bold.ttf", font(picker, id));
        }
        for (int id : new int[]{R.id.tvCustomCalendarViewTitle, R.id.tvCustomCalendarViewYear, R.id.tvCustomCalendarViewDate}) {
            assertEquals("fonts/Roboto-Bold.ttf", font(calendar, id));
        }
        // Without the attribute both views fall back to the regular font at index 0.
        assertEquals("fonts/Roboto-Regular.ttf", font(new CustomTimePicker(context), R.id.tvCustomTimePickerNextHour));
        assertEquals("fonts/Roboto-Regular.ttf", font(new CustomCalendarView(context), R.id.tvCustomCalendarViewTitle));
    }
}
