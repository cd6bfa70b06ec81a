/*
 * Handles the present code entry screen. Tapping the input button plays a sound and then calls
 * checkCode. A blank field shows the error popup, and any other text is sent to the InputPresent
 * API. The special error kind for an invalid code also shows the error popup, while a successful
 * download resets mIndex to 0 and shows the presents one at a time. Dismissing a present popup, by
 * OK or by back, increments mIndex and shows the next one, until mIndex passes the end of the
 * list. A background slider runs between onResume and onPause.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.PresentCodePopup;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.InputPresentXmlData;
import jp.galbera.s_ojisama1.net.parser.InputPresentXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレゼントコード入力画面。
 */
public class PresentCodeActivity extends BaseActivity {
	
	/** メニューボタン */
	private Button mBtnMenu;
	/** コード入力ボックス */
	private EditText mEditCode;
	/** 入力ボタン */
	private Button mBtnInput;
	/** コード入力時用ポップアップ */
	private Popup mErrorPopup;
	
	/** 背景スクロール用scrollview */
	private ScrollView mScrollBackground;
	/** 背景スクロール用horizontalscrollview */
	private HorizontalScrollView   mHscrollBackground;
	/** 背景スライダー */
	private BackgroundSlide mSlide;
	
	/** ポップアップカウンタ */
	private int mIndex;
	/** Api取得結果 */
	private InputPresentXmlData mData;
	/** 入力プレゼントポップアップ */
	private PresentCodePopup mPresentPopup;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.presentcode);
		
		/* 画面部品設定 */
		mScrollBackground  = (ScrollView)findViewById(R.id.presentcode_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.presentcode_hscroll_background);
		mBtnMenu           = (Button)findViewById(R.id.presentcode_btn_menu);
		mEditCode          = (EditText)findViewById(R.id.presentcode_edit_code);
		mBtnInput          = (Button)findViewById(R.id.presentcode_btn_input);
		
		/* メニューボタン設定 */
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		/* 入力ボタン */
		mBtnInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* クリック決定音 */
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// The code is checked only after the click sound has finished.
						checkCode();
					}
				 });
			}
		});
		
		/* ＢＧＭ設定 */
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		/* 背景スライダー再開 */
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		// A new slider is created on each resume because onPause cancels the previous one.
		mSlide.execute();
	}
	
	@Override
	public void onPause() {
		// onResume always runs before onPause, so mSlide is set by the time it is cancelled below.
		super.onPause();
		
		/* 背景スライダー停止 */
		mSlide.cancel(false);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back closes the error popup first. With a present popup showing, it advances to the next
		// present exactly as OK does.
		if (mErrorPopup != null && mErrorPopup.isShowing()) {
			mErrorPopup.hide();
		} else if (mPresentPopup != null && mPresentPopup.isShowing()) {
			
			mPresentPopup.hide();
			
			/* インデックスを１つ上げ、次のポップアップ表示 */
			mIndex++;
			showPresentPopup();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 入力したコードを送信し、結果を確認する
	 */
	private void checkCode() {
		
		// Only an empty field counts as blank: text made only of spaces is still sent.
		if (mEditCode.getText().length() <= 0) {
			
			/* テキストがなければエラー */
			DebugUtil.log("PresentCodeActivity.checkCode() - text is blank");
			showErrorPopup();
		
		} else {
		
			/* デバッグ時はデバッグ用パラメータを設定する */
			String code = "";
			// When CommonConst.DEBUG is true, the third URL argument is a fixed value instead of
			// the empty string.
			if (CommonConst.DEBUG) {
				code = "3";
			}
			
			// A fresh data object is used for each submission, and showPresentPopup reads the
			// presents from it.
			mData = new InputPresentXmlData();
			executeApi(
					ApiUrlRequest.getInputPresentUrl(
							CommonData.getUserId(this),
							mEditCode.getText().toString(),
							code),
					new InputPresentXmlParser(),
					mData,
					this,
					DeveloperError.KIND_INVALID_PRESENT_CODE,
					new OnSpecialErrorListener() {
						
						@Override
						public void onOccurred() {
							
							/* エラーポップアップ */
							DebugUtil.log("PresentCodeActivity.checkCode() - present code NG");
							// Shows the same error popup as a blank entry.
							showErrorPopup(); 
						}
					},
					new XmlResourceManager.OnXmlDownloadedListener() {
						@Override
						public void onDownloaded() {
							
							/* メッセージボックス表示 */
							mIndex = 0;
							// The index restarts at 0 so a new result is shown from its first
							// present.
							showPresentPopup();
						}
					});
		}
	}
	
	/**
	 * コード入力エラー時のポップアップ表示
	 */
	private void showErrorPopup() {
		
		if (mErrorPopup == null) {
			// Built on the first error and reused afterwards.
			mErrorPopup = new Popup(
					PresentCodeActivity.this,
					Popup.KIND_BUTTON_ONE,
					R.drawable.popup_inputerror_presentcode,
					R.drawable.popup_btn_ok,
					-1,
					new PopupListener() {
						@Override
						public void onClickYes(View v) {
							
							/* ポップアップを閉じる */
							mErrorPopup.hide();
						}
					});
		}
		
		/* ポップアップ表示 */
		mErrorPopup.switchShow();
	}

	/**
	 * プレゼント内容を表示し、ＯＫを押したら次のポップアップ表示
	 */
	private void showPresentPopup() {
		
		// mData is null until a code has been submitted, and then nothing is shown.
		if (mData != null) {
			ArrayList<InputPresentXmlData.Present> presents = mData.getPresents();
			
			String name   = "";
			int    resId  = 0;
			
			// The sequence stops here: with 2 presents, index 0 and 1 are shown and index 2
			// returns without a popup, as does a null list.
			if (presents != null && presents.size() > mIndex) {
				InputPresentXmlData.Present present = presents.get(mIndex);
				// A null present still gets a popup, with an empty name and resId 0.
				if (present != null) {
					name  = present.getName(); 
					resId = ItemManageConst.getResIdFromManageNo(present.getCode());
					// A negative resource id ends the whole sequence, so later presents are not
					// shown.
					if (resId < 0) {
						DebugUtil.err("PresentCodeActivity.showPresentPopup() - present resId is invalid");
						return;
					}
				}
			} else {
				return;
			}
			
			/* 表示するプレゼント毎にポップアップを作成 */
			mPresentPopup = new PresentCodePopup(
					this, 
					resId, 
					new PopupListener() {
						@Override
						public void onClickYes(View v) {
							/* ポップアップを閉じる */
							mPresentPopup.hide();
							
							/* インデックスを１つ上げ、次のポップアップ表示 */
							mIndex++;
							// The next popup is shown from the listener rather than in a loop, so
							// only one present popup is open at a time.
							showPresentPopup();
						}
					},
					name);
			
			/* ポップアップ表示 */
			mPresentPopup.switchShow();
		}
	}
}
