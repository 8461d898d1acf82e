/*
 * Forwards transactions to the platform manager and lists only its support-typed fragments.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android support library's FragmentManager, over the platform's.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment)
                fragments.add((Fragment) fragment);
        }
        return fragments;
    }
}
