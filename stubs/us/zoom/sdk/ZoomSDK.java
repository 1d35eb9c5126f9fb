package us.zoom.sdk;

import android.content.Context;

/**
 * Stand-in for the meeting SDK (it runs video meetings on the device): initialized by a key and a secret.
 */
public class ZoomSDK {

    private static final ZoomSDK INSTANCE = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();
    private boolean initialized;

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, String appSecret) {
        initialized = !appKey.isEmpty() && !appSecret.isEmpty();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
