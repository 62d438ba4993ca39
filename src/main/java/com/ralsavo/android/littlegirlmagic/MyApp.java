package com.ralsavo.android.littlegirlmagic;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.LruCache;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

/**
 * Helper app class is need for correct lifecycle handling - start/stop music
 * as well as for some static resources - like cache etc
 *
 */
public class MyApp extends Application implements LifecycleObserver {

    private String TAG = "MyApp";


    private static LruCache<String, Bitmap> memoryCache;
    private static boolean isMusicPlaying = false;
    private static MyApp instance;
    private static MediaPlayer mpMusic;

    private static Constants constants;

    //Constructor that is called
    //when the class is called for the first time
    public MyApp() {
        // Set in the constructor so getContext and isTV work as soon as the Application object
        // exists, before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //lifecycle callbacks for App
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Get max available memory, given config etc
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // maxMemory is in kilobytes and one eighth is reserved: a 256 MB heap gives 262144 KB and
        // a 32768 KB cache.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Must return kilobytes to match the cacheSize units; a 1000x1000 ARGB_8888 bitmap
            // counts 3906.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Process-level ON_STOP fires once the whole app is in the background, not on each activity
     * switch, so music keeps playing between screens.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        stopPlayingMusic();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        startPlayingMusic(instance);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            // The first bitmap cached for a key is kept; null keys or bitmaps are skipped because
            // LruCache rejects them.
            if (getBitmapFromMemCache(key) == null) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * start playing music in bckg
     * @param ctxt
     * @return
     */
    public static boolean startPlayingMusic(Context ctxt) {

        // Returns true only when a new player was started; music turned off, already playing or
        // any exception all give false, and exceptions are swallowed.
        try {
            //needed before any use of MyApps constants
            loadConstants();
            SharedPreferences settings = getContext().getSharedPreferences(constants.PREFS_NAME, MODE_PRIVATE);
            //if user turned music off
            String confMusic = settings.getString("CONF_MUSIC", "ON");
            // Only the exact value "OFF" disables music; a missing setting means on.
            if (confMusic.equals("OFF")) {
                return false;
            }

            // The flag keeps a second looping player from being created on top of the first.
            if (!isMusicPlaying) {
                mpMusic = MediaPlayer.create(ctxt, R.raw.theme);
                mpMusic.setLooping(true);
                float volume = 0.19f;
                mpMusic.setVolume(volume, volume);
                mpMusic.start();
                isMusicPlaying = true;

                return true;
            }

        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * stop playing music that is probably playing in bckg
     * @return
     */
    public static boolean stopPlayingMusic() {

        if (isMusicPlaying) {
            if (mpMusic != null) {
                mpMusic.stop();
                // A released player cannot be restarted; startPlayingMusic creates a fresh one.
                // The flag is cleared even when mpMusic is null.
                mpMusic.release();
            }
            isMusicPlaying = false;
            return true;
        }

        return false;
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean getIsMusicPlaying() {
        return isMusicPlaying;
    }

    public static void setIsMusicPlaying(boolean bIsMusicPlaying) {
        isMusicPlaying = bIsMusicPlaying;
    }

    /**
     * Constants is created on first use and then reused.
     */
    public static void loadConstants() {
        if (constants == null)
            constants = new Constants();
    }

    public static Constants getConstants() {
        loadConstants();
        return constants;
    }

    /**
     * Used to determine whether the current device is a television.
     */
    public static boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) instance.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return true;
            }
        }
        // Check for TV system features just in case
        final PackageManager packageManager = instance.getPackageManager();
        // Fallback for TV devices whose UI mode does not report television.
        if (packageManager.hasSystemFeature("com.google.android.tv")
                || packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
            return true;
        }

        return false;
    }

    /**
     * Initialize the Google Mobile Ads SDK.
     *
     */
    public static boolean initializeMobileAds() {

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            // Test device ids are applied only once initialization completes.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                //Initialize MobileAds in "test mode" for add device(s)"

                List<String> testDeviceIds = Arrays.asList("C8205E5CBD4634BBDB725127A7E61B3D", "7B35F1882FB4FD15B3FECC8FDB3C9A86", "B2F16A4FA12920C4E172E0C8E4B70616");
                RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
                configurationBuilder.setTestDeviceIds(testDeviceIds);
                MobileAds.setRequestConfiguration(configurationBuilder.build());
            }

        });

        // Always returns true; the outcome of initialization is not reported.
        return true;
    }
}
