/*
 * Plays an opening or closing shutter effect over an activity by inflating an overlay with back,
 * upper and lower images and animating them. Closing kinds run six 500 ms stages, and each stage's
 * end callback starts the next stage's animations. In order, the panels slide in from the sides,
 * the back image is set from the current target, the panels part, the group bobs up, down and up,
 * and the panels close with a sound. Opening kinds only move the two panels apart. The listener
 * and isStaging report when the effect ends.
 */
package jp.galbera.s_ojisama1.anim;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * ガチャ・作業画面の開閉演出を制御するクラス
 */
public class DynamicStaging {
	/** 種別 : 銀ガチャ閉まる */
	public static final int KIND_SILVER_GACHA_CLOSE = 1;
	/** 種別 : 銀ガチャ開く */
	public static final int KIND_SILVER_GACHA_OPEN = 2;
	/** 種別 : 金ガチャ閉まる */
	public static final int KIND_GOLD_GACHA_CLOSE = 3;
	/** 種別 : 金ガチャ開く */
	public static final int KIND_GOLD_GACHA_OPEN = 4;
	/** 種別 : 作業画面閉まる */
	public static final int KIND_WORK_CLOSE = 5;
	/** 種別 : 作業画面開く */
	public static final int KIND_WORK_OPEN = 6;

	/**
	 * Each row holds the name for target index 6. The row is (mKind - 1) / 2 and the column is
	 * targetId - 6.
	 */
	private static final String[][] RES_NAME = {						// 各種類に対応するリソース名リスト
		{"dynamic_staging_silvergacha_7"},								// KIND_SILVER_GACHA_OPEN, KIND_SILVER_GACHA_CLOSE
		{"dynamic_staging_goldgacha_7"},								// KIND_GOLD_GACHA_OPEN, KIND_GOLD_GACHA_CLOSE
		{"dynamic_staging_work_7"},										// KIND_WORK_OPEN, KIND_WORK_CLOSE
	};

	private Activity mActivity;																				// 制御を行う Activity
	/**
	 * The three overlay images are looked up in start after the layout is added, so they are null
	 * until start runs.
	 */
	private ImageView mImageBack;
	private ImageView mImageUpper;
	private ImageView mImageLower;
	/**
	 * Rows match (mKind - 1) / 2: kinds 1 and 2 give row 0, kinds 3 and 4 give row 1, and kinds 5
	 * and 6 give row 2. The close callback reads only columns 0 to 5.
	 */
	private final int[][] RES_ID = {																		// 各種類に対応するリソースIDリスト
		{R.drawable.dynamic_staging_silvergacha_1, R.drawable.dynamic_staging_silvergacha_2, R.drawable.dynamic_staging_silvergacha_3,
			R.drawable.dynamic_staging_silvergacha_4, R.drawable.dynamic_staging_silvergacha_5, R.drawable.dynamic_staging_silvergacha_6,
			R.drawable.dynamic_staging_silvergacha_6},					// KIND_SILVER_GACHA_OPEN, KIND_SILVER_GACHA_CLOSE
		{R.drawable.dynamic_staging_goldgacha_1, R.drawable.dynamic_staging_goldgacha_2, R.drawable.dynamic_staging_goldgacha_3,
			R.drawable.dynamic_staging_goldgacha_4, R.drawable.dynamic_staging_goldgacha_5, R.drawable.dynamic_staging_goldgacha_6,
			R.drawable.dynamic_staging_goldgacha_6},					// KIND_GOLD_GACHA_OPEN, KIND_GOLD_GACHA_CLOSE
		{R.drawable.dynamic_staging_work_1, R.drawable.dynamic_staging_work_2, R.drawable.dynamic_staging_work_3,
			R.drawable.dynamic_staging_work_4, R.drawable.dynamic_staging_work_5, R.drawable.dynamic_staging_work_6,
			R.drawable.dynamic_staging_work_6},							// KIND_WORK_OPEN, KIND_WORK_CLOSE
	};
	private int mKind;																										// 種別
	/**
	 * The flag is true from construction until the last stage's end callback, so isStaging reports
	 * true even before start is called.
	 */
	private boolean mIsStaging = true;																		// 現在演出中か?


/**
 * コンストラクタ
 * @param activity 制御を行う {@link Activity}
 * @param kind 種別
 */
public DynamicStaging(Activity activity, int kind) {
	mActivity = activity;
	mKind = kind;
	mIsStaging = true;
}

/**
 * 演出を開始する。
 */
public void start(final OnDynamicStagingListener listener) {
	mIsStaging = true;

	// 各パーツ作成
	LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		// インフレータを生成
	// The layout is inflated with a null parent and then added through addContentView. This layers
	// the overlay over the existing content at full size.
	View inflateView = inflater.inflate(R.layout.dynamic_staging, null);					// レイアウトファイルをロード
	mActivity.addContentView(inflateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	// 画面上にサブウインドウとしてロード
	// findViewById on the activity finds the overlay's views only because addContentView has
	// already run.
	mImageBack = (ImageView)mActivity.findViewById(R.id.dynamic_staging_back);
	mImageUpper = (ImageView)mActivity.findViewById(R.id.dynamic_staging_upper);
	mImageLower = (ImageView)mActivity.findViewById(R.id.dynamic_staging_lower);

	// アニメーション演出開始
	float dispWidth = DisplayUtil.getDisplayWidth(mActivity);
	float dispHeight = DisplayUtil.getDisplayHeight(mActivity);
	// dy is a quarter of the screen height. On an 800-pixel-tall display it is 200, so the panels
	// part by 200 each way and the upper panel peaks at -400.
	float dy = dispHeight / 4;
	if (mKind == KIND_SILVER_GACHA_CLOSE || mKind == KIND_GOLD_GACHA_CLOSE || mKind == KIND_WORK_CLOSE) {

		// 閉じる場合

		// アニメーション設定
		TranslateAnimation animCloseUpper1 = new TranslateAnimation(dispWidth, 0, 0, 0);	// dispWidth だけ右の状態から表示
		animCloseUpper1.setDuration(500);								// 時間設定
		// setFillAfter keeps each view at its end offset. Each later animation starts where the
		// previous one left its view, so the chained stages move without jumps.
		animCloseUpper1.setFillAfter(true);
		TranslateAnimation animCloseLower1 = new TranslateAnimation(-dispWidth, 0, 0, 0);// dispWidth だけ左の状態から表示
		animCloseLower1.setDuration(500);
		animCloseLower1.setFillAfter(true);

		TranslateAnimation animOpenUpper1 = new TranslateAnimation(0, 0, 0, -dy);
		animOpenUpper1.setDuration(500);
		animOpenUpper1.setFillAfter(true);
		TranslateAnimation animOpenLower1 = new TranslateAnimation(0, 0, 0, dy);
		animOpenLower1.setDuration(500);
		animOpenLower1.setFillAfter(true);

		// In the bob stages the back image moves with the panels. First back goes 0 to -dy while
		// upper goes -dy to -2dy and lower goes dy to 0. Then all three move down 2dy, then up dy,
		// ending with upper at -dy, back at 0 and lower at dy.
		TranslateAnimation animUpUpper1 = new TranslateAnimation(0, 0, -dy, -dy * 2);
		animUpUpper1.setDuration(500);
		animUpUpper1.setFillAfter(true);
		TranslateAnimation animUpBack1 = new TranslateAnimation(0, 0, 0, -dy);
		animUpBack1.setDuration(500);
		animUpBack1.setFillAfter(true);
		TranslateAnimation animUpLower1 = new TranslateAnimation(0, 0, dy, 0);
		animUpLower1.setDuration(500);
		animUpLower1.setFillAfter(true);

		TranslateAnimation animDownUpper1 = new TranslateAnimation(0, 0, -dy * 2, 0);
		animDownUpper1.setDuration(500);
		animDownUpper1.setFillAfter(true);
		TranslateAnimation animDownBack1 = new TranslateAnimation(0, 0, -dy, dy);
		animDownBack1.setDuration(500);
		animDownBack1.setFillAfter(true);
		TranslateAnimation animDownLower1 = new TranslateAnimation(0, 0, 0, 2 * dy);
		animDownLower1.setDuration(500);
		animDownLower1.setFillAfter(true);

		TranslateAnimation animUpUpper2 = new TranslateAnimation(0, 0, 0, -dy);
		animUpUpper2.setDuration(500);
		animUpUpper2.setFillAfter(true);
		TranslateAnimation animUpBack2 = new TranslateAnimation(0, 0, dy, 0);
		animUpBack2.setDuration(500);
		animUpBack2.setFillAfter(true);
		TranslateAnimation animUpLower2 = new TranslateAnimation(0, 0, 2 * dy, dy);
		animUpLower2.setDuration(500);
		animUpLower2.setFillAfter(true);

		TranslateAnimation animCloseUpper2 = new TranslateAnimation(0, 0, -dy, 0);
		animCloseUpper2.setDuration(500);
		animCloseUpper2.setFillAfter(true);
		TranslateAnimation animCloseLower2 = new TranslateAnimation(0, 0, dy, 0);
		animCloseLower2.setDuration(500);
		animCloseLower2.setFillAfter(true);

		// 制御設定
		new TripleAnimation(animCloseUpper1, animCloseLower1, null, new SimpleAnimation() {				// 全tweenアニメーションの終了待ち受け処理
			@Override
			public void onAnimationEnd() {
				// 背景画像を設定して開く(upper,lowerを同時に動かす)
				int targetId = CommonData.getTargetId(mActivity)-1;			// 0 始まりのインデックスにする
				if(targetId< 6){
					mImageBack.setImageResource(RES_ID[(mKind - 1) / 2][targetId]);
				}else{
					((BaseActivity)mActivity).setKpcBitmapWithResizing(
								  mImageBack,RES_NAME[(mKind - 1) / 2][targetId-6]);
				}

				// The back image is set before the panels part, so it is already in place when
				// they reveal it.
				mImageUpper.startAnimation(animOpenUpper1);
				mImageLower.startAnimation(animOpenLower1);
			}
		});
		new TripleAnimation(animOpenUpper1, animOpenLower1, null, new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 上へ移動する(upper,back,lowerを同時に動かす)
				mImageUpper.startAnimation(animUpUpper1);
				mImageBack.startAnimation(animUpBack1);
				mImageLower.startAnimation(animUpLower1);
			}
		});
		new TripleAnimation(animUpUpper1, animUpBack1, animUpLower1, new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 下へ移動する(upper,back,lowerを同時に動かす)
				mImageUpper.startAnimation(animDownUpper1);
				mImageBack.startAnimation(animDownBack1);
				mImageLower.startAnimation(animDownLower1);
			}
		});
		new TripleAnimation(animDownUpper1, animDownBack1, animDownLower1, new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 上へ移動する(upper,back,lowerを同時に動かす)
				mImageUpper.startAnimation(animUpUpper2);
				mImageBack.startAnimation(animUpBack2);
				mImageLower.startAnimation(animUpLower2);
			}
		});
		new TripleAnimation(animUpUpper2, animUpBack2, animUpLower2, new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 閉じる(upper,lowerを同時に動かす)
				mImageUpper.startAnimation(animCloseUpper2);
				mImageLower.startAnimation(animCloseLower2);

				// 効果音
				Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli10d, null);
			}
		});
		new TripleAnimation(animCloseUpper2, animCloseLower2, null, new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 演出終了
				if (listener != null) listener.onStagingEnd();
				mIsStaging = false;
			}
		});

		// 実行開始
		mImageUpper.startAnimation(animCloseUpper1);
		mImageLower.startAnimation(animCloseLower1);
	} else {

		// 開く場合

		// アニメーション設定
		TranslateAnimation upper = new TranslateAnimation(0, 0, 0, -dispHeight / 2);	// 画面高さの半分だけ上へ移動
		upper.setDuration(500);									// 時間設定
		upper.setFillAfter(true);
		TranslateAnimation lower = new TranslateAnimation(0, 0, 0, dispHeight / 2);		// 画面高さの半分だけ下へ移動
		lower.setDuration(500);
		lower.setFillAfter(true);

		// 制御設定
		new TripleAnimation(upper, lower, null, new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 上画像・下画像両方のアニメーション終了を検知
				if (listener != null) listener.onStagingEnd();
				mIsStaging = false;
			}
		});

		// 実行開始
		mImageUpper.startAnimation(upper);
		mImageLower.startAnimation(lower);
	}
}

/**
 * 演出中かを返す。
 * @return true : 演出中、false: 演出していない
 */
public boolean isStaging() {
	// Returns true until the last stage's end callback clears the flag.
	return mIsStaging;
}
}
