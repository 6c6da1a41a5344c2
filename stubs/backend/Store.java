/*
 * Backend stand-in (not the real service): what the stand-in server keeps and the answer each API
 * path computes from the request and that store. Seeded from stubs/backend/seed.json; users,
 * tokens, captchas, comments, favourites, dislikes, history, follows, up/down votes and the statistics posts
 * live in memory for the life of the server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers API paths from in-memory state. The constructor loads users, videos and comments from
 * the parsed seed. answer then sends each path, with its parameters and uploaded files, to code
 * that reads or changes the maps of users, tokens, videos, comments, captchas and uploads, and
 * wraps the result in the code/msg/data envelope built by ok. The viewer is found from the _token
 * parameter; without a known token it is one shared guest user, whose history, favourites, follows
 * and votes change like anyone's. Refusals are thrown as Bad with a code and message; some posts,
 * captcha codes and collect/error data are kept in records for reading back by kind. Weibo and
 * WeChat web API paths are answered without the envelope, and only for grants that Grants.check
 * accepts.
 */
class Store {
    static final String OK = "A0000";

    /** A refused request: answered as {"code": code, "msg": message}. */
    static class Bad extends RuntimeException {
        final String code;

        Bad(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String userId, nickName, signature = "", phone, password, icon, thirdKey;
        final Set<String> follows = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(), history = new LinkedHashSet<>(),
                dislikes = new LinkedHashSet<>();
        final Map<String, Integer> updown = new LinkedHashMap<>();
    }

    static class Video {
        String videoId, contentId, title, summary, cateId, userId;
        int duration, playNum, upNum, downNum, favoriteNum;
        long addTime;
    }

    static class Comment {
        String cmtId, videoId, userId, text, parentId, replyUserId;
        long addTime;
        int upBase, floor;
        /** Who supports it, and since when (seconds). */
        final Map<String, Long> upUsers = new LinkedHashMap<>();
        final List<Comment> replies = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, long[]> captchas = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JsonObject> records = new ArrayList<>();
    final User guest = new User();
    final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private int lastId = 100000;

    Store(JsonObject seed) {
        this.seed = seed;
        guest.userId = "0";
        guest.nickName = "guest";
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = string(o, "userId");
            u.nickName = string(o, "nickName");
            u.signature = string(o, "signature");
            u.phone = string(o, "phone");
            u.password = string(o, "password");
            users.put(u.userId, u);
        }
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.videoId = string(o, "videoId");
            v.contentId = string(o, "contentId");
            v.title = string(o, "title");
            v.summary = string(o, "summary");
            v.cateId = string(o, "cateId");
            v.userId = string(o, "userId");
            v.duration = o.get("duration").getAsInt();
            v.playNum = o.get("playNum").getAsInt();
            v.upNum = o.get("upNum").getAsInt();
            v.downNum = o.get("downNum").getAsInt();
            v.favoriteNum = o.get("favoriteNum").getAsInt();
            v.addTime = now - o.get("addTimeAgo").getAsLong();
            videos.put(v.videoId, v);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = addComment(videos.get(string(o, "videoId")), users.get(string(o, "userId")), string(o, "comment"), null, null);
            c.upBase = o.get("up").getAsInt();
        }
    }

    // ---- answers -------------------------------------------------------------------------------

    /** The answer for an API path: a JsonObject, or the plain text "OK" of the log host. Null: no such path. */
    Object answer(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
        User viewer = viewer(p);
        switch (path) {
            case "v1/app/config.json": {
                String host = base.substring("http://".length(), base.length() - 1);
                return ok(obj("kg-api", arr(host), "kg-log", arr(host)));
            }
            case "v1/config/global.json": {
                JsonObject data = seed.getAsJsonObject("config").deepCopy();
                data.getAsJsonObject("basic").addProperty("about", base + data.getAsJsonObject("basic").get("about").getAsString());
                data.addProperty("sessionId", newToken());
                data.addProperty("uid", viewer == guest ? "" : viewer.userId);
                return ok(data);
            }
            case "v1/ads/boot.json": {
                JsonObject ad = seed.getAsJsonObject("bootAd").deepCopy();
                ad.addProperty("logo", base + "img/ad" + string(ad, "adId") + ".png?w=720&h=1280");
                ad.addProperty("jumpUrl", base + string(ad, "jumpUrl"));
                return ok(obj("ads", ad));
            }
            case "v1/basic/upgrade/intro.json": {
                JsonArray urls = new JsonArray();
                for (int i = 1; i <= seed.get("introImages").getAsInt(); i++) {
                    urls.add(base + "img/intro" + i + ".png?w=720&h=1280");
                }
                return ok(obj("imageUrls", urls));
            }
            case "v1/message/local.json":
                return ok(seed.getAsJsonArray("messages"));
            case "v1/config/global/bf.json":
                return ok(obj("items", seed.getAsJsonArray("bfItems")));
            case "v1/basic/upgrade.json": {
                num(p, "versionCode", 0);
                JsonObject data = seed.getAsJsonObject("upgrade").deepCopy();
                data.addProperty("url", base + "about/upgrade.html");
                return ok(data);
            }
            case "v1/category/list.json":
                return ok(seed.getAsJsonArray("categories"));
            case "v1/hot/category.json":
                return ok(seed.getAsJsonArray("hotCategories"));
            case "v1/recommend/index.json":
            case "v1/category/hot/list.json":
                return feed(p, viewer, base, false);
            case "v1/hot/videos.json":
                return feed(p, viewer, base, true);
            case "v2/moments/list.json":
                return ok(page(newestFirst(), p, viewer, base));
            case "v2/follow/user/page.json": {
                JsonObject data = page(ofFollowed(viewer), p, viewer, base);
                data.add("users", userList(viewer.follows, base));
                return ok(data);
            }
            case "v1/video/info.json":
                return ok(moment(video(p), viewer, base, true));
            case "v1/video/nextplay.json":
                return ok(moment(next(p), viewer, base, "1".equals(p.get("ifComment"))));
            case "v1/recommend/video/about.json": {
                Video v = video(p);
                List<Video> list = new ArrayList<>();
                for (Video o : mostPlayed()) {
                    if (o != v && o.cateId.equals(v.cateId)) {
                        list.add(o);
                    }
                }
                for (Video o : mostPlayed()) {
                    if (o != v && !list.contains(o)) {
                        list.add(o);
                    }
                }
                return ok(page(list, p, viewer, base));
            }
            case "v1/video/url.json": {
                Video v = video(p);
                return ok(obj("videoUrl", arr(source(v, "mp4", base)), "videoM3u8", arr(source(v, "m3u8", base))));
            }
            case "v1/video/urls.json": {
                JsonObject map = new JsonObject();
                for (String id : need(p, "videoIds").split(",")) {
                    Video v = videos.get(id.trim());
                    if (v != null) {
                        map.add(v.videoId, arr(source(v, "m3u8", base), source(v, "mp4", base)));
                    }
                }
                return ok(obj("videoUrls", map));
            }
            case "v1/video/updown.json":
                return updown(video(p), viewer, num(p, "op", 0));
            case "v1/video/play.json": {
                Video v = video(p);
                v.playNum++;
                viewer.history.remove(v.videoId);
                viewer.history.add(v.videoId);
                record(path, p);
                return ok(obj("ret", 1, "playNum", v.playNum));
            }
            case "v1/history/video/add.json":
            case "v1/history/video/download/add.json": {
                Video v = video(p);
                viewer.history.remove(v.videoId);
                viewer.history.add(v.videoId);
                record(path, p);
                return ok(obj("ret", 1));
            }
            case "v1/history/video/list.json":
                return ok(page(reversed(viewer.history), p, viewer, base));
            case "v1/history/video/dels.json":
                for (String id : need(p, "list").split("\\|")) {
                    viewer.history.remove(id);
                }
                return ok(obj("ret", "1"));
            case "v1/favorite/video/add.json": {
                Video v = video(p);
                if (viewer.favorites.add(v.videoId)) {
                    v.favoriteNum++;
                }
                return ok(obj("ret", 1, "favoriteNum", v.favoriteNum));
            }
            case "v1/favorite/video/del.json": {
                Video v = video(p);
                if (viewer.favorites.remove(v.videoId)) {
                    v.favoriteNum--;
                }
                return ok(obj("ret", 1, "favoriteNum", v.favoriteNum));
            }
            case "v1/favorite/video/dels.json":
                for (String id : need(p, "list").split("\\|")) {
                    Video v = videos.get(id);
                    if (v != null && viewer.favorites.remove(id)) {
                        v.favoriteNum--;
                    }
                }
                return ok(obj("ret", "1"));
            case "v1/favorite/video/list.json":
                return ok(page(reversed(viewer.favorites), p, viewer, base));
            case "v1/video/up/list.json": {
                List<String> ups = new ArrayList<>();
                for (Map.Entry<String, Integer> e : viewer.updown.entrySet()) {
                    if (e.getValue() == 1) {
                        ups.add(e.getKey());
                    }
                }
                return ok(page(videosOf(ups), p, viewer, base));
            }
            case "v1/video/up/dels.json":
                for (String id : need(p, "list").split("\\|")) {
                    if (videos.containsKey(id) && viewer.updown.getOrDefault(id, 0) == 1) {
                        updown(videos.get(id), viewer, -1);
                    }
                }
                return ok(obj("ret", "1"));
            case "v1/recommend/video/dislike.json":
                viewer.dislikes.add(video(p).videoId);
                record(path, p);
                return ok(obj("ret", 1));
            case "v1/video/report.json":
                video(p);
                need(p, "type");
                record(path, p);
                return ok(obj("ret", 1));
            case "v1/basic/feedback.json":
                if (empty(p.get("content")) && empty(p.get("contents"))) {
                    throw new Bad("A0400", "missing parameter content");
                }
                record(path, p);
                return ok(obj("ret", 1));
            case "v1/basic/installed.json":
                need(p, "data");
                record(path, p);
                return ok(obj("ret", 1));
            case "v1/push/bind.json":
                need(p, "pushId");
                record(path, p);
                return ok(obj("ret", "1"));
            case "v1/follow/user/add.json":
                follow(viewer, need(p, "userId"));
                return ok(obj("ret", "1"));
            case "v1/follow/user/adds.json":
                for (String id : need(p, "userIds").split(",")) {
                    follow(viewer, id.trim());
                }
                return ok(obj("ret", "1"));
            case "v1/follow/user/del.json":
                user(need(p, "userId"));
                viewer.follows.remove(p.get("userId"));
                return ok(obj("ret", "1"));
            case "v1/follow/user/list.json":
                return ok(obj("users", pageOf(userList(viewer.follows, base), p)));
            case "v1/follow/user/recommend.json": {
                List<String> ids = new ArrayList<>();
                for (User u : users.values()) {
                    if (u != viewer && !viewer.follows.contains(u.userId) && !videosOfUser(u.userId).isEmpty()) {
                        ids.add(u.userId);
                    }
                }
                return ok(obj("users", pageOf(userList(ids, base), p)));
            }
            case "v1/user/info.json": {
                User u = user(need(p, "userId"));
                JsonArray list = new JsonArray();
                for (Video v : pageOf(videosOfUser(u.userId), p)) {
                    list.add(videoJson(v, viewer, base));
                }
                return ok(obj("info", userDetails(u, base), "follow", viewer.follows.contains(u.userId), "videos", list));
            }
            case "v1/search/hotwords.json":
            case "v1/search/suggest.json": {
                String key = lower(p.get("keyword"));
                Set<String> words = new LinkedHashSet<>();
                for (Video v : mostPlayed()) {
                    if (key.isEmpty() || lower(v.title).contains(key)) {
                        words.add(v.title);
                    }
                }
                for (User u : users.values()) {
                    if (!key.isEmpty() && lower(u.nickName).contains(key)) {
                        words.add(u.nickName);
                    }
                }
                return ok(obj("keywords", arr(pageOf(new ArrayList<>(words), p).toArray())));
            }
            case "v2/search/video.json":
                return search(need(p, "keyword"), p, viewer, base);
            case "v1/comment/list.json":
                return commentList(video(p), p, viewer, base);
            case "v1/comment/info.json": {
                Comment c = comment(p);
                JsonObject info = commentJson(c, viewer, base);
                info.add("replyComments", replies(c, p, viewer, base));
                JsonArray ups = new JsonArray();
                for (String id : c.upUsers.keySet()) {
                    ups.add(userJson(userOf(id), base));
                }
                info.add("upUsers", ups);
                return ok(obj("info", info));
            }
            case "v1/comment/reply/list.json":
                return ok(obj("replyComments", replies(comment(p), p, viewer, base)));
            case "v1/comment/upusers.json":
                return ok(obj("users", userList(comment(p).upUsers.keySet(), base)));
            case "v1/comment/up.json": {
                Comment c = comment(p);
                int op = num(p, "op", 0);
                if (op == 1) {
                    c.upUsers.putIfAbsent(viewer.userId, now());
                } else if (op == -1) {
                    c.upUsers.remove(viewer.userId);
                } else {
                    throw new Bad("A0400", "op must be 1 or -1");
                }
                return ok(obj("ret", 1, "up", c.upBase + c.upUsers.size()));
            }
            case "v1/comment/add.json":
                return addComment(p, viewer, base);
            case "v1/message/notification.json": {
                User me = loggedIn(viewer);
                if ("2".equals(p.get("type"))) {
                    // each support another user gave to one of my comments, newest first: my comment under their name
                    List<JsonObject> ups = new ArrayList<>();
                    for (Comment c : comments.values()) {
                        for (Map.Entry<String, Long> up : c.upUsers.entrySet()) {
                            if (me.userId.equals(c.userId) && !me.userId.equals(up.getKey())) {
                                User by = userOf(up.getKey());
                                JsonObject o = commentJson(c, viewer, base);
                                o.addProperty("nickName", by.nickName);
                                o.addProperty("userIcon", icon(by, base));
                                o.addProperty("addTime", up.getValue());
                                ups.add(0, o);
                            }
                        }
                    }
                    ups.sort(Comparator.comparingLong((JsonObject o) -> -o.get("addTime").getAsLong()));
                    JsonArray all = new JsonArray();
                    ups.forEach(all::add);
                    return ok(obj("commentNum", ups.size(), "comments", pageOf(all, p)));
                }
                List<Comment> list = new ArrayList<>();
                for (Comment c : comments.values()) {
                    Comment parent = c.parentId == null ? null : comments.get(c.parentId);
                    boolean toMe = me.userId.equals(c.replyUserId) || (parent == null && me.userId.equals(videos.get(c.videoId).userId));
                    if (toMe && !me.userId.equals(c.userId)) {
                        list.add(0, c);
                    }
                }
                JsonArray out = new JsonArray();
                for (Comment c : pageOf(list, p)) {
                    out.add(commentJson(c, viewer, base));
                }
                return ok(obj("commentNum", list.size(), "comments", out));
            }
            case "v1/user/captcha.json":
                return captcha(need(p, "phone"));
            case "v1/user/register.json": {
                String phone = need(p, "phone");
                checkCaptcha(phone, need(p, "code"));
                User u = userByPhone(phone);
                if (u == null) {
                    u = newUser("用户" + phone.substring(phone.length() - 4));
                    u.phone = phone;
                }
                return login(u, base);
            }
            case "v1/user/login.json": {
                User u = userByPhone(need(p, "phone"));
                if (u == null) {
                    throw new Bad("U0030", "该手机号未注册");
                }
                if (u.password == null || !u.password.equals(need(p, "password"))) {
                    throw new Bad("U0031", "密码错误");
                }
                return login(u, base);
            }
            case "v2/user/login/third.json": {
                String key = need(p, "source") + ":" + need(p, "openId");
                User u = null;
                for (User o : users.values()) {
                    if (key.equals(o.thirdKey)) {
                        u = o;
                    }
                }
                if (u == null) {
                    u = newUser(empty(p.get("nickName")) ? "用户" + p.get("openId") : p.get("nickName"));
                    u.thirdKey = key;
                    u.icon = empty(p.get("userIcon")) ? null : p.get("userIcon");
                }
                return login(u, base);
            }
            case "2/users/show.json":
            case "sns/oauth2/access_token":
            case "sns/userinfo":
                return signInService(path, p, base);
            case "v1/user/myinfo.json":
                return userReply(loggedIn(viewer), p.get("_token"), base);
            case "v1/user/logout.json": {
                loggedIn(viewer);
                tokens.remove(p.get("_token"));
                JsonObject answer = ok(obj("ret", 1));
                answer.addProperty("ret", 1);
                return answer;
            }
            case "v1/user/update.json":
                return update(loggedIn(viewer), p, files, base);
            case "v1/user/bind/phone.json": {
                User me = loggedIn(viewer);
                String phone = need(p, "phone");
                checkCaptcha(phone, need(p, "code"));
                User other = userByPhone(phone);
                if (other != null && other != me) {
                    throw new Bad("U0032", "该手机号已绑定其他账号");
                }
                me.phone = phone;
                return ok(obj("ret", "1"));
            }
            case "v1/user/findpassword.json": {
                String phone = need(p, "phone");
                User u = userByPhone(phone);
                if (u == null) {
                    throw new Bad("U0030", "该手机号未注册");
                }
                String password = password(p);
                checkCaptcha(phone, need(p, "code"));
                u.password = password;
                return ok(obj("ret", 1));
            }
            case "v1/user/setpassword.json": {
                User me = loggedIn(viewer);
                if (me.phone == null) {
                    throw new Bad("U0033", "请先绑定手机号");
                }
                String password = password(p);
                checkCaptcha(me.phone, need(p, "code"));
                me.password = password;
                return ok(obj("ret", 1));
            }
            default:
                if (path.startsWith("collect/") || path.startsWith("error/")) {
                    JsonElement data;
                    try {
                        data = JsonParser.parseString(need(p, "data"));
                    } catch (RuntimeException e) {
                        throw e instanceof Bad ? e : new Bad("A0400", "data is not JSON");
                    }
                    if (!data.isJsonObject() && !data.isJsonArray()) {
                        throw new Bad("A0400", "data is not a JSON object or array");
                    }
                    JsonObject r = obj("kind", path, "data", data);
                    records.add(r);
                    return "OK";
                }
                return null;
        }
    }

    /** Recorded posts whose kind starts with the given text (all when null), oldest first. */
    JsonArray records(String kind) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            if (kind == null || r.get("kind").getAsString().startsWith(kind)) {
                out.add(r);
            }
        }
        return out;
    }

    // ---- feeds and videos ----------------------------------------------------------------------

    private JsonObject feed(Map<String, String> p, User viewer, String base, boolean hot) {
        String cateId = p.get("cateId");
        String type = "recommend";
        if (!empty(cateId)) {
            type = null;
            for (JsonElement e : seed.getAsJsonArray(hot ? "hotCategories" : "categories")) {
                if (cateId.equals(string(e.getAsJsonObject(), "cateId"))) {
                    type = string(e.getAsJsonObject(), "type");
                }
            }
            if (type == null) {
                throw new Bad("A0400", "no such category: " + cateId);
            }
        }
        List<Video> list = new ArrayList<>();
        for (Video v : hot ? mostPlayed() : newestFirst()) {
            boolean in = "recommend".equals(type) || "day".equals(type)
                    || ("week".equals(type) && now() - v.addTime <= 7 * 86400) || v.cateId.equals(cateId);
            if (in && !viewer.dislikes.contains(v.videoId)) {
                list.add(v);
            }
        }
        JsonObject data = page(list, p, viewer, base);
        data.addProperty("extraText", "");
        // the friends box: on a refresh that asks for moments, a signed-in viewer's newest videos of the users followed
        List<Video> followed = ofFollowed(viewer);
        if (viewer != guest && "1".equals(p.get("ifMoment")) && !"down".equals(p.get("type")) && !followed.isEmpty()) {
            JsonArray moments = new JsonArray();
            for (Video v : followed.subList(0, Math.min(5, followed.size()))) {
                moments.add(moment(v, viewer, base, false));
            }
            data.add("feedInsert", obj("insertPos", 3, "momentInfo", moments));
        }
        return ok(data);
    }

    private Video next(Map<String, String> p) {
        List<String> seen = Arrays.asList(need(p, "videoIds").split(","));
        Video last = videos.get(seen.get(seen.size() - 1).trim());
        Video pick = null;
        for (Video v : mostPlayed()) {
            if (!seen.contains(v.videoId) && (pick == null || (last != null && v.cateId.equals(last.cateId) && !pick.cateId.equals(last.cateId)))) {
                pick = v;
            }
        }
        if (pick == null) {
            throw new Bad("A0001", "no next video");
        }
        return pick;
    }

    private JsonObject updown(Video v, User viewer, int op) {
        int state = viewer.updown.getOrDefault(v.videoId, 0);
        if (op == 1 && state != 1) {
            v.downNum -= state == 2 ? 1 : 0;
            v.upNum++;
            state = 1;
        } else if (op == -1 && state == 1) {
            v.upNum--;
            state = 0;
        } else if (op == 2 && state != 2) {
            v.upNum -= state == 1 ? 1 : 0;
            v.downNum++;
            state = 2;
        } else if (op == -2 && state == 2) {
            v.downNum--;
            state = 0;
        } else if (op != 1 && op != -1 && op != 2 && op != -2) {
            throw new Bad("A0400", "op must be 1, -1, 2 or -2");
        }
        viewer.updown.put(v.videoId, state);
        return ok(obj("ret", 1, "upNum", v.upNum, "downNum", v.downNum));
    }

    private JsonObject search(String keyword, Map<String, String> p, User viewer, String base) {
        String key = lower(keyword);
        List<JsonObject> items = new ArrayList<>();
        for (User u : users.values()) {
            if (lower(u.nickName).contains(key)) {
                items.add(obj("objType", "user", "user", userDetails(u, base),
                        "relation", obj("updown", 0, "favorite", false, "follow", viewer.follows.contains(u.userId))));
            }
        }
        for (Video v : mostPlayed()) {
            if (lower(v.title).contains(key) || lower(v.summary).contains(key) || lower(users.get(v.userId).nickName).contains(key)) {
                JsonObject m = moment(v, viewer, base, false);
                m.addProperty("objType", "video");
                items.add(m);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject item : pageOf(items, p)) {
            result.add(item);
        }
        return ok(obj("result", result));
    }

    private List<Video> newestFirst() {
        List<Video> list = new ArrayList<>(videos.values());
        list.sort(Comparator.comparingLong((Video v) -> -v.addTime));
        return list;
    }

    private List<Video> mostPlayed() {
        List<Video> list = new ArrayList<>(videos.values());
        list.sort(Comparator.comparingInt((Video v) -> -v.playNum));
        return list;
    }

    private List<Video> videosOfUser(String userId) {
        List<Video> list = new ArrayList<>();
        for (Video v : newestFirst()) {
            if (v.userId.equals(userId)) {
                list.add(v);
            }
        }
        return list;
    }

    private List<Video> ofFollowed(User viewer) {
        List<Video> list = new ArrayList<>();
        for (Video v : newestFirst()) {
            if (viewer.follows.contains(v.userId)) {
                list.add(v);
            }
        }
        return list;
    }

    private List<Video> videosOf(List<String> ids) {
        List<Video> list = new ArrayList<>();
        for (String id : ids) {
            if (videos.containsKey(id)) {
                list.add(videos.get(id));
            }
        }
        return list;
    }

    private List<Video> reversed(Set<String> ids) {
        List<String> list = new ArrayList<>(ids);
        java.util.Collections.reverse(list);
        return videosOf(list);
    }

    /** {videos: [Moment], lastUpdateTime, pageToken} for one page of the list. */
    private JsonObject page(List<Video> list, Map<String, String> p, User viewer, String base) {
        JsonArray out = new JsonArray();
        for (Video v : pageOf(list, p)) {
            out.add(moment(v, viewer, base, "1".equals(p.get("ifComment"))));
        }
        int page = num(p, "page", 1);
        boolean more = page * num(p, "size", 10) < list.size();
        return obj("videos", out, "lastUpdateTime", String.valueOf(now()), "pageToken", more ? String.valueOf(page + 1) : "");
    }

    private JsonObject moment(Video v, User viewer, String base, boolean withComments) {
        JsonObject m = obj("video", videoJson(v, viewer, base), "user", userJson(users.get(v.userId), base),
                "relation", obj("updown", viewer.updown.getOrDefault(v.videoId, 0), "favorite", viewer.favorites.contains(v.videoId),
                        "follow", viewer.follows.contains(v.userId)),
                "reason", obj("score", "0"), "showTag", "");
        if (withComments) {
            JsonArray list = new JsonArray();
            for (Comment c : topLevel(v)) {
                if (list.size() < 2) {
                    list.add(obj("nickName", userOf(c.userId).nickName, "comment", c.text));
                }
            }
            m.add("comment", list);
        }
        return m;
    }

    private JsonObject videoJson(Video v, User viewer, String base) {
        String cover = base + "img/cover" + v.videoId + ".png";
        int count = 0;
        for (Comment c : comments.values()) {
            count += c.videoId.equals(v.videoId) ? 1 : 0;
        }
        return obj("videoId", v.videoId, "contentId", v.contentId, "url", base + "media/" + v.videoId + ".mp4",
                "url2", base + "media/" + v.videoId + ".m3u8", "userId", v.userId, "cateId", v.cateId, "title", v.title,
                "logo", cover + "?w=580&h=326", "logos", obj("172x120", cover + "?w=172&h=120", "580x326", cover + "?w=580&h=326"),
                "summary", v.summary, "duration", String.format(Locale.US, "%02d:%02d", v.duration / 60, v.duration % 60),
                "playNum", String.valueOf(v.playNum), "favoriteNum", String.valueOf(v.favoriteNum), "commentNum", String.valueOf(count),
                "addTime", String.valueOf(v.addTime), "upNum", String.valueOf(v.upNum), "downNum", String.valueOf(v.downNum),
                "download", "1", "hotSpot", "0", "updown", viewer.updown.getOrDefault(v.videoId, 0));
    }

    private JsonObject source(Video v, String format, String base) {
        String url = base + "media/" + v.videoId + "." + format;
        return obj("videoId", v.videoId, "type", "mp4".equals(format) ? "1" : "2", "format", format, "url", url, "url2", url);
    }

    /** Seconds of the video's play time, for the media the server serves; -1 when there is no such video. */
    int duration(String videoId) {
        Video v = videos.get(videoId);
        return v == null ? -1 : v.duration;
    }

    // ---- comments ------------------------------------------------------------------------------

    private List<Comment> topLevel(Video v) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.parentId == null && c.videoId.equals(v.videoId)) {
                list.add(0, c);
            }
        }
        return list;
    }

    private JsonObject commentList(Video v, Map<String, String> p, User viewer, String base) {
        List<Comment> list = topLevel(v);
        JsonArray hot = new JsonArray();
        if (num(p, "page", 1) == 1) {
            List<Comment> byUp = new ArrayList<>(list);
            byUp.sort(Comparator.comparingInt((Comment c) -> -(c.upBase + c.upUsers.size())));
            for (Comment c : byUp) {
                if (hot.size() < 3 && c.upBase + c.upUsers.size() >= 10) {
                    hot.add(commentJson(c, viewer, base));
                }
            }
        }
        if (!"latest".equals(p.getOrDefault("sort", "latest"))) {
            java.util.Collections.reverse(list);
        }
        JsonArray out = new JsonArray();
        for (Comment c : pageOf(list, p)) {
            JsonObject o = commentJson(c, viewer, base);
            JsonArray replies = new JsonArray();
            for (Comment r : c.replies) {
                if (replies.size() < 3) {
                    replies.add(commentJson(r, viewer, base));
                }
            }
            o.add("replyComments", replies);
            out.add(o);
        }
        int total = 0;
        for (Comment c : list) {
            total += 1 + c.replies.size();
        }
        return ok(obj("commentNum", total, "hotComments", hot, "comments", out));
    }

    private JsonArray replies(Comment c, Map<String, String> p, User viewer, String base) {
        JsonArray out = new JsonArray();
        for (Comment r : pageOf(c.replies, p)) {
            out.add(commentJson(r, viewer, base));
        }
        return out;
    }

    private JsonObject addComment(Map<String, String> p, User viewer, String base) {
        Video v = video(p);
        String text = need(p, "comment").trim();
        if (text.isEmpty() || text.length() > 500) {
            throw new Bad("A0400", "comment must have 1 to 500 characters");
        }
        Comment parent = null;
        String replyUserId = null;
        if (!empty(p.get("cmtId"))) {
            parent = comment(p);
            replyUserId = parent.userId;
            if (parent.parentId != null) {
                // a reply answered where it stands alone (a notice): the answer joins its thread
                parent = comments.get(parent.parentId);
            }
            if (!parent.videoId.equals(v.videoId)) {
                throw new Bad("A0400", "cmtId is not a comment of this video");
            }
            Comment target = comments.get(p.get("replyCmtIdReal"));
            if (target != null) {
                replyUserId = target.userId;
            }
            if (!empty(p.get("replyUserId"))) {
                replyUserId = user(p.get("replyUserId")).userId;
            }
        }
        User author = viewer != guest ? viewer : newUser("游客" + (lastId + 1));
        Comment c = addComment(v, author, text, parent, replyUserId);
        return ok(obj("ret", 1, "info", commentJson(c, author, base)));
    }

    private Comment addComment(Video v, User author, String text, Comment parent, String replyUserId) {
        Comment c = new Comment();
        c.cmtId = String.valueOf(++lastId);
        c.videoId = v.videoId;
        c.userId = author.userId;
        c.text = text;
        c.addTime = now();
        c.replyUserId = replyUserId;
        if (parent != null) {
            c.parentId = parent.cmtId;
            parent.replies.add(c);
        } else {
            c.floor = topLevel(v).size() + 1;
        }
        comments.put(c.cmtId, c);
        return c;
    }

    private JsonObject commentJson(Comment c, User viewer, String base) {
        User author = userOf(c.userId);
        JsonObject o = obj("cmtId", c.cmtId, "comment", c.text, "userId", c.userId, "videoId", c.videoId,
                "up", c.upBase + c.upUsers.size(), "replyNum", String.valueOf(c.replies.size()), "country", "CN",
                "nickName", author.nickName, "userIcon", icon(author, base), "addTime", c.addTime,
                "floor", String.valueOf(c.floor), "isUp", c.upUsers.containsKey(viewer.userId) ? 1 : 0);
        if (c.replyUserId != null) {
            User to = userOf(c.replyUserId);
            o.addProperty("replyUserId", to.userId);
            o.addProperty("replyNickName", to.nickName);
            o.addProperty("replyUserIcon", icon(to, base));
        }
        return o;
    }

    private Comment comment(Map<String, String> p) {
        Comment c = comments.get(need(p, "cmtId"));
        if (c == null) {
            throw new Bad("A0400", "no such comment: " + p.get("cmtId"));
        }
        return c;
    }

    // ---- users ---------------------------------------------------------------------------------

    private User viewer(Map<String, String> p) {
        User u = tokens.get(p.get("_token"));
        return u == null ? guest : u;
    }

    private User loggedIn(User viewer) {
        if (viewer == guest) {
            throw new Bad("U0001", "请先登录");
        }
        return viewer;
    }

    private User user(String userId) {
        User u = users.get(userId);
        if (u == null) {
            throw new Bad("A0400", "no such user: " + userId);
        }
        return u;
    }

    private User userOf(String userId) {
        return users.getOrDefault(userId, guest);
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String nickName) {
        User u = new User();
        u.userId = String.valueOf(++lastId);
        u.nickName = nickName;
        users.put(u.userId, u);
        return u;
    }

    private void follow(User viewer, String userId) {
        User u = user(userId);
        if (u == viewer) {
            throw new Bad("A0400", "cannot follow oneself");
        }
        viewer.follows.add(u.userId);
    }

    private JsonObject captcha(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Bad("U0020", "手机号格式不正确");
        }
        long[] last = captchas.get(phone);
        if (last != null && now() - last[1] < 60) {
            throw new Bad("U0022", "验证码发送过于频繁，请稍后再试");
        }
        long code = 1000 + random.nextInt(9000);
        captchas.put(phone, new long[]{code, now()});
        System.out.println("[backend] captcha for " + phone + ": " + code);
        records.add(obj("kind", "captcha", "data", obj("phone", phone, "code", String.valueOf(code))));
        return ok(obj("ret", 1));
    }

    private void checkCaptcha(String phone, String code) {
        long[] sent = captchas.get(phone);
        if (sent == null || now() - sent[1] > 600 || !String.valueOf(sent[0]).equals(code)) {
            throw new Bad("U0021", "验证码错误");
        }
        captchas.remove(phone);
    }

    private static String password(Map<String, String> p) {
        String password = need(p, "password");
        if (password.length() < 6 || password.length() > 20) {
            throw new Bad("U0034", "密码长度应为6到20位");
        }
        return password;
    }

    private JsonObject update(User me, Map<String, String> p, Map<String, byte[]> files, String base) {
        String nickName = p.get("nickName");
        if (nickName != null && (nickName.trim().isEmpty() || nickName.length() > 20)) {
            throw new Bad("U0040", "昵称应为1到20个字");
        }
        String signature = p.get("signature");
        if (signature != null && signature.length() > 60) {
            throw new Bad("U0041", "签名不能超过60个字");
        }
        if (nickName != null) {
            me.nickName = nickName.trim();
        }
        if (signature != null) {
            me.signature = signature;
        }
        byte[] icon = files.get("userIcon");
        if (icon != null) {
            String key = "upload" + me.userId + "_" + (++lastId);
            uploads.put(key, icon);
            me.icon = base + "img/" + key + ".png";
        }
        return userReply(me, p.get("_token"), base);
    }

    private JsonObject login(User u, String base) {
        String token = newToken();
        tokens.put(token, u);
        return userReply(u, token, base);
    }

    private JsonObject userReply(User u, String token, String base) {
        JsonObject data = userJson(u, base);
        data.addProperty("ret", 1);
        data.addProperty("token", token);
        data.addProperty("signature", u.signature);
        data.addProperty("phone", u.phone == null ? "" : u.phone);
        data.addProperty("defaultIcon", base + "img/user" + u.userId + ".png?w=120&h=120");
        data.addProperty("hasPassword", u.password != null ? 1 : 0);
        return ok(data);
    }

    private JsonObject userJson(User u, String base) {
        String icon = icon(u, base);
        return obj("userId", u.userId, "nickName", u.nickName, "userIcon", icon,
                "userIcons", obj("50x50", icon, "120x120", icon, "200x200", icon));
    }

    private JsonObject userDetails(User u, String base) {
        int followers = 0;
        for (User o : users.values()) {
            followers += o.follows.contains(u.userId) ? 1 : 0;
        }
        JsonObject o = userJson(u, base);
        o.addProperty("signature", u.signature);
        o.addProperty("followerNum", String.valueOf(followers));
        List<Video> own = videosOfUser(u.userId);
        o.addProperty("newUpdate", !own.isEmpty() && now() - own.get(0).addTime <= 86400);
        return o;
    }

    private JsonArray userList(Iterable<String> ids, String base) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            out.add(userDetails(userOf(id), base));
        }
        return out;
    }

    private static String icon(User u, String base) {
        return u.icon != null ? u.icon : base + "img/user" + u.userId + ".png?w=120&h=120";
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // ---- the sign-in services' web APIs (Weibo, WeChat) -----------------------------------------

    /** The WeChat access tokens given, with their open ids. */
    private final Map<String, String> wechatTokens = new HashMap<>();

    /**
     * Weibo's users/show and WeChat's access_token and userinfo, only for what the SDK stand-ins
     * issued (Grants): Weibo refuses with an error_code (sent with 400), WeChat with an errcode.
     */
    private JsonObject signInService(String path, Map<String, String> p, String base) {
        if (path.equals("2/users/show.json")) {
            // Unlike Weibo's users/show, which takes screen_name in place of uid, this stub
            // requires uid. It accepts only an access_token that Grants issued for text starting
            // with that uid and a dot.
            String uid = need(p, "uid"), grant = Grants.check(p.get("access_token"));
            if (grant == null || !grant.startsWith(uid + ".")) {
                return obj("error", "invalid_access_token", "error_code", 21332, "request", "/2/users/show.json");
            }
            // Gives only idstr, screen_name and avatar_large, whereas Weibo answers with the full
            // user object (id, name, profile_image_url and more).
            return obj("idstr", uid, "screen_name", "Weibo " + uid.substring(Math.max(0, uid.length() - 6)),
                    "avatar_large", base + "img/weibo" + uid + ".png?w=180&h=180");
        }
        if (path.equals("sns/oauth2/access_token")) {
            // Reads only code. The appid, secret and grant_type that WeChat requires and checks
            // are ignored. Any code that Grants issued is accepted, and the same code works again,
            // whereas WeChat takes each code once.
            String grant = Grants.check(p.get("code"));
            if (grant == null) {
                return obj("errcode", 40029, "errmsg", "invalid code");
            }
            String token = newToken();
            wechatTokens.put(token, grant.substring(0, grant.indexOf('.')));
            // No refresh_token is given, unlike WeChat. The token also never lapses for the life
            // of the server, although expires_in says 7200 seconds.
            return obj("access_token", token, "expires_in", 7200, "openid", wechatTokens.get(token), "scope", "snsapi_userinfo");
        }
        String openId = wechatTokens.get(p.get("access_token"));
        if (openId == null || !openId.equals(p.get("openid"))) {
            return obj("errcode", 40001, "errmsg", "invalid credential");
        }
        // Lacks fields that WeChat's userinfo answer carries, such as privilege.
        return obj("openid", openId, "nickname", "WeChat " + openId.substring(openId.length() - 6),
                "headimgurl", base + "img/wx" + openId + ".png?w=132&h=132");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Video video(Map<String, String> p) {
        Video v = videos.get(p.get("videoId"));
        if (v == null && !empty(p.get("contentId"))) {
            for (Video o : videos.values()) {
                if (o.contentId.equals(p.get("contentId"))) {
                    v = o;
                }
            }
        }
        if (v == null) {
            throw new Bad("A0400", "no such video: " + p.get("videoId"));
        }
        return v;
    }

    private void record(String kind, Map<String, String> p) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            data.addProperty(e.getKey(), e.getValue());
        }
        records.add(obj("kind", kind, "data", data));
    }

    private static <T> List<T> pageOf(List<T> list, Map<String, String> p) {
        int page = num(p, "page", 1), size = num(p, "size", 10);
        if (page < 1 || size < 1 || size > 100) {
            throw new Bad("A0400", "bad page or size");
        }
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonArray pageOf(JsonArray array, Map<String, String> p) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        JsonArray out = new JsonArray();
        pageOf(list, p).forEach(out::add);
        return out;
    }

    static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (empty(value)) {
            throw new Bad("A0400", "missing parameter " + name);
        }
        return value;
    }

    static int num(Map<String, String> p, String name, int def) {
        String value = p.get(name);
        if (empty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Bad("A0400", "parameter " + name + " is not a number");
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = obj("code", OK, "msg", "ok", "data", data, "time", now(), "_ut", 0.001);
        return o;
    }

    static JsonObject error(String code, String message) {
        return obj("code", code, "msg", message, "data", obj("ret", 0), "time", now());
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            if (item instanceof JsonElement) {
                a.add((JsonElement) item);
            } else {
                a.add(String.valueOf(item));
            }
        }
        return a;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
