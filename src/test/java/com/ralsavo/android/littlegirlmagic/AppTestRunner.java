/*
 * A Robolectric runner that starts a local RoomsCdn server on a port the system picks and stores
 * its URL in the lgm.cdn system property, unless that property is already set. It then binds its
 * own test environment class. That environment turns on installation of content providers. Before
 * each test's application state is set up, it also clears static state that androidx libraries
 * keep, using reflection by class and field name. Classes absent from the classpath are skipped,
 * but a missing field fails the run.
 */
package com.ralsavo.android.littlegirlmagic;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Named;

import com.ralsavo.android.cdn.RoomsCdn;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;

/**
 * RobolectricTestRunner for the app:
 * 1. installs the manifest's content providers (FileProvider, androidx.startup's
 *    InitializationProvider) before Application.onCreate, as a device does; Robolectric
 *    4.18.1 leaves them out unless AndroidTestEnvironment.setInstallContentProviders(true).
 * 2. points the app at the rooms CDN stand-in on loopback (stubs/), unless -Dlgm.cdn names one;
 * 3. before each test, resets the process-wide androidx singletons that Robolectric keeps
 *    from the previous test of the same sandbox (AppInitializer, ProcessLifecycleOwner,
 *    LifecycleDispatcher), so that each test's new Application gets its own process lifecycle.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        // cdn runs as an argument to super, so the property is set before any sandbox exists; it
        // returns testClass unchanged. TestEnvironmentSpec makes Robolectric build Env inside the
        // sandbox.
        super(cdn(testClass), defaultInjector()
                .bind(TestEnvironmentSpec.class, new TestEnvironmentSpec(Env.class))
                .build());
    }

    /**
     * Synchronized so runners built in parallel start at most one server; once the property is
     * set, later calls start none.
     */
    private static synchronized Class<?> cdn(Class<?> testClass) throws InitializationError {
        if (System.getProperty("lgm.cdn") == null) {
            try {
                System.setProperty("lgm.cdn", RoomsCdn.start(0).url());
            } catch (java.io.IOException e) {
                throw new InitializationError(e);
            }
        }
        return testClass;
    }

    /** Loaded inside the Robolectric sandbox, so the classes it touches are the sandbox's. */
    public static class Env extends AndroidTestEnvironment {
        public Env(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            // Set in the constructor, before setUpApplicationState installs the manifest's
            // providers.
            setInstallContentProviders(true);
        }

        @Override
        public void setUpApplicationState(String tmpDirName, Configuration configuration,
                AndroidManifest appManifest) {
            // Order matters: super creates the new Application and runs its providers, which would
            // otherwise find the previous test's instances.
            resetAndroidxSingletons();
            super.setUpApplicationState(tmpDirName, configuration, appManifest);
        }

        private static void resetAndroidxSingletons() {
            try {
                setStatic("androidx.startup.AppInitializer", "sInstance", null);
                // The counters go back to zero and both sent flags are set true, so the owner
                // reads as a process with no started or resumed activity.
                Object owner = getStatic("androidx.lifecycle.ProcessLifecycleOwner", "newInstance");
                if (owner != null) {
                    set(owner, "startedCounter", 0);
                    set(owner, "resumedCounter", 0);
                    set(owner, "pauseSent", true);
                    set(owner, "stopSent", true);
                }
                Object dispatcherInit = getStatic("androidx.lifecycle.LifecycleDispatcher", "initialized");
                if (dispatcherInit != null) {
                    ((AtomicBoolean) dispatcherInit).set(false);
                }
            } catch (ReflectiveOperationException e) {
                // Raised when a named field no longer exists, so the run fails instead of keeping
                // stale state.
                throw new IllegalStateException("androidx internals changed", e);
            }
        }

        private static Field field(String className, String name) throws ReflectiveOperationException {
            Class<?> c;
            try {
                // Passing false loads the class without running its static initializer, and Env's
                // class loader picks the copy inside the sandbox. A class that is not present
                // returns null, and the callers then skip it.
                c = Class.forName(className, false, Env.class.getClassLoader());
            } catch (ClassNotFoundException notUsed) {
                return null;
            }
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        private static Object getStatic(String className, String name) throws ReflectiveOperationException {
            Field f = field(className, name);
            return f == null ? null : f.get(null);
        }

        private static void setStatic(String className, String name, Object value)
                throws ReflectiveOperationException {
            Field f = field(className, name);
            if (f != null) {
                f.set(null, value);
            }
        }

        private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
            // getDeclaredField looks only at the object's own runtime class, so a field inherited
            // from a superclass would throw.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        }
    }
}
