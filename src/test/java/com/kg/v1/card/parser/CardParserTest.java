/*
 * Feeds hand-written JSON in the server's response shapes to CardParser's static methods and
 * checks the cards and category tabs they build. moment() produces one feed entry, and the feed
 * test joins several of them with ad slots and a friend row to check how the parser places them.
 * Both parsers are also given an error code, A0400, and return null for it.
 */
package com.kg.v1.card.parser;

import com.briledex.v1.net.ApiUrls;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.mirovex.v1.model.PageDataModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** JSON of the server's shapes into cards and tabs. */
@RunWith(RobolectricTestRunner.class)
public class CardParserTest {

    /**
     * Builds one feed entry with the given video id and up count. Its relation is fixed at updown
     * 1, follow "1" given as a string, and favorite 0, and the assertions on card 1 read these
     * values back.
     */
    private static String moment(String id, String up) {
        return "{\"video\":{\"videoId\":\"" + id + "\",\"title\":\"t" + id + "\",\"upNum\":\"" + up + "\"},"
                + "\"user\":{\"userId\":\"u\",\"nickName\":\"n\"},\"relation\":{\"updown\":1,\"follow\":\"1\",\"favorite\":0}}";
    }

    @Test
    public void feedPlacesVideosAdsAndFriendRow() {
        String json = "{\"code\":\"A0000\",\"data\":{\"videos\":[" + moment("1", "5") + "," + moment("2", "0") + ",{\"video\":{}}],"
                + "\"adDetails\":[{\"insertPos\":2},{\"insertPos\":0}],"
                + "\"feedInsert\":{\"insertPos\":9,\"momentInfo\":[" + moment("3", "1") + "]}}}";
        // Traced: videos 1 and 2 are kept and the empty video is dropped. The two ads and the
        // friend row are then placed, giving ad, v1, ad, v2, friend row, which is five cards.
        List<CardItem> cards = CardParser.parseFeedCards(json, 1, -1, "106");
        // the video without an id is dropped; ad 1 at index 1, ad 2 in front; the friend row past the end appends
        assertEquals(5, cards.size());
        assertEquals(CardType.KgAdFeedback, cards.get(0).getCardType());
        assertEquals(CardType.KgSquarePlay, cards.get(1).getCardType());
        assertEquals(CardType.KgAdFeedback, cards.get(2).getCardType());
        assertEquals(CardType.KgSquareFriend, cards.get(4).getCardType());
        // The category argument "106" is stamped onto each parsed video as extraB.
        assertEquals("106", cards.get(1).getVideo().getVideo().getExtraB());
        // A follow value of "1", given as a string, is read as following.
        assertTrue(cards.get(1).getVideo().getRelation().isFollow());
        assertEquals(1, cards.get(1).getVideo().getRelation().getUpdown());

        // parseFriendVideoCards reads the same payload but types its cards as FriendVideoItem.
        assertEquals(CardType.FriendVideoItem, CardParser.parseFriendVideoCards(json).get(1).getCardType());
        assertNull(CardParser.parseFeedCards("{\"code\":\"A0400\",\"msg\":\"bad\"}", 1, -1, null));
    }

    @Test
    public void categoriesBecomeTabs() throws Exception {
        List<PageDataModel> tabs = CardParser.parseCategories(new JSONObject(
                "{\"code\":\"A0000\",\"data\":[{\"cateId\":\"1\",\"category\":\"推荐\"},{\"cateId\":\"106\",\"category\":\"逗逼剧\",\"type\":\"3\"}]}"), true);
        assertEquals(2, tabs.size());
        assertEquals("逗逼剧", tabs.get(1).title);
        assertEquals("106", tabs.get(1).cateId);
        // The tab's index is its position in the data array, and its title and cateId are copied
        // from the entry.
        assertEquals(1, tabs.get(1).index);
        // The second entry, which carries type "3", maps to CATEGORY_NEW_URL.
        assertEquals(ApiUrls.CATEGORY_NEW_URL, tabs.get(1).getUri());
        assertNull(CardParser.parseCategories(new JSONObject("{\"code\":\"A0400\"}"), false));
    }
}
