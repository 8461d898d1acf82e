/*
 * Covers starting the app: the intro pager on a first start, routing on later starts, the root
 * screen's tabs, the home tab's totals and banner, and the certificate upload. setUp resets the
 * gateway for each test and keeps its handle, so tests can read worker fields from it or point
 * Config.GetWay_Url under a down/ path to make gateway calls fail. The route a start takes is set
 * by the files each test writes with Common.writeFile before building BootActivity or
 * RootActivity.
 */
package com.welvonex.worker;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BootActivity;
import com.welvonex.worker.Activity.Base.RootActivity;
import com.welvonex.worker.Activity.Base.UploadCersActivity;
import com.welvonex.worker.Activity.Normal.LoginActivity;
import com.welvonex.worker.Activity.Worker.WorkerDetailActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import gateway.GatewayServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.gateway();
    }

    static String screen(Intent i) {
        // The intent must name an explicit component, or this throws.
        return i.getComponent().getClassName();
    }

    static String shownTab(RootActivity root) {
        // Returns the first fragment whose view is on screen, or null while none is.
        for (Fragment f : root.getFragmentManager().getFragments())
            if (f.getView() != null && f.getView().isShown()) return f.getClass().getSimpleName();
        return null;
    }

    static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    // First start: 3 intro pages, enter button on the last only, enter routes to login
    @Test
    public void firstStartIntroThenLogin() throws Exception {
        // No launcher file is written, so this is the first-start path.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        ViewPager pager = (ViewPager) view(boot, R.id.yzn_banner_pageContaint);
        assertEquals(3, pager.getChildCount());
        View enter = view(boot, R.id.spEnter);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // Paging alone must not start any screen; only the tap below does.
        assertNull(Device.nextStarted());
        view(boot, R.id.spEnterBottom).performClick();
        assertEquals(LoginActivity.class.getName(), screen(Device.nextStarted()));
    }

    // Later start with a stored worker: main screen and the push alias at the gateway
    @Test
    public void laterStartOpensRootAndRegistersAlias() throws Exception {
        // The launcher file holding the current App_Verb, together with a stored worker, sends
        // BootActivity straight to RootActivity.
        Common.writeFile(Config.File_Lancher, Config.App_Verb);
        Common.writeFile(Config.File_Worker, Device.login("13812345678", "123456"));
        Robolectric.buildActivity(BootActivity.class).setup();
        // Checked without waiting: the route is decided during setup.
        assertEquals(RootActivity.class.getName(), screen(Device.nextStarted()));
        // Not yet set right after setup; the wait below polls for it, wrapping the checked
        // exception because BooleanSupplier cannot throw one.
        assertNull(server.workerField("13812345678", "JPushID"));
        Device.waitFor(() -> {
            try {
                return "13812345678".equals(server.workerField("13812345678", "JPushID"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    // 5 tabs, tapping and ToBarItem switch fragments, back swallowed
    @Test
    public void rootTabs() throws Exception {
        Common.writeFile(Config.File_Worker, Device.login("13812345678", "123456"));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) view(root, R.id.barTools);
        String labels = "";
        for (int i = 0; i < bar.getChildCount(); i++)
            labels += ((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(2)).getText();
        assertEquals("首页任务账单学习会员", labels);
        Device.waitFor(() -> "HomeFragment".equals(shownTab(root)));
        bar.getChildAt(1).performClick();
        Device.waitFor(() -> "OrderFragment".equals(shownTab(root)));
        root.ToBarItem(4);
        Device.waitFor(() -> "UserFragment".equals(shownTab(root)));
        root.ToBarItem(0);
        Device.waitFor(() -> "HomeFragment".equals(shownTab(root)));
        // Both halves of the key press are sent; isFinishing staying false shows that back is
        // consumed.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(root.isFinishing());
    }

    // Refreshed totals, working orders, banner tap opens its page, shortcut to bills
    @Test
    public void homeTab() throws Exception {
        // The stored total is replaced by ?, so 20 appearing on screen proves it came from a
        // refresh rather than the stored record.
        Common.writeFile(Config.File_Worker, Device.login("13812345678", "123456").replace("\"Order_Count_All\":\"20\"", "\"Order_Count_All\":\"?\""));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        TextView all = (TextView) view(root, R.id.lbl_order_all);
        ListView orders = (ListView) view(root, R.id.spOrderBox);
        // One-element array because the lambda cannot assign a local, yet the pager it finds is
        // needed afterward.
        ViewPager[] banner = new ViewPager[1];
        Device.waitFor(() -> all.getText().toString().equals("20") && orders.isShown()
                && (banner[0] = (ViewPager) view(root, R.id.yzn_banner_pageContaint)) != null && banner[0].getChildCount() == 3);
        assertEquals("14", ((TextView) view(root, R.id.lbl_order_wait)).getText().toString());
        assertEquals("2815.5", ((TextView) view(root, R.id.lbl_order_money)).getText().toString());
        assertEquals(10, orders.getAdapter().getCount());
        assertNull(Device.nextStarted());
        banner[0].getChildAt(0).performClick();
        WorkerDetailActivity page = Device.open(Device.nextStarted());
        assertEquals("夏季安装安全须知", ((TextView) view(page, R.id.lblTitle)).getText().toString());
        view(root, R.id.icoMoney).performClick();
        Device.waitFor(() -> "MoneyFragment".equals(shownTab(root)));
        // back on the home tab the slides load again into the banner's one pager
        root.ToBarItem(0);
        // Waits until UserTest.quiet holds, then runs whatever the looper still has queued.
        Device.waitFor(UserTest::quiet);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup slides = (ViewGroup) view(root, R.id.spBanner);
        View top = null;
        // If spBanner held several pagers, top would be the last one; with none, top stays null
        // and the assertion throws.
        for (int i = 0; i < slides.getChildCount(); i++)
            if (slides.getChildAt(i) instanceof ViewPager) top = slides.getChildAt(i);
        assertEquals(3, ((ViewPager) top).getChildCount());
    }

    // Rule: a refresh that the gateway fails keeps the stored worker and its totals
    @Test
    public void homeTabWhenRefreshFails() throws Exception {
        Common.writeFile(Config.File_Worker, Device.login("13812345678", "123456"));
        // Set before RootActivity is built, so its refresh fails from the start.
        Config.GetWay_Url = server.url() + "down/";
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Device.waitFor(UserTest::quiet);
        shadowOf(Looper.getMainLooper()).idle();
        // 20 is the value in the stored record, which the failed refresh has left in place.
        assertEquals("20", ((TextView) view(root, R.id.lbl_order_all)).getText().toString());
        assertNotNull(Common.AuthorInfo());
    }

    // A worker without certificates is sent to the upload; 3 camera photos reach the gateway
    @Test
    public void certificateUpload() throws Exception {
        // This worker's record has no certificates, so RootActivity goes on to the upload screen.
        Common.writeFile(Config.File_Worker, Device.login("15900001111", "654321"));
        Robolectric.buildActivity(RootActivity.class).setup();
        Intent[] next = new Intent[1];
        // The upload screen starts only after the looper runs, so the loop polls, keeping the
        // intent in a one-element array.
        Device.waitFor(() -> (next[0] = Device.nextStarted()) != null);
        assertEquals(UploadCersActivity.class.getName(), screen(next[0]));
        Activity up = Device.open(next[0]);
        // Granted before the taps, so each tap goes straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        byte[] png = getClass().getResourceAsStream("/gateway/img/cert.png").readAllBytes();
        ViewGroup slots = (ViewGroup) view(up, R.id.sp_handler);
        ShadowActivity shadow = shadowOf(up);
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) slots.getChildAt(i)).getChildAt(0).performClick();
            ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // The request code equals the slot index, 0 to 2.
            assertEquals(i, camera.requestCode);
            Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The PNG is written where the camera was asked to save, and the result carries no
            // data since the photo is already in that file.
            try (FileOutputStream f = new FileOutputStream(out.getPath())) {
                f.write(png);
            }
            shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        }
        // A path the gateway fails on: the post must show the failure toast and leave the screen
        // open.
        Config.GetWay_Url = server.url() + "down/";
        view(up, R.id.btnPost).performClick();
        Device.waitFor(() -> "上传失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(up.isFinishing());
        Config.GetWay_Url = server.url();
        view(up, R.id.btnPost).performClick();
        Device.waitFor(up::isFinishing);
        Device.waitFor(() -> "上传成功,等待大牛审核!".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh login shows the gateway has recorded the upload.
        assertTrue(Device.login("15900001111", "654321").contains("\"CerIsUpload\":\"1\""));
    }

    // Rule: the screen recreated while the camera is in front keeps the photo it asked for
    @Test
    public void certificatePhotoAfterRecreate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<UploadCersActivity> up = Robolectric.buildActivity(UploadCersActivity.class).setup();
        ((ViewGroup) ((ViewGroup) view(up.get(), R.id.sp_handler)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, shadowOf(up.get()).getNextStartedActivityForResult().requestCode);
        // Recreated after the camera was started, so the result below reaches a new instance.
        up.recreate();
        // Request 0 is delivered to the new instance, which must still know where that photo was
        // to be saved.
        shadowOf(up.get()).callOnActivityResult(0, Activity.RESULT_OK, null);
        view(up.get(), R.id.btnPost).performClick();
        Device.waitFor(() -> "请上传身份证反面!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
