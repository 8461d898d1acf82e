/*
 * Robolectric tests that drive the worker app's member screens against the gateway server from
 * Device, signed in as PHONE with password 123456. setUp writes that login reply to the worker
 * file before any screen is built. member launches BootActivity, opens the RootActivity it starts
 * and switches to the member tab; fromMember and gate reach the menu screens from there. Each step
 * sets text and clicks views, then waits on toasts, started intents and finishing state, and reads
 * results back through Common.AuthorInfo or the server. The expected names, counts and bank list
 * are those the server holds for PHONE.
 */
package com.welvonex.worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BootActivity;
import com.welvonex.worker.Activity.Base.RootActivity;
import com.welvonex.worker.Activity.Money.MoneyFragment;
import com.welvonex.worker.Activity.User.BindBankActivity;
import com.welvonex.worker.Activity.User.FeedbackActivity;
import com.welvonex.worker.Activity.User.PasswordActivity;
import com.welvonex.worker.Activity.User.PersonActivity;
import com.welvonex.worker.Activity.User.UserFragment;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import gateway.GatewayServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Login name of the signed-in worker; the server keys its SMS texts and worker records by it,
     * so code() and workerField look it up with this value.
     */
    static final String PHONE = "13812345678";
    GatewayServer server;
    /**
     * Kept so memberTab can pause, stop and restart the boot screen after logging out.
     */
    ActivityController<BootActivity> boot;

    @Before
    public void setUp() throws Exception {
        server = Device.gateway();
        // The login reply is written before any activity is built, so every screen opened later
        // starts with this worker stored.
        Common.writeFile(Config.File_Worker, Device.login(PHONE, "123456"));
    }

    /** The member tab as a started app shows it: BootActivity starts RootActivity, then tab 4. */
    View member() throws Exception {
        Common.writeFile(Config.File_Lancher, Config.App_Verb);
        boot = Robolectric.buildActivity(BootActivity.class).setup();
        // Opens the screen BootActivity started; if it is not a RootActivity, the assignment
        // throws ClassCastException.
        RootActivity root = Device.open(Device.nextStarted());
        root.ToBarItem(4);
        // Right after ToBarItem the fragment or its view may not exist yet, so the wait checks
        // both before getView is called.
        Device.waitFor(() -> frag(root, UserFragment.class) != null && frag(root, UserFragment.class).getView() != null);
        return frag(root, UserFragment.class).getView();
    }

    /**
     * Scans the support fragment manager for the first fragment of type c and returns null when
     * there is none; root has to be a RootActivity for the cast.
     */
    static <T> T frag(Activity root, Class<T> c) {
        for (Object f : ((RootActivity) root).getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    <T extends Activity> T fromMember(int menu) throws Exception {
        // Each call builds a new BootActivity through member and replaces boot, then opens
        // whatever screen the menu click starts.
        member().findViewById(menu).performClick();
        return Device.open(Device.nextStarted());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent started() throws Exception {
        Intent[] i = {null};
        // Polls until a started intent appears; the one-element array lets the lambda keep it,
        // since a lambda cannot assign a local variable.
        Device.waitFor(() -> (i[0] = Device.nextStarted()) != null);
        return i[0];
    }

    /** No thread but this one runs app code. */
    static boolean quiet() {
        // A thread counts as busy when any frame of its stack is in the app's package; the waits
        // use this so background work has ended before the next step.
        return Thread.getAllStackTraces().entrySet().stream().allMatch(e -> e.getKey() == Thread.currentThread()
                || Arrays.stream(e.getValue()).noneMatch(f -> f.getClassName().startsWith("com.welvonex.worker.")));
    }

    static void toast(String s) throws Exception {
        // Ends only when the latest toast has exactly this text, so a leftover toast from an
        // earlier step with other text does not end the wait.
        Device.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    String code() {
        // Keeps only the digits of the last SMS, so a text like "您的验证码是 048213" gives "048213";
        // this holds for any message that carries a single number.
        return server.lastSms(PHONE).replaceAll("\\D", "");
    }

    /** Opens the SMS gate from a member menu, sends the code and opens the screen it continues to. */
    <T extends Activity> T gate(int menu) throws Exception {
        Activity gate = fromMember(menu);
        // The phone is shown split 3-4-4 with dashes.
        assertEquals("138-1234-5678", text(gate.getWindow().getDecorView(), R.id.txtPhone));
        click(gate, R.id.btnPost);
        // The next screen's intent is taken as soon as it is started, but the screen is opened
        // only after the send toast appears.
        Intent next = started();
        toast("发送成功，等待接收短信");
        return Device.open(next);
    }

    // Profile and counters, menu entries, logout back to login
    @Test
    public void memberTab() throws Exception {
        View v = member();
        // The total of 20 is the sum of the three state counts, 14 + 3 + 3, which is the same sum
        // the gateway's worker reply uses for Order_Count_All.
        assertEquals("张建国 138-1234-5678 20 14 3 3", String.join(" ", text(v, R.id.lblWorker), text(v, R.id.lblPhone),
                text(v, R.id.lbl_order_all), text(v, R.id.lbl_order_working), text(v, R.id.lbl_order_wait), text(v, R.id.lbl_order_over)));
        v.findViewById(R.id.menuMoney).performClick();
        Activity root = (Activity) v.getContext();
        // Switching tabs must hide the member view and show MoneyFragment, and no other thread may
        // still be running app code.
        Device.waitFor(() -> frag(root, MoneyFragment.class) != null && frag(root, MoneyFragment.class).isVisible() && !v.isShown() && quiet());
        // Advances the paused main looper by three seconds so that work posted with a delay runs
        // before the tab changes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((RootActivity) root).ToBarItem(4);
        Device.waitFor(() -> v.isShown() && quiet());
        v.findViewById(R.id.btnOut).performClick();
        // Logout clears the stored worker and finishes RootActivity.
        assertNull(Common.AuthorInfo());
        assertTrue(root.isFinishing());
        // With no worker stored, restarting BootActivity must start LoginActivity next.
        boot.pause().stop().restart();
        assertTrue(Device.nextStarted().getComponent().getClassName().endsWith("LoginActivity"));
    }

    // The code sent by the gate changes the password; the new one signs in
    @Test
    public void passwordThroughSmsGate() throws Exception {
        PasswordActivity pwd = gate(R.id.menuPwd);
        type(pwd, R.id.txtPassword, "a1b2c3");
        // The code comes from the SMS the gate sent; the gateway's Password action checks it and
        // then discards it.
        type(pwd, R.id.txtCode, code());
        click(pwd, R.id.btnPost);
        toast("密码修改成功，重新登陆即生效");
        assertTrue(pwd.isFinishing());
        // "1" is what the gateway's Login action answers for a wrong password, so the old password
        // no longer works.
        assertEquals("1", Device.login(PHONE, "123456"));
        assertTrue(Device.login(PHONE, "a1b2c3").contains("\"RealName\":\"张建国\""));
    }

    // Bank list, saved card shows in the refreshed worker
    @Test
    public void bankCardThroughSmsGate() throws Exception {
        BindBankActivity bank = gate(R.id.menuBank);
        Spinner sp = bank.findViewById(R.id.sptype);
        // The bank names arrive after setup, so the test waits for all six before reading the
        // selection.
        Device.waitFor(() -> sp.getCount() == 6);
        assertEquals("招商银行", sp.getSelectedItem());
        assertEquals("张建国", text(bank.getWindow().getDecorView(), R.id.txtName));
        // Position 1 is the bank that the final assertion expects to be saved.
        sp.setSelection(1);
        type(bank, R.id.txtCard, "6217000011112222");
        type(bank, R.id.txtSms, code());
        click(bank, R.id.btnPost);
        toast("绑定银行卡信息成功!");
        Device.waitFor(bank::isFinishing);
        // The values are read from the worker stored after the screen refreshed it, not from the
        // form.
        assertEquals("中国建设银行 6217000011112222", Common.AuthorInfo().BankType + " " + Common.AuthorInfo().BankCard);
    }

    // Refusals: local form checks and a code the gate did not send
    @Test
    public void refusals() throws Exception {
        // These screens are built directly rather than through the gate, so no code was ever sent
        // and any code typed is wrong.
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // With all three service types unchecked, the form check refuses the post before any
        // request is made.
        for (int id : new int[]{R.id.chkInstall, R.id.chksend, R.id.chkrepaire})
            ((CheckBox) person.findViewById(id)).setChecked(false);
        click(person, R.id.btnPost);
        toast("请选择服务类型");

        BindBankActivity bank = Robolectric.buildActivity(BindBankActivity.class).setup().get();
        Device.waitFor(() -> ((Spinner) bank.findViewById(R.id.sptype)).getCount() > 0);
        // Each field is filled before the next click, so each post reaches the next check in
        // order: card, then name, then SMS code.
        type(bank, R.id.txtCard, "");
        click(bank, R.id.btnPost);
        toast("请输入银行卡号");
        type(bank, R.id.txtCard, "6217000011112222");
        type(bank, R.id.txtName, "");
        click(bank, R.id.btnPost);
        toast("请输入开户名");
        type(bank, R.id.txtName, "张建国");
        click(bank, R.id.btnPost);
        toast("请输入短信验证码");
        // The gateway's BankInfo action answers "0" when the code differs from the one it sent,
        // and that reply gives this toast.
        type(bank, R.id.txtSms, "1");
        click(bank, R.id.btnPost);
        toast("短信验证码不正确");

        PasswordActivity pwd = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(pwd, R.id.txtPassword, "a1b2c3");
        type(pwd, R.id.txtCode, "1");
        click(pwd, R.id.btnPost);
        toast("验证码不正确");
        // None of the refused screens may close.
        assertFalse(person.isFinishing() || bank.isFinishing() || pwd.isFinishing());
    }

    // Profile saved and seen in the refreshed worker
    @Test
    public void profile() throws Exception {
        PersonActivity p = fromMember(R.id.menuPerson);
        assertEquals("张建国", text(p.getWindow().getDecorView(), R.id.txtName));
        // The worker starts without the repair service, so checking it changes the saved type.
        assertFalse(((CheckBox) p.findViewById(R.id.chkrepaire)).isChecked());
        ((CheckBox) p.findViewById(R.id.chkrepaire)).setChecked(true);
        type(p, R.id.txtAddress, "上海市徐汇区漕溪路1号");
        click(p, R.id.btnPost);
        toast("更新个人资料成功!");
        Device.waitFor(p::isFinishing);
        // The stored service types keep a trailing comma, and the address follows the space the
        // test inserts.
        assertEquals("安装,配送,维修, 上海市徐汇区漕溪路1号", Common.AuthorInfo().ServicesType + " " + Common.AuthorInfo().Address);
    }

    // Feedback sent, screen closes
    @Test
    public void feedback() throws Exception {
        FeedbackActivity f = fromMember(R.id.menuFeedback);
        assertEquals("138-1234-5678", text(f.getWindow().getDecorView(), R.id.txtPhone));
        ((Spinner) f.findViewById(R.id.sptype)).setSelection(2);
        type(f, R.id.txtContent, "客户地址有误");
        click(f, R.id.btnPost);
        toast("信息反馈成功,我们会尽快处理");
        assertTrue(f.isFinishing());
        // FeedBack is accumulated on the server's worker record, so its text form holds each
        // content sent.
        assertTrue(server.workerField(PHONE, "FeedBack").contains("客户地址有误"));
    }

    // Emergency call, feedback, version message, web site
    @Test
    public void about() throws Exception {
        Activity a = fromMember(R.id.menuAbout);
        click(a, R.id.menuSos);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the emergency number with dashes, while the started tel: URI carries
        // only the bare digits.
        assertEquals("拨打电话 : 130-0000-0000?", shadowOf(d).getMessage().toString());
        // Here the negative button is the one that places the call.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("tel:13000000000", started().getData().toString());
        click(a, R.id.menuFeedback);
        // The feedback screen must already be started when click returns, since no wait is used.
        assertTrue(Device.nextStarted().getComponent().getClassName().endsWith("FeedbackActivity"));
        click(a, R.id.menuUpdate);
        toast("您已是最新版本!");
        click(a, R.id.menuWeb);
        // The web menu must start an intent whose data is exactly Config.Yzn_WWW.
        assertEquals(Config.Yzn_WWW, Device.nextStarted().getData().toString());
    }
}
