/*
 * Runs the app's account screens and managers under Robolectric against a fresh StubServer per
 * test: the tests type into fields, click buttons and idle the main looper, then check the
 * server's records, App.sessionToken, the stored user and the toasts. Helpers build each screen
 * with the extras it reads and wait on background work through Start.waitFor. They also chain
 * steps into flows, such as asking for an SMS code, reading it back from the server and submitting
 * it. Each test takes a new phone number from a shared counter, so users added by one test do not
 * meet another's.
 */
package com.telroria.ttmy;

import static com.telroria.ttmy.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telroria.ttmy.activity.ModifyNickNameActivity;
import com.telroria.ttmy.activity.ModifyPasswordActivity;
import com.telroria.ttmy.activity.LoginActivity;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.PasswordActivity;
import com.telroria.ttmy.activity.PersonalActivity;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.callback2.MessageCallback;
import com.telroria.ttmy.dao.UserDao;
import com.telroria.ttmy.image.UserInfoUtil;
import com.telroria.ttmy.model2.AccountManager;
import com.telroria.ttmy.service.UpdateUserInfoService;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import king.dominic.jlibrary.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Account and profile jobs against the stub server: register, reset password, change password,
 * nickname, re-login on a push; and the rules that refuse a request, each with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Seeded from the clock so runs start at different numbers; incrementAndGet gives each call in
     * a run its own value.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static String newPhone() {
        // The remainder keeps the counter below 10^8 and %08d pads it to 8 digits, so 1234567
        // gives 13901234567.
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }


    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main thread, such as toasts and dialogs, before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record keeps the next waitForToast from matching this same text.
        ShadowToast.reset();
    }

    /** The auto-login path (SplashActivity, UpdateUserInfoService): AccountManager.login. */
    private void logIn(String phone, String password) throws InterruptedException {
        // An array so the anonymous callback can write the result back.
        int[] result = {0};
        new AccountManager(app, new MessageCallback() {
            @Override
            public void showMessage(String text) {
                // Any message from the manager fails the test with that text.
                throw new AssertionError(text);
            }

            @Override
            public void onResult(int messageId) {
                result[0] = messageId;
            }
        }).login(phone, password);
        waitFor(() -> result[0] == R.string.login_success);
    }

    private PasswordActivity passwordScreen(int type) {
        // Type 1 builds the forgot-password screen and any other type the register screen; the
        // title and button text follow the type.
        Intent intent = new Intent(app, PasswordActivity.class)
                .putExtra("password_activity_type", type)
                .putExtra("activity_title", app.getString(type == 1 ? R.string.forgot_password2 : R.string.register))
                .putExtra("password_activity_button", app.getString(type == 1 ? R.string.modify_login : R.string.register_login))
                .putExtra("LOGIN_TYPE", "LOGIN_ACTIVITY");
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    /** The code button has started its 60 s countdown (the answer said the code was sent). */
    private static void waitForCountdown(PasswordActivity activity) throws InterruptedException {
        TextView button = activity.findViewById(R.id.tv_get_verification_code);
        waitFor(() -> {
            // Each poll moves the clock one second so the countdown's posted ticks run and the
            // label can change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return button.getText().toString().endsWith("s重新发送");
        });
    }

    private static void waitForResult(Activity activity, int resultCode) throws InterruptedException {
        waitFor(activity::isFinishing);
        // The result code set before finish, as the caller would receive it.
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    /** Once the code is sent: the code from the server and the password, then the screen returns 10000. */
    private void submitWithTheSmsCode(PasswordActivity activity, String phone, String password) throws InterruptedException {
        waitForCountdown(activity);
        // The code the server issued for this phone, read straight from its records.
        type(activity, R.id.et_verification_code, server.smsCode(phone));
        type(activity, R.id.et_password, password);
        click(activity, R.id.tv_modify_login);
        waitForResult(activity, 10000);
    }

    @Test
    public void registerStoresAndLogsInTheNewUser() throws Exception {
        String phone = newPhone();
        // Type 2 opens the register screen.
        PasswordActivity activity = passwordScreen(2);
        type(activity, R.id.et_phone_number, phone);
        click(activity, R.id.tv_get_verification_code);
        submitWithTheSmsCode(activity, phone, "secret1");
        assertEquals(app.getString(R.string.register_login_success), ShadowToast.getTextOfLatestToast());
        StubServer.User registered = server.user(phone);
        assertTrue(registered.checkPassword("secret1"));
        // After registering, the session token is the new user's uid.
        assertEquals(registered.uid, App.sessionToken);
        User stored = new UserDao(app, App.sessionToken).getUser();
        assertEquals(phone, stored.getInfo().getMobile());
        assertEquals(registered.nickname, stored.getInfo().getNickname());
        assertEquals(phone, UserInfoUtil.getUserPhone());
        // Login side effects finish in the background: the uid is saved as the push tag in Config,
        // and the avatar the server names is downloaded into App.userDir.
        waitFor(() -> registered.uid.equals(Config.getInstance().getValue("JPushTag")));
        waitFor(() -> new File(App.userDir, registered.face).length() > 0);
    }

    @Test
    public void registerRefusesMissingWrongAndExpiredCodesAndATakenPhone() throws Exception {
        String taken = newPhone();
        server.addUser(taken, "secret1", null);
        PasswordActivity activity = passwordScreen(2);
        type(activity, R.id.et_phone_number, taken);
        click(activity, R.id.tv_get_verification_code);
        // A taken phone is refused when the code is asked for, with the server's message.
        waitForToast("该手机号已注册");

        type(activity, R.id.et_phone_number, "1234");
        click(activity, R.id.tv_get_verification_code);
        // Four digits fail the phone check with the app's own message.
        waitForToast(app.getString(R.string.phone_number_error));

        String phone = newPhone();
        type(activity, R.id.et_phone_number, phone);
        click(activity, R.id.tv_get_verification_code);
        waitForCountdown(activity);
        // Five characters are refused as too short.
        type(activity, R.id.et_password, "12345");
        click(activity, R.id.tv_modify_login);
        waitForToast(app.getString(R.string.password_too_short));

        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.tv_modify_login);
        // Phone and password pass, but the code field is still empty.
        waitForToast(app.getString(R.string.verification_code_empty));

        String code = server.smsCode(phone);
        // Whatever the real code is, this picks whichever of 000000 and 000001 differs from it.
        type(activity, R.id.et_verification_code, code.equals("000000") ? "000001" : "000000");
        click(activity, R.id.tv_modify_login);
        waitForToast("验证码错误");

        // Once expired, even the correct code is refused.
        server.expireSmsCode(phone);
        type(activity, R.id.et_verification_code, code);
        click(activity, R.id.tv_modify_login);
        waitForToast("验证码已过期，请重新获取");
        // None of the refusals created a user or a session.
        assertEquals(null, server.user(phone));
        assertEquals("", App.sessionToken);
    }

    @Test
    public void resetPasswordWithPictureAndSmsCodeLogsInWithTheNewPassword() throws Exception {
        String phone = newPhone();
        String uid = server.addUser(phone, "oldpass1", null);
        // Resetting first asks for a picture captcha in a dialog; its text is read from the server
        // once the server holds one for this phone.
        PasswordActivity activity = passwordScreen(1);
        type(activity, R.id.et_phone_number, phone);
        click(activity, R.id.tv_get_verification_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        waitFor(() -> server.captcha(phone) != null);
        ((EditText) dialog.findViewById(R.id.et_picture_code)).setText(server.captcha(phone));
        // Confirming the captcha sends the SMS code, and from there the flow matches registration.
        dialog.findViewById(R.id.ok).performClick();
        submitWithTheSmsCode(activity, phone, "newpass1");
        assertEquals(app.getString(R.string.modify_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.user(phone).checkPassword("newpass1"));
        assertEquals(uid, App.sessionToken);
        // The new password is also stored locally for later automatic logins.
        assertEquals("newpass1", UserInfoUtil.getUserPassword());
    }

    /** A logged-in user (password secret1) asks to change it to secret2, confirming with the given text. */
    private ModifyPasswordActivity changePassword(String phone, String confirm) throws InterruptedException {
        // Adds the user and logs in through AccountManager so the change screen has a session.
        server.addUser(phone, "secret1", null);
        logIn(phone, "secret1");
        ModifyPasswordActivity activity = Robolectric.setupActivity(ModifyPasswordActivity.class);
        type(activity, R.id.et_original_password, "secret1");
        type(activity, R.id.et_new_password, "secret2");
        type(activity, R.id.et_confirm_password, confirm);
        click(activity, R.id.tv_modify_password);
        return activity;
    }

    @Test
    public void changePasswordKeepsTheUserLoggedInWithTheNewOne() throws Exception {
        String phone = newPhone();
        ModifyPasswordActivity activity = changePassword(phone, "secret2");

        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.modify_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.user(phone).checkPassword("secret2"));
        assertEquals("secret2", UserInfoUtil.getUserPassword());
        assertEquals(server.user(phone).uid, App.sessionToken);
    }

    @Test
    public void changePasswordRefusesMismatchedNewPasswordsAndAWrongOldOne() throws Exception {
        String phone = newPhone();
        ModifyPasswordActivity activity = changePassword(phone, "secret3");
        // The old password is right here; only the confirmation differs.
        waitForToast(app.getString(R.string.password_not_match));

        type(activity, R.id.et_original_password, "wrong12");
        // The confirmation now matches, so only the old password is wrong.
        type(activity, R.id.et_confirm_password, "secret2");
        click(activity, R.id.tv_modify_password);
        waitForToast("原密码错误");
        // A refused change leaves the server's password as it was.
        assertTrue(server.user(phone).checkPassword("secret1"));
    }

    /** A user with the nickname, logged in, on the profile screen. */
    private PersonalActivity personalScreen(String phone, String nick) throws InterruptedException {
        server.addUser(phone, "secret1", nick);
        logIn(phone, "secret1");
        // An empty face extra, and the nick the screen shows.
        Intent intent = new Intent(app, PersonalActivity.class).putExtra("face", "").putExtra("nick", nick);
        return Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
    }

    @Test
    public void nicknameGoesToTheServerAndTheStoredUser() throws Exception {
        String phone = newPhone();
        PersonalActivity personal = personalScreen(phone, "旧名字");
        click(personal, R.id.nick_name_button);

        // The nickname button starts ModifyNickNameActivity for a result; the test then builds
        // that screen from the same intent.
        Intent started = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(ModifyNickNameActivity.class.getName(), started.getComponent().getClassName());
        ModifyNickNameActivity modify = Robolectric.buildActivity(ModifyNickNameActivity.class, started).setup().get();
        assertEquals("旧名字", ((EditText) modify.findViewById(R.id.et_nick)).getText().toString());
        type(modify, R.id.et_nick, "新名字");
        click(modify, R.id.right_button);
        // The edit screen sets result code 100 on confirm.
        assertEquals(100, shadowOf(modify).getResultCode());

        // Handing that result back to the profile screen is what sends the new name to the server
        // and the local store.
        shadowOf(personal).receiveResult(started, 100, shadowOf(modify).getResultIntent());
        waitFor(() -> "新名字".equals(server.user(phone).nickname));
        waitFor(() -> "新名字".equals(new UserDao(app, App.sessionToken).getUser().getInfo().getNickname()));
        assertEquals("新名字", ((TextView) personal.findViewById(R.id.nick_name)).getText().toString());
    }

    @Test
    public void pushLogsInAgainAndLogsOutWhenThePasswordChangedElsewhere() throws Exception {
        String phone = newPhone();
        String uid = server.addUser(phone, "secret1", null);
        logIn(phone, "secret1");
        Robolectric.setupService(UpdateUserInfoService.class);
        // A push as the JPush receiver gets it: a custom message of type user_info, scoped to the
        // app's package by its category.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "user_info").putExtra(JPushInterface.EXTRA_EXTRA, "{}");

        // Counts the server's logins so the push can be seen to cause exactly one more.
        int logins = server.user(phone).logins;
        app.sendBroadcast(push);
        waitFor(() -> server.user(phone).logins == logins + 1);
        // Lets the main thread finish the re-login's callbacks before the session is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uid, App.sessionToken);

        // Changing the password on the server makes the next re-login with the stored one fail.
        server.user(phone).setPassword("elsewhere1");
        app.sendBroadcast(push);
        waitForToast("密码被修改，请重新登录");
        assertEquals("", App.sessionToken);
        assertEquals("", UserInfoUtil.getUserPhone());
        // Logging out also sends a com.activity.update_user_info broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.activity.update_user_info".equals(i.getAction())));
    }

    /** Drawn as the start command draws (native graphics), so the user's avatar file is really decoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mineTabLogsInWithThePasswordAndShowsTheUser() throws Exception {
        String phone = newPhone();
        server.addUser(phone, "secret1", "小红");
        // Start.launch opens the main screen; page 3 holds the user button.
        MainActivity main = Start.launch();
        main.setCurrentPage(3);
        click(main, R.id.user_info_button);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        // The login screen is built from the intent the mine tab started.
        LoginActivity screen = Start.open(LoginActivity.class, login);

        type(screen, R.id.et_phone_number, phone);
        type(screen, R.id.et_password, "wrong1");
        click(screen, R.id.tv_login);
        waitForToast("密码错误");
        // A wrong password leaves no session.
        assertEquals("", App.sessionToken);

        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.tv_login);
        // On success, the login screen finishes with result 109117.
        waitForResult(screen, 109117);
        assertEquals(server.user(phone).uid, App.sessionToken);
        // After the main screen receives that result, the user's nickname appears in its pager.
        shadowOf(main).receiveResult(login, 109117, null);
        waitFor(() -> Start.findText(main.findViewById(R.id.vp_main), "小红") != null);
    }

    @Test
    public void avatarIsUploadedAndBecomesTheUsersFace() throws Exception {
        String phone = newPhone();
        PersonalActivity personal = personalScreen(phone, "头像");
        // a picked picture that cannot be copied is not cropped
        shadowOf(personal).callOnActivityResult(1223, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/none/photo.jpg"))));
        assertNull(shadowOf(personal).getNextStartedActivity());
        // The same bitmap goes back under request 1223 and then 1222, the two results the profile
        // screen acts on.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(personal).callOnActivityResult(1223, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(personal).callOnActivityResult(1222, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The face changes from the server's default once the upload lands.
        waitFor(() -> !StubServer.DEFAULT_FACE.equals(server.user(phone).face));
        String face = server.user(phone).face;
        // The stored face name the server generates is 25 characters long.
        assertEquals(25, face.length());
        assertTrue(server.upload(face).length > 0);
        // The local user record catches up with the server's face name.
        waitFor(() -> face.equals(new UserDao(app, App.sessionToken).getUser().getInfo().getFace()));
    }
}
