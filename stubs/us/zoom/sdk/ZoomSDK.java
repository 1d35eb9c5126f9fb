package us.zoom.sdk;

import android.content.Context;

/**
 * Stand-in for the meeting SDK's entry point (the SDK runs video meetings on
 * the device and is not rebuilt here): initialized once given a key and a secret.
 */
public class ZoomSDK {

    private static final ZoomSDK INSTANCE = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();
    private boolean initialized;

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, String appSecret) {
        initialized = appKey != null && !appKey.isEmpty()
                && appSecret != null && !appSecret.isEmpty();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
