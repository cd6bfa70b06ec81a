/*
 * Shows the outcome screen after a shop purchase, with the bought item's picture chosen from the
 * kind and number in the intent, and plays a jingle on entry. For ticket and recovery items, a use
 * button fetches the user's current tickets or life points from the API. It then opens the
 * matching screen and passes it that data. Other kinds hide the button. The list and menu buttons
 * move to the shop or the menu, and the background slide is started in onResume and cancelled in
 * onPause.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.BuyShopXmlData;
import jp.galbera.s_ojisama1.net.data.ViewLifepointXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.parser.BaseXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewLifepointXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewTicketXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ShopResultActivity extends BaseActivity {

    private ScrollView mScrollBackground;
    private BackgroundSlide mSlide;
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnList;

    private Button mBtnUse;
    private Button mBtnMenu2;

    private int mItemKind;
    private int mItemNum;

    /**
     * Purchase result from the intent. It is only logged and never displayed.
     */
    private BuyShopXmlData mData;

    private ImageView mImageItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        this.mItemKind = intent.getIntExtra(ActivityParam.SHOP_ITEM_KIND, 0);
        this.mItemNum = intent.getIntExtra(ActivityParam.SHOP_ITEM_NUM, 0);
        this.mData = (BuyShopXmlData) intent.getSerializableExtra(ActivityParam.SHOP_BUY_SHOP);

        // A missing result is treated as success. Only a buy value other than "true" logs an
        // error, and the screen is built either way.
        if (this.mData == null || this.mData.getBuy().equals("true")) {
            // 正常
            DebugUtil.log("ShopResultActivity.onCreate() - アイテム購入正常完了");
        }
        else {
            // エラー
            DebugUtil.err("ShopResultActivity.onCreate() - アイテム購入エラー");
        }

        setContentView(R.layout.shopresult);

        this.mScrollBackground = (ScrollView) findViewById(R.id.shopresult_scroll_background);
        this.mHscrollBackground = (HorizontalScrollView) findViewById(R.id.shopresult_hscroll_background);
        this.mBtnList = (Button) findViewById(R.id.shopresult_btn_list);

        this.mImageItem = (ImageView) findViewById(R.id.shopresult_image_item);

        this.mBtnUse = (Button) findViewById(R.id.shopresult_btn_use);
        this.mBtnMenu2 = (Button) findViewById(R.id.shopresult_btn_menu2);

        // The use button is shown only for tickets and recovery items, which can be used on the
        // spot.
        switch (this.mItemKind) {
        case ShopItemResourceConst.TICKET:
        case ShopItemResourceConst.RECOVER:
            this.mBtnUse.setVisibility(View.VISIBLE);
            break;

        default:
            this.mBtnUse.setVisibility(View.GONE);
            break;
        }

        setHeaderRightButtonLayout(this.mBtnList);
        setOnClickTransit(this.mBtnList, "ShopActivity");

        // アイテム使用ボタンはその場で使用できる
        this.mBtnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        String activityName = null;
                        String activityParam = null;
                        BaseXmlData data = null;
                        BaseXmlParser parser = null;
                        String url = null;

                        // Each usable kind picks its API URL, parser, data holder, target screen
                        // and the extra key under which that data is passed.
                        switch (mItemKind) {
                        case ShopItemResourceConst.TICKET:
                            data = new ViewTicketXmlData();

                            url = ApiUrlRequest.getViewTicketUrl(CommonData.getUserId(getApplicationContext()));
                            parser = new ViewTicketXmlParser();
                            activityName = "TicketActivity";
                            activityParam = "ExtraViewTicket";
                            break;

                        case ShopItemResourceConst.RECOVER:
                            data = new ViewLifepointXmlData();

                            url = ApiUrlRequest.getViewLifepointUrl(CommonData.getUserId(getApplicationContext()));
                            parser = new ViewLifepointXmlParser();
                            activityName = "RecoverActivity";
                            activityParam = "ExtraViewLifepoint";
                            break;

                        default:
                            // Any other kind makes no request.
                            return;
                        }

                        // The locals are reassigned inside the switch, so final copies are needed
                        // for the anonymous callback to capture them.
                        final String finalActivityName = activityName;
                        final String finalActivityParam = activityParam;
                        final BaseXmlData finalData = data;
                        executeApi(url, parser, data, getApplicationContext(), -1, null
                            , new XmlResourceManager.OnXmlDownloadedListener() {
                                @Override
                                public void onDownloaded() {
                                    transit(finalActivityName, finalActivityParam, finalData);
                                }
                        });
                    }
                });
            }
        });

        setOnClickTransit(this.mBtnMenu2, "MenuActivity");

        try {
            // For ending items the image follows the item bought, as on the detail screen: number 6
            // loads "shopdetail_image_item_ending_7".
            int targetId = this.mItemNum;
            if (targetId >= 6
                && this.mItemKind == ShopItemResourceConst.ENDING) {
                setKpcBitmapWithResizing(this.mImageItem, "shopdetail_image_item_ending_" + (targetId + 1));
            }
            else {
                // Other kinds, and ending numbers below 6, come from RES_ID_ITEM. An index out of
                // range throws, is only logged, and leaves the image as laid out.
                setResourceBitmapWithResizing(this.mImageItem
                    , ShopItemResourceConst.RES_ID_ITEM[mItemKind][mItemNum]);
            }
        } catch (Exception e) {
            DebugUtil.err("ShopDetailActivity.onCreate() - " + e);
        }

        setBgmParam(R.raw.bgm_menu, true);
        // The sound is passed null, so it plays with no completion callback.
        Se.getInstance().play(getApplicationContext(), R.raw.appli02b, null);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A fresh slide is created per resume and matched by the cancel in onPause.
        this.mSlide = new BackgroundSlide(this, this.mScrollBackground, this.mHscrollBackground);
        this.mSlide.execute();
    }


    @Override
    public void onPause() {
        super.onPause();

        this.mSlide.cancel(false);
    }
}
