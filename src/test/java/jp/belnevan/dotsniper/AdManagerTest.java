/*
 * Robolectric checks of the banner that MainActivity sets up. Each test builds the activity and
 * lets the main looper's clock run, so the one-second ad loop and the stub AdView's posted answers
 * happen. It then inspects the only view in the content layout.
 */
package jp.belnevan.dotsniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static View banner(MainActivity activity) {
		// android.R.id.content holds the FrameLayout passed to setContentView, so its child 0 is
		// that layout and the banner must be that layout's single child.
		FrameLayout layout = activity.findViewById(android.R.id.content);
		FrameLayout root = (FrameLayout)layout.getChildAt(0);
		assertEquals(1, root.getChildCount());
		return root.getChildAt(0);
	}

	@Test
	public void startShowsBannerAtPosGravity() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(3);
		View view = banner(activity);
		assertTrue(view instanceof AdView);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams)view.getLayoutParams()).gravity);
	}

	@Test
	public void stateHidesAndShowsBannerWithPadding() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(3);
		View view = banner(activity);
		activity.ad.state = 0;
		idle(3);
		assertEquals(View.GONE, view.getVisibility());
		// Padding set while the banner is hidden shows once it is visible; top 2 and bottom 4 show
		// the argument order is left, top, right, bottom.
		activity.ad.setPadding(1, 2, 3, 4);
		activity.ad.state = 1;
		idle(2);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(2, view.getPaddingTop());
		assertEquals(4, view.getPaddingBottom());
	}

	@Test
	public void failedAdGivesHouseBannerThatOpensPortal() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// An empty admob_phone meta-data value leaves the stub AdView with an empty unit id, so
		// its load fails with INVALID_REQUEST.
		shadowOf(pm).getInternalMutablePackageInfo("jp.belnevan.dotsniper").applicationInfo.metaData.putString("admob_phone", "");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(4);
		View view = banner(activity);
		assertTrue(view instanceof RelativeLayout);
		ImageView dummy = (ImageView)((RelativeLayout)view).getChildAt(0);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, dummy.getLayoutParams().width);
		// The fallback image is as wide as the screen and keeps the 320 by 50 ratio: a 480 px wide
		// screen gives a height of 75 px.
		assertEquals(width * 50 / 320, dummy.getLayoutParams().height);
		dummy.performClick();
		assertEquals("http://games-portal.example/en/m/", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
