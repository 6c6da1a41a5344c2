/*
 * Turns server JSON responses into card lists and model objects for the feed, comment, reply,
 * search, user, category and ad screens. Comment and reply payloads are walked by hand with
 * org.json through parseComment, parseReply, parseReplies and parseUser, while the other payloads
 * are bound through Gson into an ApiResponse<T> envelope built by createGson. The parsing methods
 * treat the response code "A0000" as success; most of them return null on empty input, any other
 * code or a caught exception. parseFeedCards is shared by several entry points that differ only in
 * the numeric cardType they pass, and it splices ad and follow-box cards into the video list by
 * 1-based insert positions. The only shared state is the static boolean adapter, which is
 * stateless.
 */
package com.kg.v1.card.parser;

import android.text.TextUtils;
import android.util.Log;

import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.ApiResponse;
import com.mirovex.v1.model.FeedInsert;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.PageDataModel;
import com.mirovex.v1.model.SearchItem;
import com.mirovex.v1.model.SearchResponse;
import com.mirovex.v1.model.UrlInfo;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.UserDetails;
import com.mirovex.v1.model.UserList;
import com.mirovex.v1.model.UserProfile;
import com.mirovex.v1.model.VideoInfo;
import com.mirovex.v1.model.VideoPage;
import com.mirovex.v1.model.VideoSources;
import com.kg.helper.AppHelper;
import com.kg.v1.ad.model.AdConfig;
import com.kg.v1.ad.model.AdDetail;
import com.kg.v1.ad.model.AdResponse;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.comment.CommentDetailsData;
import com.kg.v1.comment.CommentListResult;
import com.kg.v1.comment.CommentListResult2;
import com.kg.v1.comment.CommentReplyData;
import com.kg.v1.comment.CommentResponse;
import com.kg.v1.feed.FeedResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.briledex.v1.global.TimeUtils;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.utils.CollectionUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static, so callers use the methods directly without creating an instance.
 */
public class CardParser {

    // Accepts booleans also as numbers and as "1"/"0" strings
    private static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Any non-zero integer is true, so 2 reads as true. A fractional number such
                    // as 1.5 makes nextInt throw, and that exception reaches the caller's catch
                    // block.
                    return in.nextInt() != 0;
                case STRING:
                    String s = in.nextString();
                    if (TextUtils.equals("1", s)) {
                        return true;
                    }
                    if (TextUtils.equals("0", s)) {
                        return false;
                    }
                    // Strings other than "1" and "0" go to Boolean.parseBoolean, which is true
                    // only for "true" in any letter case, so "yes" reads as false.
                    return Boolean.parseBoolean(s);
                default:
                    // Arrays and objects are rejected, and the exception propagates out of
                    // gson.fromJson into the calling parser's catch block.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    };


    /**
     * userId is read with getString, so a missing userId throws and the whole user becomes null.
     * nickName and userIcon fall back to empty strings through optString. A null input also yields
     * null.
     */
    private static User parseUser(JSONObject jsonObject) {
        User user = null;
        if (jsonObject != null) {
            try {
                user = new User();
                user.setUserId(jsonObject.getString("userId"));
                user.setNickName(jsonObject.optString("nickName"));
                user.setUserIcon(jsonObject.optString("userIcon"));
            } catch (Exception e) {
                user = null;
            }
        }

        return user;
    }

    /**
     * Builds a comment list with hot comments first, then regular comments with their inline
     * replies. It returns null on a code other than "A0000", a missing "data" object or any thrown
     * exception. One non-object entry in either array aborts the whole result, while an entry that
     * parseComment rejects is only skipped.
     */
    public static CommentListResult parseCommentResponse(String jsonStr, CardType sourceType) {

        JSONObject object = null;
        try {
            Object obj = new JSONTokener(jsonStr).nextValue();
            // A root that is not a JSON object, for example an array, fails this cast and is
            // caught below, giving null.
            object = (JSONObject) obj;

            String code = object.optString("code");
            if ("A0000".equals(code)) {
                CommentListResult listResult = new CommentListResult();
                JSONObject data = object.getJSONObject("data");
                // commentNum is the server's total count, defaulting to 0. It is not the size of
                // the cards list, which holds only this page.
                int commentNum = data.optInt("commentNum", 0);

                List<CardItem> cards = new ArrayList<>();

                // The cards list is attached before it is filled, so the additions below are
                // visible through listResult.
                listResult.setCommentNum(commentNum);
                listResult.setCards(cards);

                //热门评论
                JSONArray commentHots = data.optJSONArray("hotComments");
                if (commentHots != null && commentHots.length() > 0) {
                    int length = commentHots.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj1 = commentHots.getJSONObject(i);
                        CommentBean commentBean = parseComment(obj1);
                        if (commentBean != null) {
                            // Hot comments always use CommentHot regardless of sourceType, and
                            // their replyComments are not read.
                            CardItem cardItem = new CardItem(CardType.CommentHot, null);
                            cardItem.setComment(commentBean);
                            cards.add(cardItem);
                        }
                    }

                }


                JSONArray comments = data.optJSONArray("comments");
                if (comments != null && comments.length() > 0) {
                    int length = comments.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj1 = comments.getJSONObject(i);
                        CommentBean commentBean = parseComment(obj1);
                        if (commentBean != null) {
                            // 回复列表
                            JSONArray replies = obj1.optJSONArray("replyComments");
                            if (replies != null && replies.length() > 0) {
                                int length2 = replies.length();
                                List<CommentReplyData> replyDatas = new ArrayList<>(length2);

                                CommentReplyData replyData;

                                for (int j = 0; j < length2; j++) {
                                    replyData = parseReply(replies.getJSONObject(j));
                                    if (replyData != null) {
                                        replyData.setReplyCmtId(commentBean.getCommentId());
                                        // The floor label comes from the array index, not from the
                                        // count of kept replies. If the second reply fails to
                                        // parse, the next one is still labelled "3#".
                                        replyData.setFloor((j + 1) + "#");
                                        replyDatas.add(replyData);
                                    }
                                }
                                // An empty reply list is not set, so the bean keeps whatever reply
                                // list it had by default.
                                if (!replyDatas.isEmpty()) {
                                    commentBean.setReplyList(replyDatas);
                                }
                            }

                            // A null sourceType falls back to CardType.Comment.
                            CardItem cardItem = new CardItem(sourceType == null ? CardType.Comment : sourceType, null);
                            cardItem.setComment(commentBean);
                            cards.add(cardItem);
                        }
                    }

                }


                return listResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new Gson is built on every call. Only fields with the Expose annotation are read, so a
     * model field without it stays at its default even when the JSON contains it.
     */
    private static Gson createGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(Boolean.class, booleanAdapter).registerTypeAdapter(
                Boolean.TYPE, booleanAdapter).create();
    }


    public static List<CardItem> parseSquareFriendCards(String json) {
        // cardType 5 maps to KgSquareFriendItem cards. Passing -1 and null means no tag index or
        // title is applied, since those are used only for cardType 1.
        return parseFeedCards(json, 5, -1, null);
    }

    /**
     * Maps each valid video to one card type chosen by cardType, then inserts own ads, third-party
     * ads (cardType 1 only) and a follow box. It returns null for empty json or a code other than
     * "A0000". An exception thrown after the list is created, such as a null videos list, returns
     * the list built so far instead of null.
     */
    public static List<CardItem> parseFeedCards(String json, int cardType, int styleType, String title) {
        List<CardItem> cardItems = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<FeedResponse>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<FeedResponse> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    List<Moment> movies = vo.getData().getVideos();

                    CardItem cardItem = null;

                    cardItems = new ArrayList<>();
                    for (Moment movie : movies) {
                        // Entries with no video or no videoId are skipped, so the output can be
                        // shorter than the videos array.
                        if (movie == null || movie.getVideo() == null || TextUtils.isEmpty(movie.getVideo().getVideoId())) {
                            continue;
                        }

                        String extraText = vo.getData().getExtraText();
                        // The response-level extraText is copied into every video's extraA, with
                        // an empty string when it is absent.
                        movie.getVideo().setExtraA(TextUtils.isEmpty(extraText) ? "" : extraText);
                        switch (cardType) {
                            case 1:
                                // cardType 1 picks its layout from the app-wide index card style:
                                // styles 1 to 3 map to the simplified layouts, and any other value
                                // maps to KgSquarePlay.
                                switch (AppContext.getIndexCardStyle()) {
                                    case 1:
                                        cardItem = new CardItem(CardType.SimplifySquarePlay1, null);
                                        break;
                                    case 2:
                                        cardItem = new CardItem(CardType.SimplifySquarePlay2, null);
                                        break;
                                    case 3:
                                        cardItem = new CardItem(CardType.SimplifySquarePlay3, null);
                                        break;
                                    default:
                                        cardItem = new CardItem(CardType.KgSquarePlay, null);
                                        break;
                                }
                                // The title and the styleType tag index are applied only on this
                                // cardType 1 path.
                                movie.getVideo().setExtraB(TextUtils.isEmpty(title) ? "" : title);
                                cardItem.setTagIndex(styleType);
                                break;
                            case 3:
                                cardItem = new CardItem(CardType.EditKgMovieItem, null);
                                break;
                            case 4:
                                cardItem = new CardItem(CardType.FriendVideoItem, null);
                                break;
                            case 5:
                                cardItem = new CardItem(CardType.KgSquareFriendItem, null);
                                break;
                            default:
                                // parseMovieCards passes 2, which has no case of its own and lands
                                // here.
                                cardItem = new CardItem(CardType.KgMovieItem, null);
                                break;

                        }

                        cardItem.setVideo(movie);
                        cardItems.add(cardItem);
                    }

                    // Ads and the follow box are inserted only when at least one video card was
                    // produced, so a page of ads alone yields an empty list.
                    if (cardItems.size() > 0) {
                        // 自有广告
                        List<AdDetail> adDetails = vo.getData().getAdDetails();
                        if (adDetails != null && !adDetails.isEmpty()) {
                            for (AdDetail detail : adDetails) {
                                cardItem = new CardItem(CardType.KgAdFeedback, null);
                                cardItem.setAdInfo(detail);
                                // insertPos is 1-based. With 4 cards, insertPos 3 inserts at index
                                // 2 and insertPos 5 inserts at index 4, which is the end.
                                // insertPos 9 is beyond the end and appends. Zero or negative goes
                                // to the front. Each insertion grows the list, so later ads count
                                // earlier ads when positioned.
                                if (detail.getInsertPos() > 0) {
                                    if ((detail.getInsertPos() - 1) > cardItems.size()) {
                                        cardItems.add(cardItem);
                                    } else {
                                        cardItems.add(detail.getInsertPos() - 1, cardItem);
                                    }
                                } else {
                                    cardItems.add(0, cardItem);
                                }
                            }
                        }

                        // 第三方
                        if (cardType == 1) {
                            // These log calls only report whether third-party ads were present;
                            // the actual filtering follows.
                            if (CollectionUtils.isEmpty(vo.getData().getAdsOthers())) {
                                Log.d("BfAd", "adsOther is null");
                            } else {
                                Log.d("BfAd", "adsOther");
                            }
                            List<AdConfig> adHandlers = vo.getData().getAdsOthers();

                            // Third-party ads are added only when ads are enabled app-wide, and
                            // only entries whose sdk is "bf" become cards. Other entries are
                            // ignored.
                            if (AppHelper.isAdEnabled() && adHandlers != null && !adHandlers.isEmpty()) {
                                for (AdConfig adHandler : adHandlers) {
                                    if (TextUtils.equals(adHandler.getSdk(), "bf")) {
                                        cardItem = new CardItem(CardType.KgAd, null);
                                        cardItem.setAdHandler(adHandler);
                                        // Uses the same 1-based placement as the own ads above,
                                        // counted against a list that already includes them.
                                        if (adHandler.getInsertPos() > 0) {
                                            if ((adHandler.getInsertPos() - 1) > cardItems.size()) {
                                                cardItems.add(cardItem);
                                            } else {
                                                cardItems.add(adHandler.getInsertPos() - 1, cardItem);
                                            }
                                        } else {
                                            cardItems.add(0, cardItem);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 关注框
                    if (cardItems.size() > 0) {
                        FeedInsert feedInsert = vo.getData().getFeedInsert();
                        if (feedInsert != null && feedInsert.getMomentInfos() != null && !feedInsert.getMomentInfos().isEmpty()) {
                            List<Moment> moments = feedInsert.getMomentInfos();
                            int pos = feedInsert.getInsertPos();
                            cardItem = new CardItem(CardType.KgSquareFriend, null);
                            cardItem.setVideoList(moments);
                            if (pos > 0) {
                                // As with ads, a position past the end appends and a non-positive
                                // position puts the box first.
                                if ((pos - 1) > cardItems.size()) {
                                    cardItems.add(cardItem);
                                } else {
                                    cardItems.add(pos - 1, cardItem);
                                }
                            } else {
                                cardItems.add(0, cardItem);
                            }
                        }
                    }
                } else {
                    // A code other than "A0000" gives null rather than an empty list, so callers
                    // can tell a failed response from an empty page.
                    cardItems = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cardItems;
    }


    public static List<CardItem> parseSquarePlayCards(String json, int area, String title) {
        // area becomes the tag index of every square play card, and title is written into each
        // video's extraB.
        return parseFeedCards(json, 1, area, title);
    }

    public static CommentListResult parseCommentListDefault(String json) {
        // Passing Comment explicitly gives the same card type as passing null.
        return parseCommentResponse(json, CardType.Comment);
    }


    /**
     * Returns null on a code other than "A0000" or a parse failure. A response without
     * replyComments gives an empty list, because parseReplies treats a null array as empty.
     * parentId is stamped on each reply as its parent comment id.
     */
    public static List<CommentReplyData> parseReplyList(String jsonStr, String parentId) {
        try {
            Object obj = new JSONTokener(jsonStr).nextValue();
            JSONObject object = (JSONObject) obj;

            String code = object.optString("code");
            if ("A0000".equals(code)) {
                JSONObject data = object.getJSONObject("data");
                JSONArray replyComments = data.optJSONArray("replyComments");

                return parseReplies(replyComments, parentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<CardItem> parseReplyCards(String result, String parentId) {
        List<CommentReplyData> replyDatas = parseReplyList(result, parentId);
        // A null from parseReplyList passes through as a null card list.
        return toReplyCards(replyDatas);
    }

    /**
     * Converts each video's addTime from epoch seconds to a relative display string, then wraps it
     * in a KgMovieItem card. The VideoInfo objects are changed in place. A non-numeric addTime,
     * including one already formatted by an earlier call, is left unchanged.
     */
    public static List<CardItem> toMovieCards(List<VideoInfo> videoInfos) {
        List<CardItem> cardItems = null;
        if (videoInfos == null) {
            cardItems = null;
        } else {
            cardItems = new ArrayList<>();
            // One timestamp is taken for the whole batch, so all relative times are measured from
            // the same instant.
            long currentTime = System.currentTimeMillis();
            for (VideoInfo videoInfo : videoInfos) {
                try {
                    // Seconds are scaled to milliseconds; for example 1500000000 becomes
                    // 1500000000000 before formatting.
                    long addTime = Long.parseLong(videoInfo.getAddTime()) * 1000;
                    videoInfo.setAddTime(TimeUtils.formatTime(currentTime, addTime));
                } catch (NumberFormatException e) {
                }
                CardItem cardItem = new CardItem(CardType.KgMovieItem, null);
                cardItem.setVideoInfo(videoInfo);

                cardItems.add(cardItem);
            }
        }
        return cardItems;
    }

    /**
     * type 1 builds square play cards in the current index card style. Any other type builds
     * KgMovieItem cards. A list that CollectionUtils reports as empty gives null.
     */
    public static List<CardItem> toPlayCards(List<Moment> movies, int type) {
        List<CardItem> cardItems = null;
        if (CollectionUtils.isEmpty(movies)) {
            cardItems = null;
        } else {
            cardItems = new ArrayList<>();
            for (Moment data : movies) {
                CardItem cardItem = null;
                if (type == 1) {
                    switch (AppContext.getIndexCardStyle()) {
                        case 1:
                            cardItem = new CardItem(CardType.SimplifySquarePlay1, null);
                            break;
                        case 2:
                            cardItem = new CardItem(CardType.SimplifySquarePlay2, null);
                            break;
                        case 3:
                            cardItem = new CardItem(CardType.SimplifySquarePlay3, null);
                            break;
                        default:
                            cardItem = new CardItem(CardType.KgSquarePlay, null);
                            break;
                    }
                    // These cards get a fixed tag index of 5 and start with visible set to false,
                    // unlike the feed path, which takes the tag index from its caller.
                    cardItem.setTagIndex(5);
                    cardItem.visible = false;
                } else {
                    cardItem = new CardItem(CardType.KgMovieItem, null);
                }
                cardItem.setVideo(data);
                cardItems.add(cardItem);
            }
        }
        return cardItems;
    }

    /**
     * A null input gives null and an empty input gives an empty list. Every reply becomes one
     * CommentReply card.
     */
    public static List<CardItem> toReplyCards(List<CommentReplyData> replies) {
        List<CardItem> cardItems = null;
        if (replies != null) {
            cardItems = new ArrayList<>();
            for (CommentReplyData reply : replies) {
                CardItem cardItem = new CardItem(CardType.CommentReply, null);
                cardItem.setCommentModel(reply);
                cardItems.add(cardItem);
            }
        }
        return cardItems;
    }

    /**
     * type 4 wraps the whole user list in one KgFollowUserList card. Types 1, 2 and 3 build one
     * card per user. A list that CollectionUtils reports as empty gives null.
     */
    public static List<CardItem> toUserCards(List<UserDetails> resultData, int type) {
        List<CardItem> cardItems = null;
        if (CollectionUtils.isEmpty(resultData)) {
            cardItems = null;
        } else {
            cardItems = new ArrayList<>();
            if (type == 4) {
                CardItem cardItem = new CardItem(CardType.KgFollowUserList, null);
                cardItem.setUserList(resultData);
                cardItems.add(cardItem);
            } else {
                CardItem cardItem = null;
                int index = 0;
                for (UserDetails details : resultData) {
                    switch (type) {
                        case 1:
                            cardItem = new CardItem(CardType.KgFollowUser, null);
                            break;
                        case 2:
                            cardItem = new CardItem(CardType.KgRecommendUser, null);
                            break;
                        case 3:
                            cardItem = new CardItem(CardType.KgRecommendUser2, null);
                            break;
                    }
                    cardItem.setUserDetails(details);
                    // count is the zero-based position in the input, so the third user gets 2.
                    cardItem.setCount(index);
                    cardItems.add(cardItem);
                    index++;
                }
            }
        }
        return cardItems;
    }

    /**
     * A null or empty array gives an empty list, not null. An entry that is not a JSON object
     * throws, and the whole result becomes null. Entries that parseReply rejects are skipped, but
     * the floor label still follows the array index.
     */
    private static List<CommentReplyData> parseReplies(JSONArray replies, String parentId) {
        List<CommentReplyData> replyDatas = null;
        try {
            replyDatas = new ArrayList<>();
            if (replies != null && replies.length() > 0) {
                int length2 = replies.length();
                CommentReplyData replyData;

                for (int j = 0; j < length2; j++) {
                    JSONObject reply = replies.getJSONObject(j);
                    replyData = parseReply(reply);
                    if (replyData != null) {
                        replyData.setReplyCmtId(parentId);
                        replyData.setFloor((j + 1) + "#");
                        replyDatas.add(replyData);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            replyDatas = null;
        }
        return replyDatas;
    }

    /**
     * cmtId, comment, videoId and userId are read with getString, so a reply missing any of them
     * is discarded as null. The other fields default to empty strings or 0.
     */
    private static CommentReplyData parseReply(JSONObject obj1) {
        CommentReplyData commentReplyData = null;
        if (obj1 != null) {
            try {
                commentReplyData = new CommentReplyData();
                commentReplyData.setCommentId(obj1.getString("cmtId"));
                commentReplyData.setContent(obj1.getString("comment"));
                commentReplyData.setVideoId(obj1.getString("videoId"));
                long addTime = obj1.optLong("addTime");
                long currentTime = System.currentTimeMillis();
                // addTime is in epoch seconds and is scaled to milliseconds before being formatted
                // relative to now. A missing addTime reads as 0.
                commentReplyData.setCreateTime(TimeUtils.formatTime(currentTime, addTime * 1000));
                commentReplyData.setSupportCount(obj1.optInt("up"));
                commentReplyData.setReplyUserId(obj1.optString("replyUserId"));
                commentReplyData.setReplyUserName(obj1.optString("replyNickName"));
                commentReplyData.setReplyUserAvatar(obj1.optString("replyUserIcon"));
                commentReplyData.setUserId(obj1.getString("userId"));
                commentReplyData.setUserAvatar(obj1.optString("userIcon"));
                commentReplyData.setNickname(obj1.optString("nickName"));
                commentReplyData.setCountry(obj1.optString("country"));

                int isUp = obj1.optInt("isUp");
                // Only an isUp value of exactly 1 marks the reply as liked; a missing key reads as
                // 0, which is false.
                commentReplyData.setSupported(isUp == 1 ? true : false);
            } catch (Exception e) {
                commentReplyData = null;
                e.printStackTrace();
            }
        }
        return commentReplyData;
    }

    /**
     * cmtId, comment, userId and videoId are required, and a missing one makes the whole comment
     * null. replyNum is kept as a string that defaults to "0", and country defaults to "unknown".
     */
    private static CommentBean parseComment(JSONObject obj) {
        CommentBean commentBean = null;
        if (obj != null) {
            try {
                commentBean = new CommentBean();
                commentBean.setCommentId(obj.getString("cmtId"));
                commentBean.setContent(obj.getString("comment"));
                commentBean.setUserId(obj.getString("userId"));
                commentBean.setVideoId(obj.getString("videoId"));
                commentBean.setSupportCount(obj.optInt("up"));
                commentBean.setReplyCount(obj.optString("replyNum", "0"));
                String country = obj.optString("country", "unknown");
                commentBean.setCountry(country);

                commentBean.setNickname(obj.optString("nickName"));
                commentBean.setUserAvatar(obj.optString("userIcon"));
                long addTime = obj.optLong("addTime");
                long currentTime = System.currentTimeMillis();
                commentBean.setCreateTime(TimeUtils.formatTime(currentTime, addTime * 1000));
                // The floor label appends "F" to the raw value, so 12 becomes "12F" and a missing
                // floor becomes just "F".
                commentBean.setFloor(obj.optString("floor") + "F");

                int isUp = obj.optInt("isUp");
                commentBean.setSupported(isUp == 1 ? true : false);
            } catch (Exception e) {
                commentBean = null;
                e.printStackTrace();
            }
        }
        return commentBean;
    }


    /**
     * Returns null for a null object, a code other than "A0000" or a missing data array. A present
     * but empty array gives an empty list. Each category records its array position as index and
     * gets one of two list URLs depending on isCateNew.
     */
    public static List<PageDataModel> parseCategories(JSONObject jsonObject, boolean isCateNew) {
        List<PageDataModel> categories = null;
        if (jsonObject != null) {

            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if ("A0000".equals(code)) {
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null) {
                    categories = new ArrayList<>();
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.optJSONObject(i);

                            PageDataModel pageData = new PageDataModel();
                            pageData.title = obj.optString("category");
                            pageData.cateId = obj.optString("cateId");
                            pageData.type = obj.optString("type");
                            pageData.index = i;
                            if (isCateNew) {
                                pageData.setUrl(ApiUrls.CATEGORY_NEW_URL);
                            } else {
                                pageData.setUrl(ApiUrls.CATEGORY_URL);
                            }
                            categories.add(pageData);
                        }

                    }
                }
            }
        }
        return categories;
    }

    public static List<CardItem> parseFriendVideoCards(String json) {
        // cardType 4 maps to FriendVideoItem cards.
        return parseFeedCards(json, 4, -1, null);
    }


    public static List<CardItem> parseMovieCards(String json) {
        // cardType 2 has no case of its own in parseFeedCards, so these become default KgMovieItem
        // cards.
        return parseFeedCards(json, 2, -1, null);
    }

    public static List<CardItem> parseEditMovieCards(String json) {
        // cardType 3 maps to EditKgMovieItem cards.
        return parseFeedCards(json, 3, -1, null);
    }

    /**
     * Returns the moment with its video's addTime rewritten from epoch seconds to a relative
     * string. If that conversion fails, for example because the video or addTime is missing, the
     * moment is still returned with the value unchanged.
     */
    public static Moment parseVideoInfo(String json) {
        Moment moment = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<Moment>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<Moment> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    moment = vo.getData();
                    try {
                        long time = System.currentTimeMillis();
                        long published = Long.parseLong(moment.getVideo().getAddTime()) * 1000;
                        moment.getVideo().setAddTime(TimeUtils.formatTime(time, published));
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                moment = null;
                e.printStackTrace();
            }
        }
        return moment;
    }


    /**
     * Returns the profile only for a successful code. Empty input, another code or a parse error
     * gives null.
     */
    public static UserProfile parseUserProfile(String json) {
        UserProfile profile = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<UserProfile>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<UserProfile> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    profile = vo.getData();
                }
            } catch (Exception e) {
                profile = null;
                e.printStackTrace();
            }
        }
        return profile;
    }

    /**
     * Binds the grouped comment payload directly through Gson, unlike parseCommentResponse, which
     * walks the JSON by hand.
     */
    public static CommentListResult2 parseCommentGroup(String json) {
        CommentListResult2 result2 = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<CommentListResult2>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<CommentListResult2> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    result2 = vo.getData();
                }
            } catch (Exception e) {
                result2 = null;
                e.printStackTrace();
            }
        }
        return result2;
    }


    /**
     * User results become KgSearchUser cards and everything else becomes KgMovieItem. Each item is
     * wrapped in a new Moment so both kinds carry video, user and relation the same way.
     * Exceptions are swallowed without logging, and one thrown mid-loop returns the cards built so
     * far.
     */
    public static List<CardItem> parseSearchResults(String json) {
        List<CardItem> cardItems = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<SearchResponse>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<SearchResponse> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    List<SearchItem> searchItems = vo.getData().getResult();
                    cardItems = new ArrayList<>();
                    CardItem cardItem;

                    for (SearchItem item : searchItems) {
                        if ("user".equals(item.getObjType())) {
                            cardItem = new CardItem(CardType.KgSearchUser, null);
                            //高亮
                            if (cardItems.isEmpty()) {
                                item.setSelected(true);
                            }
                        } else {
                            cardItem = new CardItem(CardType.KgMovieItem, null);
                        }

                        cardItem.setRecommendInfo(item);

                        Moment moment = new Moment();
                        moment.setVideo(item.getVideo());
                        moment.setUser(item.getUser());
                        moment.setRelation(item.getRelation());
                        cardItem.setVideo(moment);

                        cardItem.setUserDetails(item.getUser());
                        if (item.getRelation() != null) {
                            // The relation tip is set only when a relation is present; otherwise
                            // the card keeps its default tip.
                            cardItem.setTip(item.getRelation().getTip());
                        }

                        cardItems.add(cardItem);
                    }
                } else {
                    cardItems = null;
                }
            } catch (Exception e) {

            }
        }
        return cardItems;
    }


    /**
     * Parse errors are swallowed silently, so a malformed body and a failure code both give null.
     */
    public static UserList parseUserList(String json) {
        UserList list = null;
        if (TextUtils.isEmpty(json)) {
            list = null;
        } else {
            Type type = new TypeToken<ApiResponse<UserList>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<UserList> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    list = vo.getData();
                }
            } catch (Exception e) {

            }
        }
        return list;
    }

    /**
     * Returns the video sources only for a successful code, and null otherwise or on a parse
     * error.
     */
    public static VideoSources parseVideoSources(String json) {
        VideoSources sources = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<VideoSources>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<VideoSources> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    sources = vo.getData();
                }
            } catch (Exception e) {
                sources = null;
                e.printStackTrace();
            }
        }
        return sources;
    }

    /**
     * True only when the code is "A0000" and data.ret reads as "1". A missing data or ret, a
     * non-object root or any other failure gives false.
     */
    public static boolean isSuccess(String json) {
        try {
            Object obj = new JSONTokener(json).nextValue();
            JSONObject object = (JSONObject) obj;

            String code = object.optString("code");
            if ("A0000".equals(code)) {
                JSONObject data = object.getJSONObject("data");
                String ret = data.getString("ret");
                if (TextUtils.equals("1", ret)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * A parse error is only logged, so the model stays null and the method returns null. On
     * success it returns the ads object nested inside the response.
     */
    public static AdInfo parseAdInfo(String json) {
        AdInfo adInfo = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<AdResponse>>() {
            }.getType();
            Gson gson = createGson();
            AdResponse model = null;
            try {
                ApiResponse<AdResponse> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    model = vo.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model != null) {
                adInfo = model.getAds();
            }
        }
        return adInfo;
    }


    /**
     * Returns the URL info only for a successful code, and null otherwise or on a parse error.
     */
    public static UrlInfo parseUrlInfo(String json) {
        UrlInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ApiResponse<UrlInfo>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<UrlInfo> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    info = vo.getData();
                }
            } catch (Exception e) {
                info = null;
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Builds the envelope by hand, so code, msg, time and _ut are kept even when the code is not
     * "A0000"; in that case data is left null. A missing ret inside data throws, and the whole
     * response becomes null.
     */
    public static ApiResponse<CommentResponse> parseCommentDetail(String json) {
        ApiResponse<CommentResponse> vo = null;
        if (TextUtils.isEmpty(json)) {
            vo = null;
        } else {
            JSONObject object = null;
            try {
                Object obj = new JSONTokener(json).nextValue();
                object = (JSONObject) obj;
                if (object == null) {
                    return null;
                }
                vo = new ApiResponse<>();

                String code = object.optString("code");
                String msg = object.optString("msg");
                int time = object.optInt("time");
                // optDouble gives NaN when _ut is absent, and optInt gives 0 for a missing time.
                double _ut = object.optDouble("_ut");
                vo.setCode(code);
                vo.setTime(time);
                vo.setTimestamp(_ut);
                vo.setMessage(msg);
                CommentResponse data = null;
                if ("A0000".equals(code)) {
                    JSONObject obj2 = object.optJSONObject("data");
                    if (obj2 != null) {
                        data = new CommentResponse();
                        int ret = obj2.getInt("ret");
                        data.setResult(ret);

                        // The comment is read only when ret is 1. It can still be null if
                        // parseComment rejects the info object.
                        if (1 == ret) {
                            JSONObject item = obj2.getJSONObject("info");
                            CommentBean commentBean = parseComment(item);
                            data.setComment(commentBean);
                        }
                    }
                }
                vo.setData(data);
            } catch (Exception e) {
                vo = null;
                e.printStackTrace();
            }
        }
        return vo;
    }

    /**
     * Builds a comment with its replies and the users who liked it. It returns null for a code
     * other than "A0000", a missing data or info object, a comment that parseComment rejects or
     * any exception.
     */
    public static CommentDetailsData parseCommentInfo(String json) {
        try {
            Object obj = new JSONTokener(json).nextValue();
            JSONObject object = (JSONObject) obj;

            String code = object.optString("code");
            if ("A0000".equals(code)) {
                JSONObject data = object.getJSONObject("data");
                JSONObject info = data.getJSONObject("info");

                CommentDetailsData detailsData = new CommentDetailsData();
                CommentBean bean = parseComment(info);
                if (bean == null) {
                    return null;
                }
                detailsData.setComment(bean);

                // Replies are linked to this comment's id, and a missing replyComments array gives
                // an empty list.
                List<CommentReplyData> replies = parseReplies(info.optJSONArray("replyComments"), bean.getCommentId());
                detailsData.setReplies(replies);


                // upusers
                JSONArray upUsers = info.optJSONArray("upUsers");
                // When upUsers is absent the list is never set. Users without a userId are
                // skipped, while a non-object entry aborts the whole result.
                if (upUsers != null) {
                    User user;
                    int length = upUsers.length();
                    List<User> datas = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        user = parseUser(upUsers.getJSONObject(i));
                        if (user != null) {
                            datas.add(user);
                        }
                    }
                    detailsData.setUpUsers(datas);
                }

                return detailsData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most of the Gson parsers, an exception here is logged but page is not reset. Since
     * page is assigned only after a successful parse, the result is still null on failure.
     */
    public static VideoPage parseVideoPage(String json) {
        VideoPage page = null;
        if (TextUtils.isEmpty(json)) {
            page = null;
        } else {
            Type type = new TypeToken<ApiResponse<VideoPage>>() {
            }.getType();
            Gson gson = createGson();
            try {
                ApiResponse<VideoPage> vo = gson.fromJson(json, type);
                if (TextUtils.equals(vo.getCode(), "A0000")) {
                    page = vo.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return page;
    }
}
