/*
 * Requests the chosen gift from the server and, once the response arrives, shows a popup with the
 * gift's name, price and image. The downloaded love point, ranking and coin values are kept in
 * fields and copied into MinigameActivity's shared status data, then the give popup is hidden
 * through the activity and this popup shown. The give button hides the popup and passes the gift's
 * love point with the stored values to MinigameActivity's point-up animation.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.constant.MinigameItemConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PoyoGift;
import jp.galbera.s_ojisama1.net.data.PoyoGiftXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.net.parser.PoyoGiftXmlParser;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * アイテム確認ポップアップ。
 *
 */
public class Give3Popup extends BaseMinigamePopup {

	/** 表示するアイテム */
	private int mItemId;
	
	/** 愛情度上昇値 */
	private int mLovePoint;
	/** 順位 */
	private int mRanking;
	/** コイン */
	private int mCoin;

	
	/**
	 * コンストラクタ。
	 * @param act 親Activity
	 */
	public Give3Popup(Activity act){
		super(act, R.layout.minigame_popup_give3);
		setOnClickListener();
	}

	/**
	 * アイテムID表示してクラス表示する。
	 * @param itemId アイテムID
	 */
	public void show(final int itemId){
		// All values are reset to -1 before the request so nothing from an earlier gift remains;
		// -1 means no value has arrived.
		mItemId = -1;
		mLovePoint = -1;	// 愛情度上昇値
		mRanking = -1;		// 順位
		mCoin = -1;			// コイン
		
		// 押下されたアイテムに対応するPoyoGiftXmlDataをAPIから取得する
		final PoyoGiftXmlData data = new PoyoGiftXmlData();
		((BaseActivity)mActivity).executeApi(
				ApiUrlRequest.getPoyoGiftUrl(
						CommonData.getUserId(mActivity.getApplicationContext()),
						itemId),
				new PoyoGiftXmlParser(),
				data,
				mActivity,
				-1,
				null,
				new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						// The id is set only when the download completes, so text, image and the
						// give button see it only from then on.
						mItemId = itemId;
						
						PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
						// data was created above and cannot be null here, so copying depends on
						// whether MinigameActivity holds status data; without it the fields stay
						// -1.
						if(xmlData != null && data != null){
							// PoyoGiftXmlDataからデータを取得する。
							mLovePoint = data.getLovePoint();
							mRanking = data.getRanking();
							mCoin = data.getCoin();

							// 上記で取得したデータをPoyoStatusXmlDataにセットする。
							xmlData.setLovePoint(data.getLovePoint());
							// The shared status now holds the server's love point, ranking and
							// coins, so later reads of it, such as the coin check in the purchase
							// popup, see the new values.
							xmlData.setRanking(data.getRanking());
							xmlData.setCoin(data.getCoin());
						}
						
						// Fonts, texts and image are set each time a response arrives, even
						// without status data, in which case the texts show "Error".
						setTextFont();
						initText();
						// After filling, the give popup is hidden through the activity and this
						// one shown; Give3Popup.super is needed because plain super inside the
						// anonymous listener would mean the listener's own superclass.
						initImage();
						
						// Give2Popupを非表示とする
						((MinigameActivity)mActivity).hideGivePopup();
						
						// 画面を表示
						Give3Popup.super.show();
					}
				},
				true
		);
	}

	/**
	 * テキスト表示部にフォント設定する。
	 */
	private void setTextFont(){
		// Same pattern as the purchase popup: text views are found in the whole activity and given
		// one typeface.
		Typeface tf = MyFont.getMinigameTypeface(mActivity);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give3_text_title), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give3_text_item_name), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give3_text_item_coin), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give3_text_description), tf);
	}

	/**
	 * アイテム画面に表示するテキストを設定する。
	 */
	private void initText(){
		PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();

		String item_name = null;
		int item_coin = -1;
		// -1 and null mean not found, shown as "Error"; each missing step breaks out of the
		// do-while(false).
		do{
			if(xmlData == null) break;

			// ギフト情報を取得
			ArrayList<PoyoGift> gifts = xmlData.getGifts();
			if(gifts == null) break;
			PoyoGift gift = null;
			for(int i=0; i<gifts.size(); i++){
				gift = gifts.get(i);
				// Linear search by id; gift ends as null when no id matched or the list is empty.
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
		}while(false);

		// アイテム名
		if(item_name == null) item_name = "Error";
		((TextView)find(R.id.minigame_give3_text_item_name)).setText(item_name);

		// アイテムコイン
		String itemCoinStr = null;	// 必要コイン
		if(item_coin >= 0){
			itemCoinStr = item_coin + "";
		}
		else{
			itemCoinStr = "Error";
		}
		((TextView)find(R.id.minigame_give3_text_item_coin)).setText(itemCoinStr + "コイン");
	}

	/**
	 * アイテム画面に表示する画像を設定する。
	 */
	private void initImage(){
		Bitmap bm = null;
		// The image is cleared before loading so a missing resource leaves it blank instead of
		// showing a previous gift.
		String name = MinigameItemConst.getResourceName(mItemId);
		((ImageView)find(R.id.minigame_give3_image_item)).setImageBitmap(null);
		if(name != null){
			bm = ResourceManager.loadBitmap(mActivity.getResources(), name, 1.0f);
			if(bm != null){
				((ImageView)find(R.id.minigame_give3_image_item)).setImageBitmap(bm);
			}
		}
	}

	/**
	 * ボタン押下時のリスナを設定する。
	 */
	private void setOnClickListener(){
		((Button)find(R.id.minigame_give3_btn_give)).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// Plays the sound without a completion callback, so hiding and the
						// animation call run at once.
						Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);

						// ポップアップを閉じる
						hide();

						// 押下されたアイテムを取得
						do {
							PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
							if(xmlData == null) break;
							ArrayList<PoyoGift> gifts = xmlData.getGifts();
							if(gifts == null) break;
							
							for(int i=0; i<gifts.size(); i++){
								PoyoGift gift = gifts.get(i);
								if(gift == null) continue;
								if(gift.getId() == mItemId){
									
									// Passes the gift's love point from the status list together
									// with the server values stored in the download callback,
									// which are -1 if no status data was present then.
									MinigameActivity.runPointUpAnimationStatic(
											gift.getLovePoint(), mLovePoint, mRanking, mCoin, false);
									
									// Only the first gift with a matching id starts the animation.
									break;
								}
							}
							
						}while(false);
					}
				}
		);
	}
}
