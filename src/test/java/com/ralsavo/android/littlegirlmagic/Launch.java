package com.ralsavo.android.littlegirlmagic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * "Start the app": launches the launcher activity under Robolectric, follows every activity it
 * starts, prints the screen's texts and writes a PNG of the last activity's window.
 * Not part of the default `mvn test` run (the name matches no Surefire include pattern); run with
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 * Output file: -Dlgm.shot=... (default: ${basedir}/shot.png).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // every sound "plays" for 1 s (otherwise MediaPlayer.create returns null under Robolectric)
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(SplashScreen.class).setup();
        System.out.println("[launch] started " + ctl.get().getClass().getName());
        for (Intent next; (next = nextStarted(ctl.get())) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> nextCtl = Robolectric.buildActivity(cls, next).setup();
            if (ctl.get().isFinishing()) {
                ctl.close(); // Robolectric does not destroy a finish()ed activity by itself
            }
            ctl = nextCtl;
            System.out.println("[launch] started " + ctl.get().getClass().getName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity current = ctl.get();

        View decor = current.getWindow().getDecorView();
        dump(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("lgm.shot",
                new File(System.getProperty("basedir", "."), "shot.png").getPath()));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[launch] " + decor.getWidth() + "x" + decor.getHeight() + " screenshot -> " + out);
    }

    /** The next activity that this one started; waits a little for the splash screens' threads. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 50 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[launch]" + indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x"
                + v.getHeight() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
