/*
 * Drives the example activity under Robolectric with native graphics at a fixed width, height and
 * density, so a real bitmap can be drawn. It idles the main looper so both views finish their
 * setup, then prints the calendar's selected date and the picker's time string. Finally it draws
 * the decor view into an ARGB bitmap and saves it as a PNG.
 */
package com.torbelor.tsmviews.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torbelor.tsmviews.R;
import com.torbelor.tsmviews.views.CustomCalendarView;
import com.torbelor.tsmviews.views.CustomTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example as the host would, prints what its views hold and draws its window to
 * target/example.png. Run by the README's command; surefire leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class RunExample {
    @Test
    public void run() throws Exception {
        // visible() attaches the window, so the decor view is laid out and has a non-zero width
        // and height for the bitmap.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CustomCalendarView calendar = (CustomCalendarView) activity.findViewById(R.id.example_calendar);
        CustomTimePicker timePicker = (CustomTimePicker) activity.findViewById(R.id.example_time_picker);
        // getMonth is 1-based, so January prints as 1; the numbers are not zero-padded.
        System.out.println("Date: " + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
        System.out.println("Time: " + timePicker.getTimeString());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist;
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream("target/example.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn: target/example.png");
    }
}
