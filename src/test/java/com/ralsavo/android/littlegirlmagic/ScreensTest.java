/*
 * Robolectric tests for the screens reached from Main's options menu: care actions, clothes,
 * hairdo, settings, about, the bedroom and its purchase screen. Each test starts at the splash
 * screen the app uses for the current device type and follows started intents into Main. It then
 * clicks a menu item and builds the screen that item opens, taps rows, buttons and dialogs, and
 * checks the shared preferences and the next activity started. setUp seeds girl 11 with 100 score
 * and karma. The paid-purchase test sets the static BillingClient.purchaseHook, and unpaid clears
 * it after each test. The menu-reopening helpers are borrowed from MainTest.
 */
package com.ralsavo.android.littlegirlmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Care actions, Clothes, Hairdo, Settings, About and the purchase screen, opened from Main's menu. */
@RunWith(AppTestRunner.class)
public class ScreensTest {
    /**
     * The same preference file Main and the other screens read and write.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LGM_DATA", 0);

    @Before
    public void setUp() {
        // Every media source reports a length of one second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        prefs.edit().putString("GIRL_ID", "11").putString("SCORE", "100").putString("XP", "100").commit();
    }

    @After
    public void unpaid() {
        // The hook is static, so leaving it set would make purchases in later tests come back
        // paid.
        BillingClient.purchaseHook = null;
    }

    /** SplashScreen, Main, then the menu item: the screen it opens. */
    private Activity menu(int item) throws Exception {
        // Starts from the TV splash when MyApp.isTV says so, as the app would.
        Class<? extends Activity> splash = MyApp.isTV() ? SplashScreenTV.class : SplashScreen.class;
        Activity main = next(Robolectric.buildActivity(splash).setup().get());
        assertTrue(main instanceof Main);
        // Selects the item directly, without opening the menu popup.
        shadowOf(main).clickMenuItem(item);
        return next(main);
    }

    /** The activity that `from` started next, built as the app would. */
    private static Activity next(Activity from) throws Exception {
        Intent i = Launch.nextStarted(from);
        assertNotNull("nothing started", i);
        // Builds the class named by the intent's component, with that intent, and runs it through
        // setup; nothing started fails the test.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String pref(String key) {
        return prefs.getString(key, null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Row `pos` of the list (position 0 is the header). */
    private static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static void tap(ListView lv, int pos) {
        lv.performItemClick(row(lv, pos), pos, pos);
    }

    /** Main's girl picture: the drawable resource name. */
    private static String girlPicture(Activity main) {
        ImageView img = main.findViewById(R.id.imgViewGirl);
        // The resource id the drawable was created from, turned into its entry name, for example
        // "girl18_2_0".
        return main.getResources().getResourceEntryName(shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuOpensAgainOnEveryScreen() throws Exception {
        // From each screen, the menu must open by button, Back and menu key, and its Main item
        // must lead back to Main.
        for (int item : new int[] { R.id.careactions, R.id.clothes, R.id.hairdo, R.id.account, R.id.about, R.id.room }) {
            Activity screen = menu(item);
            Intent main = MainTest.choose(screen, MainTest.reopenMenu(screen), R.id.main);
            assertEquals(Main.class.getName(), main.getComponent().getClassName());
        }
    }

    @Test
    public void careActionAddsAwardOncePerDelay() throws Exception {
        Activity care = menu(R.id.careactions);
        ListView lv = care.findViewById(R.id.lvActions);
        // Twenty-three actions plus two extra rows.
        assertEquals(23, lv.getAdapter().getCount() - 2);
        String name = text(row(lv, 1), R.id.lblListItemName);
        // Position 1 is the first action; it adds 5, taking score and karma from 100 to 105.
        tap(lv, 1);
        assertEquals("105", pref("SCORE"));
        assertEquals("105", pref("XP"));
        assertNotNull(pref("CARE_TIME"));
        assertEquals(care.getString(R.string.lastcarex, name), text(care, R.id.lblStatus));
        // After about one second the countdown reads 3:59 and then 3:58 a second later, so the
        // four-minute delay counts down each second.
        idle(1100);
        TextView countdown = care.findViewById(R.id.lblCountdown);
        assertEquals(care.getString(R.string.pleasewaitxminutesyseconds, 3, 59), countdown.getText().toString());
        idle(1000);
        assertEquals(care.getString(R.string.pleasewaitxminutesyseconds, 3, 58), countdown.getText().toString());
        ImageView steps = care.findViewById(R.id.imgViewActionSteps);
        assertTrue(((AnimationDrawable) steps.getBackground()).isRunning());

        String actionId = pref("LAST_ACTION_ID");
        String careTime = pref("CARE_TIME");
        // A second action within the delay changes no stored value and shows a toast saying to
        // wait 4 minutes.
        tap(lv, 2);
        assertEquals("105", pref("SCORE"));
        assertEquals(careTime, pref("CARE_TIME"));
        assertEquals(actionId, pref("LAST_ACTION_ID"));
        assertEquals(care.getString(R.string.pleasewaitxminutes, 4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clothesKeepTheGirlAndShowOnMain() throws Exception {
        // Girl 13 with hairdo 2: row 3 is ticked as the current outfit and row 4 is not.
        prefs.edit().putString("GIRL_ID", "13").putString("HAIRDO_ID", "2").commit();
        Activity clothes = menu(R.id.clothes);
        ListView lv = clothes.findViewById(R.id.lvCostumes);
        // Eight costumes plus the header.
        assertEquals(8, lv.getAdapter().getCount() - 1);
        assertTrue(text(row(lv, 3), R.id.lblListItemName).startsWith("\u2713 "));
        assertFalse(text(row(lv, 4), R.id.lblListItemName).startsWith("\u2713 "));
        // Row 8 switches the girl to id 18; Main then shows girl18_2_0, so the hairdo 2 is kept.
        tap(lv, 8);
        assertEquals("18", pref("GIRL_ID"));
        idle(1000);
        assertEquals("girl18_2_0", girlPicture(next(clothes)));
    }

    @Test
    public void hairdoFromTheGirlsOwnList() throws Exception {
        // Girl 21 with hairdo 2: row 2 is ticked and shows the head2_2 image.
        prefs.edit().putString("GIRL_ID", "21").putString("HAIRDO_ID", "2").commit();
        Activity hairdo = menu(R.id.hairdo);
        ListView lv = hairdo.findViewById(R.id.lvHairdos);
        assertEquals(6, lv.getAdapter().getCount() - 1);
        View current = row(lv, 2);
        assertTrue(text(current, R.id.lblListItemName).startsWith("\u2713 "));
        assertEquals(R.drawable.head2_2, shadowOf(((ImageView) current.findViewById(R.id.imgListItem)).getDrawable()).getCreatedFromResId());
        // Row 3 stores hairdo 4, so list positions are not hairdo ids; Main then shows girl21_4_0.
        tap(lv, 3);
        assertEquals("4", pref("HAIRDO_ID"));
        idle(1000);
        assertEquals("girl21_4_0", girlPicture(next(hairdo)));
    }

    @Test
    public void settingsRenameButNotToAnEmptyName() throws Exception {
        Activity settings = menu(R.id.account);
        // Saving with an empty name stores nothing and opens no screen.
        settings.findViewById(R.id.btnSave).performClick();
        idle(1000);
        assertNull(pref("NEW_NAME"));
        assertNull(shadowOf(settings).getNextStartedActivity());
        ((EditText) settings.findViewById(R.id.txtName)).setText("Lily");
        settings.findViewById(R.id.btnSave).performClick();
        assertEquals("Lily", pref("NEW_NAME"));
        idle(1000);
        // After a real name is saved, Main's status starts with it.
        assertTrue(text(next(settings), R.id.lblStatus).startsWith("Lily\n"));
    }

    @Test
    public void settingsTogglesStoreAndMusicFollowsAtOnce() throws Exception {
        Activity settings = menu(R.id.account);
        // Each toggle writes "ON" or "OFF" at once, and the music stops and restarts along with
        // the music toggle.
        settings.findViewById(R.id.tgglSounds).performClick();
        assertEquals("OFF", pref("CONF_SOUNDS"));
        settings.findViewById(R.id.tgglMusic).performClick();
        assertEquals("OFF", pref("CONF_MUSIC"));
        assertFalse(MyApp.getIsMusicPlaying());
        settings.findViewById(R.id.tgglMusic).performClick();
        assertEquals("ON", pref("CONF_MUSIC"));
        assertTrue(MyApp.getIsMusicPlaying());
    }

    @Test
    public void resetAsksFirstAndYesClearsEverything() throws Exception {
        Activity settings = menu(R.id.account);
        // "No" in the confirmation keeps the data, so GIRL_ID is still 11.
        settings.findViewById(R.id.btnReset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("11", pref("GIRL_ID"));
        settings.findViewById(R.id.btnReset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // "Yes" empties the whole preference file.
        assertTrue(prefs.getAll().isEmpty());
        idle(1000);
        // With no girl stored, the next screen is the adoption list, whose first girl is Alicia.
        ListView adoption = next(settings).findViewById(R.id.lvMain);
        assertEquals("Alicia", text(row(adoption, 1), R.id.lblListItemName));
    }

    @Test
    public void aboutShowsVersionAndOpensFeedbackAndStorePage() throws Exception {
        Activity about = menu(R.id.about);
        // The version label is filled from BuildConfig.VERSION_NAME.
        assertEquals(about.getString(R.string.version, BuildConfig.VERSION_NAME), text(about, R.id.lblVersion));
        about.findViewById(R.id.btnFeedback).performClick();
        Intent feedback = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("https://feedback.example/", feedback.getDataString());
        about.findViewById(R.id.btnCheckMarketApp).performClick();
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutHidesFeedbackOnTv() throws Exception {
        // With the UI mode set to television, the About screen hides the feedback button.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertEquals(View.GONE, menu(R.id.about).findViewById(R.id.btnFeedback).getVisibility());
    }

    /** Main, the bedroom, its coin: the purchase screen with the billing stand-in's answers. */
    private Activity purchaseScreen() throws Exception {
        Activity room = menu(R.id.room);
        // The bedroom's coin opens the purchase screen.
        room.findViewById(R.id.imgViewCoin).performClick();
        Activity iap = next(room);
        // Runs the queued billing callbacks that fill in prices and enable the buttons.
        idle(0);
        return iap;
    }

    @Test
    public void purchaseScreenListsPacksAndUnpaidChangesNothing() throws Exception {
        Activity iap = purchaseScreen();
        int[] prices = {R.id.lblCurrency1, R.id.lblCurrency2, R.id.lblCurrency3};
        int[] buttons = {R.id.btnPurchase1, R.id.btnPurchase2, R.id.btnPurchase3};
        for (int i = 0; i < 3; i++) {
            // Each pack i is expected to show the price $i.99.
            assertEquals("$" + i + ".99", text(iap, prices[i]));
            assertTrue(iap.findViewById(buttons[i]).isEnabled());
        }
        // With no hook set, a purchase is not paid: the score, the IAP_USER flag and the started
        // activities all stay unchanged.
        iap.findViewById(R.id.btnPurchase1).performClick();
        idle(1000);
        assertEquals("100", pref("SCORE"));
        assertNull(pref("IAP_USER"));
        assertNull(shadowOf(iap).getNextStartedActivity());
        // Cancel returns to Main after a short delay.
        iap.findViewById(R.id.btnCancel).performClick();
        idle(200);
        assertTrue(next(iap) instanceof Main);
    }

    @Test
    public void paidPurchaseIsConsumedAddsPointsAndEndsBanners() throws Exception {
        // Every purchase comes back as purchased, for the product requested, with one token.
        BillingClient.purchaseHook = p -> List.of(new Purchase(List.of(p.getProductId()), Purchase.PurchaseState.PURCHASED, "t1"));
        Activity iap = purchaseScreen();
        int[] buttons = {R.id.btnPurchase1, R.id.btnPurchase2, R.id.btnPurchase3};
        // Cumulative totals: 100 + 2500 = 2600, + 5500 = 8100, + 8500 = 16600, so the packs give
        // 2500, 5500 and 8500 points, to score and karma alike.
        int[] score = {2600, 8100, 16600};
        for (int i = 0; i < 3; i++) {
            iap.findViewById(buttons[i]).performClick();
            idle(0);
            assertEquals("" + score[i], pref("SCORE"));
            assertEquals("" + score[i], pref("XP"));
        }
        // A paid purchase marks the player as a buyer, and the next Main shows no banner in
        // adView.
        assertEquals("1", pref("IAP_USER"));
        idle(200);
        Activity main = next(iap);
        assertTrue(main instanceof Main);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
    }
}
