// Stand-in for the Twitter kit (a sign-in service not served here): a Fabric kit configured with
// a TwitterAuthConfig, and nothing that signs in.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
