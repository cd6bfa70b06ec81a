/*
 * Reads a status response from the pull parser held by the base class and fills a
 * PoyoStatusXmlData with player totals, a share text and image, and optional lists of items and
 * gifts. One pass walks the parser events. Flags for <items>, <item>, <gifts> and <gift> decide
 * which local variable a shared tag name such as gold, image or love_point feeds. Each closing
 * </item> or </gift> turns the current values into one object. After END_DOCUMENT the two names
 * are checked, setData receives everything in one call, and any failure surfaces as a
 * DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoGift;
import jp.galbera.s_ojisama1.net.data.PoyoItem;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * Holds no parse state in fields of its own; every value lives in locals of parse, so each call
 * starts fresh apart from what the base class keeps in mParser and mEventType.
 */
public class PoyoStatusXmlParser extends BaseXmlParser {

    /**
     * Element names are matched exactly and case-sensitively against getName() of each start or
     * end tag.
     */
    private final String TAG_NAME1 = "name1";
    private final String TAG_NAME2 = "name2";
    private final String TAG_TARGET = "target";
    private final String TAG_GOLD = "gold";
    private final String TAG_COIN = "coin";
    private final String TAG_LOVE_POINT = "love_point";
    private final String TAG_RANKING = "ranking";
    private final String TAG_TEXT = "text";
    private final String TAG_IMAGE = "image";
    private final String TAG_ITEMS = "items";
    private final String TAG_ITEM = "item";

    /**
     * These child elements are read only while inside an <item>; anywhere else the start tag is
     * skipped.
     */
    private final String TAG_ITEM_NAME = "item_name";
    private final String TAG_NEED_LOVE_POINT = "need_love_point";
    private final String TAG_ITEM_TYPE = "item_type";
    private final String TAG_KPC_URL = "kpc_url";
    private final String TAG_VOICE = "voice";
    private final String TAG_RECEIVE = "receive";

    /**
     * gift_name and need_coin are read only inside a <gift>, while gifts and gift mark the list
     * and its entries.
     */
    private final String TAG_GIFTS = "gifts";
    private final String TAG_GIFT = "gift";
    private final String TAG_GIFT_NAME = "gift_name";
    private final String TAG_NEED_COIN = "need_coin";

    /**
     * Attribute that carries the numeric id of an <item> or a <gift>.
     */
    private final String ATTR_ID = "id";

    /**
     * Prefix for the start and end log lines and for every DeveloperError message from parse.
     */
    private final String LOG_HEADER = "PoyoStatusXmlParser.parse() - ";

    /**
     * Consumes the parser's events up to END_DOCUMENT. data must be a PoyoStatusXmlData, or the
     * cast before setData fails inside the try and is rethrown as a DeveloperError.
     */
    @Override
    public void parse(BaseXmlData data) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // Set at <items> and cleared at </items>. While it is set, any <gold> goes to the current
        // item rather than to the top-level total, even when it sits between two items.
        boolean isItemsTagIn = false;

        // True between <item> and </item>, but only for an <item> that opened inside <items>. It
        // gates the item-only tags and sends <image> to the item.
        boolean isItemTagIn = false;

        // Set at <gifts>; a <gift> outside it starts no entry.
        boolean isGiftsTagIn = false;

        // True inside a <gift> that is within <gifts>; it sends <love_point> to the gift.
        boolean isGiftTagIn = false;

        // Numeric fields start at -1 and keep it when the tag is absent or its text does not parse
        // as an int. String fields start empty, and the names null.
        String name1 = null;
        String name2 = null;
        int target = -1;
        int gold = -1;
        int coin = -1;
        int love_point = -1;
        int ranking = -1;
        String tweet_text = "";
        String tweet_image = "";
        // Each list stays null until an entry opens inside its list element, so an absent or empty
        // <items> or <gifts> passes null, not an empty list, to setData.
        ArrayList<PoyoItem> items = null;
        ArrayList<PoyoGift> gifts = null;

        // The per-entry values are shared by all entries. Each <item> resets its own, while a field
        // missing from one <gift> keeps the value read for the gift before it.
        int item_id = -1;
        String item_name = "";
        String item_image = "";
        int item_need_love_point = -1;
        String item_type = "";
        int item_gold = -1;
        String item_kpc_url = "";
        String voice = "";
        String item_receive = "";

        // For example, if the first gift has need_coin 5 and the second gift has no need_coin tag,
        // the second gift is also built with 5.
        int gift_id = -1;
        String gift_name = "";
        int gift_need_coin = -1;
        int gift_love_point = -1;

        try {
            // Runs until END_DOCUMENT. Each handled tag ends in continue, so only one handler runs
            // per event.
            while(true) {
                mEventType = mParser.next();
                if(mEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if(mEventType == XmlPullParser.START_TAG) {
                    String tag_name = mParser.getName();
                    // Every start tag goes through the base class check before any name is
                    // matched, including tag names this parser does not know.
                    parseError(tag_name);

                    // Container tags only toggle flags; their children arrive as later events.
                    if(tag_name.equals(TAG_ITEMS)) {
                        isItemsTagIn = true;
                        continue;
                    }

                    if(tag_name.equals(TAG_GIFTS)) {
                        isGiftsTagIn = true;
                        continue;
                    }

                    // Opening an item resets all nine item values so that nothing carries over
                    // from the previous item. An <item> outside <items> sets no flag and resets
                    // nothing.
                    if(tag_name.equals(TAG_ITEM)) {
                        if(isItemsTagIn) {
                            isItemTagIn = true;
                            item_id = -1;
                            item_name = "";
                            item_image = "";
                            item_need_love_point = -1;
                            item_type = "";
                            item_gold = -1;
                            item_kpc_url = "";
                            voice = "";
                            item_receive = "";

                            if(items == null) {
                                items = new ArrayList<PoyoItem>();
                            }

                            // Only the id attribute is read. A non-numeric id throws
                            // NumberFormatException, which is not caught here and aborts the whole
                            // parse as a DeveloperError. Without an id the item keeps -1.
                            for(int i = 0; i < mParser.getAttributeCount(); i++) {
                                if(mParser.getAttributeName(i).equals(ATTR_ID)) {
                                    item_id = Integer.parseInt(mParser.getAttributeValue(i));
                                }
                            }
                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_GIFT)) {
                        if(isGiftsTagIn) {
                            isGiftTagIn = true;

                            if(gifts == null) {
                                gifts = new ArrayList<PoyoGift>();
                            }

                            // Uses the same id rule as items, but because gift values are not
                            // reset, a gift with no id attribute keeps the previous gift's id.
                            for(int i = 0; i < mParser.getAttributeCount(); i++) {
                                if(mParser.getAttributeName(i).equals(ATTR_ID)) {
                                    gift_id = Integer.parseInt(mParser.getAttributeValue(i));
                                }
                            }
                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_NAME1)) {
                        // Moves to the event right after the start tag and takes its text, so only
                        // the element's leading text is stored.
                        mParser.next();
                        name1 = mParser.getText();
                        continue;
                    }

                    if(tag_name.equals(TAG_NAME2)) {
                        mParser.next();
                        name2 = mParser.getText();
                        continue;
                    }

                    if(tag_name.equals(TAG_TARGET)) {
                        mParser.next();
                        try {
                            target = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_GOLD)) {
                        mParser.next();

                        // gold inside <items> belongs to the current item
                        if(isItemsTagIn) {
                            try {
                                item_gold = Integer.parseInt(mParser.getText());
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                gold = Integer.parseInt(mParser.getText());
                            } catch (Exception e) {

                            }
                        }

                        continue;
                    }

                    // coin, target and ranking ignore nesting, so one of these tags inside an item
                    // or a gift overwrites the top-level value.
                    if(tag_name.equals(TAG_COIN)) {
                        mParser.next();
                        try {
                            coin = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_LOVE_POINT)) {
                        mParser.next();

                        // love_point inside <gift> belongs to the current gift
                        if(isGiftTagIn) {
                            try {
                                gift_love_point = Integer.parseInt(mParser.getText());
                            } catch (Exception e) {

                            }
                        } else {
                            try {
                                love_point = Integer.parseInt(mParser.getText());
                            } catch (Exception e) {

                            }
                        }

                        continue;
                    }

                    // Item-only tags read their text only inside an <item>. Otherwise the parser
                    // is not advanced, and the tag's text event then passes through the loop
                    // unused.
                    if(tag_name.equals(TAG_ITEM_TYPE)) {
                        if(isItemTagIn) {
                            mParser.next();
                            item_type = mParser.getText();
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_RANKING)) {
                        mParser.next();
                        try {
                            ranking = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_TEXT)) {
                        mParser.next();
                        tweet_text = mParser.getText();
                        continue;
                    }

                    // Inside an <item> the image belongs to that item; anywhere else, including
                    // inside a <gift>, it becomes the share image.
                    if(tag_name.equals(TAG_IMAGE)) {
                        if(isItemTagIn) {
                            mParser.next();
                            item_image = mParser.getText();
                        } else {
                            mParser.next();
                            tweet_image = mParser.getText();
                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_ITEM_NAME)) {
                        if(isItemTagIn) {
                            mParser.next();
                            item_name = mParser.getText();
                        }
                        continue;
                    }

                    // A non-numeric value leaves the -1 that was set when the item opened.
                    if(tag_name.equals(TAG_NEED_LOVE_POINT)) {
                        if(isItemTagIn) {
                            mParser.next();
                            try {
                                item_need_love_point = Integer.parseInt(mParser.getText());
                            } catch (Exception e) {

                            }
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_KPC_URL)) {
                        if(isItemTagIn) {
                            mParser.next();
                            item_kpc_url = mParser.getText();
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_VOICE)) {
                        if(isItemTagIn) {
                            mParser.next();
                            voice = mParser.getText();
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_RECEIVE)) {
                        if(isItemTagIn) {
                            mParser.next();
                            item_receive = mParser.getText();
                        }
                        continue;
                    }

                    // Read only inside a <gift>. The value stays in place for later gifts that
                    // have no gift_name tag.
                    if(tag_name.equals(TAG_GIFT_NAME)) {
                        if(isGiftTagIn) {
                            mParser.next();
                            gift_name = mParser.getText();
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_NEED_COIN)) {
                        if(isGiftTagIn) {
                            mParser.next();
                            try {
                                gift_need_coin = Integer.parseInt(mParser.getText());
                            } catch (Exception e) {

                            }
                        }
                        continue;
                    }
                }

                // End tags clear the flags and, for </item> and </gift>, append the entry built
                // from the current values.
                if(mEventType == XmlPullParser.END_TAG) {
                    String tag_name = mParser.getName();

                    if(tag_name.equals(TAG_ITEMS)) {
                        isItemsTagIn = false;
                        continue;
                    }

                    if(tag_name.equals(TAG_GIFTS)) {
                        isGiftsTagIn = false;
                        continue;
                    }

                    // Items are appended in document order. Clearing the flag here stops item-only
                    // tags after </item> from changing values before the next <item> resets them.
                    if(tag_name.equals(TAG_ITEM)) {
                        isItemTagIn = false;

                        // The list is still null at an </item> that comes before any item opened
                        // inside <items>, for example one outside the list, and then no entry is
                        // added.
                        if(items != null) {
                            items.add(
                                    new PoyoItem(
                                            item_id,
                                            item_name,
                                            item_image,
                                            item_need_love_point,
                                            item_type,
                                            item_gold,
                                            item_kpc_url,
                                            voice,
                                            item_receive
                                    )
                            );
                        }

                        continue;
                    }

                    // This is the last check in the loop body, so it needs no continue.
                    if(tag_name.equals(TAG_GIFT)) {
                        isGiftTagIn = false;

                        if(gifts != null) {
                            gifts.add(
                                    new PoyoGift(
                                            gift_id,
                                            gift_name,
                                            gift_need_coin,
                                            gift_love_point
                                    )
                            );
                        }
                    }
                }
            }

            // An absent name tag leaves null, and so does an empty element.
            if(
                    name1 == null ||
                            name2 == null
                    ) {
                // Only the two names are required. Every number may stay -1 and both lists may be
                // null.
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            ((PoyoStatusXmlData)data).setData(
                    name1,
                    name2,
                    target,
                    gold,
                    coin,
                    love_point,
                    ranking,
                    tweet_text,
                    tweet_image,
                    items,
                    gifts
            );

        } catch (Exception e) {
            // DeveloperErrors, like the required-tag one above, pass unchanged; other exceptions
            // get LOG_HEADER prefixed.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        }

        // Reached only after setData, because every failure leaves through the throw in the catch
        // block.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
