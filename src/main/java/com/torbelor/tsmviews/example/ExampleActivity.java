/*
 * Lays out the example screen, finds its time picker and text view, and keeps the text view
 * showing the picker's time string: once at start, then again on every change the picker reports.
 */
package com.torbelor.tsmviews.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torbelor.tsmviews.R;
import com.torbelor.tsmviews.views.CustomTimePicker;

/**
 * What an app does with the library: both views in its layout, and the picked time shown as it changes.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        final CustomTimePicker timePicker = (CustomTimePicker) findViewById(R.id.example_time_picker);
        final TextView pickedTime = (TextView) findViewById(R.id.example_picked_time);
        // Needed for the starting time, since the listener only covers changes made after it is
        // set.
        pickedTime.setText(timePicker.getTimeString());
        timePicker.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged() {
                pickedTime.setText(timePicker.getTimeString());
            }
        });
    }
}
