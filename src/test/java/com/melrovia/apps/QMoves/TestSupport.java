package com.melrovia.apps.QMoves;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovia.standin.TransitStandInServer;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the stand-in server on the port the app's settings name, and waiting for the app. */
public final class TestSupport {

    private static TransitStandInServer sServer;

    /** Starts the stand-in server once for the test JVM (one already running on the port, as the README starts it, is used too). */
    public static synchronized void startServer() throws Exception {
        if (sServer == null) {
            try {
                sServer = TransitStandInServer.start(18089, new File("src/main/res/xml"), new File("stubs/server/news"));
            } catch (BindException alreadyRunning) {
                // the README's server answers the same way
            }
        }
    }

    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Non-empty texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Runs the main looper, letting background threads work, until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
