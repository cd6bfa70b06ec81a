/*
 * Shows the purchase check for one gift: show(itemId) finds the gift by id in the status data held
 * by MinigameActivity and fills in the player's coins, the gift's name, price, love-point gain and
 * image. Purchase hides this popup and compares coins with the gift's price, opening Give3Popup
 * when there are enough and Give4Popup when there are not; each is created on first need and then
 * reused. Cancel only hides. onBackPressed tells the activity when a child popup is handling back,
 * and release frees both children before this popup.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * アイテムの購入・使用の準備確認ポップアップ。
 *
 */
public class Give2Popup extends BaseMinigamePopup {

	/** アイテム確認画面 */
	private Give3Popup mPopupGive3;
	/** コインが足りない時の画面 */
	private Give4Popup mPopupGive4;


	/** 表示するアイテム */
	private int mItemId;

	/**
	 * コンストラクタ。
	 * @param act 親Activity
	 */
	public Give2Popup(Activity act){
		super(act, R.layout.minigame_popup_give2);
		setOnClickListener();
	}

	/**
	 * ミニゲームActivityから呼び出される。
	 * @return アイテム確認画面またはコイン不足画面を表示中のときにtrueを返す。
	 */
	public boolean onBackPressed(){
		// アイテム確認画面表示中は何もしない。コイン不足画面表示中はそれを閉じる
		if(mPopupGive3 != null && mPopupGive3.isShowing()){
			// Back is consumed without closing anything while the confirmation popup is up.
			return true;
		}
		else if(mPopupGive4 != null && mPopupGive4.isShowing()){
			mPopupGive4.hide();
			return true;
		}
		
		// False tells the caller that no popup here took the back press.
		return false;
	}

	/**
	 * アイテムID表示してクラス表示する。
	 * @param itemId アイテムID
	 */
	public void show(int itemId){
		// Stored first because initText, initImage and the purchase button all look the gift up by
		// this id.
		mItemId = itemId;

		// テキストフォントセット
		setTextFont();

		// 動的テキスト・画像を設定する
		initText();
		initImage();

		// 画面を表示
		super.show();
	}

	/** 
	 * 解放
	 *  @see jp.galbera.s_ojisama1.gui.minigame.BaseMinigamePopup#release()
	 */
	@Override
	public void release(){
		if(mPopupGive3 != null) mPopupGive3.release();
		if(mPopupGive4 != null) mPopupGive4.release();
		super.release();
	}

	/**
	 * テキスト表示部にフォント設定する。
	 */
	private void setTextFont(){
		// Text views are fetched from the whole activity rather than through find(), and all six
		// get the same typeface.
		Typeface tf = MyFont.getMinigameTypeface(mActivity);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give2_text_title), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give2_text_coin), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give2_text_item_name), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give2_text_item_coin), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give2_text_description), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give2_text_confirmation), tf);
	}

	/**
	 * アイテム画面に表示するテキストを設定する。
	 */
	private void initText(){
		PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();

		// -1 and null mean not found; each later block shows "Error" for a negative or null value,
		// and the do-while(false) lets any missing step break out early.
		int coin = -1;
		String item_name = null;
		int item_coin = -1;
		int item_love = -1;
		do{
			if(xmlData == null) break;

			// 自身のコイン所持数取得
			coin = xmlData.getCoin();
			
			// ギフト情報を取得
			ArrayList<PoyoGift> gifts = xmlData.getGifts();
			if(gifts == null) break;
			PoyoGift gift = null;
			// Linear search by id; gift is reset to null on each mismatch, so after the loop it is
			// null when no id matched or the list is empty.
			for(int i=0; i<gifts.size(); i++){
				gift = gifts.get(i);
				if(gift.getId() == mItemId){
					break;
				}
				// 見つからなかった場合
				else{
					gift = null;	
				}
			}
			if(gift == null) break;
			
			// アイテム情報取得
			item_name = gift.getGiftName();
			item_coin = gift.getNeedCoin();
			item_love = gift.getLovePoint();
		}while(false);

		String coinStr = null;	// 所有コイン
		// For example 120 coins shows "120" and -1 shows "Error"; the number sits inside a blue
		// font tag that Html.fromHtml turns into styled text.
		if(coin >= 0){
			coinStr = coin + "";
		}
		else{
			coinStr = "Error";
		}
		((TextView)find(R.id.minigame_give2_text_coin)).setText(Html.fromHtml("所持コイン：  <font color=#0000ff>" + coinStr + "</font>コイン"));

		// アイテム名
		if(item_name == null) item_name = "Error";
		((TextView)find(R.id.minigame_give2_text_item_name)).setText(item_name);

		// アイテムコイン
		String itemCoinStr = null;	// 必要コイン
		// A price of 0 still prints as "0"; only a negative value means no gift was found.
		if(item_coin >= 0){
			itemCoinStr = item_coin + "";
		}
		else{
			itemCoinStr = "Error";
		}
		((TextView)find(R.id.minigame_give2_text_item_coin)).setText(itemCoinStr + "コイン");

		// アイテムLovePoint
		String itemLoveStr = null;	// 愛情度上昇値
		if(item_love >= 0){
			itemLoveStr = item_love + "";
		}
		else{
			itemLoveStr = "Error";
		}
		((TextView)find(R.id.minigame_give2_text_description)).setText(
				"愛情度が" + itemLoveStr + "upします。");
	}

	/**
	 * アイテム画面に表示する画像を設定する。
	 */
	private void initImage(){
		Bitmap bm = null;
		// The image is set only when both a resource name and a bitmap are found; otherwise the
		// image view keeps what it showed before.
		String name = MinigameItemConst.getResourceName(mItemId);
		if(name != null){
			bm = ResourceManager.loadBitmap(mActivity.getResources(), name, 1.0f);
			if(bm != null){
				((ImageView)find(R.id.minigame_give2_image_item)).setImageBitmap(bm);
			}
		}
	}

	/**
	 * ボタン押下時のリスナを設定する。
	 */
	private void setOnClickListener(){
		((Button)find(R.id.minigame_give2_btn_purchase)).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// Plays the sound without a completion callback, so hiding and the coin
						// check run at once.
						Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);

						// ポップアップを閉じる
						hide();
						
						// Looks the gift up again by mItemId from the current status data instead
						// of reusing values read in show().
						do {
							// アイテムを取得
							PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
							if(xmlData == null) break;
							
							ArrayList<PoyoGift> gifts = xmlData.getGifts();
							if(gifts == null) break;
							
							for(int i=0; i<gifts.size(); i++){
								PoyoGift gift = gifts.get(i);
								if(gift == null) continue;
								// Equal amounts count as enough, for example 100 coins for a
								// 100-coin gift opens the confirmation popup.
								if(gift.getId() == mItemId){
									// コインが足りている場合
									if(xmlData.getCoin() >= gift.getNeedCoin()){
										// 確認ポップアップ表示
										if(mPopupGive3 == null){
											// Each constructor adds a new overlay to the activity,
											// so the popup is built once and reused on later
											// purchases.
											mPopupGive3 = new Give3Popup(mActivity);
										}
										mPopupGive3.show(mItemId);
									}
									// コインが足りない場合
									else{
										// コイン不足画面を表示
										if(mPopupGive4 == null){
											mPopupGive4 = new Give4Popup(mActivity);
										}
										mPopupGive4.show();
									}
									// Stops at the first gift with a matching id.
									break;
								}
							}
						}while(false);
					}
				}
		);

		((Button)find(R.id.minigame_give2_btn_cancel)).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli02b);

						hide();
					}
				}
		);
	}
}
