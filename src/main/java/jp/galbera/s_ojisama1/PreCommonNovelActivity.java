/*
 * Asks whether to view the common story before character selection, as soon as the screen opens,
 * with menu background music. Yes opens the novel screen. Skip goes to character selection.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;

import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class PreCommonNovelActivity extends BaseActivity{
	private Popup mConfirmPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    showConfirmPopup();
	    setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	protected boolean onBackPressedIntermidiate() {
		DebugUtil.log("PreCommonNovelActivity.onBackPressed() - start");

		// Reports true only while the confirm popup is showing, and false otherwise.
		if (mConfirmPopup != null && mConfirmPopup.isShowing()){
			return true;
		}
		return false;
	}

	/**
	 * 確認ポップアップを表示する
	 */
	private void showConfirmPopup() {
		mConfirmPopup=new Popup(this,Popup.KIND_BUTTON_TWO,R.drawable.popup_pre_common,R.drawable.popup_btn_yes,R.drawable.popup_btn_skip,new PopupListener() {
			@Override
			public void onClickYes(View v) {
				mConfirmPopup.hide();

				// 共通ノベルへ遷移
				transit("novel.MainActivity", false);
			}

			@Override
			public boolean onClickNo(View v) {
				// スキップしてキャラ選択へ遷移
				transit("CharacterSelectActivity", true);
				// Returning true here follows the transit to character selection. Unlike the Yes
				// branch, this branch does not hide the popup itself.
				return true;
			}
		});
		mConfirmPopup.switchShow();
	}

}
