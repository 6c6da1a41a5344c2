package backend;

import com.briledex.v1.net.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend stand-in over plain HTTP, at the URLs ApiUrls builds from the setting. */
public class BackendServerTest {
    static int lastStatus;
    static String lastHeader;

    @BeforeClass
    public static void start() throws IOException {
        BackendServer.ensureStarted();
    }

    @Test
    public void apiUrlsFollowTheSetting() {
        assertEquals("http://" + System.getProperty(BackendServer.SETTING) + "/", ApiUrls.baseUrl);
        assertTrue(ApiUrls.EVENT_URL.startsWith(ApiUrls.statsUrl));
    }

    @Test
    public void accountRegisterLoginAndProfile() throws IOException {
        String phone = "13700000077";
        assertEquals("U0030", post(ApiUrls.PASSWORD_LOGIN, "phone", phone, "password", "secret1").get("code").getAsString());
        assertEquals("A0000", post(ApiUrls.SEND_SMS_CODE, "phone", phone).get("code").getAsString());
        assertEquals("U0022", post(ApiUrls.SEND_SMS_CODE, "phone", phone).get("code").getAsString());
        JsonArray sent = JsonParser.parseString(get(ApiUrls.baseUrl + "_backend/records?kind=captcha")).getAsJsonArray();
        String code = sent.get(sent.size() - 1).getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
        assertEquals("U0021", post(ApiUrls.VERIFY_CODE, "phone", phone, "code", "0000").get("code").getAsString());

        JsonObject login = post(ApiUrls.VERIFY_CODE, "phone", phone, "code", code).getAsJsonObject("data");
        assertEquals(1, login.get("ret").getAsInt());
        String token = login.get("token").getAsString();
        assertEquals("A0000", post(ApiUrls.UPDATE_USER_INFO, "_token", token, "nickName", "Neo").get("code").getAsString());
        assertEquals("Neo", post(ApiUrls.USER_INFO_BY_TOKEN, "_token", token).getAsJsonObject("data").get("nickName").getAsString());

        assertEquals("U0031", post(ApiUrls.PASSWORD_LOGIN, "phone", "13800000001", "password", "wrong1").get("code").getAsString());
        assertEquals(1, post(ApiUrls.USER_INFO, "_token", token).get("ret").getAsInt());
        assertEquals("U0001", post(ApiUrls.USER_INFO_BY_TOKEN, "_token", token).get("code").getAsString());
    }

    @Test
    public void commentsRepliesAndSupport() throws IOException {
        String token = post(ApiUrls.PASSWORD_LOGIN, "phone", "13800000002", "password", "abc123").getAsJsonObject("data").get("token").getAsString();
        JsonObject top = post(ApiUrls.SEND_COMMENT_URL, "_token", token, "videoId", "5004", "comment", "first!").getAsJsonObject("data").getAsJsonObject("info");
        String cmtId = top.get("cmtId").getAsString();
        post(ApiUrls.COMMENT_SEND, "videoId", "5004", "cmtId", cmtId, "comment", "a reply");
        post(ApiUrls.COMMENT_SUPPORT, "_token", token, "cmtId", cmtId, "op", "1");

        JsonObject list = post(ApiUrls.COMMENT_LIST_URL, "videoId", "5004", "page", "1", "size", "10", "sort", "latest").getAsJsonObject("data");
        assertEquals(2, list.get("commentNum").getAsInt());
        JsonObject first = list.getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("first!", first.get("comment").getAsString());
        assertEquals(1, first.get("up").getAsInt());
        JsonObject reply = post(ApiUrls.COMMENT_DETAILS, "cmtId", cmtId).getAsJsonObject("data").getAsJsonObject("info")
                .getAsJsonArray("replyComments").get(0).getAsJsonObject();
        assertEquals("a reply", reply.get("comment").getAsString());
        assertEquals(top.get("userId").getAsString(), reply.get("replyUserId").getAsString());
        assertEquals("a reply", post(ApiUrls.MINE_NOTIFICATION_URL, "_token", token).getAsJsonObject("data")
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void feedsSearchAndPerUserState() throws IOException {
        JsonArray cute = post(ApiUrls.CATEGORY_URL, "cateId", "111", "page", "1").getAsJsonObject("data").getAsJsonArray("videos");
        assertEquals(2, cute.size());
        for (int i = 0; i < cute.size(); i++) {
            assertEquals("111", cute.get(i).getAsJsonObject().getAsJsonObject("video").get("cateId").getAsString());
        }
        JsonArray found = post(ApiUrls.SEARCH_RESULT_URL, "keyword", "吉他").getAsJsonObject("data").getAsJsonArray("result");
        assertEquals(1, found.size());
        assertEquals("5002", found.get(0).getAsJsonObject().getAsJsonObject("video").get("videoId").getAsString());

        String token = post(ApiUrls.PASSWORD_LOGIN, "phone", "13800000003", "password", "abc123").getAsJsonObject("data").get("token").getAsString();
        post(ApiUrls.recommendUrl, "_token", token, "videoId", "5001");
        post(ApiUrls.FOLLOW_USER, "_token", token, "userId", "1002");
        JsonObject moment = post(ApiUrls.VIDEO_INFO_URL, "_token", token, "videoId", "5001").getAsJsonObject("data");
        assertTrue(moment.getAsJsonObject("relation").get("favorite").getAsBoolean());
        assertFalse(post(ApiUrls.VIDEO_INFO_URL, "videoId", "5001").getAsJsonObject("data").getAsJsonObject("relation").get("favorite").getAsBoolean());
        JsonArray followed = post(ApiUrls.SUBSCRIPTION_URL, "_token", token).getAsJsonObject("data").getAsJsonArray("videos");
        assertEquals(2, followed.size());
        assertEquals("1002", followed.get(0).getAsJsonObject().getAsJsonObject("user").get("userId").getAsString());
    }

    @Test
    public void unknownPathAndBadParametersGetTheErrorShape() throws IOException {
        JsonObject unknown = JsonParser.parseString(get(ApiUrls.baseUrl + "v1/no/such.json")).getAsJsonObject();
        assertEquals(404, lastStatus);
        assertEquals("A0404", unknown.get("code").getAsString());
        assertEquals("A0400", post(ApiUrls.VIDEO_INFO_URL, "videoId", "nope").get("code").getAsString());
        assertEquals("A0400", post(ApiUrls.COMMENT_LIST_URL, "videoId", "5001", "page", "x").get("code").getAsString());
        assertEquals("OK", postText(ApiUrls.EVENT_URL, "data", "[{\"eventId\":\"e1\"}]"));
        assertFalse("OK".equals(postText(ApiUrls.EVENT_URL, "data", "not json")));
        JsonArray events = JsonParser.parseString(get(ApiUrls.baseUrl + "_backend/records?kind=collect/event")).getAsJsonArray();
        assertEquals("e1", events.get(events.size() - 1).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("eventId").getAsString());
    }

    @Test
    public void mediaPlaylistsAndRanges() throws IOException {
        String playlist = get(ApiUrls.baseUrl + "media/5003.m3u8");
        assertTrue(playlist.contains("\n" + ApiUrls.baseUrl + "media/5003/4.ts\n"));
        assertFalse(playlist.contains("5003/5.ts"));
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.baseUrl + "media/5003/0.ts").openConnection();
        c.setRequestProperty("Range", "bytes=188-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 188-18799/18800", c.getHeaderField("Content-Range"));
        assertEquals(0x47, read(c.getInputStream())[0]);
        c = (HttpURLConnection) new URL(ApiUrls.baseUrl + "media/5003.mp4").openConnection();
        c.setRequestProperty("Range", "bytes=999999-");
        assertEquals(416, c.getResponseCode());
    }

    static JsonObject post(String url, String... form) throws IOException {
        return JsonParser.parseString(postText(url, form)).getAsJsonObject();
    }

    static String postText(String url, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        lastStatus = c.getResponseCode();
        return new String(read(lastStatus < 400 ? c.getInputStream() : c.getErrorStream()), StandardCharsets.UTF_8);
    }

    static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        lastStatus = c.getResponseCode();
        return new String(read(lastStatus < 400 ? c.getInputStream() : c.getErrorStream()), StandardCharsets.UTF_8);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
