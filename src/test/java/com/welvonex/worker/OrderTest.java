/*
 * Exercises the orders tab, the order detail screen and the order submit screen against the
 * gateway's data, and holds static helpers that MoneyTest and StudyPushTest reuse. The helpers
 * wrap Device.waitFor polling: tab builds RootActivity on a chosen bar item, rows waits for an
 * exact row count, started waits for and pops the next started intent, and toast and dialog wait
 * on the latest toast or alert dialog. The started-intent queue and the latest toast and dialog
 * are shared across one test, so helper calls have to follow the order of the app's actions.
 */
package com.welvonex.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvonex.worker.Activity.Base.RootActivity;
import com.welvonex.worker.Activity.Order.OrderDetailActivity;
import com.welvonex.worker.Activity.Order.OrderSubmitActivity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Plugs.PhotoPicker.MultiImageSelectorActivity;
import com.welvonex.worker.Plugs.Refresh.QRefreshLayout;
import com.welvonex.worker.Plugs.Yzn_Circle_ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void signIn() throws Exception {
        // Resets the gateway to its seed, so every test starts from the same orders and bills.
        Device.gateway();
        // The Login reply is stored as the worker file before any screen is built.
        Common.writeFile(Config.File_Worker, Device.login("13812345678", "123456"));
    }

    static ListView tab(int index) throws Exception {
        // A fresh RootActivity on each call, so tabs from earlier calls are not reused.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.ToBarItem(index);
        // The list does not exist straight after ToBarItem; it appears only once the looper has
        // run, hence the wait.
        Device.waitFor(() -> root.findViewById(R.id.lstOrders) != null);
        return root.findViewById(R.id.lstOrders);
    }

    static Intent started() throws Exception {
        // Peeks rather than pops while waiting, so the intent is still queued for the nextStarted
        // call below.
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Device.nextStarted();
    }

    static void rows(ListView list, int n) throws Exception {
        // The count alone is not enough: until layout has run, getChildAt can return null for the
        // rows the count promises.
        Device.waitFor(() -> list.getCount() == n && !list.isLayoutRequested());
    }

    static String text(Object in, int id) {
        // Accepts an Activity or any View. It throws if the id is missing or the view is not a
        // TextView.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void toast(String text) throws Exception {
        // Only the latest toast is compared, so a toast with the same text shown earlier in the
        // test satisfies the wait at once.
        Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static AlertDialog dialog(String message) throws Exception {
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be an older one, so a wrong message fails here instead of waiting
        // for the right dialog.
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, checking the view itself before its children; returns the first match, or
        // null when none is found.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static OrderDetailActivity detail(ListView list, int row) throws Exception {
        list.getChildAt(row).performClick();
        OrderDetailActivity d = Device.open(started());
        // The order id label fills in only after the looper has run, so an empty label means the
        // detail is not ready yet.
        Device.waitFor(() -> text(d, R.id.od_o_orderid).length() > 0);
        return d;
    }

    // taps 操作, then action i of the tool menu
    static void tool(Activity d, int i) {
        // In the tests, action 0 leads to the call dialog, 1 to the service-time picker, and 2 and
        // 3 to OrderSubmitActivity with different states.
        d.findViewById(R.id.spTools).performClick();
        ((ViewGroup) ((ViewGroup) d.findViewById(R.id.spToolsMenu)).getChildAt(1)).getChildAt(i).performClick();
    }

    // returns the list's offset while pulled, before release
    static float drag(View v, int from, int to) {
        // A three-step gesture at x = 100; for from = 200 and to = 20 it moves through y = 110 to
        // y = 20.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, to, 0));
        // Read before ACTION_UP: once the list is released it moves back, so the pull offset can
        // only be seen here.
        float y = ((ViewGroup) v).getChildAt(0).getTranslationY();
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, to, 0));
        return y;
    }

    @Test
    public void ordersTab() throws Exception {
        ListView list = tab(1);
        rows(list, 10);
        View row = list.getChildAt(0);
        assertEquals("陈女士", text(row, R.id.txtName));
        row.findViewById(R.id.txtPhone).performClick();
        // The negative button is the one that dials, as the tel: intent checked next shows.
        dialog("拨打电话 : 136-7123-4501?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("tel:136-7123-4501", started().getDataString());
        assertEquals("WX1020", text(detail(list, 0), R.id.od_o_orderid));

        View root = list.getRootView();
        ((ViewGroup) root.findViewById(R.id.menuBar)).getChildAt(2).performClick();
        rows(list, 3);
        assertEquals("孙先生", text(list.getChildAt(0), R.id.txtName));
        // Opens the search field; the key typed next and the search button bring the list to 4
        // rows.
        root.findViewById(R.id.spsearchandler).performClick();
        ((EditText) root.findViewById(R.id.spkey)).setText("刘先生");
        root.findViewById(R.id.spsearchbtn).performClick();
        rows(list, 4);
        assertEquals("WX1019", text(detail(list, 0), R.id.od_o_orderid));
    }

    @Test // Rules: pull up loads page 2 then no more; pull down reloads page 1
    public void pagingAndPullDown() throws Exception {
        ListView list = tab(1);
        rows(list, 10);
        // The list's parent handles the pull, so touches go there, not to the list itself.
        View ref = (View) list.getParent();
        list.setSelection(9);
        // A drag only pages once the list cannot scroll down any further.
        Device.waitFor(() -> !list.canScrollVertically(1));
        // A negative offset means the list followed the pull upward; page 2 then adds 4 rows,
        // giving 14.
        assertTrue(drag(ref, 200, 20) < 0);
        rows(list, 14);
        list.setSelection(13);
        Device.waitFor(() -> !list.canScrollVertically(1));
        // Zero delta makes the check exact: with no further page, the list does not move at all.
        assertEquals(0, drag(ref, 200, 20), 0);
        list.setSelection(0);
        Device.waitFor(() -> !list.canScrollVertically(-1));
        // A positive offset means a pull down was taken; the reload then brings the list back to
        // page 1's 10 rows.
        assertTrue(drag(ref, 20, 200) > 0);
        rows(list, 10);
    }

    @Test
    public void orderDetail() throws Exception {
        ListView list = tab(1);
        rows(list, 10);
        // Row 1 is the order with the third-party id and the two products checked below.
        OrderDetailActivity d = detail(list, 1);
        assertEquals("TB88231907", text(d, R.id.od_o_threeid));
        assertEquals("刘先生", text(d, R.id.od_c_name));
        ViewGroup products = d.findViewById(R.id.spProducts);
        assertEquals("实木餐桌", text(products.getChildAt(0), R.id.od_p_name));
        assertEquals(2, products.getChildCount());

        ViewGroup content = d.findViewById(R.id.spContent);
        ((ViewGroup) d.findViewById(R.id.menuBar)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, products.getVisibility());
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());

        // The product image view appears only after the looper runs; tapping it must open a
        // dialog.
        Device.waitFor(() -> find(products, Yzn_Circle_ImageView.class) != null);
        find(products, Yzn_Circle_ImageView.class).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tool(d, 0);
        dialog("拨打电话 : 135-0000-1234?");
        tool(d, 2);
        OrderSubmitActivity s = Device.open(started());
        // Action 2 opens the submit screen in its feedback state; action 3 later opens it in its
        // completion state.
        assertEquals("问题反馈", text(s, R.id.txtState));

        // the process killed in the background: the recreated screen shows the same order
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(d, saved);
        // Cleared so that the rebuilt screen must restore the order from the bundle; the wait
        // allows for it loading again.
        OrderDetailActivity.OrderModel = null;
        OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class).setup(saved).get();
        Device.waitFor(() -> text(again, R.id.od_o_threeid).equals("TB88231907"));
    }

    @Test // Service time through the date-time picker
    public void serviceTime() throws Exception {
        ListView list = tab(1);
        rows(list, 10);
        OrderDetailActivity d = detail(list, 0);
        tool(d, 1);
        // Read without waiting: the picker dialog already exists once the tool click returns.
        AlertDialog p = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months start at 0, so 5 is June, giving 2024-06-03 in the expected text.
        find(p.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 5, 3);
        TimePicker t = find(p.getWindow().getDecorView(), TimePicker.class);
        // 24-hour value; with minute 30 and no seconds set, the label reads 15:30:00.
        t.setHour(15);
        t.setMinute(30);
        p.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> text(d, R.id.od_o_plaintimer).equals("2024-06-03 15:30:00"));
    }

    @Test // Rule: a finished order refuses changes, the emergency call stays
    public void finishedOrderRefuses() throws Exception {
        ListView list = tab(1);
        rows(list, 10);
        ((ViewGroup) list.getRootView().findViewById(R.id.menuBar)).getChildAt(2).performClick();
        rows(list, 3);
        // After the filter, row 0 is a finished order.
        OrderDetailActivity d = detail(list, 0);
        tool(d, 1);
        toast("订单已完成,不能再次操作!");
        // No alert dialog was shown earlier in this test, so null proves the picker never opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tool(d, 0);
        dialog("拨打电话 : 135-0000-1234?");
    }

    @Test // Order submit with its local checks
    public void submitWithGalleryPhotos() throws Exception {
        ListView list = tab(1);
        rows(list, 10);
        OrderDetailActivity d = detail(list, 0);
        tool(d, 3);
        OrderSubmitActivity s = Device.open(started());
        assertEquals("正常完工", text(s, R.id.txtState));
        // The local checks run in order: first the description, then the photos, each with its own
        // toast.
        s.findViewById(R.id.btnPost).performClick();
        toast("请输入服务结果描述信息!");
        ((EditText) s.findViewById(R.id.txtContent)).setText("沙发已安装");
        s.findViewById(R.id.btnPost).performClick();
        toast("请上传服务照片!");

        ContentResolver r = s.getContentResolver();
        List<File> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // Each inserted MediaStore row yields a DATA path; the file is created there with the
            // name's bytes so it is not empty.
            try (Cursor c = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null)) {
                c.moveToNext();
                File f = new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), name.getBytes());
                photos.add(f);
            }
        }
        s.findViewById(R.id.picHandler).performClick();
        Intent pick = started();
        MultiImageSelectorActivity m = Device.open(pick);
        GridView grid = m.findViewById(R.id.mis_grid);
        // Four cells for the three inserted images; clicking positions 1 and 2 selects two,
        // matching the two thumbnails checked below.
        Device.waitFor(() -> grid.getChildCount() == 4);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        m.findViewById(R.id.mis_commit).performClick();
        // Robolectric does not pass one built activity's result to another, so the selector's
        // result is handed to the submit screen by hand.
        shadowOf(s).receiveResult(pick, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(2, ((ViewGroup) s.findViewById(R.id.spSelectImage)).getChildCount());

        // a chosen photo gone before the upload: the failure is shown and the screen stays
        for (File f : photos) f.renameTo(new File(f.getPath() + ".away"));
        s.findViewById(R.id.btnPost).performClick();
        toast("数据上传失败!");
        assertFalse(s.isFinishing());
        // Restores the files under their old paths so that the second post can succeed.
        for (File f : photos) new File(f.getPath() + ".away").renameTo(f);
        s.findViewById(R.id.btnPost).performClick();
        toast("订单处理成功!");
        assertTrue(s.isFinishing());
        // Built from a bare intent without extras, so the order it shows comes from the app's own
        // state rather than the intent.
        OrderDetailActivity again = Device.open(new Intent(d, OrderDetailActivity.class));
        Device.waitFor(() -> text(again, R.id.od_o_state).equals("师傅已完成"));
        ViewGroup track = again.findViewById(R.id.spWorker);
        // The newest track entry is the last child, holding the posted description and its two
        // pictures.
        View feedback = track.getChildAt(track.getChildCount() - 1);
        assertEquals("沙发已安装", text(feedback, R.id.spremark));
        Device.waitFor(() -> ((ViewGroup) feedback.findViewById(R.id.sp_pics)).getChildCount() == 2);
    }
}
