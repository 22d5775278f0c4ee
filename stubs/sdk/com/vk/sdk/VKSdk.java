// Stand-in for the VK SDK (a sign-in service, served only as an .aar): initialize starts nothing.
package com.vk.sdk;

import android.content.Context;

public class VKSdk {
    public static void initialize(Context context) {
    }
}
