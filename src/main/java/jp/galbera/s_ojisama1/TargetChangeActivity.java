/*
 * Lets the player pick a target character from a selection view, either switching to another
 * character or replaying the current one. After the selection sound finishes, picking the current
 * target opens a replay confirmation, while another character opens a change confirmation followed
 * by a continue-or-replay popup. A confirmed choice calls the change-target API with "start"
 * (continue) or "clear" (replay), stores the character number in preferences, shows a completion
 * popup, then re-fetches start-up data and moves to the menu with it. The back key hides the first
 * open popup found, and the background scroll follows onResume, onPause and onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.chara.CharacterSelectView;
import jp.galbera.s_ojisama1.gui.chara.OnCharacterSelectedListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ChangeTargetXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.parser.ChangeTargetXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

public class TargetChangeActivity extends BaseActivity {

	private BackgroundSlide mSlide;

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;

	private Button mBtnMenu;

	// ターゲット選択画面関連
	private CharacterSelectView mCharaView;

	// ポップアップ
	private Popup mSelectComfirmPopup;			// 選択確認ポップアップ
	/**
	 * Each popup field is reassigned whenever its show method runs, so onBackPressed only checks
	 * the most recent instance of each.
	 */
	private Popup mContinueConfirmPopup;	// 続き確認ポップアップ
	private Popup mChangedTargetPopup;			// ターゲット選択完了ポップアップ
	private Popup mResetConfirmPopup;			// リプレイ確認ポップアップ
	private Popup mResetPopup;							// リプレイ選択完了ポップアップ

	// キャラ選択用グリッド
	private final int GRID_COLUMN_NUM = 3;

	/**
	* onCreate()
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout is set before the views are looked up, or findViewById would return null.
        setContentView(R.layout.targetchange);

        // View設定
        mScrollBackground = (ScrollView)findViewById(R.id.targetchange_scroll_background);
        mHscrollBackground = (HorizontalScrollView)findViewById(R.id.targetchange_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.targetchange_btn_menu);

        mCharaView = (CharacterSelectView)findViewById(R.id.targetchange_charaview);

        // 遷移ボタン設定
		this.setHeaderRightButtonLayout(mBtnMenu);
		this.setOnClickTransit(mBtnMenu, "MenuActivity");

		// ターゲット選択イベント
		mCharaView.setOnCharacterSelectedListener(new OnCharacterSelectedListener() {
			// Handling is deferred to the sound's completion callback, so popups appear only after
			// the selection sound ends.
			@Override
			public void onSelected(final int position) {

				// 選択音再生完了後に処理
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// 選択されたターゲットに応じた処理を実行
						if (position >= 0 && position < CommonConst.CHARACTER_NUM) {

							// 今設定されているターゲット番号を取得
							int targetNum = CommonData.getTargetId(getApplicationContext()) - 1;

							// position is 0-based while the stored target id is 1-based, hence the
							// minus one; e.g. target id 3 matches position 2, and popups receive
							// position plus one, here 3. Positions outside 0 to CHARACTER_NUM-1
							// are ignored.
							if (position == targetNum) {
								// 今選択されているターゲットが選択された場合:リプレイしますかポップアップを表示
								showResetConfirmPopup(position + 1);

							} else {
								// ターゲットが変更された場合:確認ポップアップを表示
								showSelectComfirmPopup(position + 1);
							}
						}
					}
				});
			}
		});

		// BGM開始処理
		this.setBgmParam(R.raw.bgm_menu, true);
	}

	/**
	* onResume()
	*/
	@Override
	public void onResume() {
		super.onResume();
		// 背景スクロール開始
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		// A fresh slide is created on every resume to replace the one cancelled in onPause.
		mSlide.execute();
	}

	/**
	* onPause()
	*/
	@Override
	public void onPause() {
		super.onPause();
		// 背景スクロール終了
		mSlide.cancel(false);
	}

	/**
	* onDestroy()
	*/
	@Override
	public void onDestroy() {

		// 背景スクロール終了
		mSlide.release();

		// The slide is released before the superclass destroys the activity.
		super.onDestroy();
	}

	/**
	* onBackPressed()
	*/
	@Override
	public void onBackPressed() {
		DebugUtil.log("TargetChangeActivity.onBackPressed() - start");

		// Only the first showing popup in this fixed order is hidden per press: select, continue,
		// changed, replay confirm, replay done; with none showing, the activity's default back
		// runs.
		if (mSelectComfirmPopup != null && mSelectComfirmPopup.isShowing()) {
			DebugUtil.log("TargetChangeActivity.onBackPressed() - mSelectComfirmPopup hide");
			mSelectComfirmPopup.hide();

		} else if (mContinueConfirmPopup != null && mContinueConfirmPopup.isShowing()) {
			DebugUtil.log("TargetChangeActivity.onBackPressed() - mContinueConfirmPopup hide");
			mContinueConfirmPopup.hide();

		} else if (mChangedTargetPopup != null && mChangedTargetPopup.isShowing()) {
			DebugUtil.log("TargetChangeActivity.onBackPressed() - mChangedTargetPopup hide");
			mChangedTargetPopup.hide();

		} else if (mResetConfirmPopup != null && mResetConfirmPopup.isShowing()) {
			DebugUtil.log("TargetChangeActivity.onBackPressed() - mResetConfirmPopup hide");
			mResetConfirmPopup.hide();

		} else if (mResetPopup != null && mResetPopup.isShowing()) {
			DebugUtil.log("TargetChangeActivity.onBackPressed() - mResetPopup hide");
			mResetPopup.hide();

		} else {
			// 上記以外ならキャンセルとしてActivityの戻る処理を実行
			super.onBackPressed();
		}

	}

	/**
	* 確認選択ポップアップ表示
	*/
	private void showSelectComfirmPopup(final int chara) {

		// キャラ番号に対応する確認画像
		int resId;
		// chara is 1-based; 2 to 7 get their own image, and 1 or any other value falls back to the
		// target 1 image.
		switch (chara) {
		case 2:
			resId = R.drawable.popup_change_target_2;
			break;
		case 3:
			resId = R.drawable.popup_change_target_3;
			break;
		case 4:
			resId = R.drawable.popup_change_target_4;
			break;
		case 5:
			resId = R.drawable.popup_change_target_5;
			break;
		case 6:
			resId = R.drawable.popup_change_target_6;
			break;
		case 7:
			resId = R.drawable.popup_change_target_7;
			break;
		default:
			resId = R.drawable.popup_change_target_1;
			break;
		}

		// Only onClickYes is overridden, so "no" gets PopupListener's default handling.
		mSelectComfirmPopup = new Popup( this
									, Popup.KIND_BUTTON_TWO
									, resId
									, R.drawable.popup_btn_yes
									, R.drawable.popup_btn_no
									, new PopupListener() {
										@Override
										public void onClickYes(View v) {
											mSelectComfirmPopup.hide();

											// つづきから　はじめますか
											showContinueConfirmPopup(chara);
										}
			});
		mSelectComfirmPopup.switchShow();
	}

	/**
	* つづきから　はじめますか？
	*/
	private void showContinueConfirmPopup(final int chara) {

		// つづきから　はじめますか？
		mContinueConfirmPopup = new Popup( this
									, Popup.KIND_BUTTON_TWO
									, R.drawable.popup_continue_character
									, R.drawable.popup_btn_yes
									, R.drawable.popup_btn_no
									, new PopupListener() {
										@Override
										public void onClickYes(View v) {
											// つづきから → ターゲット変更通信
											mContinueConfirmPopup.hide();

											// ターゲット変更通信
											final ChangeTargetXmlData data = new ChangeTargetXmlData();

											// The continue path sends the "start" action for the
											// chosen character number; the replay path below sends
											// "clear".
											String apiUrl = ApiUrlRequest.getChangeTargetUrl(CommonData.getUserId(getApplicationContext()), chara, "start");
											executeApi(apiUrl, new ChangeTargetXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
												// The target preference is written only in the
												// download callback, so it changes only after the
												// API response is handled.
												@Override
												public void onDownloaded() {
													// ターゲット変更完了
													PrefUtil.setPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTargetChara", chara);
													showChangedTargetPopup();
												}
											});
										}

										// "No" here does not cancel: it moves to the replay
										// confirmation for the same character.
										@Override
										public boolean onClickNo(View v) {
											// リプレイしますか？

											mContinueConfirmPopup.hide();
											showResetConfirmPopup(chara);
											return true;
										}
			});
		mContinueConfirmPopup.switchShow();
	}

	/**
	* ターゲット変更完了ポップアップ表示
	*/
	private void showChangedTargetPopup() {
		// One-button kind with -1 for the second image; its button re-fetches start-up data before
		// going to the menu.
		mChangedTargetPopup = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_changed_target, R.drawable.popup_btn_menu, -1, new PopupListener() {
			@Override
			public void onClickYes(View v) {
				mChangedTargetPopup.hide();

				// ターゲットが変更された場合、起動時相当の情報を再取得する
				final StartAppXmlData data = new StartAppXmlData();

				// The target changed, so the start-up data is fetched again; the final data object
				// filled by the parser is passed to MenuActivity under "ExtraStartApp" once the
				// download completes.
				String apiUrl = ApiUrlRequest.getStartAppUrl(CommonData.getUserId(getApplicationContext()));
				executeApi(apiUrl, new StartAppXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						// メニューに遷移
						MenuActivity.startTransit(TargetChangeActivity.this, "ExtraStartApp", data, null, -1, true);
					}
				});
			}
		});
		mChangedTargetPopup.switchShow();
	}

	/**
	* リプレイしますか？
	*/
	private void showResetConfirmPopup(final int chara) {
		// リプレイしますか？
		mResetConfirmPopup = new Popup( this
									, Popup.KIND_BUTTON_TWO
									, R.drawable.popup_replay
									, R.drawable.popup_btn_yes
									, R.drawable.popup_btn_cancel
									, new PopupListener() {
										@Override
										public void onClickYes(View v) {

											// リプレイしますか？
											mResetConfirmPopup.hide();
											// 再開始通信

											final ChangeTargetXmlData data = new ChangeTargetXmlData();

											// "clear" restarts the chosen character's progress,
											// matching the replay prompt.
											String apiUrl = ApiUrlRequest.getChangeTargetUrl(CommonData.getUserId(getApplicationContext()), chara, "clear");
											executeApi(apiUrl, new ChangeTargetXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
												@Override
												public void onDownloaded() {
													// リプレイ開始
													PrefUtil.setPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTargetChara", chara);
													showResetPopup();
												}
											});
										}
			});
		mResetConfirmPopup.switchShow();
	}

	/**
	* リプレイ開始ポップアップ表示
	*/
	private void showResetPopup() {
		// Uses the same image, button and follow-up flow as the changed-target popup: re-fetch
		// start-up data, then go to the menu.
		mResetPopup = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_changed_target, R.drawable.popup_btn_menu, -1, new PopupListener() {
			@Override
			public void onClickYes(View v) {

				mResetPopup.hide();

				// 起動時相当の情報を再取得する
				final StartAppXmlData data = new StartAppXmlData();

				String apiUrl = ApiUrlRequest.getStartAppUrl(CommonData.getUserId(getApplicationContext()));
				executeApi(apiUrl, new StartAppXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						// メニューに遷移
						MenuActivity.startTransit(TargetChangeActivity.this, "ExtraStartApp", data, null, -1, true);
					}
				});
			}
		});
		mResetPopup.switchShow();
	}
}
