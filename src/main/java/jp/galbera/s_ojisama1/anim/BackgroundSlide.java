/*
 * Drives a diagonal background scroll from an AsyncTask. The constructor blocks touch on both
 * scroll views and sets the base background. doInBackground advances a shared horizontal offset
 * every 16 ms and publishes progress. onProgressUpdate, on the UI thread, moves the horizontal
 * view by that offset and the vertical view proportionally. release cancels the task and drops the
 * image of the horizontal view's first child.
 */
package jp.galbera.s_ojisama1.anim;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.util.DebugUtil;

/** 背景のスクロール操作の制御を行う */
public class BackgroundSlide extends AsyncTask<Void, Void, Void> {
	/** 1フレームの時間(ミリ秒) */
	private int FRAME_MILLISECONDS = 16;
	/** 菱形の幅 */
	private int DIAMOND_WIDTH = 72;
	/** 菱形の高さ */
	private int DIAMOND_HEIGHT = 112;
	/** 横スクロール量の上限(菱形5個分の幅) */
	private int MAX_SCROLL_X = DIAMOND_WIDTH * 5;
	/** 背景ロード完了フラグ */
	private boolean mIsBaseLoad = false;
	/** 横スクロール量 */
	private int mScrollX = 0;
	/** 背景スクロール(縦) */
	private ScrollView mScrollBackground;
	/** 背景スクロール(横) */
	private HorizontalScrollView mHscrollBackground;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param scrollBackground 背景スクロール(縦)
	 * @param hscrollBackground 背景スクロール(横)
	 */
	public BackgroundSlide(Context context, ScrollView scrollBackground, HorizontalScrollView hscrollBackground) {
		mScrollBackground = scrollBackground;
		mHscrollBackground = hscrollBackground;

		// タッチ入力を無効化する
		mScrollBackground.setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch event, so the user cannot scroll the background
			// by hand.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mHscrollBackground.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 背景設定
		if (mHscrollBackground != null) {
			mIsBaseLoad = true;
			try {
				if (mScrollBackground != null) {
					// Setting this background can throw OutOfMemoryError. The handler below runs
					// System.gc() and tries once more, and a second failure is only logged.
					mScrollBackground.setBackgroundResource(R.drawable.common_background_base);
				}
				mIsBaseLoad = true;
			} catch (OutOfMemoryError e) {
				DebugUtil.err("BackgroundSlide.onCreate() - OutOfMemoryError 1回目");
				System.gc();
				try {
					if (mScrollBackground != null) {
						mScrollBackground.setBackgroundResource(R.drawable.common_background_base);
					}
					mIsBaseLoad = true;
				} catch (OutOfMemoryError e1) {
					DebugUtil.err("BackgroundSlide.onCreate() - OutOfMemoryError 2回目");
					//何もしない
				}
			}
		}
	}

	/**
	 * 背景スライドの解放を行う
	 */
	public void release() {
		DebugUtil.log("BackgroundSlide.release() - start");

		// 背景アニメーション通知に対する非同期処理停止
		this.cancel(true);

		// 背景スライド用ImageViewの画像を外す
		if (mHscrollBackground != null) {
			// The first child of the horizontal scroll view is cast to ImageView and taken as the
			// view holding the background image.
			ImageView imageView = (ImageView) mHscrollBackground.getChildAt(0);
			if (imageView != null) {
				DebugUtil.log("BackgroundSlide.release() - background imageview was released");
				// 背景画像の解放
				imageView.setImageDrawable(null);
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		DebugUtil.log("BackgroundSlide.doInBackground() - start");

		// The loop runs only while the task is not cancelled and mIsBaseLoad is false.
		while (!isCancelled() && !mIsBaseLoad) {
			// 事前待機
			try {
				Thread.sleep(FRAME_MILLISECONDS);
			} catch (InterruptedException e) {
				return null;
			}

			// スクロール位置の更新
			mScrollX++;
			// The offset wraps at MAX_SCROLL_X, which is 72 * 5 = 360. At 16 ms per frame, one
			// cycle is 360 frames, about 5.8 seconds.
			if (mScrollX >= MAX_SCROLL_X) {
				mScrollX = 0;
			}
			publishProgress();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (mScrollBackground != null && mHscrollBackground != null) {
			// At the wrap point both views jump straight to the origin with scrollTo, rather than
			// smooth-scrolling back across the whole range.
			if (mScrollX == 0) {
				mScrollBackground.scrollTo(0, 0);			// スクロール量が先頭に戻ったとき
				mHscrollBackground.scrollTo(0, 0);
			} else {
				// The vertical offset keeps the diamond's 112:72 ratio in integer math. For
				// example, mScrollX 72 gives 72 * 112 / 72 = 112, so one diamond width across
				// matches one diamond height down.
				mScrollBackground.smoothScrollTo(0, mScrollX * DIAMOND_HEIGHT / DIAMOND_WIDTH);
				mHscrollBackground.smoothScrollTo(mScrollX, 0);
			}
		}
	}
}
