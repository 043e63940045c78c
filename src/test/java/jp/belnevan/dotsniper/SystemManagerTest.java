/*
 * Checks SystemManager through MainActivity: the generated uid's form, settings kept across a
 * pause, and an invalid stored uid being replaced. It also checks the URLs opened for the site,
 * review and ranking. Score submission through the name dialog is tested both against a
 * ScoreServer on local port 80 and with nothing listening.
 */
package jp.belnevan.dotsniper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pending main-looper work is run first, so any posted start has happened before the intent is
	 * read.
	 */
	private static String nextUrl(MainActivity activity) {
		idle();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	/** The uid rule: 10 characters of \w or '-'; a generated one ends in the sum of the first nine indices mod 62. */
	private static void assertGeneratedUid(String uid) {
		String enc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		assertEquals(10, uid.length());
		int check = 0;
		for (int i = 0; i < 9; i++)
			check += enc.indexOf(uid.charAt(i));
		// For example, nine 'b' characters (index 1 each) sum to 9, so the tenth must be 'j'.
		assertEquals(enc.charAt(check % 62), uid.charAt(9));
	}

	@Test
	public void settingsSurviveRestart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SystemManager system = controller.get().system;
		assertGeneratedUid(system.uid);
		system.send_name = "player";
		system.mute_se = true;
		system.mute_bgm = true;
		controller.pause();

		SystemManager read = Robolectric.buildActivity(MainActivity.class).setup().get().system;
		assertEquals(system.uid, read.uid);
		assertEquals("player", read.send_name);
		assertTrue(read.mute_se);
		assertTrue(read.mute_bgm);
	}

	@Test
	public void invalidStoredUidIsReplaced() {
		// The '.' breaks the uid rule, so the stored value is rejected and a new uid is generated.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("uid", "abcde.ghij").commit();
		SystemManager system = Robolectric.buildActivity(MainActivity.class).setup().get().system;
		assertNotEquals("abcde.ghij", system.uid);
		assertGeneratedUid(system.uid);
	}

	@Test
	public void webPagesOpenBuiltUrls() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.system.web();
		assertEquals("http://studio-b.example/en/m/", nextUrl(activity));
		activity.system.showReview();
		assertEquals("market://details?id=jp.belnevan.dotsniper", nextUrl(activity));
		activity.web_showRanking(3);
		assertEquals("http://studio-b.example/en/m/ranking.php?a=1&b=" + activity.system.uid + "1US&c=131&d=0", nextUrl(activity));
	}

	private static AlertDialog submit(MainActivity activity, String name) throws InterruptedException {
		activity.system.showNameDialog(3, 1200, 5, 6, 7, "Score 1200");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result dialog comes only after the send ends. So this polls every 10 ms, for up to
		// about 5 s, until a newer dialog replaces the name dialog.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) {
			Thread.sleep(10);
			idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void submitSendsScoreAndOffersRanking() throws Exception {
		ScoreServer server = new ScoreServer(80);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The comma in the entered name reaches the server as a dot.
			AlertDialog done = submit(activity, "a,b");
			Map<String, String> q = new HashMap<String, String>();
			for (String pair : server.query.split("&"))
				q.put(pair.split("=")[0], pair.split("=")[1]);
			assertEquals("1", q.get("a"));
			assertTrue(q.get("b").startsWith(activity.system.uid));
			assertEquals("a.b", q.get("c"));
			assertEquals("131", q.get("d"));
			assertEquals("1200 5 6 7", q.get("e") + " " + q.get("f") + " " + q.get("g") + " " + q.get("h"));
			// send()'s check value, recomputed from the sent j
			int c = 1 * 13 + 13 + 131 * 11 + 1200 + 5 * 3 + 6 * 7 + 7 * 8 + Integer.parseInt(q.get("j"));
			for (int v : new int[] { 1, 131, 1200, 5, 6, 7 })
				c += ((c ^ (1 << (c & 0x0f))) >> 2) + v;
			assertEquals(String.valueOf(c), q.get("i"));
			// send_state is 1 after a success and -1 after a failure.
			assertEquals(1, activity.system.send_state);

			assertEquals("Submitted", shadowOf(done).getTitle());
			done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The positive button of the success dialog opens the stage-3 ranking page.
			assertEquals(activity.system.getWebRankingURL(3), nextUrl(activity));
		} finally {
			// Stopping the server in finally frees port 80 even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void submitWithoutServerFails() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog failed = submit(activity, "");
		assertEquals("Submit failed", shadowOf(failed).getMessage());
		assertEquals(-1, activity.system.send_state);
		// An empty entry leaves send_name as "name".
		assertEquals("name", activity.system.send_name);
	}
}
