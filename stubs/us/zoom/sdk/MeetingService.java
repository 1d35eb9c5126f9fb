package us.zoom.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the meeting SDK's meeting service: it schedules meetings by
 * number and starts or joins only those; no video is run.
 */
public class MeetingService {

    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_NOT_FOUND = 1;
    public static final int MEETING_EVENT_STARTED = 1;
    public static final int MEETING_EVENT_FAILED = 3;

    private final Set<String> meetings = new HashSet<>();
    private final CopyOnWriteArrayList<MeetingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    /**
     * Schedules a meeting and gives its number.
     */
    public synchronized String scheduleMeeting(String topic, long startTime) {
        String meetingNo = String.valueOf(100000000L + random.nextInt(900000000));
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

    private synchronized int enter(String meetingNo) {
        boolean found = meetings.contains(meetingNo);
        for (MeetingServiceListener listener : listeners) {
            listener.onMeetingEvent(found ? MEETING_EVENT_STARTED
                    : MEETING_EVENT_FAILED, found ? MEETING_ERROR_SUCCESS
                    : MEETING_ERROR_NOT_FOUND, 0);
        }
        return found ? MEETING_ERROR_SUCCESS : MEETING_ERROR_NOT_FOUND;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }
}
