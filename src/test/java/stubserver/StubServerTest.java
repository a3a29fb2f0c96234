package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class StubServerTest {
    private static final String MOBILE = "13812345678";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void regUserRefusesAWrongCodeAndAcceptsTheSentOne() throws Exception {
        post("/api/GetInfo.aspx", "action", "SendCode", "mobile", MOBILE, "sname", "验证码");
        String code = server.lastCode(MOBILE);
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals("验证码错误", register(wrong).get("msg").getAsString());
        assertEquals("1", register(code).get("ret").getAsString());
        assertEquals("该手机号已注册", register(code).get("msg").getAsString());
    }

    @Test
    public void changePasswordNeedsTheOldPassword() throws Exception {
        post("/api/GetInfo.aspx", "action", "SendCode", "mobile", MOBILE);
        register(server.lastCode(MOBILE));

        JsonObject refused = post("/api/GetInfo.aspx", "action", "ChangePassword", "mobile", MOBILE,
                "password", "bad", "newPassword", "new", "passwordAgain", "new");
        assertEquals("原密码错误", refused.get("msg").getAsString());
        post("/api/GetInfo.aspx", "action", "ChangePassword", "mobile", MOBILE,
                "password", "des-old", "newPassword", "new", "passwordAgain", "new");

        assertEquals("密码错误", login("des-old").get("msg").getAsString());
        assertEquals("1", login("new").get("ret").getAsString());
    }

    @Test
    public void userWithoutPictureGetsAPortraitTheServerServes() throws Exception {
        post("/api/GetInfo.aspx", "action", "SendCode", "mobile", MOBILE);
        register(server.lastCode(MOBILE));

        JsonObject user = post("/api/GetInfo.aspx", "action", "UserInfo", "mobile", MOBILE).getAsJsonObject("userInfo");

        assertEquals("张三", user.get("name").getAsString());
        HttpURLConnection c = (HttpURLConnection) new URL(user.get("pic").getAsString()).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
    }

    private JsonObject register(String code) throws Exception {
        return post("/api/GetInfo.aspx", "action", "RegUser", "mobile", MOBILE, "name", "张三",
                "code", code, "password", "des-old", "device", "Android");
    }

    private JsonObject login(String password) throws Exception {
        return post("/api/GetInfo.aspx", "action", "UserLogin", "mobile", MOBILE, "password", password);
    }

    private JsonObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
    }
}
