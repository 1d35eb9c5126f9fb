/*
 * Numbers meetings randomly on the device (100000000 to 999999999) and enters only those it
 * scheduled, unlike the meeting SDK, whose meetings are held on its servers.
 */
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the meeting SDK's service: starts or joins only the meetings it
 * scheduled (0, else error 1), telling its listeners (event 1 started, 3 failed).
 */
public class MeetingService {

    private final Set<String> meetings = new HashSet<>();
    private final List<MeetingServiceListener> listeners = new ArrayList<>();

    public String scheduleMeeting(String topic, long startTime) {
        String meetingNo = String.valueOf(100000000 + new Random().nextInt(900000000));
        meetings.add(meetingNo);
        return meetingNo;
    }

    public int joinMeeting(Context context, String meetingNo,
                           String displayName, MeetingOptions opts) {
        return enter(meetingNo);
    }

    public int startMeeting(Context context, String userId, String token,
                            int userType, String meetingNo, String displayName,
                            MeetingOptions opts) {
        return enter(meetingNo);
    }

    private int enter(String meetingNo) {
        int error = meetings.contains(meetingNo) ? 0 : 1;
        for (MeetingServiceListener listener : new ArrayList<>(listeners)) {
            listener.onMeetingEvent(error == 0 ? 1 : 3, error, 0);
        }
        return error;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }
}
