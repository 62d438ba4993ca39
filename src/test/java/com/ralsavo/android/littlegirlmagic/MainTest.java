/*
 * Robolectric tests that drive the home screen, Main, along the app's own launch path. Each test
 * writes game state into the LGM_DATA string preferences, builds SplashScreen, then builds Main
 * from the intent the splash started. It then checks status text, list rows, overlay images,
 * dialogs, alarms, notifications and the stored values. Preferences persist between start calls
 * within one test, so a later call passes only the keys that change. The helpers share two pieces
 * of state: the static sounds counter, fed by a media-player creation listener, and ctl, the
 * controller of the Main built by the latest start.
 */
package com.ralsavo.android.littlegirlmagic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.ralsavo.android.babyadopter.entities.FoodItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-14: the home screen and what hangs off it, started from the launcher as a player does. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Counts every media player created in the process and is never reset, so tests compare it
	 * with a snapshot taken just before an action rather than with a fixed number.
	 */
	static final AtomicInteger sounds = new AtomicInteger();
	/**
	 * Replaced by each start call but not by reopened, so lifecycle calls act on the Main that
	 * start returned most recently.
	 */
	ActivityController<Main> ctl;

	@Before
	public void setUp() {
		// 60 s: Robolectric doubles a looping player's queued events at each loop (the theme loops)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Counts creation, not playback: any player the app builds raises the count, whether or
		// not it starts.
		ShadowMediaPlayer.setCreateListener((p, s) -> sounds.incrementAndGet());
		MyApp.stopPlayingMusic(); // the flag is static: it outlives the previous test's app
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is the private mode; LGM_DATA is also the one group the backup agent test expects.
	 */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("LGM_DATA", 0);
	}

	static String pref(String key) {
		return prefs().getString(key, null);
	}

	/**
	 * Timestamp in epoch milliseconds, as a string, taken the given hours before now; for example,
	 * ago(0.2) is now minus 720000 ms, which is 12 minutes.
	 */
	static String ago(double hours) {
		return Long.toString(System.currentTimeMillis() - (long) (hours * 3600000));
	}

	/** Fills prefs (key, value, ...), starts the app from its launcher and returns Main. */
	Main start(String... kv) throws Exception {
		// Pairs are read two at a time, so an odd-length argument list throws an index error on
		// its last key.
		SharedPreferences.Editor e = prefs().edit();
		for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
		// commit writes synchronously, so the values are in place before the activities below read
		// them in onCreate.
		e.commit();
		// The splash runs through setup first because Main is built from whatever intent the
		// splash started, as Launch.nextStarted returns it.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		ctl = Robolectric.buildActivity(Main.class, Launch.nextStarted(splash.get())).setup();
		splash.close();
		return ctl.get();
	}

	/** Follows Main's reopening of itself (adoption, shoes). */
	static Main reopened(Main m) {
		// Gives Main's delayed restart time to run; the new instance is built from the intent the
		// finishing one started, and ctl keeps pointing at the old one.
		idle(1100);
		assertTrue(m.isFinishing());
		return Robolectric.buildActivity(Main.class, shadowOf(m).getNextStartedActivity()).setup().get();
	}

	static String status(Main m) {
		return ((TextView) m.findViewById(R.id.lblStatus)).getText().toString();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static boolean shows(View v, int drawable) {
		Drawable d = ((ImageView) v).getDrawable();
		// Drawables loaded from the same resource share one ConstantState, so identity comparison
		// tells which resource an ImageView shows; a view with no drawable gives false.
		return d != null && d.getConstantState() == app().getDrawable(drawable).getConstantState();
	}

	/** Images laid over the screen (particles, tears, hand, wheel) showing the drawable. */
	static List<View> overlays(Main m, int drawable) {
		// Only direct ImageView children of mainView are checked; images nested deeper are not
		// found.
		ViewGroup fl = m.findViewById(R.id.mainView);
		List<View> found = new ArrayList<>();
		for (int i = 0; i < fl.getChildCount(); i++) {
			if (fl.getChildAt(i) instanceof ImageView && shows(fl.getChildAt(i), drawable)) found.add(fl.getChildAt(i));
		}
		return found;
	}

	/** The prize wheel laid over the screen, or null. */
	static ImageView wheel(Main m) {
		ViewGroup fl = m.findViewById(R.id.mainView);
		for (int i = 0; i < fl.getChildCount(); i++) {
			// The wheel sits as the first child of a ViewGroup that is itself a direct child of
			// mainView, so only that position is inspected.
			View w = fl.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) fl.getChildAt(i)).getChildAt(0) : null;
			if (w instanceof ImageView && shows(w, R.drawable.wheel)) return (ImageView) w;
		}
		return null;
	}

	static ListView list(Main m) {
		return m.findViewById(R.id.lvMain);
	}

	/** Row n of the list under the header. */
	static View row(Main m, int n) {
		// Adapter position 0 is the header, so row n is position n + 1.
		return list(m).getAdapter().getView(n + 1, null, list(m));
	}

	static String rowText(Main m, int n, int id) {
		return ((TextView) row(m, n).findViewById(id)).getText().toString();
	}

	static void tapRow(Main m, int n) {
		// The same offset is used for both the position and the id passed to the click.
		list(m).performItemClick(row(m, n), n + 1, n + 1);
	}

	static FoodItem food(String name) {
		for (FoodItem f : MyApp.getConstants().getFoodList()) if (f.getName().equals(name)) return f;
		// A food name missing from the constants list fails the test with that name as the
		// message.
		throw new AssertionError(name);
	}

	static void awaitSound(int before) throws InterruptedException {
		// Polls for up to about one second in 10 ms steps, because a sound may be created on
		// another thread after the tap returns.
		for (int i = 0; i < 100 && sounds.get() == before; i++) Thread.sleep(10);
		assertTrue("no sound played", sounds.get() > before);
	}

	@Test
	public void adoptingJackieShowsHer() throws Exception {
		Main m = start();
		// The adapter holds three girls plus two extra rows, one of them the header.
		assertEquals(3, list(m).getAdapter().getCount() - 2);
		// Row 1 is Jackie: adopting her stores girl id 21 and a starting score and karma of 50
		// each.
		tapRow(m, 1);
		assertEquals("21", pref("GIRL_ID"));
		assertEquals("50", pref("SCORE"));
		assertEquals("50", pref("XP"));
		// Adoption makes Main restart itself, so the status is read from the reopened instance.
		String s = status(reopened(m));
		assertTrue(s, s.startsWith("Jackie\nScore: 50 points\nKarma: 50\n"));
	}

	@Test
	public void statusFollowsTheHoursSinceFeeding() throws Exception {
		// ago(0.2) is 12 minutes; with the 45-minute feeding delay this leaves 45 − 12 = 33
		// minutes to wait. Food 4 shows its "a" picture while recently fed.
		Main m = start("GIRL_ID", "21", "FOOD_ID", "4", "LAST_FEED_TIME", ago(0.2), "SCORE", "100", "XP", "120");
		assertTrue(status(m), status(m).endsWith("Mood: happy\nPower: 30\nLast feeding: 12 minutes ago\n(33 minutes to wait)"));
		assertTrue(shows(m.findViewById(R.id.imgViewFood), R.drawable.food4a));
		// Tears are laid over the screen when the window gains focus, so that callback is invoked
		// by hand.
		m.onWindowFocusChanged(true);
		assertEquals(0, overlays(m, R.drawable.tear).size());

		// GIRL_ID, FOOD_ID, SCORE and XP stay from the first start; only the feed time moves to 23
		// hours ago, the first hour counted as hungry, and the food switches to its "b" picture.
		m = start("LAST_FEED_TIME", ago(23));
		assertTrue(status(m), status(m).contains("Mood: hungry\nPower: 7\n"));
		assertTrue(shows(m.findViewById(R.id.imgViewFood), R.drawable.food4b));
		m.onWindowFocusChanged(true);
		assertEquals(6, overlays(m, R.drawable.tear).size());
		tapRow(m, 0); // fed: no more tears
		// Lets the feeding's follow-up work run before focus is given again and the tears are
		// recounted.
		idle(1300);
		m.onWindowFocusChanged(true);
		assertEquals(0, overlays(m, R.drawable.tear).size());
	}

	@Test
	public void feedingWhenDueThenTooSoon() throws Exception {
		// No LAST_FEED_TIME is stored, so feeding is due at once.
		Main m = start("GIRL_ID", "21", "SCORE", "100", "XP", "120");
		// The first row's name is looked up in the food constants so that the expected award comes
		// from the same data the row shows.
		FoodItem f = food(rowText(m, 0, R.id.lblFoodItemName));
		assertEquals("+" + f.getAward() + " points", rowText(m, 0, R.id.lblFoodItemDescription));
		tapRow(m, 0);
		assertEquals(Integer.toString(f.getId()), pref("FOOD_ID"));
		assertEquals(Integer.toString(100 + f.getAward()), pref("SCORE"));
		assertEquals(Integer.toString(120 + f.getAward()), pref("XP"));
		// The feed time is stored as the current clock, checked to within five seconds.
		assertTrue(System.currentTimeMillis() - Long.parseLong(pref("LAST_FEED_TIME")) < 5000);
		idle(200);
		ImageView eating = m.findViewById(R.id.imgViewEatingSteps);
		assertTrue(((AnimationDrawable) eating.getBackground()).isRunning());
		AlarmManager am = (AlarmManager) m.getSystemService(Context.ALARM_SERVICE);
		// Feeding schedules the reminder alarm that reminderNotificationOpensMain fires.
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
		// While the delay runs, the row shows no award text.
		assertEquals("", rowText(m, 0, R.id.lblFoodItemDescription));

		// A second tap within the delay leaves the score where the first feeding put it.
		tapRow(m, 0);
		assertEquals(Integer.toString(100 + f.getAward()), pref("SCORE"));
		// After about six seconds a hand image appears; its top margin must lie on screen and its
		// bottom must stay above the menu button's top in window coordinates.
		idle(6500);
		List<View> hands = overlays(m, R.drawable.finger_top2); // the hand points at the menu
		assertEquals(1, hands.size());
		View hand = hands.get(0);
		int top = ((ViewGroup.MarginLayoutParams) hand.getLayoutParams()).topMargin;
		int[] menu = new int[2];
		m.findViewById(R.id.btnMenu).getLocationInWindow(menu);
		assertTrue(top + " above the screen", top >= 0);
		assertTrue(top + hand.getLayoutParams().height <= menu[1]);
	}

	@Test
	public void touchingTheGirlTheFoodAndTheToy() throws Exception {
		Main m = start("GIRL_ID", "21", "FOOD_ID", "4", "LAST_FEED_TIME", ago(1), "TOY1_ID", "3");
		Thread.sleep(300); // the happy laugh's thread
		// Snapshot of the counter taken after the startup sounds, so that awaitSound sees only the
		// tap's sound.
		int before = sounds.get();
		m.findViewById(R.id.imgViewGirl).performClick();
		assertEquals(3, overlays(m, R.drawable.heart).size());
		awaitSound(before);
		before = sounds.get();
		m.findViewById(R.id.imgViewFood).performClick();
		assertEquals(3, overlays(m, R.drawable.star).size());
		awaitSound(before);
		ImageView toy = m.findViewById(R.id.imgViewToy);
		// Clearing any running animation first means a non-null animation afterwards can only come
		// from the tap.
		toy.clearAnimation();
		toy.performClick();
		assertNotNull(toy.getAnimation());
	}

	@Test
	public void buyingShoes() throws Exception {
		// 299 is one point short; the attempt leaves both the score and the shoes flag unset and
		// shows a toast.
		Main m = start("GIRL_ID", "21", "SCORE", "299");
		m.findViewById(R.id.imgViewShoes).performClick();
		assertNull(pref("HAS_SHOES"));
		assertEquals("299", pref("SCORE"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Not enough"));

		// With exactly 300 points the purchase succeeds and drops the score to 0, so the price is
		// 300.
		m = start("SCORE", "300");
		assertTrue(shows(m.findViewById(R.id.imgViewGirl), R.drawable.girl21_1_0));
		m.findViewById(R.id.imgViewShoes).performClick();
		assertEquals("1", pref("HAS_SHOES"));
		assertEquals("0", pref("SCORE"));
		// Buying makes Main reopen; the girl picture then moves from variant _1_0 to _1_1, and the
		// shoes button is hidden.
		m = reopened(m);
		assertTrue(status(m), status(m).contains("Score: 0 points\n"));
		assertTrue(shows(m.findViewById(R.id.imgViewGirl), R.drawable.girl21_1_1));
		assertEquals(View.INVISIBLE, m.findViewById(R.id.imgViewShoes).getVisibility());
	}

	@Test
	public void prizeWheelAwardsTheSectionItStopsOn() throws Exception {
		// A last update 25 hours old falls inside the window in which the prize wheel is offered.
		Main m = start("GIRL_ID", "21", "SCORE", "100", "XP", "120", "LAST_UPDATE_TIME", ago(25));
		ImageView wheel = wheel(m);
		assertNotNull(wheel);
		ViewGroup fl = m.findViewById(R.id.mainView);
		wheel.performClick();
		Canvas c = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		fl.draw(c); // frames drive the spin
		idle(2600);
		android.view.animation.Transformation t = new android.view.animation.Transformation();
		// Samples the spin's transformation at the current animation time to learn where the wheel
		// stopped.
		wheel.getAnimation().getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		// For a rotation matrix, entries 3 and 0 hold the sine and the cosine, so atan2 gives the
		// angle; adding 360 and taking the remainder maps it into 0–359. For example, v[0] = 0 and
		// v[3] = 1 give 90.
		int angle = (int) Math.round(Math.toDegrees(Math.atan2(v[3], v[0])) + 360) % 360;
		// A further frame is drawn after the angle is read, before the stored award is checked.
		fl.draw(c);
		// Seven 51-degree sections start at 0. Angles of 357 and above give section 7 and no
		// points. For example, 130 gives 130 / 51 = 2 and 50 points, so SCORE becomes 150 and XP
		// 170. Section 0 awards nothing.
		int points = angle / 51 >= 7 ? 0 : new int[] {0, 60, 50, 40, 30, 20, 10}[angle / 51];
		// The default of "100" lets an unchanged score compare equal, whether or not the key was
		// rewritten.
		assertEquals("angle " + angle, Integer.toString(points > 0 ? 100 + points : 100), prefs().getString("SCORE", "100"));
		assertEquals(Integer.toString(points > 0 ? 120 + points : 120), prefs().getString("XP", "120"));
	}

	/** Feeds with XP 340 and answers the rate prompt with the given button. */
	Main answerRatePrompt(int button, String... kv) throws Exception {
		Main m = start(kv);
		// Feeding is what leads to the prompt, which is checked after 6.1 seconds.
		tapRow(m, 0);
		idle(6100);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		// Lets the click's handler finish before the caller reads preferences.
		idle(10);
		return m;
	}

	@Test
	public void ratePromptAfterFeeding() throws Exception {
		// "No" counts one refusal.
		answerRatePrompt(DialogInterface.BUTTON_NEGATIVE, "GIRL_ID", "21", "XP", "340");
		assertEquals("1", pref("RATE_PROMPT_COUNT"));
		// Later calls only move the feed time an hour back so that feeding is due again; the
		// stored XP and count carry over. "Later" sets the count to 99.
		answerRatePrompt(DialogInterface.BUTTON_NEUTRAL, "LAST_FEED_TIME", ago(1));
		assertEquals("99", pref("RATE_PROMPT_COUNT"));
		// "Yes" also sets the count to 99, even when two refusals were already stored, and opens
		// the app's store page.
		Main m = answerRatePrompt(DialogInterface.BUTTON_POSITIVE, "LAST_FEED_TIME", ago(1), "RATE_PROMPT_COUNT", "2");
		assertEquals("99", pref("RATE_PROMPT_COUNT"));
		Intent store = shadowOf(m).getNextStartedActivity();
		assertEquals("market://details?id=" + m.getPackageName(), store.getDataString());
	}

	@Test
	public void sharingTheGirlsPicture() throws Exception {
		Main m = start("GIRL_ID", "21");
		m.findViewById(R.id.imgViewShare).performClick();
		// The share starts a chooser whose EXTRA_INTENT carries the actual send intent.
		Intent send = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.ralsavo.android.littlegirlmagic.media/img/girl21_1_0.png", uri.toString());
		// The image behind the shared URI must be readable through the content resolver and decode
		// as a bitmap.
		try (java.io.InputStream in = m.getContentResolver().openInputStream(uri)) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}

	/** The options menu's list, once it is open. */
	static ListView openMenu() {
		// Lets the popup be attached before the window roots are scanned.
		idle(10);
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String n : g.getViewRootNames()) {
			View d = g.getRootView(n);
			// The options menu is recognised as a window root whose first child is a ListView.
			if (d instanceof ViewGroup && ((ViewGroup) d).getChildAt(0) instanceof ListView) return (ListView) ((ViewGroup) d).getChildAt(0);
		}
		throw new AssertionError("no options menu");
	}

	/** Taps the item in the menu's list and returns the activity this started. */
	static Intent choose(Activity m, ListView menu, int itemId) {
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
				// A null view is passed because only the position matters to the menu's click
				// handling.
				menu.performItemClick(null, i, i);
				idle(10);
				// May be null when the item starts no activity.
				return shadowOf(m).getNextStartedActivity();
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	static void key(View v, int code) {
		// A down and then an up event are sent, so handlers that act on either one see the key.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Opens the menu by button, closes it with Back, again by button, then by the menu key: it opens each time. */
	static ListView reopenMenu(Activity a) {
		// Opens the menu by button and closes it with Back, twice, to show that Back closes only
		// the menu and that the button opens it again.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btnMenu).performClick();
			key(openMenu().getRootView(), KeyEvent.KEYCODE_BACK);
			idle(10);
		}
		assertFalse(a.isFinishing());
		key(a.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
		return openMenu();
	}

	@Test
	public void menuKeyOpensTheMenuAndEachItemItsScreen() throws Exception {
		Main m = start("GIRL_ID", "21");
		ListView menu = reopenMenu(m);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			int id = ((MenuItem) menu.getAdapter().getItem(i)).getItemId();
			// These two need sign-in first, which leaderboardsAndAchievementsAfterSignIn covers.
			if (id == R.id.leaderboards || id == R.id.achievements) continue;
			Intent screen = choose(m, menu, id);
			// Each item's intent must resolve to an activity declared for the app, and its class
			// must load.
			assertNotNull(screen.getComponent().getClassName(), app().getPackageManager().resolveActivity(screen, 0));
			Class.forName(screen.getComponent().getClassName());
		}
	}

	@Test
	public void leaderboardsAndAchievementsAfterSignIn() throws Exception {
		Main m = start("GIRL_ID", "21");
		m.findViewById(R.id.imgViewAchievements).performClick();
		idle(10);
		// Without sign-in, the first tap starts the sign-in screen instead of the achievements.
		Intent signIn = shadowOf(m).getNextStartedActivity();
		// Returns RESULT_OK with the sign-in intent itself as the result data.
		shadowOf(m).receiveResult(signIn, Activity.RESULT_OK, signIn);
		idle(10);
		m.findViewById(R.id.imgViewLeaderboards).performClick();
		idle(10);
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shadowOf(m).getNextStartedActivity().getAction());
		m.findViewById(R.id.imgViewAchievements).performClick();
		idle(10);
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(m).getNextStartedActivity().getAction());
		m.findViewById(R.id.btnMenu).performClick();
		ListView menu = openMenu();
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, choose(m, menu, R.id.leaderboards).getAction());
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, choose(m, menu, R.id.achievements).getAction());
	}

	static Uri notifySound() {
		return Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.notify);
	}

	@Test
	public void reminderNotificationOpensMain() throws Exception {
		Main m = start("GIRL_ID", "21");
		tapRow(m, 0);
		AlarmManager am = (AlarmManager) m.getSystemService(Context.ALARM_SERVICE);
		// Fires the alarm that feeding scheduled, which posts the reminder.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		idle(10);
		NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The reminder's channel plays the raw "notify" resource.
		assertEquals(notifySound(), nm.getNotificationChannel(n.getChannelId()).getSound());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void backupAfterAChange() throws Exception {
		Main m = start("GIRL_ID", "21");
		tapRow(m, 0);
		ctl.pause();
		BackupManager bm = new BackupManager(m);
		// The data-changed mark may be set off the main thread, so it is polled for up to about
		// one second after pause.
		for (int i = 0; i < 100 && !shadowOf(bm).isDataChanged(); i++) Thread.sleep(10);
		assertTrue(shadowOf(bm).isDataChanged());
	}

	@Test
	public void themeMusicFollowsTheAppInForeground() throws Exception {
		start("GIRL_ID", "21");
		assertTrue(MyApp.getIsMusicPlaying());
		// The music stops only after a full pause and stop, followed by a one-second wait.
		ctl.pause().stop();
		idle(1000);
		assertFalse(MyApp.getIsMusicPlaying());
		ctl.restart().start().resume();
		idle(10);
		assertTrue(MyApp.getIsMusicPlaying());
	}

	// The rules the jobs rest on

	@Test
	public void moodThresholds() throws Exception {
		// Each case maps whole hours since feeding to the expected mood and power. The power
		// values fit 30 minus the hours, for example 30 − 169 = −139, with the mood changing
		// between 22 and 23 hours and between 168 and 169 hours.
		String[][] cases = {{"22", "happy\nPower: 8"}, {"23", "hungry\nPower: 7"}, {"168", "hungry\nPower: -138"},
				{"169", "mad\nPower: -139"}, {"721", "about to die\nPower: -691"}};
		for (String[] c : cases) {
			// The extra 0.01 hour, 36 seconds, puts each time just past its whole hour.
			Main m = start("GIRL_ID", "21", "FOOD_ID", "4", "LAST_FEED_TIME", ago(Integer.parseInt(c[0]) + 0.01));
			assertTrue(c[0] + "h: " + status(m), status(m).contains("Mood: " + c[1] + "\n"));
		}
	}

	@Test
	public void ratePromptAtMostThreeTimes() throws Exception {
		// With two refusals stored, this "No" is the third.
		answerRatePrompt(DialogInterface.BUTTON_NEGATIVE, "GIRL_ID", "21", "XP", "340", "RATE_PROMPT_COUNT", "2");
		assertEquals("3", pref("RATE_PROMPT_COUNT")); // the third "No"
		tapRow(start("LAST_FEED_TIME", ago(1)), 0);
		idle(6100);
		// After the third refusal a later feeding raises no new prompt.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void feedingDelayIs45Minutes() throws Exception {
		// Fed 44 minutes ago: still within the delay, so there is no award and the tap changes
		// nothing.
		Main m = start("GIRL_ID", "21", "FOOD_ID", "4", "SCORE", "100", "LAST_FEED_TIME", ago(44 / 60.0));
		assertEquals("", rowText(m, 0, R.id.lblFoodItemDescription));
		tapRow(m, 0);
		assertEquals("100", pref("SCORE"));
		// At 46 minutes feeding is due, and the first row adds 25, taking 100 to 125.
		m = start("LAST_FEED_TIME", ago(46 / 60.0));
		assertTrue(rowText(m, 0, R.id.lblFoodItemDescription).startsWith("+"));
		tapRow(m, 0);
		assertEquals("125", pref("SCORE"));
	}

	@Test
	public void wheelOnlyWhenTheLastUpdateIs24To48HoursOld() throws Exception {
		// The wheel is hidden at 23.9 and 24.9 hours, shown at 25 and 48.9, and hidden at 49.
		double[] hours = {23.9, 24.9, 25, 48.9, 49};
		boolean[] shown = {false, false, true, true, false};
		for (int i = 0; i < hours.length; i++) {
			Main m = start("GIRL_ID", "21", "LAST_UPDATE_TIME", ago(hours[i]));
			assertEquals(hours[i] + "h", shown[i], wheel(m) != null);
		}
	}

	@Test
	public void toyBitFlagsFromToy1AndToy2() throws Exception {
		// Each TOY1_ID/TOY2_ID pair is expected to show the toy drawable at the same index.
		String[][] cases = {{"3", "0"}, {"2", "2"}, {"999", "2048"}};
		int[] toy = {R.drawable.toy4, R.drawable.toy2, R.drawable.toy2048};
		for (int i = 0; i < cases.length; i++) {
			Main m = start("GIRL_ID", "21", "TOY1_ID", cases[i][0], "TOY2_ID", cases[i][1]);
			assertTrue(cases[i][0] + "/" + cases[i][1], shows(m.findViewById(R.id.imgViewToy), toy[i]));
		}
	}

	@Test
	public void girlIdMatchesByTens() throws Exception {
		// Stored id 23 still gives Jackie's name, while the picture uses 23 as stored.
		Main m = start("GIRL_ID", "23");
		assertTrue(status(m).startsWith("Jackie\n"));
		assertTrue(shows(m.findViewById(R.id.imgViewGirl), R.drawable.girl23_1_0));
	}

	@Test
	public void reminderWithoutTheSoundWhenSoundsAreOff() throws Exception {
		prefs().edit().putString("CONF_SOUNDS", "OFF").commit();
		// The alarm receiver is invoked directly, with an empty intent.
		new OnAlarmReceiver().onReceive(app(), new Intent());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// With sounds off, neither the channel nor the notification carries a sound.
		assertNull(nm.getNotificationChannel(n.getChannelId()).getSound());
		assertNull(n.sound);
	}

	@Test
	public void noMusicWhenMusicIsOff() throws Exception {
		start("GIRL_ID", "21", "CONF_MUSIC", "OFF");
		// With music off it does not start on launch, nor after a stop and restart.
		assertFalse(MyApp.getIsMusicPlaying());
		ctl.pause().stop();
		idle(1000);
		ctl.restart().start().resume();
		idle(10);
		assertFalse(MyApp.getIsMusicPlaying());
	}

	@Test
	public void backupAgentBacksUpTheGamePrefs() throws Exception {
		// The manifest must name this agent as the app's backup agent.
		assertEquals(PrefsBackupAgent.class.getName(), app().getApplicationInfo().backupAgentName);
		PrefsBackupAgent agent = new PrefsBackupAgent();
		agent.onCreate();
		// Reads private framework fields by name through reflection, so it relies on those field
		// names; the first helper registered must back up only the LGM_DATA group.
		java.lang.reflect.Field helpers = agent.getDispatcher().getClass().getDeclaredField("mHelpers");
		helpers.setAccessible(true);
		Object helper = ((java.util.Map<?, ?>) helpers.get(agent.getDispatcher())).values().iterator().next();
		java.lang.reflect.Field groups = helper.getClass().getDeclaredField("mPrefGroups");
		groups.setAccessible(true);
		assertArrayEquals(new String[] {"LGM_DATA"}, (String[]) groups.get(helper));
	}
}
