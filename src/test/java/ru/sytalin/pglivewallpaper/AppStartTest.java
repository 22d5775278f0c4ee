/*
 * Checks under Robolectric that the manifest's Application, created by the runner, has started VK
 * token tracking and initialised the Facebook SDK.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsTheSignInKitsToTheEnd() {
        Application application = (Application) RuntimeEnvironment.getApplication();

        assertTrue(application.vkAccessTokenTracker.isTracking());
        assertTrue(FacebookSdk.isInitialized());
    }
}
