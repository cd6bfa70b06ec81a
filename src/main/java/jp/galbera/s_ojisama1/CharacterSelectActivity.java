/*
 * Runs the character selection screen: a tap on a character plays a sound effect, then a
 * confirmation popup asks for yes or no, and yes stores the chosen number in shared preferences
 * and shows a completion popup. That popup's button starts three API calls in a fixed order
 * (change target, tutorial done, app start). Each call is started from the previous call's
 * download callback, and the last one moves to MenuActivity with the parsed start-app data. The
 * popups are kept in fields so the back key can close an open one, and a background slide runs
 * from each resume to the next pause.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.co.eeline.eeafsdk.EeafSdkMain;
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
import jp.galbera.s_ojisama1.net.data.DoneTutorialXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.parser.ChangeTargetXmlParser;
import jp.galbera.s_ojisama1.net.parser.DoneTutorialXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

/**
 * キャラクター選択画面のActivityクラス
 */
public class CharacterSelectActivity extends BaseActivity {
	private final int GRID_COLUMN_NUM = 3;
	private final int SCROLL_CONTENT_WIDTH = 1300;
	private final int GRID_WIDTH = 155;
	private final int GRID_HEIGHT = 194;
	/**
	 * A new instance is created in every onResume and cancelled in onPause, so each resume gets a
	 * fresh slide.
	 */
	private BackgroundSlide mSlide;
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private GridView mGrid;
	private CharacterSelectView mCharaView;
	/**
	 * All four popups stay null until their show method first runs, so the back key handler checks
	 * each one for null before asking isShowing.
	 */
	private Popup mTutorialPopup;
	private Popup mSelectComfirmPopup;
	private Popup mSelectedCharacterPopup;
	private Popup mPreDownloadPopup;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.characterselect);

		//画面スクロール用のViewを取得
		mScrollBackground = (ScrollView)findViewById(R.id.characterselect_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.characterselect_hscroll_background);
		mCharaView = (CharacterSelectView)findViewById(R.id.characterselect_charaview);
		mCharaView.setOnCharacterSelectedListener(new OnCharacterSelectedListener() {
			@Override
			public void onSelected(final int i) {
				// The selection is acted on only inside the sound effect's completion callback, so
				// the confirmation appears after the sound ends.
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// The view reports a zero-based index, and any index outside 0 to
						// CHARACTER_NUM-1 is dropped. The popup gets a one-based number: i = 0
						// becomes character 1.
						if (i >= 0 && i < CommonConst.CHARACTER_NUM) {
							showSelectComfirmPopup(i + 1);
						}
					}
				});
			}
		});

		//音声の再生
		setBgmParam(R.raw.bgm_menu, true);

		//チュートリアルポップアップ
		showTutorialPopup();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The slide is given both scroll views, so it can move the background on both axes.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		mSlide.cancel(false);
	}

	/* (non-Javadoc)
	 * @see jp.galbera.s_ojisama1.BaseActivity#onBackPressedIntermidiate()
	 */
	@Override
	protected boolean onBackPressedIntermidiate() {
		DebugUtil.log("CharacterSelectActivity.onBackPressed() - start");

		// The checks run in a fixed order and at most one branch acts, so one press closes at most
		// one popup. The result is true only when one of the four popups was found showing.
		boolean flag = false;
		// While the selection-complete popup is showing, it is left open and the key is consumed.
		if (mSelectedCharacterPopup != null && mSelectedCharacterPopup.isShowing()) {
			DebugUtil.log("CharacterSelectActivity.onBackPressed() - mSelectedCharacterPopup hide");
			flag = true;
		} else if (mTutorialPopup != null && mTutorialPopup.isShowing()) {
			DebugUtil.log("CharacterSelectActivity.onBackPressed() - mTutorialPopup hide");
			mTutorialPopup.hide();
			flag = true;
		} else if (mSelectComfirmPopup != null && mSelectComfirmPopup.isShowing()) {
			DebugUtil.log("CharacterSelectActivity.onBackPressed() - mSelectComfirmPopup hide");
			mSelectComfirmPopup.hide();
			flag = true;
		} else if (mPreDownloadPopup != null && mPreDownloadPopup.isShowing()) {
			DebugUtil.log("CharacterSelectActivity.onBackPressed() - mPreDownloadPopup hide");
			mPreDownloadPopup.hide();
			flag = true;
		}

		return flag;
	}

	/**
	 * チュートリアルポップアップを表示する
	 */
	private void showTutorialPopup() {
		mTutorialPopup = new Popup(
				this,
				Popup.KIND_BUTTON_ONE,
				R.drawable.popup_select_target,
				R.drawable.popup_btn_ok,
				-1,
				new PopupListener() {
					@Override
					public void onClickYes(View v) {
						mTutorialPopup.hide();
					}
				});
		// The popup is created and shown as soon as the screen is created, so the tutorial text
		// appears on every visit.
		mTutorialPopup.switchShow();
	}

	/**
	 * ターゲットキャラ選択時にキャラ選択の確認ポップアップを表示する
	 * @param charaNum	選択したキャラの番号
	 */
	private void showSelectComfirmPopup(final int charaNum) {
		final int picId;
		// The numbers 1 to 7 each map to their own confirmation image, and any other value falls
		// back to the first image. For example, 8 would show image 1.
		switch (charaNum) {
		case 1:		picId = R.drawable.popup_change_target_1;	break;
		case 2:		picId = R.drawable.popup_change_target_2;	break;
		case 3:		picId = R.drawable.popup_change_target_3;	break;
		case 4:		picId = R.drawable.popup_change_target_4;	break;
		case 5:		picId = R.drawable.popup_change_target_5;	break;
		case 6:		picId = R.drawable.popup_change_target_6;	break;
		case 7:		picId = R.drawable.popup_change_target_7;	break;
		default:	picId = R.drawable.popup_change_target_1;	break;
		}

		// Each selection builds a new popup and overwrites the field, so the back key handler sees
		// only the latest one.
		mSelectComfirmPopup = new Popup(
				this,
				Popup.KIND_BUTTON_TWO,
				picId,
				R.drawable.popup_btn_yes,
				R.drawable.popup_btn_no,
				new PopupListener() {
					@Override
					public void onClickYes(View v) {
						//選択したターゲットキャラをSharedPreferenceに保存する
						PrefUtil.setPref(
								getApplicationContext(),
								"PrefS_Ojisama",
								"PrefKeyTargetChara",
								charaNum);

						// The number is written to the preference before the popup closes because
						// changeTarget does not take a parameter. It reads the number back from
						// the same file and key.
						mSelectComfirmPopup.hide();
						showSelectedCharacterPopup();
					}
				});
		mSelectComfirmPopup.switchShow();
	}

	/**
	 * ターゲットキャラ選択完了時のポップアップを表示する
	 */
	private void showSelectedCharacterPopup() {
		mSelectedCharacterPopup = new Popup(
				this,
				Popup.KIND_BUTTON_ONE,
				R.drawable.popup_selected_character,
				R.drawable.popup_btn_tomenu,
				-1,
				new PopupListener() {
					@Override
					public void onClickYes(View v) {
						//OK押下時の処理
						mSelectedCharacterPopup.hide();
						// This is the start of the API chain. The stored number is read again
						// inside changeTarget.
						changeTarget();
					}
				});
		mSelectedCharacterPopup.switchShow();
	}

	/**
	 * 事前ダウンロードポップアップを表示する
	 */
	private void showPreDownloadPopup() {
		mPreDownloadPopup = new Popup(
				this,
				Popup.KIND_BUTTON_TWO,
				R.drawable.popup_predownload,
				R.drawable.popup_btn_predownload,
				R.drawable.popup_btn_cancel,
				new PopupListener() {
					@Override
					public void onClickYes(View v) {
						//OK押下時の処理
						mPreDownloadPopup.hide();
						changeTarget();
					}
				});
		mPreDownloadPopup.switchShow();
	}

	/**
	 * ターゲット変更APIへアクセスする
	 */
	private void changeTarget() {
		//SharedPreferenceに保存されている選択中のキャラ番号を取得する
		int charaNum = (Integer) PrefUtil.getPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTargetChara", PrefUtil.TYPE_INT);

		// The parser fills this object while executeApi runs, and the callback then compares its
		// new target with the number that was sent.
		ChangeTargetXmlData data = new ChangeTargetXmlData();
		// The request carries the user id, the stored character number and the literal "start".
		executeApi(
				ApiUrlRequest.getChangeTargetUrl(CommonData.getUserId(getApplicationContext()), charaNum, "start"),
				new ChangeTargetXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						//ダウンロード完了後の処理
						if (charaNum != data.getNewTarget()) {
							// If the server reports a different target, the chain stops here. The
							// tutorial-done and app-start calls never run, and the only feedback
							// is a log line and a debug dialog.
							DebugUtil.err("CharacterSelectActivity.showSelectedCharacterPopup() - new target number is incorrect");
							DebugUtil.showDebugDialog(CharacterSelectActivity.this, "設定されたキャラが正しくありません");
							return;
						}

						//チュートリアル完了APIを起動する
						doneTutorial();
					}
				});
	}

	/**
	 * チュートリアル完了APIへアクセスする
	 */
	private void doneTutorial() {
		// This call runs only after the change-target response has confirmed the character.
		DoneTutorialXmlData data = new DoneTutorialXmlData();
		executeApi(
				ApiUrlRequest.getDoneTutorialUrl(CommonData.getUserId(getApplicationContext())),
				new DoneTutorialXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						// SDKのメソッドを実行
						EeafSdkMain.sendConversion(CharacterSelectActivity.this, "6", "", 0);
						// The conversion is sent only after the tutorial-done response has been
						// downloaded.
						DebugUtil.log("CharacterSelectActivity#doneTutorial - eeafSendConversion eeafNum=6");

						// The app-start request follows, so the three calls always run one after
						// another and never in parallel.
						startApp();
					}
				});
	}

	/**
	 * アプリ起動取得APIへアクセスする
	 */
	private void startApp() {
		StartAppXmlData data = new StartAppXmlData();
		// When the download finishes, the parsed StartAppXmlData goes to MenuActivity under the
		// "ExtraStartApp" key, together with a true final argument.
		executeApi(
				ApiUrlRequest.getStartAppUrl(CommonData.getUserId(getApplicationContext())),
				new StartAppXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						//ダウンロード完了後の処理
						MenuActivity.startTransit(
								CharacterSelectActivity.this,
								"ExtraStartApp",
								data,
								null,
								-1,
								true);
					}
				});
	}
}
