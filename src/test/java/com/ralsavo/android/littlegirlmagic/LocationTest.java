/*
 * Opens each of the five location screens from Main's menu and checks their backgrounds, stores,
 * eggs, rewards, banners and sharing. Each test launches the splash screen, follows it to Main,
 * clicks a menu item and builds the activity it starts. setUp seeds the preferences with a girl,
 * 100 points and 100 XP, and shifts the default time zone so local time reads 12:30. Backgrounds
 * come from one RoomsCdn server per class; its URL goes into lgm.cdn, and MyApp's cached constants
 * are cleared by reflection so they are rebuilt with that URL. await polls the main looper because
 * downloads finish on other threads.
 */
package com.ralsavo.android.littlegirlmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavo.android.cdn.RoomsCdn;
import com.ralsavo.android.littlegirlmagic.entities.Item;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-20: the five locations opened from Main's menu, backgrounds from the rooms CDN stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {
    /**
     * In seconds; the code multiplies by 1000 wherever milliseconds are needed.
     */
    private static final long HOUR = 3600;
    /**
     * Static, so one server serves every test; previousCdn holds any URL the runner set, for
     * stopCdn to put back.
     */
    private static RoomsCdn cdn;
    private static String previousCdn;
    private final TimeZone zone = TimeZone.getDefault();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Only the first test starts the server; later tests reuse it.
        if (cdn == null) {
            previousCdn = System.getProperty("lgm.cdn");
            cdn = RoomsCdn.start(0);
        }
        // Set for every test, so all background requests go to this server and are counted by
        // cdn.requests().
        System.setProperty("lgm.cdn", cdn.url());
        resetConstants(); // MyApp keeps them for the process: rebuild them with the property
        // Each media source reports a length of 1000 ms, so sound players can be created.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LGM_DATA", 0);
        // commit writes synchronously, so the values are present before any activity reads them.
        prefs.edit().putString("GIRL_ID", "11").putString("SCORE", "100").putString("XP", "100").commit();
        atHour(12);
    }

    @After
    public void restoreZone() {
        // Later tests and classes see the real zone again.
        TimeZone.setDefault(zone);
    }

    @AfterClass
    public static void stopCdn() throws Exception {
        cdn.stop();
        cdn = null;
        if (previousCdn == null)
            System.clearProperty("lgm.cdn");
        else
            System.setProperty("lgm.cdn", previousCdn);
        // Cleared again, so the next class rebuilds the constants with the restored property.
        resetConstants();
    }

    private static void resetConstants() throws Exception {
        Field f = MyApp.class.getDeclaredField("constants");
        f.setAccessible(true);
        // Setting the static field to null discards the process-wide instance.
        f.set(null, null);
    }

    /** The local time zone is moved so that it is hour:30 now. */
    private static void atHour(int hour) {
        // off is the offset that makes the current time plus off equal hour:30 modulo a day. At
        // 03:00 UTC (10,800,000 ms into the day) with hour 12: 45,000,000 - 10,800,000 =
        // 34,200,000 ms, or 9.5 h.
        long day = 86400000L, off = Math.floorMod(hour * HOUR * 1000 + 1800000L - new Date().getTime(), day);
        // An offset above half a day is used as a negative one, for example 14 h becomes -10 h,
        // which keeps it within plus or minus 12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "lgm"));
    }

    private static Main main() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Main is built from the intent the splash screen starts once its threads finish.
        return Robolectric.buildActivity(Main.class, Launch.nextStarted(splash)).setup().get();
    }

    /** Picks the menu item on the given screen and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Activity from, int menuId) throws Exception {
        // Drains intents left from earlier clicks, so the intent read next is the one this click
        // starts.
        while (shadowOf(from).getNextStartedActivity() != null) { }
        shadowOf(from).clickMenuItem(menuId);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds of real time for background threads; each
        // idle delivers what they posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted after the loop, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the downloaded background of the location view. */
    private static Bitmap background(Activity loc) throws InterruptedException {
        View v = loc.findViewById(R.id.locationView1);
        // The background becomes a BitmapDrawable once the downloaded image is applied.
        await(() -> v.getBackground() instanceof BitmapDrawable);
        return ((BitmapDrawable) v.getBackground()).getBitmap();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String pref(String key) {
        return prefs.getString(key, null);
    }

    @Test
    public void backgroundShowsTheOwnedItemsByDayAndIsDownloadedOnce() throws Exception {
        // Owned items are stored as a bit mask: 7 sets bits 0 to 2, the three items listed in the
        // help text below.
        prefs.edit().putString("ROOM_ID", "7").commit();
        Main main = main();
        Room room = (Room) open(main, R.id.room).get();
        Bitmap bg = background(room);
        int c = bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
        java.awt.Color want = RoomsCdn.colour(0, 3, false);
        // JPEG compression shifts colour channels, so a pixel within a summed channel difference
        // of 20 from the expected colour is accepted.
        assertTrue(Math.abs(want.getRed() - Color.red(c)) + Math.abs(want.getGreen() - Color.green(c))
                + Math.abs(want.getBlue() - Color.blue(c)) < 20);
        // The cache key ends in the stored item mask, "7.jpg", so each set of owned items has its
        // own image.
        assertSame(bg, MyApp.getBitmapFromMemCache(MyApp.getConstants().PRFX_ROOM_BCK + "7.jpg"));
        assertEquals("Bedroom contains: Bed, Bear, Table", text(room, R.id.lblHelp2));

        // An unchanged request count after the second visit shows that the memory cache served the
        // image.
        int served = cdn.requests();
        Room again = (Room) open(main, R.id.room).get();
        assertSame(bg, ((BitmapDrawable) again.findViewById(R.id.locationView1).getBackground()).getBitmap());
        assertEquals(served, cdn.requests());
    }

    @Test
    public void dayImageFromMorningHourToEveningHourElseTheNightOne() throws Exception {
        Main main = main();
        int[] menu = { R.id.room, R.id.kitchen, R.id.bath, R.id.familyroom, R.id.backyard };
        Constants k = MyApp.getConstants();
        String[] prefix = { k.PRFX_ROOM_BCK, k.PRFX_KITCHEN_BCK, k.PRFX_BATH_BCK, k.PRFX_FAMILYROOM_BCK, k.PRFX_BACKYARD_BCK };
        for (int i = 0; i < menu.length; i++) {
            // At MORNING_HOUR:30 the day image is used and at EVENING_HOUR:30 the night image
            // ending in "n", for all five locations.
            atHour(k.MORNING_HOUR);
            assertSame(background(open(main, menu[i]).get()), MyApp.getBitmapFromMemCache(prefix[i] + "0.jpg"));
            atHour(k.EVENING_HOUR);
            assertSame(background(open(main, menu[i]).get()), MyApp.getBitmapFromMemCache(prefix[i] + "0n.jpg"));
        }
    }

    @Test
    public void backyardDrawsTheSmokeAnimationOverTheBackground() throws Exception {
        Backyard yard = (Backyard) open(main(), R.id.backyard).get();
        background(yard);
        // One more idle lets the animation post its first frame.
        shadowOf(Looper.getMainLooper()).idle();
        View v = yard.findViewById(R.id.locationView1);
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        // Density turns dp into pixels; (300, 16) dp is the centre of the smoke disc.
        float d = yard.getResources().getDisplayMetrics().density;
        // the smoke frames are grey discs drawn at (250, -24)-(350, 56) dp
        assertEquals(0xFFC8C8C8, shot.getPixel((int) (300 * d), (int) (16 * d)));
    }

    /** Too few points: a toast and nothing bought; then the last item is bought with the whole score, which
     *  reads back as 0, and the store hides. */
    private void sellsTheLastItem(int menuId, String key, Function<Constants, Item[]> list) throws Exception {
        // Index 14 is the last item. 16383 has bits 0 to 13 set, so every other item is owned and
        // this one is offered; the score is one point short of its price.
        Item last = list.apply(MyApp.getConstants())[14];
        prefs.edit().putString(key, "16383").putString("SCORE", Integer.toString(last.getPrice() - 1)).commit();
        Activity loc = open(main(), menuId).get();
        assertEquals(last.getName() + "\nPrice: " + last.getPrice(), text(loc, R.id.lblItem));
        View item = loc.findViewById(R.id.imgViewItem);
        item.performClick();
        assertEquals("Not enough points to buy " + last.getName(), ShadowToast.getTextOfLatestToast());
        // A refused purchase leaves the owned mask as it was.
        assertEquals("16383", pref(key));
        prefs.edit().putString("SCORE", Integer.toString(last.getPrice())).commit();
        item.performClick();
        // 32767 is 16383 with bit 14 added, and the score falls to price - price = 0.
        assertEquals("32767", pref(key));
        assertEquals("0", pref("SCORE"));
        assertEquals("Score: 0 points", text(loc, R.id.lblStatus));
        // With all 15 items owned there is nothing left to offer, so the item and the coin hide.
        assertEquals(View.GONE, item.getVisibility());
        assertEquals(View.GONE, loc.findViewById(R.id.imgViewCoin).getVisibility());
    }

    @Test
    public void roomStore() throws Exception {
        sellsTheLastItem(R.id.room, "ROOM_ID", Constants::getRoomItemList);
    }

    @Test
    public void kitchenStore() throws Exception {
        sellsTheLastItem(R.id.kitchen, "KITCHEN_ID", Constants::getKitchenItemList);
    }

    @Test
    public void bathStore() throws Exception {
        sellsTheLastItem(R.id.bath, "BATH_ID", Constants::getBathItemList);
    }

    @Test
    public void familyroomStore() throws Exception {
        sellsTheLastItem(R.id.familyroom, "FAMILYROOM_ID", Constants::getFamilyroomItemList);
    }

    @Test
    public void backyardStore() throws Exception {
        sellsTheLastItem(R.id.backyard, "BACKYARD_ID", Constants::getBackyardItemList);
    }

    @Test
    public void thirdShortageOpensThePurchaseScreenAndRestartsTheCount() throws Exception {
        // Mask 3 owns items 0 and 1, so Table, priced 569, is offered, and 10 points is too few to
        // buy it.
        prefs.edit().putString("ROOM_ID", "3").putString("SCORE", "10").commit();
        Room room = (Room) open(main(), R.id.room).get();
        assertEquals("Table\nPrice: 569", text(room, R.id.lblItem));
        View item = room.findViewById(R.id.imgViewItem);
        // Each shortage counts up NEP_COUNT. The third opens the purchase screen, resets the count
        // to 0 and leaves the owned mask unchanged.
        for (int i = 1; i <= 2; i++) {
            item.performClick();
            assertEquals(Integer.toString(i), pref("NEP_COUNT"));
        }
        assertNull(shadowOf(room).getNextStartedActivity());
        item.performClick();
        assertEquals(IAPActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", pref("NEP_COUNT"));
        assertEquals("3", pref("ROOM_ID"));
    }

    private void crackTimeBack(long seconds) {
        // CRACK_TIME is in milliseconds; moving it back fakes elapsed time without touching the
        // clock.
        prefs.edit().putString("CRACK_TIME", Long.toString(Long.parseLong(pref("CRACK_TIME")) - seconds * 1000)).commit();
    }

    @Test
    public void eggAppearsCracksThreeTimesAfterItsWaitsAndHatches() throws Exception {
        ActivityController<Room> ctl = open(main(), R.id.room);
        background(ctl.get());
        View egg = ctl.get().findViewById(R.id.imgViewEgg);
        for (int i = 0; i < 300 && egg.getVisibility() != View.VISIBLE; i++)
            ctl.pause().resume(); // every visit may bring an egg
        assertEquals(View.VISIBLE, egg.getVisibility());

        // The first crack sets status 1, stores location 35 for this room and adds 50 points.
        egg.performClick();
        assertEquals("1", pref("CRACK_STATUS"));
        assertEquals("35", pref("CRACK_LOCATION_ID"));
        assertEquals("150", pref("SCORE"));
        // Thirty seconds is too soon, and the second crack needs a full hour, so a total of HOUR
        // is moved back before it succeeds.
        crackTimeBack(30);
        egg.performClick();
        assertEquals("Please wait 60 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals("1", pref("CRACK_STATUS"));
        crackTimeBack(HOUR - 30);
        egg.performClick();
        assertEquals("2", pref("CRACK_STATUS"));
        assertEquals("200", pref("SCORE"));
        // After HOUR + 30 s the third crack is still refused; one more hour, two hours and 30 s in
        // all, lets it through.
        crackTimeBack(HOUR + 30); // the third crack waits two hours
        egg.performClick();
        assertEquals("Please wait 60 minutes", ShadowToast.getTextOfLatestToast());
        crackTimeBack(HOUR);
        egg.performClick();
        assertEquals("3", pref("CRACK_STATUS"));
        assertEquals("250", pref("SCORE"));

        String trophy = pref("CRACK_TROPHY_ID");
        // Three more hours hatch the egg: the status returns to 0, the trophy id is stored, the
        // score rises, the egg hides and a trophy view appears.
        crackTimeBack(3 * HOUR);
        egg.performClick();
        assertEquals("0", pref("CRACK_STATUS"));
        assertEquals(trophy, pref("TROPHY_STATUS"));
        assertTrue(Integer.parseInt(pref("SCORE")) > 250);
        assertEquals(View.GONE, egg.getVisibility());
        assertNotNull(ctl.get().findViewById(R.id.imgViewTrophySteps));
    }

    private void eggInProgress(int trophyId) {
        // Cracked three times, three hours ago, so the next click hatches it.
        long cracked = new Date().getTime() - 3 * HOUR * 1000;
        prefs.edit().putString("CRACK_STATUS", "3").putString("CRACK_TROPHY_ID", Integer.toString(trophyId))
                .putString("CRACK_LOCATION_ID", "35").putString("CRACK_TIME", Long.toString(cracked)).commit();
    }

    @Test
    public void eggInProgressShowsOnlyWhereCrackedAndHatchesIntoItsTrophy() throws Exception {
        eggInProgress(128);
        Main main = main();
        // The egg shows only at location 35, so the kitchen hides it.
        assertEquals(View.GONE, open(main, R.id.kitchen).get().findViewById(R.id.imgViewEgg).getVisibility());
        ActivityController<Room> ctl = open(main, R.id.room);
        View egg = ctl.get().findViewById(R.id.imgViewEgg);
        assertEquals(View.VISIBLE, egg.getVisibility());
        egg.performClick();
        assertEquals("128", pref("TROPHY_STATUS"));
        // Hatching adds 100 points here, from 100 to 200.
        assertEquals("200", pref("SCORE"));
        ImageView trophy = ctl.get().findViewById(R.id.imgViewTrophySteps);
        assertTrue(((AnimationDrawable) trophy.getBackground()).isRunning());

        eggInProgress(1); // a trophy without animation shows its _0 image
        ((ViewGroup) trophy.getParent().getParent()).removeView((View) trophy.getParent());
        // The first trophy's container is removed so that findViewById finds the view added by the
        // next hatch.
        ctl.pause().resume();
        egg.performClick();
        // TROPHY_STATUS keeps trophies as bits: 128 with trophy 1 added reads 129.
        assertEquals("129", pref("TROPHY_STATUS"));
        assertNotNull(((ImageView) ctl.get().findViewById(R.id.imgViewTrophySteps)).getDrawable());
    }

    @Test
    public void rewardedVideoPaysScoreAndXpAndBurstsStars() throws Exception {
        Room room = (Room) open(main(), R.id.room).get();
        shadowOf(Looper.getMainLooper()).idle();
        View video = room.findViewById(R.id.imgViewVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("Watch a video to earn 10 points", text(room, R.id.lblVideo));
        ViewGroup roomView = room.findViewById(R.id.roomView);
        int views = roomView.getChildCount();
        video.performClick();
        // The reward pays 10 points to both score and XP, from 100 to 110, and stores the time it
        // was earned.
        assertEquals("110", pref("SCORE"));
        assertEquals("110", pref("XP"));
        assertTrue(new Date().getTime() - Long.parseLong(pref("LAST_REWARD_AD_EARN_TIME")) < 5000);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals("Score: 110 points", text(room, R.id.lblStatus));
        // At least three views are added to the room for the star burst.
        assertTrue(roomView.getChildCount() >= views + 3);
    }

    @Test
    public void bannerDuringTheCooldownAndInLandscape() throws Exception {
        // An earn time of now keeps the video in its cooldown, so it is hidden and the banner
        // container holds one view.
        prefs.edit().putString("LAST_REWARD_AD_EARN_TIME", Long.toString(new Date().getTime())).commit();
        Main main = main();
        Room room = (Room) open(main, R.id.room).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, room.findViewById(R.id.imgViewVideo).getVisibility());
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.adView)).getChildCount());

        prefs.edit().remove("LAST_REWARD_AD_EARN_TIME").commit();
        // In landscape, even with no cooldown, the video stays hidden and the banner is shown.
        RuntimeEnvironment.setQualifiers("+land");
        Room land = (Room) open(main, R.id.room).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, land.findViewById(R.id.imgViewVideo).getVisibility());
        assertEquals(1, ((ViewGroup) land.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void shareSendsAScreenshotThroughTheFileProviderAndTheCoinOpensThePurchaseScreen() throws Exception {
        Room room = (Room) open(main(), R.id.room).get();
        background(room);
        room.findViewById(R.id.imgViewShare).performClick();
        // The chooser intent carries the send intent in EXTRA_INTENT, and the image Uri is that
        // intent's EXTRA_STREAM.
        Intent send = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralsavo.android.littlegirlmagic.media", uri.getAuthority());
        assertTrue(uri.getPath().startsWith("/img/"));
        // The screenshot is a file in the cache directory named after the Uri's last segment, and
        // it decodes at the location view's width.
        assertTrue(new File(room.getCacheDir(), uri.getLastPathSegment()).isFile());
        Bitmap png = BitmapFactory.decodeStream(room.getContentResolver().openInputStream(uri));
        assertEquals(room.findViewById(R.id.locationView1).getWidth(), png.getWidth());

        room.findViewById(R.id.imgViewCoin).performClick();
        assertEquals(IAPActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void custLogIsExactForEveryItemId() {
        for (int k = 0; k < 15; k++) {
            // custLog(v, 2) must give the floor of log2 v: both 2^k and 2^(k+1) - 1 give k, so for
            // k = 3 both 8 and 15 give 3. This covers item ids 0 to 14.
            assertEquals(k, new Utils().custLog(1 << k, 2));
            assertEquals(k, new Utils().custLog((1 << (k + 1)) - 1, 2));
        }
    }
}
