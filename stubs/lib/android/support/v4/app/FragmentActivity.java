package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's FragmentActivity: its fragment manager hands the
 * work to the platform's.
 */
public class FragmentActivity extends Activity {

    /**
     * Returns a new wrapper on every call, unlike the support library, which keeps one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
