package com.fentadex.nutrifi.sugar365;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the host: builds the activity that the manifest names as launcher,
 * follows the activity that it starts, and prints that screen's class name and texts.
 * Run with {@code mvn -B test -Dtest=Launch}. It asserts nothing and is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The launch intent comes from the manifest, so this follows whichever activity the
        // manifest names.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(packageName));
        // Only one hop is followed. When the launcher starts another screen at once, that screen
        // is printed instead.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            activity = start(started);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the lifecycle up to resumed, so the layout is inflated before printing.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static void print(View view) {
        // Hidden views and all their children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested before ViewGroup, so EditText and Button print as text.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
