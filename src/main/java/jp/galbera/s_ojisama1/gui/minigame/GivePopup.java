/*
 * Lists the gifts from the minigame status data in a popup with the player's coin count, and opens
 * a confirmation popup for the gift that is tapped. Each call to show refreshes the coin text and
 * sets a new adapter. The adapter reads MinigameActivity.getXmlData() on every count and row
 * request, so the list follows whatever status data is current. The confirmation popup is created
 * on the first tap and reused; back presses and release are passed to it before this popup acts.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.constant.MinigameItemConst;
import jp.galbera.s_ojisama1.net.data.PoyoGift;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * ミニゲームのプレゼントポップアップ
 * 
 * 
 */
public class GivePopup extends BaseMinigamePopup {
	/** プレゼント確認ポップアップ */
	private Give2Popup		mPopupGive2;


	/**
	 * コンストラクタ
	 * 
	 * @param act 呼び出し元Activity
	 */
	public GivePopup( final Activity act ) {
		// The layout passed here is the one whose views the font and click-listener steps look up
		// by id.
		super(act, R.layout.minigame_popup_give);

		setTextFont();

		setOnClickListener();
	}


	/**
	 * Returns true when the press was used: the confirmation popup first gets to handle it itself,
	 * otherwise it is hidden if showing; false means there is no confirmation popup or it was
	 * already hidden, so the caller may close this popup.
	 */
	public boolean onBackPressed() {
		if(mPopupGive2!=null) {
			if(mPopupGive2.onBackPressed()) {
				return true;
			}else if( mPopupGive2.isShowing() ) {
				mPopupGive2.hide();
				return true;
			}	
		}
		
		return false;
	}
	

	/**
	 * 表示
	 * 
	 */
	@Override
	public void show() {
		// Text and list are rebuilt on every show so a coin count or gift list that changed since
		// the last show is reflected.
		super.show();

		initText();
		initItemList();
		
		((ListView)find(R.id.minigame_give_list)).setSelection(0);
	}
	

	@Override
	public void release() {
		// The nested popup is released first, before the base release.
		if(mPopupGive2!=null) {
			mPopupGive2.release();
		}
		super.release();
	}


	/**
	 * テキストフォントを独自のものに切り替える
	 * 
	 */
	private void setTextFont() {
		// The typeface is fetched once and applied to both the title and the coin text, found
		// through the activity.
		Typeface tf = MyFont.getMinigameTypeface(mActivity);

		TextView txt;

		txt = (TextView)mActivity.findViewById(R.id.minigame_give_text_title);
		MyFont.setMinigameTypeface(txt, tf);

		txt = (TextView)mActivity.findViewById(R.id.minigame_give_text_coin);
		MyFont.setMinigameTypeface(txt, tf);
	}


	/**
	 * テキスト初期化
	 * 
	 */
	private void initText() {
		PoyoStatusXmlData xml = MinigameActivity.getXmlData();

		// "Error" is shown when no status data exists; with 120 coins the HTML becomes "所持コイン：
		// <font color=#0000ff>120</font>コイン", rendering the number in blue.
		String coin = "Error";

		if( xml!=null ) {
			coin = "" + xml.getCoin();
		}

		((TextView)find(R.id.minigame_give_text_coin)).setText( Html.fromHtml( "所持コイン：  <font color=#0000ff>" + coin + "</font>コイン" ) );
	}


	/**
	 * アイテムリスト初期化セットアップ
	 * 
	 */
	private void initItemList() {
		// The adapter holds no data of its own, so a new one per show only makes the list ask
		// again for count and rows.
		ListView list = (ListView)find(R.id.minigame_give_list);

		ListAdapter adapter = new ListAdapter();

		list.setFadingEdgeLength(0);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Se.getInstance().play( mActivity.getApplicationContext(), R.raw.appli01b );
				
				// Created on the first tap only, then kept in the field for reuse and for back
				// handling and release.
				if(mPopupGive2==null) {
					mPopupGive2 = new Give2Popup( mActivity );
				}
				
				PoyoStatusXmlData xml = MinigameActivity.getXmlData();
				if( xml!=null ) {
					ArrayList<PoyoGift> gifts = xml.getGifts();
					// The position is checked against the current gift list, since the data can
					// change between drawing a row and tapping it; a tap past the end or on a null
					// gift only plays the sound.
					if( gifts!=null && gifts.size()>position ) {
						PoyoGift gift = gifts.get(position);
						if(gift!=null) {
							mPopupGive2.show(gift.getId());
						}
					}
				}
			}
		});
	}


	/**
	 * クリックリスナ設定
	 * 
	 */
	private void setOnClickListener() {
		((Button)find(R.id.minigame_give_btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel plays its own sound effect, then only hides the popup; the confirmation
				// popup is left as it is.
				Se.getInstance().play( mActivity.getApplicationContext(), R.raw.appli02b );
				hide();
			}
		});
	}


	/**
	 * リストアダプター
	 * 
	 */
	private class ListAdapter extends BaseAdapter {

		/**
		 * コンストラクタ
		 * 
		 */
		public ListAdapter() {
		}


		@Override
		public int getCount() {
			// Zero rows when the status data or its gift list is null, which gives an empty list.
			int count = 0;
			
			PoyoStatusXmlData xml = MinigameActivity.getXmlData();
			if( xml!=null && xml.getGifts()!=null ) {
				count = xml.getGifts().size();
			}
			
			return count;
		}


		@Override
		public String getItem(int arg0) {
			// Rows do not use this value; getView reads the gift straight from the status data by
			// position.
			return "";
		}


		@Override
		public long getItemId(int pos) {
			return pos;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when none is supplied.
			if( convertView==null ) {
				LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate( R.layout.minigame_popup_give_list_content, null );
			}
			
			PoyoStatusXmlData xml = MinigameActivity.getXmlData();
			if( xml!=null && xml.getGifts()!=null && xml.getGifts().size()>position ) {
				PoyoGift gift = xml.getGifts().get(position);

				if(gift!=null) {
					String filename = MinigameItemConst.getResourceName( gift.getId());

					((ImageView)convertView.findViewById(R.id.minigame_give_list_image_item)).setImageDrawable(null);
					if(filename!=null) {
						Bitmap image = ResourceManager.loadBitmap(mActivity.getResources(), filename, 1.0f);
	
						if( image!=null ) {
							((ImageView)convertView.findViewById(R.id.minigame_give_list_image_item)).setImageBitmap(image);
						}
					}
					
					((TextView)convertView.findViewById(R.id.minigame_give_list_text_name)).setText(gift.getGiftName());
					((TextView)convertView.findViewById(R.id.minigame_give_list_text_coin)).setText( "" + gift.getNeedCoin() + "コイン" );
				}
			}

			// If the position is out of range the view comes back unchanged, so a recycled row
			// keeps its old contents.
			return convertView;
		}

	}
}
