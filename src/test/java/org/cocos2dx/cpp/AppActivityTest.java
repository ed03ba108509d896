/*
 * Launches AppActivity under Robolectric and checks what onCreate builds: the two belt views, the
 * managers it starts, and where the belt images sit for several window ratios. Tracking calls are
 * checked through the log lines written under the tag Track.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.square_enix.android_googleplay.khuxjp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends GameTest {

    @Test
    public void launchesWithBeltsAndManagers() {
        launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // onCreate adds exactly two BeltBg views to the FrameLayout that is set as content.
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof BeltBg);
        // The first Track log line comes from the TrackingSDKManager.start call in onCreate.
        assertTrue(ShadowLog.getLogsForTag("Track").get(0).msg.equals("start: 12345, partytrack-test-key"));
        // No decline stored: the client is built and onStart signs in, here by asking for an account.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(FacebookManager.getInstance().isInitialized());
        assertTrue(TwitterManager.getInstance().isInitialized());
    }

    /**
     * Each BeltBg holds one ImageView, the first showing extrabg1 and the second extrabg2; topY
     * and bottomY are their expected y positions in pixels for the given qualifiers.
     */
    private void assertBelt(String qualifiers, float topY, float bottomY) {
        // The qualifiers must be set before launch, because onCreate reads the display size only
        // once.
        RuntimeEnvironment.setQualifiers(qualifiers);
        ViewGroup layout = (ViewGroup) ((ViewGroup) launch().findViewById(android.R.id.content)).getChildAt(0);
        ImageView top = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        ImageView bottom = (ImageView) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        assertEquals(R.drawable.extrabg1, shadowOf(top.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.extrabg2, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        assertEquals(topY, top.getY(), 0.001f);
        assertEquals(bottomY, bottom.getY(), 0.001f);
    }

    @Test
    public void beltsFollowTheWindowRatio() {
        // 16:9, reference width 1136; AdSize 721 is odd, so the bottom belt moves one pixel more.
        assertBelt("w1280dp-h720dp-land-mdpi", -386.6667f, 387.6667f);
        // 3:2, reference width 960.
        assertBelt("w960dp-h640dp-land-mdpi", -340f, 340f);
        // 1.6, in between: the reference width follows the ratio.
        assertBelt("w1024dp-h640dp-land-mdpi", -341.3333f, 341.3333f);
    }

    @Test
    public void paymentReachesPartyTrack() {
        launch();
        TrackingSDKManager.getInstance().payment("gem_pack", 1.99f, "JPY", 2);
        // Index 1 because the start line from onCreate is logged first; the amount 1.99 is printed
        // as given.
        assertEquals("payment: gem_pack, 1.99, JPY, 2", ShadowLog.getLogsForTag("Track").get(1).msg);
    }
}
