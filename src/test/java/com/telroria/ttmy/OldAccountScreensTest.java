package com.telroria.ttmy;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telroria.ttmy.activity.LoginActivity;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.model.TelroriaConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 19, the older screens of account, settings and addresses: each opens with its intent and does its job. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {

    private final StubServer server = StubServer.start();
    private String uid;

    @Before
    public void setUp() {
        server.reset();
        uid = server.addUser("13800138000", "123456", "老用户");
    }

    private void login() {
        new TelroriaConfig(RuntimeEnvironment.getApplication()).setConfig("uid", uid);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks reset with a wrong code: the toast it gives. */
    private static String runClick(Activity a) {
        type(a, R.id.edit_code, "x");
        a.findViewById(R.id.btn_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgetPasswordResetsWithTheSmsCode() {
        ForgetPswdActivity a = Start.open(ForgetPswdActivity.class, new Intent());
        type(a, R.id.edit_phone, "13800138000");
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.smsCode("13800138000") != null);
        waitFor(() -> !"请获取验证码！".equals(runClick(a)));
        type(a, R.id.edit_pswd, "654321");
        assertEquals("验证码错误,请重新输入！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_code, server.smsCode("13800138000"));
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertTrue(server.user(uid).checkPassword("654321"));
    }

    @Test
    public void updatePasswordChecksTheOldOneAndLogsOut() {
        login();
        UpdatePswdActivity a = Start.open(UpdatePswdActivity.class, new Intent());
        type(a, R.id.et_pswd, "123456");
        type(a, R.id.et_newpswd, "abcdef");
        type(a, R.id.et_confirmpswd, "abcdeg");
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals(a.getString(R.string.two_password_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pswd, "wrong1");
        type(a, R.id.et_newpswd, "abcdef");
        type(a, R.id.et_confirmpswd, "abcdef");
        a.findViewById(R.id.btn_confirm).performClick();
        toast("原密码错误");
        type(a, R.id.et_pswd, "123456");
        a.findViewById(R.id.btn_confirm).performClick();
        toast("密码修改成功");
        assertTrue(server.user(uid).checkPassword("abcdef"));
        assertEquals("", new TelroriaConfig(a).getConfig("uid"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWhenLoggedIn() {
        OpnianActivity a = Start.open(OpnianActivity.class, new Intent());
        type(a, R.id.et_opnian, "照片印得很清楚");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login();
        a = Start.open(OpnianActivity.class, new Intent());
        type(a, R.id.et_opnian, "照片印得很清楚");
        a.findViewById(R.id.btn_send).performClick();
        toast("发送成功");
        assertEquals("照片印得很清楚", server.feedback().get(0).content());
    }

    @Test
    public void selectAddressListsTheSavedAddressesAndReturnsTheChosenOne() {
        login();
        new ReceivingAddres(RuntimeEnvironment.getApplication())
                .addAddr("7", "王小明", "13912345678", "广东省", "深圳市", "南山区", "建国路88号", "0");
        SelectAddressActivity a = Start.open(SelectAddressActivity.class, new Intent());
        ListView list = a.findViewById(R.id.listView);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("广东省 深圳市 南山区 建国路88号",
                ((android.widget.TextView) row.findViewById(R.id.adsDistrict)).getText().toString());
        row.findViewById(R.id.btn_edit).performClick();
        assertEquals(com.telroria.ttmy.activity.AddressAddActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.rl_container).performClick();
        assertEquals("7", shadowOf(a).getResultIntent().getStringExtra("addrid"));
        assertTrue(a.isFinishing());
    }
}
