/*
 * Shows the present box, a list of presents taken from serialized ViewPresentbox data in the
 * Intent, with the last stored present shown first. Building the adapter saves the latest present
 * date as the user's seen date, while mLatestPresentDate keeps the earlier seen date, so rows
 * dated after it show a blinking New mark. Tapping a row plays a sound, then asks for
 * confirmation. Yes sends the item code to the GetPresent API. When that download finishes, the
 * box is fetched again and mData is replaced, and in parallel a success sound plays and the
 * success popup appears. A background slider runs between onResume and onPause.
 */
package jp.galbera.s_ojisama1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetPresentXmlData;
import jp.galbera.s_ojisama1.net.data.ViewPresentboxXmlData;
import jp.galbera.s_ojisama1.net.parser.GetPresentXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewPresentboxXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

/**
 * プレゼントボックス画面。
 */
public class PresentBoxActivity extends BaseActivity {
	
	/** プレゼント一覧のアダプタ */
	private PresentBoxAdapter mAdapter;
	
	/** プレゼント一覧表示 */
	private ListView mListPresent;
	/** メニューボタン */
	private Button   mBtnMenu;
	
	/** 背景スクロール用scrollview */
	private ScrollView mScrollBackground;
	/** 背景スクロール用horizontalscrollview */
	private HorizontalScrollView   mHscrollBackground;
	/** 背景スライダー */
	private BackgroundSlide mSlide;
	
	/** プレゼントを受信するかどうかの確認ポップアップ */
	private Popup mReceivePopup;
	/** プレゼントを受け取った時に出るポップアップ */
	private Popup mSuccessPopup;
	
	/** ViewPresentboxの結果 */
	private ViewPresentboxXmlData mData;
	
	/** 最新プレゼント日時 */
	private String mLatestPresentDate;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* データ取得 */
		Intent intent = getIntent();
		mData = (ViewPresentboxXmlData)intent.getSerializableExtra("ExtraViewPresentbox");
		// This must be read before the adapter is built below, because the adapter constructor
		// overwrites the stored date that this value compares against.
		mLatestPresentDate = CommonData.getUserLatestPresentDate(this);

		/* 画面設定 */
		this.setContentView(R.layout.presentbox);
		
		/* 部品設定 */
		mScrollBackground  = (ScrollView)findViewById(R.id.presentbox_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.presentbox_hscroll_background);
		mBtnMenu           = (Button)findViewById(R.id.presentbox_btn_menu);
		mListPresent       = (ListView)findViewById(R.id.presentbox_list);
		
		/* メニューボタン設定 */
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		/* アダプタ設定 */
		this.mAdapter = new PresentBoxAdapter(this);
		
		/* リスト設定 */
		mListPresent.setFadingEdgeLength(0); 
		// Fading edges and fading scrollbars are both turned off, so the scrollbar stays visible.
		mListPresent.setScrollbarFadingEnabled(false); 
		mListPresent.setAdapter(this.mAdapter);
		
		// position is the on-screen row index, which getItem maps back to the stored order.
		mListPresent.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			 @Override
			 public void onItemClick(
					 final AdapterView<?> adapterView, 
					 final View selectedView,
					 final int position, 
					 final long id){
				 
				 // Logs the tapped row position before the click sound is played.
				 DebugUtil.log("PresentBoxActivity.onCreate() - onItemClick(position = " + position + ")");
				 
				 /* クリック決定音 */
				 Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					 // The confirmation popup waits until the click sound has finished.
					 @Override
					public void onSeComplete() {
						/* プレゼントボックス受け取り確認ポップアップ表示 */
						showReceivePopup(position);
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
	
	/**
	 * Back closes the receive popup first, then the success popup, and only leaves the screen when
	 * neither is showing.
	 */
	@Override
	public void onBackPressed() {

		/* 受信ポップアップが表示中ならそれを閉じる */
		if (mReceivePopup != null && mReceivePopup.isShowing()) {
			mReceivePopup.hide();
			
		/* 成功ポップアップが表示中ならそれを閉じる */
		} else if (mSuccessPopup != null && mSuccessPopup.isShowing()) {
			mSuccessPopup.hide();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * プレゼントボックスアダプタ
	 *
	 */
	private class PresentBoxAdapter extends BaseAdapter {

		/** レイアウトを生成するための変換機 */
        LayoutInflater mInflater = (LayoutInflater) PresentBoxActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        /** プレゼント画像 */
        ImageView mImagePresent;
        /** プレゼント日時 */
        TextView  mTextDate;
        /** プレゼント名称 */
        TextView  mTextName;
        /** プレゼント説明 */
        TextView  mTextDescription;
        /** New画像 */
        ImageView mImageNew;
		
		public PresentBoxAdapter(Context context) {
			
			// Saves the newest present date as the user's seen date, so the next visit marks only
			// presents that arrive later. mLatestPresentDate still holds the old value for this
			// visit.
			CommonData.setUserLatestPresetnDate(context, CommonData.getLatestPresentDate(context));
		}
		
		@Override
		public int getCount() {

			int result = 0;
			
			if (PresentBoxActivity.this.mData != null) {

				ArrayList<ViewPresentboxXmlData.Present> list = mData.getPresents();
				// Both a null mData and a null list give 0 rows.
				result = list == null ? 0 : list.size();
			}
			
			return result;
		}

		@Override
		public ViewPresentboxXmlData.Present getItem(int position) {

			/* 降順にする為、逆ポジション取得 */
			if (PresentBoxActivity.this.mData != null) {
				ArrayList<ViewPresentboxXmlData.Present> list = mData.getPresents();
				if (list != null) {
					// The index is reversed: with 5 presents, row 0 reads index 4 and row 4 reads
					// index 0.
					return list.get(list.size() - position - 1);
				}
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {

			// The id is just the row position, with no link to the present itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A view is inflated only when there is nothing to recycle. Recycled rows keep
				// their old state, which is why the New mark is reset below.
				convertView = mInflater.inflate(R.layout.presentbox_content, null);
			}
			
			/* 部品設定 */
			mImagePresent   = (ImageView)convertView.findViewById(R.id.presentbox_content_image);
			mTextDate       = (TextView)convertView.findViewById(R.id.presentbox_content_date);
			mTextName       = (TextView)convertView.findViewById(R.id.presentbox_content_name);
			mTextDescription= (TextView)convertView.findViewById(R.id.presentbox_content_description);
			mImageNew       = (ImageView)convertView.findViewById(R.id.presentbox_content_new);
			
			/* New画像点滅アニメ初期化 */
			mImageNew.setVisibility(View.INVISIBLE);
			// A recycled row may still be blinking from an earlier present, so its animation is
			// cleared before the check below.
			mImageNew.clearAnimation();
			
			try {
				ViewPresentboxXmlData.Present p = this.getItem(position);
				if (p != null) {
					// The icon and the name are both looked up from the present's code.
					mImagePresent.setImageResource(ItemManageConst.getResIdFromManageNo(p.getCode()));
					mTextDate.setText(p.getDate() + "");
					mTextName.setText(ItemManageConst.getName(p.getCode()));
					if (p.getMessage() != null) {
						mTextDescription.setText(p.getMessage() + "");
					} else {
						mTextDescription.setText("");
					}
					
					/* 最新プレゼント判定 */
					try {
						// Only a date later than the stored seen date (result > 0) shows New. A
						// date that cannot be parsed is logged and leaves the mark hidden.
						if (TextUtil.compareDateString(p.getDate(), mLatestPresentDate) > 0) {
							AnimUtil.setBlink(mImageNew);
							mImageNew.setVisibility(View.VISIBLE);
						}
					} catch (ParseException e) {
						DebugUtil.err("PresentBoxAcivity.PresentBoxAdapter.getView() - present date format is incorrect");
					}
					
				} else {
					// "N" fills every text when the item is null.
					mTextDate.setText("N");
					mTextName.setText("N");
					mTextDescription.setText("N");
				}
			} catch (Exception e) {
				// Any exception while looking up or binding the row also falls back to the "N"
				// texts.
				mTextDate.setText("N");
				mTextName.setText("N");
				mTextDescription.setText("N");
			}
			
			return convertView;
		}
	}
	
	/**
	 * プレゼントを受信するかどうかの確認ポップアップ表示
	 * @param index リストの位置
	 */
	private void showReceivePopup(final int index) {
		
		// A new popup replaces the field on every tap, and index is captured for its yes button.
		mReceivePopup = new Popup(
				this,
				Popup.KIND_BUTTON_TWO,
				R.drawable.popup_present,
				R.drawable.popup_btn_yes,
				R.drawable.popup_btn_no,
				new PopupListener() {
					
					/**
					 * プレゼント受け取り
					 */
					@Override
					public void onClickYes(View v) {
						
						// The popup is hidden before any request is sent.
						mReceivePopup.hide();

						String itemCode = null;
						try {
							// getItem applies the same reversal, so index resolves to the tapped
							// present as long as mData has not changed in the meantime.
							ViewPresentboxXmlData.Present p = mAdapter.getItem(index);
							if (p != null) {
								itemCode = p.getCode();
							}
						} catch (Exception e) {
							/* mDataのデータ異常 */
							DebugUtil.err("PresentBoxActivty.showReceivePopup() - mData is incorrect");
							DebugUtil.showDebugDialog(PresentBoxActivity.this, "データが不正です");
							return;
						}
						
						// A null code shows a debug dialog and sends no request.
						if (itemCode == null) {
							DebugUtil.err("PresentBoxActivty.showReceivePopup() - itemCode is null");
							DebugUtil.showDebugDialog(PresentBoxActivity.this, "アイテムコードが不正です");
						} else {
							final GetPresentXmlData data = new GetPresentXmlData();
							// Unlike the refresh below, this call passes -1 and null in place of
							// an error kind and a special-error listener.
							executeApi(
									ApiUrlRequest.getGetPresentUrl(
											CommonData.getUserId(getApplicationContext()),
											itemCode),
									new GetPresentXmlParser(),
									data,
									getApplicationContext(),
									-1,
									null,
									new XmlResourceManager.OnXmlDownloadedListener(){
										@Override
										public void onDownloaded() {
											
											// The list keeps mData until the refresh arrives, and is
											// told of the new data both on success and on the special
											// error (the box is empty).
											final ViewPresentboxXmlData newData = new ViewPresentboxXmlData();

											// The refresh is nested in the GetPresent listener, so
											// the box is fetched again only after the present
											// download has finished.
											executeApi(
													ApiUrlRequest.getViewPresentboxUrl(
															CommonData.getUserId(getApplicationContext())),
													new ViewPresentboxXmlParser(),
													newData,
													getApplicationContext(),
													DeveloperError.KIND_GET_PRESENTBOX,
													new OnSpecialErrorListener() {
														
														@Override
														public void onOccurred() {
															
															DebugUtil.log("PresentListActivity.onClickBox() - プレゼントボックス情報を取得できませんでした");
															mData = newData;
															mAdapter.notifyDataSetChanged();
														}
													},
													new XmlResourceManager.OnXmlDownloadedListener() {
														
														@Override
														public void onDownloaded() {
															
															mData = newData;
															mAdapter.notifyDataSetChanged();
														}
													});
											
											
											/* プレゼント受け取り成功音 */
											Se.getInstance().play(getApplicationContext(), R.raw.appli02b, new OnSeCompleteListener() {
												// The success popup follows the sound, which starts
												// straight after the refresh is issued, so it may
												// appear before the list updates.
												@Override
												public void onSeComplete() {
													/* 成功ポップアップ表示 */
													showSuccessPopup();
												}
											 });
										}
									});
						}
					}
				});
		
		// Shows the newly built confirmation popup.
		mReceivePopup.switchShow();
	}

	/**
	 * プレゼントボックスを受け取った際のポップアップを表示
	 */
	private void showSuccessPopup() {
		
		// Built anew each time a present is received. The popup's single button hides it.
		mSuccessPopup  = new Popup(
				PresentBoxActivity.this,
				Popup.KIND_BUTTON_ONE,
				R.drawable.popup_present_received,
				R.drawable.popup_btn_return,
				-1,
				new PopupListener() {
					
					@Override
					public void onClickYes(View v) {
						mSuccessPopup.hide();
					}
				},
				false,
				false);
		mSuccessPopup.switchShow();
	}

}
