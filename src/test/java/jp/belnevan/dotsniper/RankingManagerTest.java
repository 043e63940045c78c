/*
 * Checks RankingManager through MainActivity. insert returns the row a score lands in, or -1, and
 * rows persist across a pause into a fresh activity. load maps the lines of a stage file to rows
 * by position.
 */
package jp.belnevan.dotsniper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RankingManagerTest {
	@Test
	public void insertedScoreIsSavedOnPauseAndReadBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		RankingManager ranking = controller.get().ranking;
		assertEquals(0, ranking.insert(2, 500, 1, 2, 3));
		assertEquals(1, ranking.insert(2, 300, 4, 5, 6));
		controller.pause();

		RankingManager read = Robolectric.buildActivity(MainActivity.class).setup().get().ranking;
		assertEquals(500, read.v0(2, 0));
		assertEquals(3, read.v3(2, 0));
		assertEquals(300, read.v0(2, 1));
		assertEquals(5, read.v2(2, 1));
		assertEquals(0, read.v0(1, 0));

		// Each stage file is closed once written: no descriptor stays open.
		int open = new File("/proc/self/fd").list().length;
		read.save();
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void insertRanksTiesAboveAndDropsTheLastRow() {
		RankingManager ranking = Robolectric.buildActivity(MainActivity.class).setup().get().ranking;
		for (int i = 0; i < 10; i++)
			ranking.insert(0, 100 - i * 10, i, 0, 0);
		// The rows hold 100 down to 10, and a second 90 goes above the old one. So id 99 is row 1,
		// id 1 moves to row 2, and 10 drops off, leaving 20 at row 9.
		assertEquals(1, ranking.insert(0, 90, 99, 0, 0));
		assertEquals(99, ranking.v1(0, 1));
		assertEquals(1, ranking.v1(0, 2));
		assertEquals(20, ranking.v0(0, 9));
		assertEquals(-1, ranking.insert(0, 5, 0, 0, 0));
		// Stage 10 is refused, and nothing is stored there.
		assertEquals(-1, ranking.insert(10, 500, 0, 0, 0));
		assertEquals(0, ranking.v0(10, 0));
	}

	@Test
	public void loadSkipsShortLines() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FileOutputStream out = activity.openFileOutput("ranking4.dat", 0);
		// The two-field line is skipped but still uses row 0, so 40 lands in row 1.
		out.write("7,8\n40,1,2,3\n".getBytes("UTF-8"));
		out.close();
		activity.ranking.load();
		assertEquals(0, activity.ranking.v0(4, 0));
		assertEquals(40, activity.ranking.v0(4, 1));
	}
}
