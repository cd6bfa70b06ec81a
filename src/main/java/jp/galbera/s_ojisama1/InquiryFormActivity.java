/*
 * Lets the user write and send an inquiry. Send plays a click sound, then checks that the body is
 * not empty. An empty body shows an error popup; otherwise the user id, subject and body go to the
 * send-inquiry API. A special error from that call shows the same error popup, and a successful
 * download shows a completion popup. Back closes whichever popup is showing before it leaves the
 * screen.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.SendInquiryXmlData;
import jp.galbera.s_ojisama1.net.parser.SendInquiryXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class InquiryFormActivity extends BaseActivity{

	private HorizontalScrollView mHscrollBackground;
	private ScrollView mScrollBackground;
	
	private Button mBtnMenu;
	private EditText mEditSubject, mEditBody;
	private Button mBtnSend;
	
	private BackgroundSlide mSlide;
	
	/**
	 * Both popups are built on first use and kept for reuse.
	 */
	private Popup mErrorPopup, mCompletionPopup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* layout */
		setContentView(R.layout.inquiryform);
		// view
		mScrollBackground = (ScrollView)findViewById(R.id.inquiryform_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.inquiryform_hscroll_background);
		mBtnMenu = (Button)findViewById(R.id.inquiryform_btn_menu);
		mEditSubject = (EditText)findViewById(R.id.inquiryform_edit_subject);
		mEditBody = (EditText)findViewById(R.id.inquiryform_edit_body);
		mBtnSend = (Button)findViewById(R.id.inquiryform_btn_send);
		
		
		/* view setup */
		// --- header ---
		setHeaderRightButtonLayout(mBtnMenu);
		
		// --- button ---
		setOnClickTransit(mBtnMenu, "MenuActivity");
		mBtnSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickSend();
			}
		});
		
		
		/* BGM */
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause(){
		super.onPause();
		mSlide.cancel(false);
	}
	
	@Override
	public void onBackPressed() {
		// The completion popup is checked first, so if both were showing, one back press closes
		// only it.
		if(mCompletionPopup != null && mCompletionPopup.isShowing()){
			mCompletionPopup.hide();
		}
		else if(mErrorPopup != null && mErrorPopup.isShowing()){
			mErrorPopup.hide();
		}
		else{
			super.onBackPressed();
		}
	}
	
	/**
	 * The check and the request both run inside the sound callback, so nothing happens until the
	 * click sound ends. Only the body is required; an empty subject is still sent as an empty
	 * string. Example: subject "" and body "hi" is sent, while body "" shows the error popup and
	 * logs.
	 */
	private void onClickSend(){
		Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener(){
			@Override
			public void onSeComplete() {
				if(mEditBody.getText().length() <= 0){
					showErrorPopup();
					DebugUtil.log("InquiryFormActivity.onClickSend() - body is blank");
				}
				else{
					final SendInquiryXmlData data = new SendInquiryXmlData();
					String url = ApiUrlRequest.getSendInquiryUrl(
							CommonData.getUserId(getApplicationContext()),
							mEditSubject.getText().toString(),
							mEditBody.getText().toString()
							);
					// When the send-inquiry error kind occurs, the special-error listener shows
					// the same error popup used for an empty body. The download listener fires
					// after SendInquiryXmlParser fills data.
					executeApi(url, new SendInquiryXmlParser(), data, getApplicationContext(), 
							DeveloperError.KIND_SEND_INQUIRY, new BaseActivity.OnSpecialErrorListener(){
						public void onOccurred() {
							showErrorPopup();
						}
					},
					new XmlResourceManager.OnXmlDownloadedListener(){
						public void onDownloaded() {
							showCompletionPopup();
						}						
					});
				}
			}
		});
	}
	
	private void showErrorPopup(){
		// Created once; later calls skip construction and only call switchShow on the stored
		// popup.
		if(mErrorPopup == null){
			mErrorPopup = new Popup(InquiryFormActivity.this,
					Popup.KIND_BUTTON_ONE, R.drawable.popup_inputerror_nobody,
					R.drawable.popup_btn_return, -1,
					new PopupListener(){
				// The button only hides the popup, so the same instance can be shown again later.
				public void onClickYes(View v) {
					mErrorPopup.hide();
				}
			},
			false, false);
		}
		mErrorPopup.switchShow();
	}
	
	private void showCompletionPopup(){
		if(mCompletionPopup == null){
			mCompletionPopup = new Popup(InquiryFormActivity.this,
					Popup.KIND_BUTTON_ONE, R.drawable.popup_sent,
					R.drawable.popup_btn_return, -1,
					new PopupListener(){
				public void onClickYes(View v) {
					mCompletionPopup.hide();
				}
			},
			false, false);
		}
		mCompletionPopup.switchShow();
	}
	
}
