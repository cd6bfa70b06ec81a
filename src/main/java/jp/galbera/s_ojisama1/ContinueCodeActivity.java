/*
 * Lets a player enter a transfer code, sends it to the server and, on success, replaces the stored
 * user ID with the one returned. The entry button plays a sound effect and only then calls
 * checkCode; an empty field and a server rejection both show the same input-error popup. The
 * success popup's proceed button fetches start-up data for the new ID and then either launches the
 * tutorial novel or offers a pre-download popup. Back is ignored while the success popup is up;
 * otherwise it closes whichever other popup is showing before leaving the screen.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.DoneInheritXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.parser.DoneInheritXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ContinueCodeActivity extends BaseActivity {

	/** 引き継ぎコード入力編集 */
	private EditText mEditCode;
	/** 引き継ぎボタン */
	private Button mBtnEntry;
	/** 戻るボタン */
	private Button mBtnBack;
	/** 成功時ポップアップ */
	private Popup mSuccessPopup;
	/** エラー時ポップアップ */
	private Popup mErrorPopup;
	/** 事前ダウンロードメッセージポップアップ */
	private Popup mPreDownloadPopup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.continuecode);
		
		// ボタンの関連付け
		mEditCode = (EditText) findViewById(R.id.continuecode_edit_code);
		mBtnEntry = (Button) findViewById(R.id.continuecode_btn_entry);
		mBtnBack = (Button) findViewById(R.id.continuecode_btn_back);
		// ボタン機能の関連付け
		setHeaderRightButtonLayout(mBtnBack);
		// The back button returns to the new-game/continue screen through the base class's named
		// transition.
		setOnClickTransit(mBtnBack, "NewContinueActivity");
		mBtnEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// The check runs in the completion callback, so the request starts only
						// after the sound has finished.
						checkCode();
					}
				});
			}
		});
		
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onBackPressed() {
		// Empty branch on purpose: while the success popup is showing, back does nothing, so the
		// user can only move on through its proceed button.
		if (mSuccessPopup != null && mSuccessPopup.isShowing()) {
		} else if (mErrorPopup != null && mErrorPopup.isShowing()) {
			mErrorPopup.hide();
		} else if (mPreDownloadPopup != null && mPreDownloadPopup.isShowing()) {
			mPreDownloadPopup.hide();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 引き継ぎコードの入力をチェックし、サーバに照会する。
	 */
	private void checkCode() {
		// Only an empty field is rejected locally; whitespace or malformed codes are still sent,
		// and the server decides.
		if (mEditCode.getText().length() <= 0) {
			DebugUtil.log("ContinueCodeActivity.checkCode() - text is blank");
			showErrorPopup();
		} else {
			final DoneInheritXmlData data = new DoneInheritXmlData();
			// The special-error listener is tied to the continue-code error kind and reuses the
			// input-error popup; on success the parser has filled data, whose UUID becomes the
			// stored user ID before the success popup opens.
			executeApi(ApiUrlRequest.getDoneInheritUrl(mEditCode.getText().toString()), new DoneInheritXmlParser(), data, this, DeveloperError.KIND_CONTINUE_CODE, 
					new OnSpecialErrorListener() {
						@Override
						public void onOccurred() {
							DebugUtil.err("ContinueCodeActivity.checkCode() - continue code NG");
							showErrorPopup();
						}
					}, 
					new XmlResourceManager.OnXmlDownloadedListener() {
						@Override
						public void onDownloaded() {
							DebugUtil.log("ContinueCodeActivity.checkCode() - continue code OK");
							// UUID更新
							CommonData.setUserId(getApplicationContext(), data.getUuid());
							showSuccessPopup();
						}
					});
		}
	}
	
	/**
	 * 成功ポップアップを表示する。
	 */
	private void showSuccessPopup() {
		// Built once and reused; later calls just toggle the same instance with switchShow.
		if (mSuccessPopup == null) {
			mSuccessPopup = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_continue_completion, R.drawable.popup_btn_proceed, -1, new PopupListener() {
				@Override
				public void onClickYes(View v) {
					// The start-app request reads the user ID saved in checkCode, so it has to run
					// after that update, which the popup ordering guarantees.
					final StartAppXmlData data = new StartAppXmlData();
					// 先にチュートリアルフラグなどを取得する
					executeApi(ApiUrlRequest.getStartAppUrl(CommonData.getUserId(getApplicationContext())), new StartAppXmlParser(), data, getApplicationContext(), -1, 
							null, 
							new XmlResourceManager.OnXmlDownloadedListener() {
								@Override
								public void onDownloaded() {
									// A tutorial flag of 0 launches the first common-story script
									// with the two names returned by the server.
									if (data.getTutorialFlag() == 0) {
										// チュートリアルをする
										NovelLauncher.getInstance(ContinueCodeActivity.this).start(
												"000101410", StoryManageConst.COMMON_DIVIDED_KS_FILE_NAME[0],
												data.getName1(), data.getName2(), false, null);
									} else {
										// 事前ダウンロードの有無を促す
										mPreDownloadPopup = new Popup(ContinueCodeActivity.this, Popup.KIND_BUTTON_TWO, 
												R.drawable.popup_predownload, R.drawable.popup_btn_predownload, R.drawable.popup_btn_cancel, new PopupListener() {
													@Override
													public void onClickYes(View v) {
														// The pre-download popup is rebuilt on each proceed;
														// only its yes button launches the novel, here
														// without a step or script file.
														mPreDownloadPopup.hide();
														NovelLauncher.getInstance(ContinueCodeActivity.this).start(
																null, null, data.getName1(), data.getName2(), false, null); // ここではステップの設定は行わない
													}
												});
										mPreDownloadPopup.switchShow();
									}
								}

							});
				}
			});
		}
		mSuccessPopup.switchShow();
	}
	
	/**
	 * エラーポップアップを表示する。
	 */
	private void showErrorPopup() {
		// Built lazily and reused like the success popup; its OK only hides it so the user can
		// retype the code.
		if (mErrorPopup == null) {
			mErrorPopup = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_inputerror_continuecode, R.drawable.popup_btn_ok, -1, new PopupListener() {
				@Override
				public void onClickYes(View v) {
					mErrorPopup.hide();
				}
			});
		}
		mErrorPopup.switchShow();
	}
	
}
