/*
 * Stand-in for the Android Support Library's AppCompatActivity, which no registry here serves.
 * Only the member that the app calls: the support action bar is the framework's own action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // The support class returns its own ActionBar type instead.
        return getActionBar();
    }
}
