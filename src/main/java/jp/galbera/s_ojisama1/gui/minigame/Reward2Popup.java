/*
 * Shows a reward popup for one item the player has earned. show(listener) picks the first item in
 * MinigameActivity's status data whose receive value is the string "false" and whose needed love
 * point is at most the current love point. If none is found, it calls
 * MinigameActivity.showRewardPopupStatic and stays hidden. Otherwise it downloads that item's
 * details, replaces the status data's items with the result, fills the name and image through
 * loadItem, and only then shows itself. The OK button hides the popup and then notifies the
 * listener saved by show.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PoyoItem;
import jp.galbera.s_ojisama1.net.data.PoyoItemXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.net.parser.PoyoItemXmlParser;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * ミニゲームの報酬ポップアップ
 */
public class Reward2Popup extends BaseMinigamePopup {
    /** リスナー */
    Reward2PopupListener mListener;
    /** アイテムID */
    int mItemId;
    /** Constructor.
     * @param act 親Activity */
    public Reward2Popup(Activity act) {
        // The two setup calls below look up views from this layout, so they run after the
        // superclass constructor.
        super(act, R.layout.minigame_popup_reward2);

        // テキストフォント読み込み
        setTextFont();

        // クリックリスナ
        setOnClickListener();
    }

    /** 表示.
     * @param listener リスナ */
    public void show(Reward2PopupListener listener) {
        // Each call replaces the listener, and mItemId is reset below, so nothing from an earlier
        // show carries over.
        mListener = listener;

        // アイテム取得
        mItemId = -1;
        final PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
        // With no status data the method does nothing: no popup and no fallback.
        if (xmlData != null) {
            ArrayList<PoyoItem> items = xmlData.getItems();
            if (items != null) {
                PoyoItem item;
                for(int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    if (item != null) {
                        if (item.getReceive() != null && item.getReceive().equals("false")) {
                            PoyoStatusXmlData xd = MinigameActivity.getXmlData();
                            // Example: with 120 love points, an unreceived item needing 100
                            // qualifies, while one needing 150 is passed over for later items.
                            if (xd != null && xd.getLovePoint() >= item.getNeedLovePoint()) {
                                mItemId = item.getId();
                                break;
                            }
                        }
                    }
                }
            }
            // Covers the -1 left when no item qualifies, and any item whose id is 0 or below.
            if (mItemId <= 0) {
                MinigameActivity.showRewardPopupStatic();
                return;
            }

            // アイテム情報通信
            final PoyoItemXmlData data = new PoyoItemXmlData();
            ((BaseActivity)mActivity).executeApi(ApiUrlRequest.getPoyoItemUrl(CommonData.getUserId(mActivity.getApplicationContext()), mItemId), new PoyoItemXmlParser(), data, mActivity, -1,null, new XmlResourceManager.OnXmlDownloadedListener() {
                @Override
                public void onDownloaded() {
                    PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
                    if (xmlData != null && data != null && data.getItems() != null) {
                        // The downloaded list replaces the status items, so loadItem searches the
                        // new list. If the download brought no items, the old list stays and the
                        // search runs on it.
                        xmlData.setItems(data.getItems());
                    }
                    // 報酬データを読み込む
                    loadItem();
                    // ポップアップ表示
                    Reward2Popup.super.show();
                }
            }, true);
        }
    }

    /** 報酬データを読み込む */
    private void loadItem() {
        final PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
        String name = "Error";
        String filename = null;
        if (xmlData != null) {
            ArrayList<PoyoItem> items = xmlData.getItems();
            PoyoItem item;
            for(int i  = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item != null && item.getId() == mItemId) {
                    name = item.getItemName();
                    filename = item.getImage();
                    break;
                }
            }
        }
        // アイテムイメージを設定
        if (filename != null) {
            // The bitmap is loaded at scale 1.0. If loading fails, the image view keeps whatever
            // image it already had.
            Bitmap bm = ResourceManager.loadBitmap(mActivity.getResources(), filename, 1.0f);
            if (bm != null) {
                ((ImageView)find(R.id.minigame_reward2_image_item)).setImageBitmap(bm);
            }
        }

        try {
            // The size is 12 for names longer than 8 characters and 16 otherwise, multiplied by
            // display density and divided by 1.5. For example, density 3.0 with a short name gives
            // 32. A null name makes length() throw, the catch swallows it, and the view keeps its
            // previous size.
            float d = DisplayUtil.getDisplayDesity(mActivity);
            float size;
            if (name.length() > 8) {
                size = 12.0f;
            }else {
                size = 16.0f;
            }
            ((TextView)find(R.id.minigame_reward2_text_item)).setTextSize((size * d) / 1.5f);
        }catch (Exception e) {
        }
        // A null item name is shown as empty text.
        if (name == null) name = "";
        ((TextView)find(R.id.minigame_reward2_text_item)).setText(name);
    }

    /** テキストのフォントを設定. */
    private void setTextFont() {
        Typeface tf = MyFont.getMinigameTypeface(mActivity);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_reward2_text_title), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_reward2_text_item), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_reward2_text_description), tf);
    }

    /** クリックイベントを設定. */
    private void setOnClickListener() {
        // 決定ボタン
        find(R.id.minigame_reward2_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                // The popup is hidden before the listener runs, so the listener sees it already
                // closed.
                hide();
                if (mListener != null) {
                    mListener.onClickOk();
                }
            }
        });
    }
}
