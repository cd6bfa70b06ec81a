/*
 * Shows three ending popups in a fixed chain without a layout of its own. Next on the first popup
 * hides it and creates the second, and the second leads to the third in the same way. The third
 * popup offers TargetChangeActivity or the menu. onBackPressedIntermidiate walks back along this
 * chain. While the first popup shows, a back press is absorbed. From the second or third popup,
 * back hides it and shows the previous one again.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;

import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * エンディング画面Activityクラス。
 */
public class EndingActivity extends BaseActivity
{
/**
 * Each popup field stays null until its step is reached, so the back handler uses null checks to
 * know how far the chain has gone.
 */
private Popup           mFirstPopup;
private Popup           mSecondPopup;
private Popup           mThirdPopup;

/**
 * Activity初期化処理。
 *
 * @param savedInstanceState 保存されていた画面情報
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 最初ポップアップ表示
    showFirstPopup();

    // BGM再生
    setBgmParam(R.raw.bgm_menu, true);
}

@Override
protected boolean onBackPressedIntermidiate() {
    DebugUtil.log("EndingActivity.onBackPressed() - start");

    // While the first popup is showing, back is absorbed and nothing changes, so there is no
    // earlier step to return to.
    if (mFirstPopup != null
            && mFirstPopup.isShowing()) {
        return true;
    }

    // The previous popup is shown again with switchShow instead of being rebuilt, so it keeps its
    // original listener.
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
    // false is returned only when no popup of the chain is showing.
    return false;
}

/*
 *  エンディングポップアップ表示
 */
private void showFirstPopup(){
    mFirstPopup = new Popup(this,
            Popup.KIND_BUTTON_ONE,
            R.drawable.popup_end_novel_1,
            R.drawable.popup_btn_next,
            -1,
            new PopupListener() {
        @Override
        public void onClickYes(final View view) {
        mFirstPopup.hide();
        showSecondPopup();
        }
    });

    mFirstPopup.switchShow();
}

/*
 *  エンディングポップアップ表示
 */
private void showSecondPopup(){
    mSecondPopup = new Popup(this,
            Popup.KIND_BUTTON_ONE,
            R.drawable.popup_end_novel_2,
            R.drawable.popup_btn_next,
            -1,
            new PopupListener() {
        @Override
        public void onClickYes(final View view) {
            mSecondPopup.hide();
            showThirdPopup();
        }
    });
    mSecondPopup.switchShow();
}

/*
 *  エンディングポップアップ表示
 */
private void showThirdPopup(){
    // The last step has two buttons: yes opens TargetChangeActivity and no goes to the menu.
    mThirdPopup = new Popup(this,
            Popup.KIND_BUTTON_TWO,
            R.drawable.popup_end_novel_3,
            R.drawable.popup_change_target,
            R.drawable.popup_btn_menu,
            new PopupListener() {
            @Override
            public void onClickYes(final View view) {
                transit("TargetChangeActivity");
            }

            @Override
            public boolean onClickNo(final View view) {
                transitToMenu(null, -1);

                return true;
            }
    });
    mThirdPopup.switchShow();
}


}
