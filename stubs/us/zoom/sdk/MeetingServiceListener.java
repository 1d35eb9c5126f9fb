package us.zoom.sdk;

/**
 * Stand-in for the meeting SDK's listener of meeting events.
 */
public interface MeetingServiceListener {

    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
