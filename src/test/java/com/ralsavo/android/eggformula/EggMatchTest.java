/*
 * Drives the match-three game activity through its real touch handling under Robolectric. open
 * stores an unlocked level index in the shared preferences, builds the activity and dismisses its
 * level dialog. The tests then overwrite the board array with a fixed colour pattern, place a
 * shape and drag a finger one cell. After idling the main looper so matches, falls and refills
 * finish, they read the game view's public fields (moves, score, target, egg types, ices) and the
 * stored preferences.
 */
package com.ralsavo.android.eggformula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralsavo.android.littlegirlmagic.AppTestRunner;
import com.ralsavo.android.littlegirlmagic.Main;
import com.ralsavo.android.littlegirlmagic.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EggMatchTest {

	/**
	 * The preferences file that the tests seed and inspect; open writes the unlocked level here
	 * before the activity is built.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LGM_DATA", 0);
	}

	/**
	 * Advances the main looper's clock by whole seconds and runs every task that falls due in that
	 * time, which is how animations, refills and dialogs complete in these tests.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The most recently shown dialog in the process, not necessarily one from the current
	 * activity; it is null if none has been shown.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the game at level index n (HIGHEST_LEVEL) and closes its level dialog. */
	static ActivityController<MainActivity> open(int n) {
		// The level index is stored as text, and commit writes it before the activity reads it.
		prefs().edit().putString("HIGHEST_LEVEL_UNLOCKED", "" + n).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The level dialog only appears once the looper runs, so the tests idle before looking for
		// it.
		idle(2);
		// The null check lets open work when no dialog was shown; the positive button closes it
		// and play begins.
		if (dialog() != null) dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return c;
	}

	/** Colours every plain egg so that no line exists; shapes are then set in colour 5. */
	static void pattern(GameView g) {
		// Colour (x + 2y) % 4 + 1 cycles 1,2,3,4 along a row and alternates two values down a
		// column (column 0: 1,3,1,3), so no three alike ever line up. Only types 1 to 49 are
		// recoloured, which leaves walls, specials and coins as they are and keeps colour 5 free
		// for the shapes the tests place.
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (g.Eggs[x][y].eggType > 0 && g.Eggs[x][y].eggType < 50) g.Eggs[x][y].eggType = (x + 2 * y) % 4 + 1;
	}

	/**
	 * xy is a flat list of x,y pairs, so set(g, 5, 0, 0, 1, 0) gives colour 5 to (0,0) and (1,0).
	 */
	static void set(GameView g, int type, int... xy) {
		for (int i = 0; i < xy.length; i += 2) g.Eggs[xy[i]][xy[i + 1]].eggType = type;
	}

	static void swipe(GameView g, int x, int y, int dx, int dy) {
		// Cell to pixel centre: with boardLeft 20 and cell 100, x = 2 gives px = 20 + 2.5 * 100 =
		// 270. The move and up events land one whole cell away, on the neighbour's centre.
		float px = g.boardLeft + (x + 0.5f) * g.cell, py = g.boardTop + (y + 0.5f) * g.cell;
		touch(g, MotionEvent.ACTION_DOWN, px, py);
		touch(g, MotionEvent.ACTION_MOVE, px + dx * g.cell, py + dy * g.cell);
		touch(g, MotionEvent.ACTION_UP, px + dx * g.cell, py + dy * g.cell);
	}

	static void touch(GameView g, int action, float x, float y) {
		// Down and event time are the same instant, and the event goes straight to the view rather
		// than through the window.
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A row of three made at the top left: (0,0),(1,0) and (2,1) swiped up. */
	static void match3(GameView g) {
		// (0,0) and (1,0) are colour 5, so swiping (2,1) up into (2,0) completes a row of three on
		// the top row.
		pattern(g);
		set(g, 5, 0, 0, 1, 0, 2, 1);
		swipe(g, 2, 1, 0, -1);
	}

	static int count(GameView g, int type) {
		int n = 0;
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (g.Eggs[x][y].eggType == type) n++;
		return n;
	}

	@Test
	public void menuOpensLevelOneWithDrawnBoard() {
		// Starts from the main menu and follows the intent it starts, as a user would.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.match3);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		idle(2);
		assertEquals("Level 1/125", shadowOf(dialog()).getTitle().toString());
		assertEquals("Collect 46 eggshells", shadowOf(dialog()).getMessage().toString());
		GameView g = a.gameVw;
		assertTrue(g.isInitiated);
		assertEquals(23, g.moves);
		Bitmap b = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(b));
		// Samples the centre of the top-left cell and a pixel at the bottom-left corner; the test
		// requires them to differ, which shows the board was drawn.
		int x = (int) (g.boardLeft + g.cell / 2), y = (int) (g.boardTop + g.cell / 2);
		assertNotEquals(b.getPixel(1, g.getHeight() - 1), b.getPixel(x, y));

		// A touch on the share rectangle opens a chooser, and back then starts Main.
		touch(g, MotionEvent.ACTION_DOWN, g.shareRect.centerX(), g.shareRect.centerY());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.onBackPressed();
		assertEquals("com.ralsavo.android.littlegirlmagic.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swapMatchesScoresAndRefills() {
		MainActivity a = open(0).get();
		GameView g = a.gameVw;
		pattern(g);
		// Swapping (4,4) and (5,4) on the pattern makes no line, so the move is refused: moves
		// stay 23, (4,4) keeps colour (4 + 8) % 4 + 1 = 1, and the invalid-swap sound plays.
		swipe(g, 4, 4, 1, 0);
		assertEquals(23, g.moves);
		assertEquals((4 + 8) % 4 + 1, g.Eggs[4][4].eggType);
		assertTrue(shadowOf(a.soundpool).wasResourcePlayed(R.raw.swap_invalid));

		match3(g);
		// A valid move costs one move and scores one point per egg: three eggs take the target
		// from 46 to 43, and the matched cells stay EMPTY until the refill.
		assertEquals(22, g.moves);
		assertEquals(3, g.score);
		assertEquals(43, g.target);
		assertEquals(GameView.EMPTY, g.Eggs[0][0].eggType);
		// After five seconds no cell is empty; the score can only have grown, through cascades.
		idle(5);
		assertEquals(0, count(g, GameView.EMPTY));
		assertTrue(g.score >= 3);
	}

	@Test
	public void tAndLShapes() {
		GameView g = open(0).get().gameVw;
		pattern(g);
		set(g, 5, 1, 2, 3, 2, 2, 3, 2, 4, 2, 1);
		// A row (1,2),(3,2) and a column (2,3),(2,4) meet at (2,2), so dropping (2,1) there clears
		// five eggs and earns the T bonus.
		swipe(g, 2, 1, 0, 1);
		assertEquals(5 + ConstantsMatch3.AWARD_CHAIN_T, g.score);
		idle(5);
		// Repainted because the refill brings new eggs that could line up with the next shape.
		pattern(g);
		int s = g.score;
		set(g, 5, 0, 2, 1, 2, 2, 3, 2, 4, 2, 1);
		// Here the row is (0,2),(1,2), so (2,2) is the corner of an L rather than the middle of a
		// T.
		swipe(g, 2, 1, 0, 1);
		assertEquals(s + 5 + ConstantsMatch3.AWARD_CHAIN_L, g.score);
	}

	@Test
	public void fourLeavesSpecialThatClearsItsLine() {
		GameView g = open(0).get().gameVw;
		pattern(g);
		set(g, 5, 0, 2, 1, 2, 3, 2, 2, 1);
		// A row of four (0..3,2) completed by the swipe leaves a row special of colour 5 in the
		// cell the egg moved into, and scores 4.
		swipe(g, 2, 1, 0, 1);
		assertEquals(GameView.SPECIAL_ROW + 5, g.Eggs[2][2].eggType);
		assertEquals(4, g.score);
		idle(5);
		pattern(g);
		set(g, GameView.SPECIAL_COL + 5, 2, 2);
		set(g, 5, 3, 2, 4, 3);
		// A column special of colour 5 at (2,2) is matched with (3,2) and the egg swiped up to
		// (4,2). That clears the whole of column 2, while (5,2), outside the match, stays.
		swipe(g, 4, 3, 0, -1);
		for (int y = 0; y < 9; y++) assertEquals(GameView.EMPTY, g.Eggs[2][y].eggType);
		assertNotEquals(GameView.EMPTY, g.Eggs[5][2].eggType);
	}

	@Test
	public void sixLeavesMagicThatClearsAColour() {
		GameView g = open(0).get().gameVw;
		pattern(g);
		set(g, 5, 0, 2, 1, 2, 3, 2, 4, 2, 5, 2, 2, 1);
		// Six in a row, (0..5,2), makes a magic egg at (2,2) and scores six plus the magic bonus.
		swipe(g, 2, 1, 0, 1);
		assertEquals(GameView.MAGIC, g.Eggs[2][2].eggType);
		assertEquals(6 + ConstantsMatch3.AWARD_CHAIN_MAGIC, g.score);
		idle(5);
		pattern(g);
		// The refill may have moved the magic egg, so it is searched for again.
		int mx = -1, my = 0;
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (g.Eggs[x][y].eggType == GameView.MAGIC) { mx = x; my = y; }
		// It swaps with the egg below when it is on the top row, and with the egg above otherwise;
		// c is that neighbour's colour.
		int dy = my == 0 ? 1 : -1, c = g.Eggs[mx][my + dy].eggType, s = g.score;
		int n = count(g, c);
		swipe(g, mx, my, 0, dy);
		assertEquals(0, count(g, c) + count(g, GameView.MAGIC));
		// Every egg of colour c clears, and so does the magic egg: with 20 of colour c the score
		// rises by 21.
		assertEquals(s + n + 1, g.score);
	}

	@Test
	public void wallGoesBesideMatchAndGrowsOtherwise() {
		GameView g = open(0).get().gameVw;
		pattern(g);
		set(g, GameView.WALL, 1, 1, 8, 8);
		// The wall at (1,1) is beside the top-row match and breaks, while (8,8) stays, leaving one
		// wall. A second match with no wall beside it adds a wall, giving two.
		match3(g);
		assertEquals(GameView.EMPTY, g.Eggs[1][1].eggType);
		idle(5);
		assertEquals(1, count(g, GameView.WALL));
		match3(g);
		idle(5);
		assertEquals(2, count(g, GameView.WALL));
	}

	@Test
	public void coinFallsAndIsCollectedThenANewOneSpawns() {
		GameView g = open(6).get().gameVw; // bring down 3 coins, 2 on the board
		assertEquals(2, g.spawnedCoins);
		// Coin types lie above 1000; they are turned into colour 1 so that pattern recolours them.
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (g.Eggs[x][y].eggType > 1000) g.Eggs[x][y].eggType = 1;
		pattern(g);
		set(g, 1001, 0, 5);
		set(g, 5, 0, 6, 0, 7, 1, 8);
		// Clearing (0,6),(0,7) and (0,8) lets the coin placed at (0,5) fall to the bottom row,
		// where the test expects it to be collected and a third coin to spawn.
		swipe(g, 1, 8, -1, 0);
		idle(5);
		assertTrue(g.collectedCoins >= 1);
		assertEquals(3, g.spawnedCoins);
	}

	@Test
	public void wonLevelSavesAndStartsNext() {
		// A previous score of 50 shows that the level's points are added to the stored total.
		prefs().edit().putString("SCORE", "50").commit();
		MainActivity a = open(0).get();
		GameView g = a.gameVw;
		// A target of 1 makes the first match win the level.
		g.target = 1;
		match3(g);
		idle(5);
		assertEquals(1, a.mLevelIndex);
		assertEquals("1", prefs().getString("HIGHEST_LEVEL_UNLOCKED", null));
		assertTrue(Integer.parseInt(prefs().getString("SCORE", "0")) >= 50 + 3);
		// No stored memory is left for a level that was won.
		assertNull(prefs().getString("STORED_MEMORY0", null));
		assertEquals("Level 2/125", shadowOf(dialog()).getTitle().toString());
		assertEquals(29, g.moves);
	}

	@Test
	public void lostLevelRestarts() {
		MainActivity a = open(0).get();
		GameView g = a.gameVw;
		// The match uses the last move without reaching the target of 46, so the level is lost and
		// restarts with full moves and zero score.
		g.moves = 1;
		match3(g);
		idle(5);
		assertEquals(0, a.mLevelIndex);
		assertEquals(23, g.moves);
		assertEquals(0, g.score);
		assertEquals("Level 1/125", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void leavingMidLevelKeepsItsMemory() {
		ActivityController<MainActivity> c = open(18); // ice in row 4, walls at (1,3) and (3,3)
		GameView g = c.get().gameVw;
		pattern(g);
		set(g, 5, 0, 4, 1, 4, 2, 5);
		// Swiping (2,5) up completes a row of three in row 4, breaking the ice under it and the
		// wall at (1,3) beside it.
		swipe(g, 2, 5, 0, -1);
		idle(5);
		assertEquals(0, g.Ices[0][4].iceLevel);
		assertTrue(g.collectedIces >= 2);
		assertNotEquals(GameView.WALL, g.Eggs[1][3].eggType);
		String before = state(g);
		SoundPool pool = c.get().soundpool;
		c.pause().stop(); // an ad or the sign-in screen on top: no frames meanwhile
		// The invalidation flag is cleared, then one second of idling while stopped must not set
		// it again: no frames are scheduled.
		shadowOf(g).clearWasInvalidated();
		idle(1);
		assertFalse(shadowOf(g).wasInvalidated());
		c.restart().resume(); // back to the same level, the same sounds, and the frames again
		idle(1);
		// Restart keeps the same activity instance, so the view and sound pool are reused rather
		// than rebuilt.
		assertSame(g, c.get().gameVw);
		assertSame(pool, c.get().soundpool);
		assertEquals(before, state(g));
		assertTrue(shadowOf(g).wasInvalidated());
		c.pause().stop().destroy();
		// Destroying the activity stores the level under STORED_MEMORY18, starting with the target
		// and a colon, and reopening level 18 restores the same state.
		assertTrue(prefs().getString("STORED_MEMORY18", "").startsWith(g.target + ":"));
		GameView back = open(18).get().gameVw;
		assertEquals(before, state(back));
	}

	static String state(GameView g) {
		// Target, moves, score and collected ices, then for each cell its ice level (0 where there
		// is no ice object) followed by "w" for a wall or "," otherwise.
		StringBuilder sb = new StringBuilder(g.target + " " + g.moves + " " + g.score + " " + g.collectedIces + ":");
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				sb.append(g.Ices[x][y] == null ? 0 : g.Ices[x][y].iceLevel).append(g.Eggs[x][y].eggType == GameView.WALL ? "w" : ",");
		return sb.toString();
	}

	@Test
	public void lastLevelLeadsToAllLevelsDone() {
		// LEVEL_COUNT - 1 is the last index. Winning it stores 125 as the highest level unlocked
		// and shows the all-levels-done message, while the activity stays open.
		MainActivity a = open(ConstantsMatch3.LEVEL_COUNT - 1).get();
		a.gameVw.target = 1;
		match3(a.gameVw);
		idle(5);
		assertEquals("125", prefs().getString("HIGHEST_LEVEL_UNLOCKED", null));
		assertEquals(a.getString(R.string.alllevelsdone), shadowOf(dialog()).getMessage().toString());
		assertFalse(a.isFinishing());
	}
}
