/*
 * Sets up the social SDKs once, when the app's Application object is created. It first starts
 * Twitter through Fabric with the key pair, then starts VK token tracking and initialises VK, and
 * finally sets up Facebook. The tracker field is built when the object is constructed, before
 * onCreate runs, so startTracking always has an object to act on.
 */
package ru.sytalin.pglivewallpaper;

import com.facebook.FacebookSdk;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;


public class Application extends android.app.Application {
	public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	@Override
	public void onCreate() {
		super.onCreate();
		 TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		 Fabric.with(this, new Twitter(authConfig));
		 vkAccessTokenTracker.startTracking();
		 VKSdk.initialize(this);
		 FacebookSdk.sdkInitialize(getApplicationContext());
	}
	
	VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
		@Override
		public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {

		}
	};
}
