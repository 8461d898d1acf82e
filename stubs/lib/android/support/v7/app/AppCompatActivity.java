package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Android support library's AppCompatActivity: a plain platform activity with
 * the support fragment manager; the app's screens draw their own title bars.
 */
public class AppCompatActivity extends FragmentActivity {
}
