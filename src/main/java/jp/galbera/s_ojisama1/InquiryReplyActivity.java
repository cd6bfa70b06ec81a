/*
 * Lists inquiry replies passed in from the previous screen and opens one in a popup when tapped.
 * On entry the activity captures the user's last-read inquiry id. The adapter's constructor then
 * overwrites that stored id with the newest one, so replies newer than the captured id blink as
 * new only on this visit. Tapping a row plays a click sound and then shows a popup with its date,
 * subject and body. The inquiry button leads to the form screen, and back closes an open popup
 * first.
 */
package jp.galbera.s_ojisama1;

import android.content.Context;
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

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.data.GetInquiryXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class InquiryReplyActivity extends BaseActivity{

	private HorizontalScrollView mHscrollBackground;
	private ScrollView mScrollBackground;
	
	private Button mBtnMenu;
	private ListView mListNews;
	private Button mBtnInquiry;
	
	private ListContentPopup mNewsPopup;
	private InquiryReplyAdapter mAdapter;
	
	private BackgroundSlide mSlide;
	
	private GetInquiryXmlData mData;
	/**
	 * Read-marker value captured before the adapter updates storage; getView compares reply ids
	 * against it.
	 */
	private int mLatestInquiryId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mData = (GetInquiryXmlData)getIntent().getSerializableExtra("ExtraGetInquiry");
		// Must run before the adapter is created, because the adapter constructor replaces the
		// stored value; reading it afterwards would compare rows against the newest id instead.
		mLatestInquiryId = CommonData.getUserLatestInquiryId(this);
		
		/* layout */
		setContentView(R.layout.inquiryreply);
		// view
		mScrollBackground = (ScrollView)findViewById(R.id.inquiryreply_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.inquiryreply_hscroll_background);
		mBtnMenu = (Button)findViewById(R.id.inquiryreply_btn_menu);
		mListNews = (ListView)findViewById(R.id.inquiryreply_list);
		mBtnInquiry = (Button)findViewById(R.id.inquiryreply_btn_inquiry);
		
		
		/* view setup */
		// --- header ---
		setHeaderRightButtonLayout(mBtnMenu);
		
		// --- button ---
		setOnClickTransit(mBtnMenu, "MenuActivity");
		// --- listview ---
		mAdapter = new InquiryReplyAdapter(this);
		// Fading edges are turned off and the scrollbar stays visible.
		mListNews.setFadingEdgeLength(0);
		mListNews.setScrollbarFadingEnabled(false);
		mListNews.setAdapter(mAdapter);
		mListNews.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, 
					View view, final int position, long id) {
				DebugUtil.log("NewsActivity.onCreate() - onItemClick(position = " +
						position + ")");
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						showNewsPopup(position);						
					}
				});
			}});
		setOnClickTransit(mBtnInquiry, "InquiryFormActivity");
		
		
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
		if(mNewsPopup != null && mNewsPopup.isShowing()){
			mNewsPopup.hide();
		}
		else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Builds a fresh popup on every tap and replaces mNewsPopup, so back and the button act on the
	 * latest one. A missing reply or missing fields become empty strings.
	 */
	private void showNewsPopup(int position){
		/* 表示する値の取得 */
		String date = null, title = null, content = null;
		GetInquiryXmlData.Reply reply = mAdapter.getItem(position);
		if(reply != null){
			date = reply.getDate();
			title = reply.getSubject();
			content = reply.getBody();
		}
		// null check
		if(date == null){ date = ""; }
		if(title == null){ title = ""; }
		if(content == null){ content = ""; }
		
		mNewsPopup = new ListContentPopup(this, 
				new PopupListener(){
					@Override
					public void onClickYes(View v) {
						mNewsPopup.hide();
					}}, date, title, content);
		mNewsPopup.switchShow();
	}
	
	/**
	 * 問い合わせ返信一覧のための ListViewAdapterクラス
	 *
	 */
	private class InquiryReplyAdapter extends BaseAdapter{
		
		LayoutInflater mInflater;
		
		/**
		 * These view fields are reassigned on every getView call and hold only the row bound last.
		 */
		TextView mTextDate, mTextTitle;
		ImageView mImageNew;

		/**
		 * Records the newest inquiry id as read as soon as the list is built. Example: with a
		 * stored read id of 10 and a newest id of 12, this visit marks ids 11 and 12 as new, and
		 * the next visit marks neither.
		 */
		public InquiryReplyAdapter(Context context){
			this.mInflater = (LayoutInflater)
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			/* 最新問い合わせ既読IDの取得, 登録 */
			int latestId = CommonData.getLatestInquiryId(context);
			CommonData.setUserLatestInquiryId(context, latestId);			
		}
		
		@Override
		public int getCount() {
			if(mData != null && mData.getReplys() != null){
				return mData.getReplys().size();
			}
			else{
				return 0;
			}
		}

		@Override
		public GetInquiryXmlData.Reply getItem(int position) {
			GetInquiryXmlData.Reply reply = null;
			if(mData != null){
				ArrayList<GetInquiryXmlData.Reply> replys = mData.getReplys();
				if(replys != null && replys.size() > position){
					reply = replys.get(position);
				}				
			}
			return reply;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/* inflate */			
			if(convertView == null){
			    convertView = mInflater.inflate(R.layout.inquiryreply_content,
			            null);
			}
			
			/* view */
			mTextDate = (TextView)convertView.findViewById(R.id.inquiryreply_content_date);
			mTextTitle = (TextView)convertView.findViewById(R.id.inquiryreply_content_title);
			mImageNew = (ImageView)convertView.findViewById(R.id.inquiryreply_content_new);
			
			/* 画像クリア */
			mImageNew.setVisibility(View.INVISIBLE);
			// Rows are recycled, so the new marker and its blink from a previously bound row are
			// hidden and cleared before binding.
			mImageNew.clearAnimation();
			
			/* セット */
			GetInquiryXmlData.Reply reply = getItem(position);
			if(reply != null){
				mTextDate.setText(reply.getDate());
				mTextTitle.setText(reply.getSubject());
				
				/* newが存在するか判定、ある場合は処理 */
				if(reply.getId() > mLatestInquiryId){
					// Shown only when the id is strictly greater than the captured read id; an
					// equal id counts as already read.
					mImageNew.setVisibility(View.VISIBLE);
					AnimUtil.setBlink(mImageNew);
				}
			}
			else{
				mTextDate.setText("");
				mTextTitle.setText("");
			}

			return convertView;
		}
		
	}
	
}
