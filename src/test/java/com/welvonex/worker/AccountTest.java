package com.welvonex.worker;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonex.worker.Activity.Base.BootActivity;
import com.welvonex.worker.Activity.Base.RootActivity;
import com.welvonex.worker.Activity.Normal.LoginActivity;
import com.welvonex.worker.Activity.Normal.Reg_02Activity;
import com.welvonex.worker.Helper.Common;
import com.welvonex.worker.Helper.Config;
import com.welvonex.worker.Helper.Getway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import gateway.GatewayServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.gateway();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void toast(String text) throws Exception {
        Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String code(String sms) {
        return sms.replaceAll("\\D", "");
    }

    // From the start screen to login, show/hide password, sign in stores the worker, then the main screen
    @Test
    public void signIn() throws Exception {
        Common.writeFile(Config.File_Lancher, Config.App_Verb);
        ActivityController<BootActivity> boot = Robolectric.buildActivity(BootActivity.class).setup();
        LoginActivity login = Device.open(Device.nextStarted());
        boot.pause().stop();
        type(login, R.id.txtPhone, "13812345678");
        type(login, R.id.txtPassword, "123456");
        EditText pwd = login.findViewById(R.id.txtPassword);
        tap(login, R.id.picSHPassword);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
        tap(login, R.id.picSHPassword);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
        tap(login, R.id.btnLogin);
        Device.waitFor(login::isFinishing);
        assertEquals("张建国", Common.AuthorInfo().RealName);
        boot.restart();
        assertEquals(RootActivity.class.getName(), Device.nextStarted().getComponent().getClassName());
    }

    // Rules: length, format, empty password checked locally; a wrong password gets the gateway's error
    @Test
    public void signInChecks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtPassword, "123456");
        for (String phone : new String[]{"1381234567", "12812345678"}) {
            type(login, R.id.txtPhone, phone);
            tap(login, R.id.btnLogin);
            toast("手机号错误");
            ShadowToast.reset();
        }
        type(login, R.id.txtPhone, "13812345678");
        type(login, R.id.txtPassword, " ");
        tap(login, R.id.btnLogin);
        toast("请输入密码");
        type(login, R.id.txtPassword, "000000");
        tap(login, R.id.btnLogin);
        toast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(Common.AuthorInfo());
    }

    // Forgotten password: a new one by SMS that signs in
    @Test
    public void forgot() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btnForgot);
        Activity forgot = Device.open(Device.nextStarted());
        type(forgot, R.id.txtPhone, "13812345678");
        tap(forgot, R.id.btnPost);
        Device.waitFor(forgot::isFinishing);
        toast("密码重置成功，等待接收短信");
        String pwd = code(server.lastSms("13812345678"));
        assertEquals(6, pwd.length());
        assertTrue(Device.login("13812345678", pwd).contains("\"RealName\":\"张建国\""));
    }

    // Registration in two steps, then the new worker signs in
    @Test
    public void register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btnReg);
        Activity reg1 = Device.open(Device.nextStarted());
        type(reg1, R.id.txtPhone, "13700001234");
        tap(reg1, R.id.btnPost);
        Device.waitFor(reg1::isFinishing);
        toast("短信已发送，请查看短信");
        Activity reg2 = Device.open(Device.nextStarted());
        assertEquals("137-0000-1234", ((TextView) reg2.findViewById(R.id.txtPhone)).getText().toString());
        type(reg2, R.id.txtName, "赵师傅");
        type(reg2, R.id.txtPassword, "pw1234");
        type(reg2, R.id.txtCode, code(server.lastSms("13700001234")));
        tap(reg2, R.id.btnPost);
        Device.waitFor(reg2::isFinishing);
        toast("注册成功,请登录");
        assertTrue(Device.login("13700001234", "pw1234").contains("\"RealName\":\"赵师傅\""));
    }

    // Rules: the first missing field is reported; a second tap while sending is ignored
    @Test
    public void registerChecks() throws Exception {
        Reg_02Activity.Phone = "13700001234";
        Activity reg2 = Robolectric.buildActivity(Reg_02Activity.class).setup().get();
        tap(reg2, R.id.btnPost);
        toast("请输入姓名");
        type(reg2, R.id.txtName, "赵师傅");
        tap(reg2, R.id.btnPost);
        toast("请输入登录密码");
        type(reg2, R.id.txtPassword, "pw1234");
        tap(reg2, R.id.btnPost);
        toast("请输入验证码");
        type(reg2, R.id.txtCode, "1");
        ShadowToast.reset();
        tap(reg2, R.id.btnPost);
        tap(reg2, R.id.btnPost);
        toast("数据验证失败");
        long end = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Common: mobile number rule and its display form; the stored worker when missing or incomplete
    @Test
    public void commonRules() throws Exception {
        assertTrue(Common.isMobileNO("15900001111"));
        assertFalse(Common.isMobileNO("16900001111"));
        assertFalse(Common.isMobileNO("1590000111"));
        assertFalse(Common.isMobileNO(""));
        assertEquals("159-0000-1111", Common.FormatPhone("15900001111"));
        assertEquals("1590000111", Common.FormatPhone("1590000111"));
        assertNull(Common.AuthorInfo());
        Common.writeFile(Config.File_Worker, Device.login("13812345678", "123456").replace("\"Auth\"", "\"X\""));
        assertNull(Common.AuthorInfo());
    }

    // Getway: an unreachable gateway or an unknown action gives GetWay_DataError
    @Test
    public void gatewayErrors() throws Exception {
        assertEquals(Config.GetWay_DataError, Getway.Do(false, "NoSuchAction", null, null));
        Config.GetWay_Url = "http://127.0.0.1:1/";
        assertEquals(Config.GetWay_DataError, Getway.Do(false, "Banner", null, null));
    }
}
