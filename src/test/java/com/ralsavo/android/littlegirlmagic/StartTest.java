/*
 * Drives each launcher activity through a Robolectric start, checks that it hands over to Main and
 * finishes, then starts Main with that very intent. The phone path expects the three girls'
 * default names in the list below its header row. The TV path first switches the UI mode to
 * television and stores a girl id, then expects the TV menu items and an empty banner container.
 */
package com.ralsavo.android.littlegirlmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.ralsavo.android.littlegirlmagic.entities.Girl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's two starts: the phone launcher and the TV (leanback) launcher both lead to Main. */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Builds the given splash activity, takes the intent it started, and requires that this intent
     * targets Main and that the splash is finishing. It then builds Main from that same intent, so
     * Main receives whatever extras the splash put there.
     */
    private static Main follow(Class<? extends Activity> splash) throws Exception {
        Activity first = Robolectric.buildActivity(splash).setup().get();
        Intent next = Launch.nextStarted(first);
        assertNotNull("the splash screen started nothing", next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        return Robolectric.buildActivity(Main.class, next).setup().get();
    }

    @Test
    public void phoneStartShowsTheAdoptionListOfThreeGirls() throws Exception {
        Main main = follow(SplashScreen.class);
        assertFalse(MyApp.isTV());
        ListView list = main.findViewById(R.id.lvMain);
        Girl[] girls = MyApp.getConstants().getGirlList();
        assertEquals(3, girls.length);
        for (int i = 0; i < girls.length; i++) {
            // the header row comes first
            assertEquals(girls[i].getDefaultName(), ((android.widget.TextView) list.getAdapter()
                    .getView(i + 1, null, list).findViewById(R.id.lblListItemName)).getText().toString());
        }
    }

    @Test
    public void tvStartUsesTheTvMenuAndNoBanner() throws Exception {
        // Set before follow so both activities are created in television mode.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Written before follow so the stored girl id is already there when Main starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("LGM_DATA", 0).edit()
                .putString("GIRL_ID", "11").commit();
        Main main = follow(SplashScreenTV.class);
        assertTrue(MyApp.isTV());
        // The PopupMenu only supplies an empty Menu, which the test then fills by calling
        // onCreateOptionsMenu itself.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.careactions));
        assertNotNull(menu.findItem(R.id.leaderboards));
        // A container with no children means no banner view was added.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
    }
}
