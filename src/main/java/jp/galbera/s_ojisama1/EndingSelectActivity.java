/*
 * Guides the player through choosing an ending, using the GetEndingXmlData passed under
 * "ExtraEndingSelect". The first popup image depends on the normal chapter, mapped by
 * EndingResourceConst.getNormalNum, and offers next or the shop. On the second popup, yes keeps
 * that normal ending; no picks the premium ending if getPremiumItemHave is "true", and otherwise
 * shows a retry popup that offers the shop or the menu. On the third popup, decide chains three
 * API calls (view story, premium, ending), each started from the previous call's downloaded
 * callback. It then opens StoryActivity with all three results. Back moves from the third or
 * fourth popup to the second, and from the second to the first.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;

import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.EndingResourceConst;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEndingXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewStoryXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * エンディング選択画面Activityクラス。
 */
public class EndingSelectActivity extends BaseActivity
{
/** GetEnding情報 */
private GetEndingXmlData mData;
/**
 * Each popup stays null until its step is reached; the back handler relies on this to find the
 * current step.
 */
private Popup           mFirstPopup;
private Popup           mSecondPopup;
private Popup           mThirdPopup;
private Popup           mForthPopup;


/**
 * Activity初期化処理。
 *
 * @param savedInstanceState 保存されていた画面情報
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // データ受け取り
    mData = (GetEndingXmlData)getIntent().getSerializableExtra("ExtraEndingSelect");

    // 最初ポップアップ表示
    showFirstPopup();

    // BGM再生
    setBgmParam(R.raw.bgm_menu, true);
}

@Override
protected boolean onBackPressedIntermidiate() {
    DebugUtil.log("EndingSelectActivity.onBackPressed() - start");

    // Back is absorbed while the first popup shows, because no earlier step exists.
    if (mFirstPopup != null
            && mFirstPopup.isShowing()) {
        return true;
    }

    if (mFirstPopup != null
            && mSecondPopup != null
            && mSecondPopup.isShowing()) {
        mSecondPopup.hide();
        mFirstPopup.switchShow();
        return true;
    }

    if (mSecondPopup != null
            && mThirdPopup != null
            && mThirdPopup.isShowing()) {
        mThirdPopup.hide();
        mSecondPopup.switchShow();
        return true;
    }

    // The fourth popup is only reached from the second popup's no branch, so back returns to the
    // second and not to the third.
    if (mSecondPopup != null
            && mForthPopup != null
            && mForthPopup.isShowing()) {
        mForthPopup.hide();
        mSecondPopup.switchShow();
        return true;
    }
    return false;
}

/*
 *  エンディングポップアップ表示
 */
private void showFirstPopup(){
    // endingKind is computed once from mData, which onCreate reads before it calls this method. It
    // indexes RES_ID_POPUP_CAN_SELECT here, and the listeners later use it for RES_ID_BTN_SELECT
    // and RES_ID_POPUP_SELECT.
    final int endingKind = EndingResourceConst.getNormalNum(mData.getNormalChapter());
    mFirstPopup = new Popup(this,
            Popup.KIND_BUTTON_TWO,
            EndingResourceConst.RES_ID_POPUP_CAN_SELECT[endingKind],
            R.drawable.popup_btn_next,
            R.drawable.popup_btn_shop,
            new PopupListener() {
        @Override
        public void onClickYes(final View view) {
            mFirstPopup.hide();
            showSecondPopup(endingKind);
        }

        @Override
        public boolean onClickNo(final View view) {
            // The shop button opens ShopActivity and passes a fixed initial item kind under
            // SHOP_INITIAL_ITEM_KIND.
            transit("ShopActivity",
                    ActivityParam.SHOP_INITIAL_ITEM_KIND, 4);

            return true;
        }
    }, true, true);

    mFirstPopup.switchShow();
}

/*
 *  プレミアムエンディングポップアップ表示
 */
private void showSecondPopup(final int endingKind){
    mSecondPopup = new Popup(this,
            Popup.KIND_BUTTON_TWO,
            R.drawable.popup_ending_can_premium,
            EndingResourceConst.RES_ID_BTN_SELECT[endingKind],
            R.drawable.popup_to_ending_premium,
            new PopupListener() {
        @Override
        public void onClickYes(final View view) {
            mSecondPopup.hide();
            showThirdPopup(endingKind);
        }

        @Override
        public boolean onClickNo(final View view) {
            mSecondPopup.hide();

            // This is an exact string match, so any value other than "true", including a different
            // case, leads to the retry popup.
            if (mData.getPremiumItemHave().equals("true")) {
                // Passing KIND_PREMIUM makes the third popup show the premium image and later sets
                // isPremium for the story.
                showThirdPopup(EndingResourceConst.KIND_PREMIUM);
            } else {
                // リトライポップアップ表示
                showForthPopup();
            }

            return true;
        }
    }, true, true);
    mSecondPopup.switchShow();

}

/*
 *  エンディングポップアップ表示
 */
private void showThirdPopup(final int kind){
    // kind is either the normal endingKind or KIND_PREMIUM, and it picks the confirmation image
    // from RES_ID_POPUP_SELECT.
    mThirdPopup = new Popup(this,
            Popup.KIND_BUTTON_TWO,
            EndingResourceConst.RES_ID_POPUP_SELECT[kind],
            R.drawable.popup_btn_decide,
            R.drawable.popup_btn_menu,
            new PopupListener() {
            @Override
            public void onClickYes(final View view) {
                // ストーリー閲覧情報を取得
                final ViewStoryXmlData viewStoryData = new ViewStoryXmlData();
                // The three requests run one after another: each one starts in the previous one's
                // onDownloaded. Every result object is created before its request and is read only
                // in the last callback, when the transit is made.
                executeApi(ApiUrlRequest.getViewStoryUrl(
                        CommonData.getUserId(getApplicationContext())),
                        new ViewStoryXmlParser(), viewStoryData,
                        getApplicationContext(), -1, null,
                        new XmlResourceManager.OnXmlDownloadedListener() {
                    @Override
                    public void onDownloaded() {
                        // プレミアムかどうかを取得
                        final GetPremiumXmlData premiumData = new GetPremiumXmlData();
                        executeApi(ApiUrlRequest.getGetPremiumUrl(
                                CommonData.getUserId(getApplicationContext()),
                                CommonData.getTargetId(getApplicationContext())),
                                new GetPremiumXmlParser(), premiumData,
                                getApplicationContext(), -1, null,
                                new XmlResourceManager.OnXmlDownloadedListener() {
                            @Override
                            public void onDownloaded() {
                                final GetEndingXmlData endingData = new GetEndingXmlData();

                                // The ending request starts only after the premium data has been
                                // downloaded, so all three objects have been through their
                                // downloads before the transit.
                                executeApi(ApiUrlRequest.getGetEndingUrl(CommonData.getUserId(getApplicationContext())),
                                        new GetEndingXmlParser(), endingData,
                                        getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {

                                    @Override
                                    public void onDownloaded() {
                                        // isPremium is true only when this popup was opened with
                                        // KIND_PREMIUM.
                                        boolean isPremium = false;
                                        if (kind == EndingResourceConst.KIND_PREMIUM) {
                                            isPremium = true;
                                        }

                                        // The three downloaded objects, a fixed initial page and
                                        // the premium choice are passed to StoryActivity under the
                                        // keys it reads.
                                        transit("StoryActivity",
                                            "ExtraStoryViewStory", viewStoryData,
                                            "ExtraStoryPremium", premiumData,
                                            "ExtraStoryEnding", endingData,
                                            "ExtraStoryInitialPage", 9,
                                            "ExtraStoryIsSelectedEndingPremium", isPremium,
                                            true);
                                    }
                                });
                            }
                        });

                    }
                });
            }

            @Override
            public boolean onClickNo(final View view) {
                transitToMenu(null, -1);

                return true;
            }
    });
    mThirdPopup.switchShow();

}

/*
 *  エンディングポップアップ表示
 */
private void showForthPopup(){
    mForthPopup = new Popup(this,
            Popup.KIND_BUTTON_TWO,
            R.drawable.popup_ending_retry,
            R.drawable.popup_btn_shop,
            R.drawable.popup_btn_menu,
            new PopupListener() {
            @Override
            public void onClickYes(final View view) {
                // Unlike the first popup's shop button, this one sets the initial item kind with
                // the named constant ShopItemResourceConst.ENDING.
                transit("ShopActivity",
                        ActivityParam.SHOP_INITIAL_ITEM_KIND, ShopItemResourceConst.ENDING);
            }

            @Override
            public boolean onClickNo(final View view) {
                transitToMenu(null, -1);

                return true;
            }
    });
    mForthPopup.switchShow();
}

}
