package com.vellatra.mj.majia3;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.utils.Des2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stub server, started once in this JVM on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void pointAppAtStubServer() throws Exception {
        if (server == null) server = StubServer.start(0, new File("stubs/data"));
        System.setProperty("majia3.server", server.baseUrl());
        // the app keeps one static database connection across tests: each test starts logged out
        new UserInfo(RuntimeEnvironment.getApplication()).deleteTable();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that replies that are not awaited can still land. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Registers the mobile on the stub server (password as the app sends it) and stores the user as logged in. */
    public static User signIn(String mobile, String password) throws Exception {
        post("/api/GetInfo.aspx", "action", "SendCode", "mobile", mobile);
        post("/api/GetInfo.aspx", "action", "RegUser", "mobile", mobile, "code", server.lastCode(mobile),
                "password", Des2.encrypt(password, "YOUR_DES_KEY"), "name", "测试用户");
        JsonObject info = post("/api/GetInfo.aspx", "action", "UserInfo", "mobile", mobile).getAsJsonObject("userInfo");
        User user = new User();
        user.setId(info.get("id").getAsString());
        user.setName(info.get("name").getAsString());
        user.setMobile(mobile);
        user.setPic(info.get("pic").getAsString());
        user.setGender(info.get("gender").getAsString());
        user.setProvince(info.get("province").getAsString());
        user.setCity(info.get("city").getAsString());
        user.setPortrait(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        new UserInfo(RuntimeEnvironment.getApplication()).saveData(user);
        return user;
    }

    /** Points the app at a port where no server listens, so that the requests it starts from now on fail. */
    public static void noServer() {
        System.setProperty("majia3.server", "http://127.0.0.1:1");
    }

    /** A second stub server where each path given answers its fixed JSON, the rest as usual; the app is pointed at it. */
    public static StubServer answering(String... pathAndJson) throws Exception {
        StubServer own = StubServer.start(0, new File("stubs/data"));
        for (int i = 0; i < pathAndJson.length; i += 2) {
            byte[] reply = pathAndJson[i + 1].getBytes("UTF-8");
            own.register(pathAndJson[i], ex -> StubServer.send(ex, 200, "application/json; charset=utf-8", reply));
        }
        System.setProperty("majia3.server", own.baseUrl());
        return own;
    }

    /** A form POST to the stub server, as the app sends one; the JSON reply. */
    public static JsonObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}
