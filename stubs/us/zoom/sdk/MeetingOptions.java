package us.zoom.sdk;

/**
 * Stand-in for the meeting SDK's options of a meeting.
 */
public class MeetingOptions {

    public boolean no_driving_mode;
}
