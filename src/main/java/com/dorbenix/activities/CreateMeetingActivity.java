/*
 * Collects a required topic plus a date and time, schedules a meeting through the SDK's meeting
 * service, and then closes. Before closing it hands the new meeting's number, time, topic and time
 * zone back to the launching screen as a result intent. onCreate wires the views and the button;
 * createMeeting does the validation, scheduling and reply.
 */
package com.dorbenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dorbenix.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import us.zoom.sdk.ZoomSDK;

public class CreateMeetingActivity extends BaseActivity {

    private EditText topicEdit;
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting);
        makeLabelRequired(findViewById(R.id.topicLabel), R.string.topic);
        topicEdit = findViewById(R.id.topicEdit);
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        findViewById(R.id.createMeetingButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createMeeting();
                    }
                });
    }

    private void createMeeting() {
        String topic = topicEdit.getText().toString().trim();
        // The topic was trimmed first, so whitespace-only input is rejected too. The activity then
        // stays open with no result set.
        if (topic.length() == 0) {
            Utility.showLongToast(this, getString(R.string.topic_required));
            return;
        }
        // Starts from now in the default time zone and overwrites year, zero-based month, day,
        // 24-hour hour and minute, with seconds set to zero. Milliseconds are not cleared by this
        // set call, so the scheduled time keeps the current millisecond.
        Calendar start = Calendar.getInstance();
        start.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getHour(),
                timePicker.getMinute(), 0);
        String meetingId = ZoomSDK.getInstance().getMeetingService()
                .scheduleMeeting(topic, start.getTimeInMillis());
        // The same instant goes out in two forms. START_TIME uses a 24-hour clock with a numeric
        // offset. DateAndTime uses hh, a 12-hour clock with no AM/PM marker, so 14:05 and 02:05
        // both print as 02:05. TIME_ZONE is the zone the Calendar above used.
        setResult(RESULT_OK, new Intent()
                .putExtra("MEETING_ID", meetingId)
                .putExtra("START_TIME", new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssZ").format(start.getTime()))
                .putExtra("TOPIC", topic)
                .putExtra("TIME_ZONE", TimeZone.getDefault().getID())
                .putExtra("DateAndTime", new SimpleDateFormat(
                        "MMM-dd-yyyy hh:mm").format(start.getTime())));
        finish();
    }
}
