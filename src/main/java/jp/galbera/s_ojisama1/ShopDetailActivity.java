/*
 * Shows one shop item with its picture, its name image and the user's coin count, and runs the
 * purchase. The item is chosen by the kind and number in the launching intent, and the coin count
 * comes from the coin data passed in. Pressing buy plays a sound effect, and the buy API is called
 * only once that sound finishes. The response leads to the result screen, to a coin-shortage
 * screen after the coins are fetched again, or to an already-owned popup. The background slide
 * starts in onResume and is cancelled in onPause, and the back key first closes the owned-item
 * popup if it is showing.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.BuyShopXmlData;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.net.parser.BuyShopXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetCoinXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ShopDetailActivity extends BaseActivity {

    private ScrollView mScrollBackground;
    private BackgroundSlide mSlide;
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnList;

    private Button mBtnBuy;

    /**
     * Shop kind and number from the intent, each 0 when the extra is missing. They index the
     * resource tables directly, and convertItemKind and convertItemNum turn them into the buy
     * API's manage number.
     */
    private int mItemKind;
    private int mItemNum;
    /**
     * Coin data handed over by the caller. When it is null the buy button's callback does nothing
     * and the coin text shows "N".
     */
    private GetCoinXmlData mData;

    private ImageView mImageItem;
    private ImageView mImageNameItem;

    private TextView mTextCoin;

    /**
     * Already-owned popup. It stays null until the first already-owned error, and each such error
     * replaces it with a new instance.
     */
    private Popup mOwnEdItemPopup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        this.mItemKind = intent.getIntExtra(ActivityParam.SHOP_ITEM_KIND, 0);
        this.mItemNum = intent.getIntExtra(ActivityParam.SHOP_ITEM_NUM, 0);
        this.mData = (GetCoinXmlData) intent.getSerializableExtra(ActivityParam.SHOP_GET_COIN);

        setContentView(R.layout.shopdetail);

        this.mScrollBackground = (ScrollView) findViewById(R.id.shopdetail_scroll_background);
        this.mHscrollBackground = (HorizontalScrollView) findViewById(R.id.shopdetail_hscroll_background);
        this.mBtnList = (Button) findViewById(R.id.shopdetail_btn_list);

        this.mImageItem = (ImageView) findViewById(R.id.shopdetail_image_item);
        this.mImageNameItem = (ImageView) findViewById(R.id.shopdetail_image_name_item);

        this.mBtnBuy = (Button) findViewById(R.id.shopdetail_btn_buy);
        this.mTextCoin = (TextView) findViewById(R.id.shopdetail_text_coin);

        setHeaderRightButtonLayout(this.mBtnList);
        setOnClickTransit(this.mBtnList, "ShopActivity");

        this.mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase request is made in the sound's completion callback, so it starts
                // only after the click sound has played.
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        if (mData != null) {
                            final BuyShopXmlData data = new BuyShopXmlData();

                            // The manage number is built from the converted values, for example
                            // shop kind 2, number 5 becomes kind 4, number 1. The call also
                            // registers handlers for the coin-shortage and already-owned error
                            // kinds next to the normal download callback.
                            executeApi(ApiUrlRequest.getBuyShopUrl(
                                    CommonData.getUserId(getApplicationContext())
                                    , ItemManageConst.getManageNo(
                                            convertItemKind(mItemKind, mItemNum)
                                            , convertItemNum(mItemKind, mItemNum)
                                            )
                                    )
                                , new BuyShopXmlParser()
                                , data
                                , getApplicationContext()
                                , DeveloperError.KIND_COIN_LACK
                                , new OnSpecialErrorListener() {
                                    @Override
                                    public void onOccurred() {
                                        // resultキー見る コイン数が足りない

                                        // コイン関連
                                        final GetCoinXmlData data = new GetCoinXmlData();

                                        // It passes -1 and a null listener where the buy call
                                        // passes an error kind and its handler.
                                        executeApi(ApiUrlRequest.getGetCoinUrl(
                                                CommonData.getUserId(getApplicationContext())
                                                ), new GetCoinXmlParser(), data
                                            , getApplicationContext(), -1, null
                                            , new XmlResourceManager.OnXmlDownloadedListener() {
                                                @Override
                                                public void onDownloaded() {
                                                    transit("CoinLackActivity", "ExtranCoinGetCoin", data
                                                        , "ExtraCoinLackDisplay", 1, true);
                                                }
                                            }
                                        );
                                    }
                                }
                                , DeveloperError.KIND_ED_ITEM, new OnSpecialErrorListener() {
                                    @Override
                                    public void onOccurred() {
                                        // resultキー見る すでに購入済みエラー
                                        showOwnEdItemPopup();
                                    }
                                }
                                , new XmlResourceManager.OnXmlDownloadedListener() {
                                    @Override
                                    public void onDownloaded() {
                                        // ここでリザルト画面へ移動する
                                        if (!data.getBuy().equals("true")) {
                                            DebugUtil.showDebugDialog(
                                                    ShopDetailActivity.this, "購入情報が不正です");
                                        }
                                        else {
                                            // Only the kind and number are passed on, and the
                                            // result screen loads the item image again from them.
                                            transit("ShopResultActivity"
                                                    , ActivityParam.SHOP_ITEM_KIND, mItemKind
                                                    , ActivityParam.SHOP_ITEM_NUM, mItemNum);
                                        }
                                    }
                                }
                            );
                        }
                    }
                });
            }
        });

        // Both images are loaded in one try, so an exception on the picture (for example an index
        // outside the resource tables) also skips the name image. The error is only logged.
        try {
            // Ending items from number 6 on are loaded by name instead of from the tables, and the
            // name uses the number plus one. Number 6 loads "shopdetail_image_item_ending_7".
            if (mItemKind == ShopItemResourceConst.ENDING
                    && mItemNum >= 6) {
                setKpcBitmapWithResizing(this.mImageItem, "shopdetail_image_item_ending_" + (mItemNum + 1));
            }
            else {
                setResourceBitmapWithResizing(this.mImageItem
                    , ShopItemResourceConst.RES_ID_ITEM[mItemKind][mItemNum]);
            }
            // The name image follows the same rule, for example number 8 loads
            // "shopdetail_image_name_item_ending_9".
            if (mItemKind == ShopItemResourceConst.ENDING
                    && mItemNum >= 6) {
                setKpcBitmapWithResizing(this.mImageNameItem, "shopdetail_image_name_item_ending_" + (mItemNum + 1));
            }
            else {
                setResourceBitmapWithResizing(this.mImageNameItem
                    , ShopItemResourceConst.RES_ID_NAME[mItemKind][mItemNum]);
            }
        } catch (Exception e) {
            DebugUtil.err("ShopDetailActivity.onCreate() - " + e);
        }

        if (this.mData != null) {
            this.mTextCoin.setText("" + this.mData.getCoin());
        }
        else {
            this.mTextCoin.setText("N");
        }

        setBgmParam(R.raw.bgm_menu, true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A new slide is created on every resume and paired with the cancel in onPause.
        this.mSlide = new BackgroundSlide(this, this.mScrollBackground, this.mHscrollBackground);
        this.mSlide.execute();
    }


    @Override
    public void onPause() {
        super.onPause();

        // This depends on onResume having run first, since that is where mSlide is set.
        this.mSlide.cancel(false);
    }


    @Override
    public void onBackPressed() {
        DebugUtil.log("ShopDetailActivity.onBackPressed() - start");

        // Back first closes the owned-item popup if it is showing, and only otherwise leaves the
        // screen.
        if (this.mOwnEdItemPopup != null && this.mOwnEdItemPopup.isShowing()) {
            DebugUtil.log("ShopDetailActivity.onBackPressed() - mOwnEdItemlPopup hide");
            this.mOwnEdItemPopup.hide();
        }
        else {
            super.onBackPressed();
        }
    }


    private void showOwnEdItemPopup() {
        // The popup is built as a one-button kind with only the OK image, passing -1 for the
        // second button. Tapping OK hides it.
        this.mOwnEdItemPopup = new Popup(this, Popup.KIND_BUTTON_ONE
                , R.drawable.popup_own_ending_item
                , R.drawable.popup_btn_ok, -1
                , new PopupListener() {
                    @Override
                    public void onClickYes(View v) {
                        mOwnEdItemPopup.hide();
                    }
                });
        this.mOwnEdItemPopup.switchShow();
    }


    /**
     * ショップの種別を {@link ItemManageConst} の種別に変換する
     *
     * @param kind ショップの種別
     * @param num ショップ内の番号
     * @return {@link ItemManageConst} の種別、不明な種別のときは -1
     */
    private int convertItemKind(int kind, int num) {
        // Shop kinds 0, 1 and 3 map to 1, 3 and 5. Kind 2 splits: numbers up to 3 map to 2 and
        // higher numbers to 4. Any other kind stays -1.
        int ret = -1;
        switch (kind) {
        case 0:
            ret = 1;
            break;

        case 1:
            ret = 3;
            break;

        case 2:
            // 3 までと 4 以降で種別が分かれる
            if (num <= 3) {
                ret = 2;
            }
            else {
                ret = 4;
            }
            break;

        case 3:
            ret = 5;
            break;
        }

        return ret;
    }


    /**
     * ショップ内の番号を {@link ItemManageConst} の番号に変換する
     *
     * @param kind ショップの種別
     * @param num ショップ内の番号
     * @return {@link ItemManageConst} の番号、不明な種別のときは -1
     */
    private int convertItemNum(int kind, int num) {
        // Kinds 0, 1 and 3 keep their number. For kind 2, numbers 4 and up restart from 0 to match
        // the split kind, so 4 becomes 0 and 6 becomes 2. Unknown kinds give -1.
        int ret = -1;
        switch (kind) {
        case 0:
        case 1:
        case 3:
            ret = num;
            break;

        case 2:
            if (num <= 3) {
                ret = num;
            }
            else {
                ret = num - 4;
            }
            break;
        }

        return ret;
    }
}
