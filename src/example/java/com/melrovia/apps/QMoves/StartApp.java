package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts an activity the way Android does (the launcher, StartActivity, unless
 * -Dactivity=Name is given; -Dextras=key=value;key=int:1;key=bool:true for its intent), lets the main
 * looper and its clock run for -Dseconds (default 5), taps the views named by -Dclick=id,id (running the
 * looper after each) and prints the action bar title and the text of each visible view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Class<?> cls = Class.forName("com.melrovia.apps.QMoves." + System.getProperty("activity", "StartActivity"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String extra : System.getProperty("extras", "").split(";")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].startsWith("int:")) intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
            else if (kv[1].startsWith("bool:")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1].substring(5)));
            else intent.putExtra(kv[0], kv[1]);
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        run();
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) continue;
            activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
            run();
        }
        CharSequence title = activity instanceof SherlockFragmentActivity ? ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle()
                : activity instanceof SherlockActivity ? ((SherlockActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("[" + cls.getSimpleName() + "] title: " + title);
        print(activity.getWindow().getDecorView());
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("started: " + next);
    }

    /** Lets the main looper and its clock run, as on a device, for -Dseconds. */
    private static void run() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) print(list.getAdapter().getView(i, null, list));
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
