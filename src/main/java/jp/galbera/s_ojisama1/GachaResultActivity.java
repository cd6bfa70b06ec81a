/*
 * Shows the outcome of one gacha play from the kind and PlayGachaXmlData extras that GachaActivity
 * sends. onCreate fills in the title image, the item image and the gold count from the reply data,
 * then starts the result animation right away. All three buttons ignore taps until that animation
 * object exists and has finished. The finish plays a closing sound effect. The background slide
 * follows the same resume and pause pattern as the gacha screen.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.anim.DynamicStaging;
import jp.galbera.s_ojisama1.anim.OnDynamicStagingListener;
import jp.galbera.s_ojisama1.constant.GachaItemResourceConst;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ResizedImageView;
import jp.galbera.s_ojisama1.net.data.PlayGachaXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ガチャ結果画面
 */
public class GachaResultActivity extends BaseActivity {

	// 背景スクロール
	private ScrollView mScrollBackground;
	// 背景横スクロール
	private HorizontalScrollView mHscrollBackground;
	// 背景アニメーション処理
	private BackgroundSlide mSlide;

	// メニューボタン
	private Button mBtnMenu;
	// メニューボタン
	private Button mBtnMenu2;
	// ガチャ再挑戦ボタン
	private Button mBtnRetry;

	// タイトル画像
	private ResizedImageView mImageTitle;
	// 獲得アイテム画像
	private ImageView mImageItem;
	// 入手ゴールドテキスト
	private TextView mTextGold;
	
	// ガチャ種別
	private int mItemKind;
	
	// ガチャデータ
	private PlayGachaXmlData mData;
	
	// ───ここからガチャ演出系含む
	// 演出クラス
	private DynamicStaging mStaging;
	// ───ここまでガチャ演出系含む
	
	/**
	 * 生成
	 * @param pSavedInstanceState
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		Intent intent = this.getIntent();
		// The kind defaults to 0 when the extra is missing.
		mItemKind = intent.getIntExtra("ExtraKindGacha", 0);
		// This is null when the extra is absent, a case handled by the mData null check below.
		mData = (PlayGachaXmlData)intent.getSerializableExtra("ExtraGachaPlayGacha");
		
		this.setContentView(R.layout.gacharesult);
		
		// UI参照取得
		mScrollBackground  	= (ScrollView)findViewById(R.id.gacharesult_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.gacharesult_hscroll_background);

		mBtnMenu            = (Button)findViewById(R.id.gacharesult_btn_menu);
		mImageTitle         = (ResizedImageView)findViewById(R.id.gacharesult_title);
		mImageItem          = (ImageView)findViewById(R.id.gacharesult_image_item);
		mTextGold           = (TextView)findViewById(R.id.gacharesult_text_gold);
		mBtnRetry 	 		= (Button)findViewById(R.id.gacharesult_btn_retry);
		mBtnMenu2    		= (Button)findViewById(R.id.gacharesult_btn_menu2);

		setHeaderRightButtonLayout(mBtnMenu);
		// メニューボタン
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mStaging is assigned only at the end of onCreate, so together with the next
				// check the button acts only once the result animation has finished.
				if(mStaging == null) return;
				if(mStaging != null && mStaging.isStaging()) return;
				
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						transitToMenu(null, -1);
					}
				});
			}
		});

		// ガチャ再挑戦ボタン
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mStaging == null) return;
				if(mStaging != null && mStaging.isStaging()) return;
				
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// ガチャ画面へ戻る
						transit("GachaActivity");
					}
				});
			}
		});
		// メニューへ戻るボタン
		mBtnMenu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mStaging == null) return;
				if(mStaging != null && mStaging.isStaging()) return;
				
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// メニュー画面へ戻る
						transitToMenu(null, -1);
					}
				});
			}
		});

		// Missing data, or any exception while reading it, leaves the gold text as "N".
		if(mData != null){
			try{
				// The item code is converted to a prize index. A negative index skips both images
				// but still shows the gold count.
				int iNum = ItemManageConst.convertPremiumManageNoToNum(mData.getItemCode());
				// The title index wraps modulo the array length, so it always stays in range. The
				// item array is indexed directly, so an out-of-range index throws and falls into
				// the catch below. Target IDs up to 6 use bundled drawables. Other targets load an
				// image by name, such as the name header followed by "1" for index 0.
				if(iNum >= 0){
					// タイトル画像IDセット
					mImageTitle.setImageResource(GachaItemResourceConst.RES_ID_TITLE[iNum % GachaItemResourceConst.RES_ID_TITLE.length]);
					// 獲得アイテム画像セット ターゲットIDで画像の取得元を切り替える
					if((CommonData.getTargetId(this) - 1) < 6) setResourceBitmapWithResizing(mImageItem, GachaItemResourceConst.RES_ID_ITEM[iNum]);
					else                                       setKpcBitmapWithResizing(mImageItem, GachaItemResourceConst.RES_NAME_HEADER_ITEM + (iNum + 1));
				}

				// 入手ゴールド数
				mTextGold.setText(mData.getGetGold() + "ゴールドゲット");
			}
			catch(Exception e) {
				// コンバートができなければテキストを"N"にする
				mTextGold.setText("N");
			}
		}
		else{
			// データがない場合はテキストを"N"にする
			mTextGold.setText("N");
		}

		// BGM再生
		setBgmParam(R.raw.bgm_menu, true);
		
		// 結果演出開始
		mStaging = new DynamicStaging(this, 2);
		// Stage 2 is the result-screen animation. appli08 plays when it ends, which also unlocks
		// the buttons and Back.
		mStaging.start(new OnDynamicStagingListener() {
			@Override
			public void onStagingEnd() {
				// 演出終了SE
				Se.getInstance().play(getApplicationContext(), R.raw.appli08);
			}
		});
	}

	/**
	 * 復帰
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 復帰用スライド
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		// A new slide is built on each resume because onPause cancels the current one.
		mSlide.execute();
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
	 * タッチイベントをフック
	 */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
		// 演出中はタップ無効
		if(mStaging != null && mStaging.isStaging()) return true;
		// Touches are swallowed while the result animation is playing.
		return super.onTouchEvent(pEvent);
    }

    /**
     * 戻るキーイベント
     */
    @Override
    public void onBackPressed() {
    	DebugUtil.log("GachaResultActivity.onBackPressed() - start");
    	
		// Back is ignored only while the animation is playing; otherwise normal Back handling
		// applies.
		if(mStaging == null || !mStaging.isStaging()) super.onBackPressed();
    }
}
