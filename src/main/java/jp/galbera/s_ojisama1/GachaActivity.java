/*
 * Gacha screen, where the silver and gold buttons share one click listener. That listener guards
 * against repeat taps with mCanGacha and mStaging, plays a sound effect, and then calls the
 * play-gacha API. If the reply reports gold gained above zero, a DynamicStaging animation runs and
 * then GachaResultActivity opens with the kind and the reply data. Otherwise a shortage screen
 * opens: GoldLackActivity for silver, or, for gold, CoinLackActivity after a second API call
 * fetches the coin data. On the first launch, a chain of three tutorial popups is shown until a
 * preference flag is set. The background slide is created in onResume, cancelled in onPause and
 * released in onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.anim.DynamicStaging;
import jp.galbera.s_ojisama1.anim.OnDynamicStagingListener;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.net.data.PlayGachaXmlData;
import jp.galbera.s_ojisama1.net.parser.GetCoinXmlParser;
import jp.galbera.s_ojisama1.net.parser.PlayGachaXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

/**
 * ガチャ画面
 */
public class GachaActivity extends BaseActivity {

	// 背景スクロール
	private ScrollView mScrollBackground;
	// 背景横スクロール
	private HorizontalScrollView mHscrollBackground;
	// 背景アニメーション処理
	private BackgroundSlide mSlide;

	// メニューボタン
	private Button mBtnMenu;
	// シルバーガチャボタン
	private Button mBtnSilver;
	// ゴールドガチャボタン
	private Button mBtnGold;
	// ガチャ説明ボタン
	private Button mBtnGacha;
	// ガチャのチュートリアルポップアップ1
	private Popup mTutorialPopup1;
	// ガチャのチュートリアルポップアップ2
	private Popup mTutorialPopup2;
	// ガチャのチュートリアルポップアップ3
	private Popup mTutorialPopup3;
	// ガチャ説明ポップアップ
	private ListContentPopup mGachaPopup;
	
	// ───ここからガチャ演出系含む
	// 演出クラス
	private DynamicStaging mStaging;

	// 今回のガチャの種類〜"silver" or "gold"のみ
	private String mGachaKindStr;
	// 今回のガチャの種類〜0がゴールド、1がシルバー
	private int mGachaKind;
	
	// ガチャ実行可能フラグ
	private boolean mCanGacha;
	// ───ここまでガチャ演出系含む

	/**
	 * 生成
	 * @param pSavedInstanceState
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they return null.
		this.setContentView(R.layout.gacha);
		
		// UI参照取得
		mScrollBackground  	= (ScrollView)findViewById(R.id.gacha_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.gacha_hscroll_background);

		mBtnMenu   = (Button)findViewById(R.id.gacha_btn_menu);
		mBtnSilver = (Button)findViewById(R.id.gacha_btn_silver);
		mBtnGold   = (Button)findViewById(R.id.gacha_btn_gold);
		mBtnGacha  = (Button)findViewById(R.id.gacha_btn_gacha);
		
		setHeaderRightButtonLayout(mBtnMenu);
		// メニューボタン
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mStaging is assigned only when a gacha animation starts, and this class never
				// resets it to null, so from that point on the menu button does nothing for this
				// activity instance.
				if(mStaging != null) return;
				
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// Activity遷移
						transitToMenu(null, -1);
					}
				});
			}
		});

		// シルバーガチャ・ゴールドガチャボタン
		View.OnClickListener gachaOnClick = new GachaOnClickListener();
		// One listener instance serves both buttons and tells them apart by comparing the clicked
		// view against mBtnSilver and mBtnGold.
		mBtnSilver.setOnClickListener(gachaOnClick);
		mBtnGold.setOnClickListener(gachaOnClick);
		// ガチャ説明ボタン
		mBtnGacha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						 // ガチャ説明ポップアップを表示する
						 	mGachaPopup = new ListContentPopup(GachaActivity.this, new PopupListener() {
								@Override
								public void onClickYes(View pView) {
									// ポップアップ非表示
									mGachaPopup.hide();
								}
							}, "", "ガチャについて", 
									"本アプリでは二つのガチャがあります。" + "\n\n" +
									"「シルバーガチャ」はゴールド回せるガチャとなり、" + "\n" +
									"シルバーガチャ専用のプレミアムストーリーを手にいれる事が出来ます。" + "\n" +
									"※1キャラクター毎に9種類のシルバーガチャ用プレミアムストーリーがございます。" + "\n" +
									"シルバーガチャの確率は全て一定であり、1/9の確率で当たるようになっております。" + "\n" + "\n" +
			
									"「ゴールドガチャ」はコインで回す事が出来るガチャとなり、" + "\n" +
									"ゴールドガチャ専用のプレミアムストーリーを手に入れる事が出来ます。" + "\n" +
									"※1キャラクター毎に9種類のゴールド用プレミアムストーリーがございます。" + "\n" + "\n" +
									
									"シルバーガチャとゴールドガチャで手に入るプレミアムストーリーは別となりますので" + "\n" +
									"ご注意いただけますと幸いでございます。");
									// Each tap builds a new popup and overwrites mGachaPopup, so
									// onBackPressed only ever sees the most recent one.
									mGachaPopup.switchShow();
					}
				});
			}
		});

		// BGM再生
		setBgmParam(R.raw.bgm_menu, true);

		// チュートリアルフラグチェック
		if((Boolean)PrefUtil.getPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTutorialGacha", PrefUtil.TYPE_BOOLEAN) != true){
			// チュートリアルポップアップを表示する
			showTutorialPopup();
		}
	}

	/**
	 * 復帰
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// 他からの復帰用にスライド
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		// A new BackgroundSlide is built on every resume because onPause cancels the previous one.
		mSlide.execute();

		// ガチャ実行フラグON
		mCanGacha = true;
	}

	/**
	 * 休眠
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// スライド停止
		mSlide.cancel(false);
	}

	/**
	 * 終了
	 */
	@Override
	public void onDestroy(){
		// 背景スライダー破棄
		mSlide.release();
		// mSlide is assigned in onResume, so releasing it here relies on onResume having run at
		// least once.
		super.onDestroy();
	}
	
	/**
	 * タッチイベントをフック
	 */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
    	DebugUtil.log("GachaActivity.onTouchEvent() - start");
    		
        // 演出中はタップ無効
        if(mStaging != null && mStaging.isStaging()) return true;
        
        // Touches reach the base class only while no animation is playing.
        return super.onTouchEvent(pEvent);
    }

    /**
     * 戻るキーイベント
     */
    @Override
    public void onBackPressed() {
    	// The checks run in priority order: an active animation or the first tutorial popup
    	// swallows Back entirely. The later tutorial popups step back one page, the gacha
    	// explanation popup closes, and only then does normal Back apply.
    	DebugUtil.log("GachaActivity.onBackPressed() - start");
    	
        // 演出中は戻る無効
        if(mStaging != null && mStaging.isStaging()) return;
        // チュートリアルポップアップ表示中は戻る無効
        if(mTutorialPopup1 != null && mTutorialPopup1.isShowing()) return;
        
        // チュートリアルポップアップ2表示中は戻ると1に戻す
        if(mTutorialPopup1	 != null &&
        	 mTutorialPopup2 != null &&
        	 mTutorialPopup2.isShowing()	){
        	// Back on page 2 hides it and shows the existing page-1 popup again, so pressing Next
        	// on page 1 builds a fresh page 2.
        	mTutorialPopup2.hide();
        	mTutorialPopup1.switchShow();
        }
        // チュートリアルポップアップ3表示中は戻ると2に戻す
        else if(mTutorialPopup2	!= null &&
        		mTutorialPopup3 != null &&
        		mTutorialPopup3.isShowing()){
        	// The same step-back rule as above: page 3 returns to the existing page-2 popup.
        	mTutorialPopup3.hide();
        	mTutorialPopup2.switchShow();
        }
        // ガチャ説明ポップアップ表示中は閉じる
        else if(mGachaPopup != null && mGachaPopup.isShowing()) mGachaPopup.hide();
        // OK
        else super.onBackPressed();
    }
    
	/**
	 * ガチャのチュートリアルポップアップを表示する
	 */
	private void showTutorialPopup(){
		// Each page's Next handler creates the following page, so only page 1 exists at first. The
		// tutorial preference is written only after page 3 is acknowledged, so quitting partway
		// means the tutorial shows again on the next onCreate.
		mTutorialPopup1 = new Popup(GachaActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutgacha_1, R.drawable.popup_btn_next, -1, new PopupListener() {
			@Override
			public void onClickYes(View pView) {
				mTutorialPopup1.hide();
				
				// 1から2へ
				mTutorialPopup2 = new Popup(GachaActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutgacha_2, R.drawable.popup_btn_next, -1, new PopupListener() {
					@Override
					public void onClickYes(View pView) {
						mTutorialPopup2.hide();
						
						// 2から3へ
						mTutorialPopup3 = new Popup(GachaActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutgacha_3, R.drawable.popup_btn_next, -1, new PopupListener() {
							@Override
							public void onClickYes(View pView) {
								mTutorialPopup3.hide();

								// フラグ上げ
								PrefUtil.setPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTutorialGacha", true);
							}
						});
						mTutorialPopup3.switchShow();					
					}
				});
				mTutorialPopup2.switchShow();
				
			}
		});
		mTutorialPopup1.switchShow();
	}
	
	/**
	 * ゴールドがありません
	 */
	private void showNoMoreGoldPopup(){
		// mPopup is not declared in this class and is assigned by showNoMoreGoldPopup, so it is an
		// inherited field that other popups using mPopup also overwrite.
		mPopup = new Popup(this, Popup.KIND_BUTTON_ONE, 
				R.drawable.popup_nomore_gold_gacha, 
				R.drawable.popup_btn_ok, 
				-1, new PopupListener() {
					@Override
					public void onClickYes(View pView) {
						mPopup.hide();
					}
				}
		);
		mPopup.switchShow();
	}

	/**
	 * ガチャボタン用OnClickリスナー
	 */
	private class GachaOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View pView) {
			// 複数回ガチャ押すの対策
			if(!mCanGacha) return;
			// The flag is cleared before anything else, so a second tap that arrives before the
			// API replies is ignored. It is set true again only on the paths below that abort, on
			// the special-error callback, or in onResume.
			mCanGacha = false;

			// 演出中は無効
			if(mStaging != null){
				// An earlier animation has already started, so the tap is dropped and the flag is
				// restored so it does not stay locked.
				mCanGacha = true;
				return;
			}
			
			// シルバーガチャ・ゴールドガチャの判定
			if(pView == mBtnSilver){
				// シルバーガチャ
				mGachaKindStr = "silver";
				// mGachaKind 1 means silver and 0 means gold; this value is forwarded to
				// GachaResultActivity as "ExtraKindGacha" and picks the shortage screen below.
				mGachaKind = 1;
			}
			else if(pView == mBtnGold){
				// ゴールドガチャ
				mGachaKindStr = "gold";
				mGachaKind = 0;
			}
			else{
				// 想定外のボタンは何もしない
				mCanGacha = true;
				return;
			}

			// SE再生
			Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
				@Override
				public void onSeComplete() {
					// ガチャ実行
					 final PlayGachaXmlData data = new PlayGachaXmlData();
					 // The request is tied to DeveloperError.KIND_NO_GACHA_ITEM, so that error
					 // goes to the listener below and shows the no-gold popup. The final data
					 // object is filled by the parser before onDownloaded reads it.
					 executeApi(
							 ApiUrlRequest.getPlayGachaUrl(CommonData.getUserId(getApplicationContext()), mGachaKindStr),
							 new PlayGachaXmlParser(),
							 data,
							 getApplicationContext(),
							 DeveloperError.KIND_NO_GACHA_ITEM,
							 new OnSpecialErrorListener() {
								@Override
								public void onOccurred() {
									// ゴールド無いときはゴールドないポップアップ
									showNoMoreGoldPopup();
									// Re-enabled only after the popup is shown, so the player can
									// retry once it is dismissed.
									mCanGacha = true;
								}
							 },
							 new XmlResourceManager.OnXmlDownloadedListener() {
								 @Override
								 public void onDownloaded() {
									 // ガチャ演出呼び出し
									if(data.getGetGold() > 0){
										// ガチャ成功時の演出
										int kindGachaStage = 0;
										// The animation variant depends on the kind: silver uses
										// stage 1 and gold uses stage 3, while the result screen
										// itself plays stage 2.
										if(mGachaKind == 1){
											// シルバーガチャの場合
											kindGachaStage = 1;
										}
										else{
											// ゴールドガチャの場合
											kindGachaStage = 3;
										}
										// While this animation runs, touches and Back are blocked.
										// Because mStaging stays set afterwards, the menu button
										// and any further gacha taps stay inert on this instance.
										mStaging = new DynamicStaging(GachaActivity.this, kindGachaStage);
										mStaging.start(new OnDynamicStagingListener() {
											// When the animation ends, the result screen is opened
											// with the gacha kind and the whole reply object as
											// extras; GachaResultActivity reads these back as
											// "ExtraKindGacha" and "ExtraGachaPlayGacha".
											@Override
											public void onStagingEnd() {
												// ガチャ結果表示
												transit(
														"GachaResultActivity",
														"ExtraKindGacha",
														mGachaKind,
														null,
														-1,
														"ExtraGachaPlayGacha",
														data,
														null,
														null,
														null,
														null,
														true
													);
											}
										});
									}
									// ガチャ失敗時は演出せずにガチャ種類別の不足画面へ遷移
									else{
										// シルバーでゴールド足りない場合
										if(mGachaKind == 1){
											// Activity遷移
											transit(
													"GoldLackActivity",
													"ExtraGachaPlayGacha",
													data
												);
										}
										// ゴールドでコイン足りない場合
										else if(mGachaKind == 0){
											// コイン情報を取得してからコイン不足画面へ遷移する
											final GetCoinXmlData coinData = new GetCoinXmlData();
		
										 	// For gold, the coin balance is fetched first so the
										 	// coin-shortage screen can show it. The -1 error kind
										 	// and the null listener mean this request sets up no
										 	// special-error handling.
										 	executeApi(
										 			ApiUrlRequest.getGetCoinUrl(CommonData.getUserId(getApplicationContext())),
										 			new GetCoinXmlParser(),
										 			coinData,
										 			getApplicationContext(),
										 			-1,
									 				null,
										 			new XmlResourceManager.OnXmlDownloadedListener() {
														@Override
														public void onDownloaded() {
															// The fetched coin data is passed under the
															// "ExtranCoinGetCoin" key, with display mode 1 under
															// "ExtraCoinLackDisplay".
															transit(
																"CoinLackActivity",
																"ExtranCoinGetCoin",
																coinData,
																"ExtraCoinLackDisplay",
																1,
																true
															);
													}
												}
										);
										}
									}
								 }
							 }
					 );
				}
			});
		}
	};
}
