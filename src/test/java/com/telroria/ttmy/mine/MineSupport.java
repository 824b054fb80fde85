package com.telroria.ttmy.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.image.UserInfoUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the Mine-tab tests share: waiting on the main looper, and a user logged in on the stub server. */
final class MineSupport {

    static void waitFor(BooleanSupplier condition) {
        com.telroria.ttmy.Start.waitFor(condition);
    }

    static final String PHONE = "13800138000", PASSWORD = "secret88";

    private MineSupport() {
    }

    /** The stub server, started if need be, with the previous test's users, coupons and messages gone. */
    static StubServer freshServer() {
        StubServer server = StubServer.start();
        server.reset();
        return server;
    }


    /**
     * Registers a user on the server and logs in as the app records a login: the server's login
     * answer goes through UserInfoUtil.onLogin. Returns the uid.
     */
    static String login(StubServer server) throws Exception {
        server.addUser(PHONE, PASSWORD, "小印");
        String body = post("http://www.photoprint.example/app/user/login", "username=" + PHONE + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8"));
        User user = new Gson().fromJson(body, User.class);
        UserInfoUtil.onLogin(RuntimeEnvironment.getApplication(), user, Map.of("username", PHONE, "password", PASSWORD));
        return user.getUid();
    }

    /** POSTs a form to the server as another client would; returns the answer. */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
