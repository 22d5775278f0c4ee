// Stand-in for the VK SDK's token tracker (a sign-in service, served only as an .aar): it can be
// started, and no token ever changes, so its callback is never called.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {
    private boolean tracking;

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        tracking = true;
    }

    public boolean isTracking() {
        return tracking;
    }
}
