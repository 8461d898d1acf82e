package com.welvonex.worker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the gateway stand-in with the app's URL settings pointed at
 * it, waiting for the app's threads, and opening the screens the app starts.
 */
public class Device {

    /**
     * Static so the gateway server starts once per JVM and is shared by every test class; later
     * calls only reset it to its seed data.
     */
    static GatewayServer server;

    /** Starts the gateway stand-in once, back at its seed, and points the app's URLs at it. */
    public static GatewayServer gateway() throws Exception {
        if (server == null)
            server = GatewayServer.start();
        else
            server.reset();
        // Set on every call because tests point GetWay_Url at the failing "down/" path; without
        // this the next test would inherit that path.
        Config.GetWay_Url = server.url();
        Config.Worker_Study_Url = server.url() + "worker/index";
        Config.getWorker_Study_Detail = server.url() + "worker/Detail";
        Common.InitCfg(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Runs the main looper with the clock moving as on a device (delayed work, the image loader's
     * batches) until the condition holds, for ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, because idleFor only moves the looper's own clock. That gives ten
        // real seconds, however far the looper clock runs.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moving the looper clock 20 ms lets postDelayed work and timers run. The sleep then
            // gives background threads (gateway calls, downloads) real time before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The gateway's Login reply, the worker record that LoginActivity stores. */
    public static String login(String phone, String password) {
        HashMap<String, String> p = new HashMap<>();
        p.put("phone", phone);
        p.put("password", password);
        return Getway.Do(false, "Login", p, null);
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that an intent the app started names, as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // Works only for explicit intents; an intent without a component throws
        // NullPointerException here.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the screen visible, as a device would before
        // showing it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
