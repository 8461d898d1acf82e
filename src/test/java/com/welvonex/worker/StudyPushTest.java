/*
 * Tests the study tab's web content, opened push notifications, and the upgrade check run by the
 * main screen. setUp resets the gateway and stores the Login reply for UserTest.PHONE. The helpers
 * read a WebView's last loaded HTML, pop and open the next started screen, and wait for a label to
 * fill. push builds a JPush intent with fixed title, alert and message id around a given extra
 * JSON; opened broadcasts it as an opened notification and runs the looper so the receiver can
 * act.
 */
package com.welvonex.worker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.RootActivity;
import com.welvonex.worker.Activity.Order.OrderDetailActivity;
import com.welvonex.worker.Activity.Other.Yzn_Push_Receiver;
import com.welvonex.worker.Helper.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import gateway.GatewayServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyPushTest {
    GatewayServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Device.gateway();
        Common.writeFile("worker", Device.login(UserTest.PHONE, "123456"));
    }

    static String html(WebView w) {
        // Null until loadData has been called; an empty string lets contains() checks keep waiting
        // instead of throwing.
        return shadowOf(w).getLastLoadData() == null ? "" : shadowOf(w).getLastLoadData().data;
    }

    static <T extends Activity> T open() throws Exception {
        return Device.open(UserTest.started());
    }

    static String text(Activity a, int id) throws Exception {
        // Waits until the label is non-empty; it throws if the id is missing from the screen.
        Device.waitFor(() -> ((TextView) a.findViewById(id)).length() > 0);
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void page(Activity a, String title, String body) throws Exception {
        assertEquals(title, text(a, R.id.lblTitle));
        Device.waitFor(() -> html(a.findViewById(R.id.webWorker)).contains(body));
    }

    Intent push(String action, String extra) {
        return new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "账单与结算说明")
                .putExtra(JPushInterface.EXTRA_ALERT, "明天有暴雨，注意安全").putExtra(JPushInterface.EXTRA_MSG_ID, "77")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    void opened(String type, String value) throws Exception {
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, new JSONObject().put("Type", type).put("Value", value).toString()));
        // The broadcast is delivered through the main looper, so it has to run before the effects
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Study index, its yzn:// link opens the article screen with the remote page
    @Test
    public void studyTab() throws Exception {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.ToBarItem(3);
        Device.waitFor(() -> root.findViewById(R.id.webWorker) != null && html(root.findViewById(R.id.webWorker)).contains("yzn://"));
        WebView w = root.findViewById(R.id.webWorker);
        assertTrue(html(w).contains("yzn://夏季安装安全须知:1"));
        // An ordinary server URL is left to the WebView; only yzn: links are taken over and open
        // the article screen.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, server.url()));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "yzn://" + URLEncoder.encode("夏季安装安全须知", "UTF-8") + ":1"));
        page(open(), "夏季安装安全须知", "高温天气请避开正午上门");
    }

    // Opened notifications of each type, delivered to the app's registered receiver
    @Test
    public void pushOpens() throws Exception {
        opened("通知", "");
        // A plain notification shows its alert extra in a dialog.
        assertEquals("明天有暴雨，注意安全", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        opened("订单", "1019");
        assertEquals("WX1019", text(open(), R.id.od_o_orderid));
        opened("账单", "2");
        assertEquals("2024年4月第2期结算", text(open(), R.id.md_timer));
        // For a web page the screen title is the notification title that push sets, not anything
        // from the URL.
        opened("网页", server.url() + "worker/Detail/2");
        page(open(), "账单与结算说明", "商家确认后汇总为账单");
    }

    // Rules: an order the gateway does not know: error shown, the tools refuse changes, the
    // emergency call stays
    @Test
    public void pushedOrderNotFound() throws Exception {
        // An order id the gateway does not know.
        opened("订单", "9999");
        OrderDetailActivity d = open();
        OrderTest.toast("获取订单信息出错!");
        OrderTest.tool(d, 1);
        OrderTest.toast("订单已完成,不能再次操作!");
        OrderTest.tool(d, 0);
        OrderTest.dialog("拨打电话 : 130-0000-0000?");
    }

    // A notification without a type, and other actions, are ignored
    @Test
    public void pushIgnored() throws Exception {
        // The receiver is called directly: the first extra lacks Type, and the second action is
        // not the opened one.
        new Yzn_Push_Receiver().onReceive(app, push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"Value\":\"1019\"}"));
        new Yzn_Push_Receiver().onReceive(app, push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"Type\":\"通知\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Device.nextStarted());
    }

    // The main screen's 12 h check finds Verb 221 > 220: download dialog with progress, file
    // saved, unsigned archive not installed
    @Test
    public void upgradeRefusesUnsignedArchive() throws Exception {
        Robolectric.buildActivity(RootActivity.class).setup();
        // Twelve hours on the looper clock bring the upgrade check due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits for the dialog to close after the download, and for UserTest.quiet to hold.
        Device.waitFor(() -> !d.isShowing() && UserTest.quiet());
        assertEquals(100, d.getProgress());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "autoupdate/welvonex.apk").length() > 0);
        // Every remaining started intent is popped; none may be ACTION_VIEW.
        for (Intent i; (i = Device.nextStarted()) != null; )
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    // Rules: a cancelled download does not stop the next check's one, and a download sent
    // without a length is read to its end
    @Test
    public void upgradeAfterCancelAndWithoutLength() throws Exception {
        Robolectric.buildActivity(RootActivity.class).setup();
        File apk = new File(Environment.getExternalStorageDirectory(), "autoupdate/welvonex.apk");
        // Deleted so that the file's existence below can only come from this test's download.
        apk.delete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        // Remembered so that an older progress dialog is not taken for the new one.
        Object earlier = ShadowDialog.getLatestDialog();
        ProgressDialog first = null;
        // the dialog opens while the gateway holds the download back, and is cancelled at once
        for (int i = 0; first == null && i < 500; i++, Thread.sleep(20)) {
            // Each idle-and-cancel step holds the server's monitor, which by the comment above
            // keeps the download held back while the dialog is caught.
            synchronized (server) {
                shadowOf(Looper.getMainLooper()).idle();
                if (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog() != earlier) {
                    first = (ProgressDialog) ShadowDialog.getLatestDialog();
                    first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        Device.waitFor(() -> apk.exists() && UserTest.quiet());
        // The cancelled download leaves the file created but empty.
        assertEquals(0, apk.length());
        // From here the server sends the download without a length.
        server.streamDownload = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        ProgressDialog cancelled = first;
        // The next check's dialog has to be a new one, not the cancelled dialog.
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != cancelled);
        Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && UserTest.quiet());
        // More than 4096 bytes arrived even without a length being sent.
        assertTrue(apk.length() > 4096);
    }
}
