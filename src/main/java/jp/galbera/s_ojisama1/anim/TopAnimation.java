/*
 * Runs the top screen intro as a chain of Android view animations, where each step is started from
 * the end callback of the one before it. startAnimation shows a logo fade. titleAnimation1 then
 * slides five character images across the screen one at a time. titleAnimation2 shrinks the main
 * layout from 100 times size and fades in seven letter images in order, and displayTitle finally
 * shows the title layout with a blinking image. Each step replaces the Activity's content view,
 * and the shared field mState gates the chain: once it is STATE_END, set by displayTitle or
 * setState, the guarded end callbacks stop starting the next step.
 */
package jp.galbera.s_ojisama1.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.TopActivity;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * トップ画面の演出アニメーション。
 *
 */
public class TopAnimation {

	//	状態
	public static final int STATE_NONE = -1; //  アニメーション開始前
	public static final int STATE_LOGO = 0; //  ロゴ
	public static final int STATE_ANIM = 1; //  文字のアニメーション
	public static final int STATE_END = 2; //  完了

	// フィールド変数
	//	Activity
	private Activity mActivity;
	//	状態フラグ
	private int mState = STATE_NONE;

	//  レイアウト
	private LinearLayout mMainLayout;
	private FrameLayout mFrameLayout;

	//  画像
	private ImageView mTopBackgroundImage;

	//  定数フィールド
	private final int LETTER_KIND_NUM = 7; // 文字の数
	//  レイアウト
	private FrameLayout mLayoutLetter0;
	/**
	 * Index 0 is never filled here, because letter 0 lives in the FrameLayout mLayoutLetter0.
	 * prepareLetterAnim fills indices 1 to 6, and displayTitle later reuses index 1 for a top2
	 * container.
	 */
	private LinearLayout[] mLayoutLetter = new LinearLayout[LETTER_KIND_NUM];
	//  画像
	private ImageView[] mImageLetter = new ImageView[LETTER_KIND_NUM];

	// コンストラクタ
	public TopAnimation(Activity activity) {
		mActivity = activity;
	}

	// 状態フラグ
	public void setState(int state) {
		// Setting STATE_END from outside makes the guarded end callbacks stop the chain at the
		// next step boundary.
		mState = state;
	}

	public int getState() {
		return mState;
	}

	// アニメーションセット
	public void startAnimation() {
		// Only the logo step is started here; every later step is started from an animation end
		// callback.
		fadeInOutLogo();
	}

    /**
     * ロゴのフェードイン・アウトアニメーション
     */
    private void fadeInOutLogo() {
        // logoレイアウト準備
        LinearLayout mainLayout = new LinearLayout(mActivity); // 背景
        final LinearLayout view = new LinearLayout(mActivity); // ロゴ
        view.setBackgroundResource(R.drawable.logo);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mainLayout.addView(view);
        // Replaces the Activity's whole content with the logo; each later step replaces it again.
        mActivity.setContentView(mainLayout);
        // アニメーション準備
        final AlphaAnimation animStop1 = new AlphaAnimation(0.0f, 0.0f);
        animStop1.setDuration(2000);
        final AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
        animIn.setDuration(1000);
        final AlphaAnimation animStop2 = new AlphaAnimation(1.0f, 1.0f);
        animStop2.setDuration(2000);
        final AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
        animOut.setDuration(1000);
        final AlphaAnimation animStop3 = new AlphaAnimation(0.0f, 0.0f);
        animStop3.setDuration(200);
        final AlphaAnimation animStop4 = new AlphaAnimation(0.0f, 0.0f);
        animStop4.setDuration(1000);

        // アニメーションリスナー追加
        animStop1.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                view.startAnimation(animIn);
            }
        });
        animIn.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                view.startAnimation(animStop2);
            }
        });
        animStop2.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                view.startAnimation(animOut);
            }
        });
        animOut.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                view.startAnimation(animStop3);
            }
        });
        animStop3.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                // BGM再生
                ((TopActivity)mActivity).playBGM();
                // 状態変更
                if(mState != STATE_END) {
                    mState = STATE_ANIM;
                }
                // アニメーション
                view.startAnimation(animStop4);
            }
        });
        animStop4.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                if(mState != STATE_END) {
                    // タイトルアニメーション1に
                    titleAnimation1();
                }
            }
        });

        // アニメーション開始
        view.startAnimation(animStop1);
    }

	/**
	 * タイトルアニメーション1。おじさんキャラの順次表示
	 */
	private void titleAnimation1() {
		// Builds an orange main layout under a white front layout and runs five slide sequences,
		// with one character image at a time attached to the front layout.
		DebugUtil.log("TopAnimation.titleAnimation1() - start");
		//	メインレイアウト準備
		final LinearLayout mainLayout = new LinearLayout(mActivity);
		//	背景色変更
		int ORANGE = Color.rgb(243,152,0);
		mainLayout.setBackgroundColor(ORANGE);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mActivity.setContentView(mainLayout);

		//	前面レイアウト準備
		final LinearLayout frontLayout = new LinearLayout(mActivity);
		frontLayout.setBackgroundColor(0xFFFFFFFF);
		frontLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mainLayout.addView(frontLayout);

		//	おじさんキャラ画像準備
		final float IMAGE_WIDTH = 624 * DisplayUtil.getDisplayDesity(mActivity) /1.5f;
		// The image size scales 624x480 by density/1.5, so density 1.5 gives 624x480 pixels and
		// density 3.0 gives 1248x960.
		final float IMAGE_HEIGHT = 480 * DisplayUtil.getDisplayDesity(mActivity) /1.5f;
		//	スライドイン・アウト
		float point1 = DisplayUtil.getDisplayWidth(mActivity); //  画面外
		// point2 is the Y offset that puts the image's bottom at the screen bottom; for example, a
		// 1280 px tall screen at density 1.5 gives 1280 - 480 = 800.
		float point2 = DisplayUtil.getDisplayHeight(mActivity) - IMAGE_HEIGHT;
		//	ずれる前の位置
		float point3 = DisplayUtil.getDisplayDesity(mActivity) /1.5f * 10;
		// point3 is a 10-unit left margin (10 px at density 1.5), and point4 puts the image's
		// right edge the same margin from the right side; for example, width 800 at density 1.5
		// gives 800 - 10 - 624 = 166.
		float point4 = point1 - point3 - IMAGE_WIDTH;

		//	おじさんキャラクター
		final ImageView charaImage1 = new ImageView(mActivity);
		final ImageView charaImage2 = new ImageView(mActivity);
		final ImageView charaImage3 = new ImageView(mActivity);
		final ImageView charaImage4 = new ImageView(mActivity);
		final ImageView charaImage5 = new ImageView(mActivity);
		// If decoding runs out of memory, the images not yet set keep no image, the error is
		// logged, a GC is requested, and the sequence still runs.
		try {
			//	おじさんキャラ画像レイアウト
			charaImage1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			charaImage1.setImageResource(R.drawable.top_chara_1);
			// Only the first character is attached now; each later one is attached by
			// addAnimationListener when the previous one finishes leaving.
			frontLayout.addView(charaImage1);

			charaImage2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			charaImage2.setImageResource(R.drawable.top_chara_2);

			charaImage3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			charaImage3.setImageResource(R.drawable.top_chara_3);

			charaImage4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			charaImage4.setImageResource(R.drawable.top_chara_4);

			charaImage5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			charaImage5.setImageResource(R.drawable.top_chara_5);
		} catch(OutOfMemoryError e) {
			DebugUtil.err("TopAnimtion.titleAnimation1() - OutOfMemoryError");
			System.gc();
		}

		//  画像アニメーション準備
		final TranslateAnimation animSlide1_1 = (TranslateAnimation)createAnimation(new TranslateAnimation(point1, point3, point2, point2), 400);
		final TranslateAnimation animSlide1_2 = (TranslateAnimation)createAnimation(new TranslateAnimation(point3, point3, point2, point2), 300);
		final TranslateAnimation animSlide1_3 = (TranslateAnimation)createAnimation(new TranslateAnimation(point3, -IMAGE_WIDTH, point2,point2), 300);

		final TranslateAnimation animSlide2_1 = (TranslateAnimation)createAnimation(new TranslateAnimation(-IMAGE_WIDTH, point4, point2, point2), 400);
		final TranslateAnimation animSlide2_2 = (TranslateAnimation)createAnimation(new TranslateAnimation(point4, point4, point2, point2), 300);
		final TranslateAnimation animSlide2_3 = (TranslateAnimation)createAnimation(new TranslateAnimation(point4, point1, point2,point2), 300);

		final TranslateAnimation animSlide3_1 = (TranslateAnimation)createAnimation(new TranslateAnimation(point1, point3, point2, point2), 400);
		final TranslateAnimation animSlide3_2 = (TranslateAnimation)createAnimation(new TranslateAnimation(point3, point3, point2, point2), 300);
		final TranslateAnimation animSlide3_3 = (TranslateAnimation)createAnimation(new TranslateAnimation(point3, -IMAGE_WIDTH, point2,point2), 300);

		final TranslateAnimation animSlide4_1 = (TranslateAnimation)createAnimation(new TranslateAnimation(-IMAGE_WIDTH, point4, point2, point2), 400);
		final TranslateAnimation animSlide4_2 = (TranslateAnimation)createAnimation(new TranslateAnimation(point4, point4, point2, point2), 300);
		final TranslateAnimation animSlide4_3 = (TranslateAnimation)createAnimation(new TranslateAnimation(point4, point1, point2,point2), 300);

		final TranslateAnimation animSlide5_1 = (TranslateAnimation)createAnimation(new TranslateAnimation(point1, point3, point2, point2), 400);
		final TranslateAnimation animSlide5_2 = (TranslateAnimation)createAnimation(new TranslateAnimation(point3, point3, point2, point2), 300);
		final TranslateAnimation animSlide5_3 = (TranslateAnimation)createAnimation(new TranslateAnimation(point3, -IMAGE_WIDTH, point2, point2), 300);

		//  背景フェードアウトアニメーション
		final AlphaAnimation animOut = new AlphaAnimation(1, 0);
		animOut.setDuration(1000);
		animOut.setFillAfter(true);

		// アニメーション順次実行
		addAnimationListener(frontLayout, charaImage1, charaImage2, R.drawable.top_chara_2, animSlide1_1, animSlide1_2, animSlide1_3, animSlide2_1);
		addAnimationListener(frontLayout, charaImage2, charaImage3, R.drawable.top_chara_3, animSlide2_1, animSlide2_2, animSlide2_3, animSlide3_1);
		addAnimationListener(frontLayout, charaImage3, charaImage4, R.drawable.top_chara_4, animSlide3_1, animSlide3_2, animSlide3_3, animSlide4_1);
		addAnimationListener(frontLayout, charaImage4, charaImage5, R.drawable.top_chara_5, animSlide4_1, animSlide4_2, animSlide4_3, animSlide5_1);
        // With no next stage, anim3 gets no listener in this call; animSlide5_3's listener is set
        // just below instead.
        addAnimationListener(frontLayout, charaImage5, null, -1, animSlide5_1, animSlide5_2, animSlide5_3, null);

        // Releases all five drawables and empties the white front layout, then fades it out so the
        // orange main layout behind it shows.
        animSlide5_3.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                if(mState != STATE_END) {
                    //  図形破棄
                    charaImage5.clearAnimation();
                    charaImage1.setImageDrawable(null);
                    charaImage2.setImageDrawable(null);
                    charaImage3.setImageDrawable(null);
                    charaImage4.setImageDrawable(null);
                    charaImage5.setImageDrawable(null);
                    System.gc();
                    //  背景フェードアウト
                    frontLayout.removeAllViews();
                    frontLayout.startAnimation(animOut);
                }
            }
        });
        // Fill-after keeps the front layout invisible until the main layout is emptied and
        // titleAnimation2 replaces the content view.
        animOut.setAnimationListener(new SimpleAnimation() {
            @Override
            public void onAnimationEnd() {
                if(mState != STATE_END) {
                    //  メインレイアウトの中身破棄
                    mainLayout.removeAllViews();
                    // タイトルアニメーション2へ
                    titleAnimation2();
                }
            }
        });
		//  アニメーション実行
		if(mState != STATE_END) {
			charaImage1.startAnimation(animSlide1_1);
		}
	}

	/**
	 * タイトルアニメーション2。文字の順次表示
	 */
	private void titleAnimation2() {
		// The white layouts built here are replaced when prepareLetterAnim switches to
		// R.layout.top below. From then on the sequence works on views found in that layout:
		// mMainLayout shrinks, letters 1 to 6 fade in one after another, then mFrameLayout fades
		// out and displayTitle follows.
		DebugUtil.log("TopAnimation.titleAnimation2() - start");
		LinearLayout mainLayout = new LinearLayout(mActivity);
		//	背景色
		mainLayout.setBackgroundColor(0xFFFFFFFF);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mActivity.setContentView(mainLayout);

		LinearLayout frontLayout = new LinearLayout(mActivity);
		frontLayout.setBackgroundColor(0xFFFFFFFF);
		frontLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mainLayout.addView(frontLayout);

		//	ラージスケールアニメーション準備(サイズ変更アニメーション)
		float pivotX = DisplayUtil.getDisplayWidth(mActivity) * 300f / 800f + DisplayUtil.getDisplayDesity(mActivity) * 15;
		// The pivot comes from screen width and density; for example, width 800 at density 1.5
		// gives pivotX 800*300/800 + 1.5*15 = 322.5 and pivotY 1.5/1.5*270 = 270.
		float pivotY = DisplayUtil.getDisplayDesity(mActivity) /1.5f * 270;
		// Scales from 100 times size down to normal over 4000 ms toward that pivot, decelerating
		// as it nears the end.
		final ScaleAnimation animShrink1 = new ScaleAnimation(100, 1, 100, 1, pivotX, pivotY);
		animShrink1.setDuration(4000);	//	アニメーションにかける時間
		animShrink1.setFillAfter(true); //	アニメーションの状態保持
		animShrink1.setInterpolator(new DecelerateInterpolator());	//	減速
		// 文字1以降のフェードインアニメーション
		final AlphaAnimation animIn[] = new AlphaAnimation[LETTER_KIND_NUM];
		// Index 0 stays null because letter 0 is not faded in; it is already attached before the
		// shrink starts.
		for(int i = 1 ; i < LETTER_KIND_NUM ; i++) {
			animIn[i] = new AlphaAnimation(0,1);
			animIn[i].setDuration(400);
			animIn[i].setFillAfter(true); //	アニメーションの状態保持
		}
		final AlphaAnimation animOut = new AlphaAnimation(1,0);
		animOut.setDuration(800);
		animOut.setFillAfter(true); //	アニメーションの状態保持

		// アニメーションリスナーを登録、シーケンス制御
		animShrink1.setAnimationListener(new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
                if(mState != STATE_END) {
                    // 文字0目を追加してアニメーション開始
                    try {
                        // After the shrink, letter 0's image is set straight from the resource
                        // instead of the sampled bitmap. On OutOfMemoryError it retries once after
                        // a GC, and a second failure is only logged.
                        mImageLetter[0].setImageResource(R.drawable.top_letter_0);
                    } catch(OutOfMemoryError o) {
                        DebugUtil.err("TopAnimation.titleAnimation2() - OutOfMemoryError1回目");
                        System.gc();
                        try {
                            mImageLetter[0].setImageResource(R.drawable.top_letter_0);
                        } catch(OutOfMemoryError oom) {
                            DebugUtil.err("TopAnimation.titleAnimation2() - OutOfMemoryError2回目");
                        }
                    }
                    // 文字1目を追加してアニメーション開始
                    mLayoutLetter[1].addView(mImageLetter[1]);
                    mImageLetter[1].startAnimation(animIn[1]);
                }
			}
		});
		// Covers letters 1 to 5; each fade-in end attaches and fades in letter i+1, while letter
		// 6's end is wired separately below. The index is copied to a final local so the listener
		// can capture it.
		for(int j=1 ; j<LETTER_KIND_NUM-1 ; j++) {
			final int i = j;
			animIn[i].setAnimationListener(new SimpleAnimation() {
				@Override
				public void onAnimationEnd() {
                    if(mState != STATE_END) {
                        // 次の文字を追加してアニメーション開始
                        mLayoutLetter[i+1].addView(mImageLetter[i+1]);
                        mImageLetter[i+1].startAnimation(animIn[i+1]);
                    }
				}
			});
		}
		animIn[LETTER_KIND_NUM-1].setAnimationListener(new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
                if(mState != STATE_END) {
                    // オブジェクト取得
                    mMainLayout = (LinearLayout)mActivity.findViewById(R.id.root);
                    mFrameLayout = (FrameLayout)mActivity.findViewById(R.id.top_frameLayout);
                    // フェードアウト開始
                    mFrameLayout.startAnimation(animOut);
                }
			}
		});
		animOut.setAnimationListener(new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// The letter drawables are released even when mState is already STATE_END, but
				// displayTitle is only called if it has not run yet.
				for(int i=0 ; i<mImageLetter.length ;i++) {
					mImageLetter[i].setImageDrawable(null);
				}
				//	最終TOP表示
				if(mState != STATE_END) {
					displayTitle();
				}
			}
		});
		//  アニメーション開始
		if(mState != STATE_END) {
			// prepareLetterAnim must run first, since it switches to R.layout.top and fills the
			// letter layouts and images that the listeners above use.
			prepareLetterAnim();
			//  アニメーション開始
			mLayoutLetter0.addView(mImageLetter[0]);
			mMainLayout.startAnimation(animShrink1);
		}
	}

	//	アニメーション生成メソッド
	private Animation createAnimation(Animation anim, int duration) {
		anim.setDuration(duration);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * アニメーションリスナー追加。おじさんが移動→止まる→ずれる→画面外の4段階なので、↑にメソッドにした
	 *
	 * @param frontLayout
	 * @param view 元View
	 * @param nextView 次Layoutに変更するView
	 * @param nextImageRes 次Viewの画像リソース
	 * @param anim1
	 * @param anim2
	 * @param anim3
	 * @param anim4
	 */
	private void addAnimationListener(final LinearLayout frontLayout,
									  final ImageView view, final ImageView nextView, final int nextImageRes,
									  Animation anim1, final Animation anim2, final Animation anim3, final Animation anim4) {
		// アニメーションリスナーを登録（シーケンス実行のため）
		anim1.setAnimationListener(new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
                // Each stage clears the view's finished animation before starting the next one on
                // the same view, and every listener here stops once mState is STATE_END.
                if(mState != STATE_END) {
                    view.clearAnimation();
                    view.startAnimation(anim2);
                }
			}
		});
		anim2.setAnimationListener(new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
                if(mState != STATE_END) {
                    view.clearAnimation();
                    view.startAnimation(anim3);
                }
			}
		});
		// anim3's listener is only set when there is a next stage; otherwise the caller sets it.
		if(anim4 != null) {
	        anim3.setAnimationListener(new SimpleAnimation() {
	            @Override
	            public void onAnimationEnd() {
                    if(mState != STATE_END) {
                        view.clearAnimation();
                        // Removing all views detaches the current character, so only one character
                        // is ever on the front layout. nextView then gets the resource as its
                        // background, in addition to the image titleAnimation1 already set on it.
                        frontLayout.removeAllViews();
                        if(nextImageRes > 0) {
                            nextView.setBackgroundResource(nextImageRes);
                            frontLayout.addView(nextView);
                        }
                        // With a resource id of 0 or below, nextView is not attached, but anim4
                        // still starts on it.
                        nextView.startAnimation(anim4); // 次のアニメーションへ
                    }
	            }
	        });
		}
	}

	/**
	 * 文字アニメーションの準備
	 */
	private void prepareLetterAnim() {
		// Switches the content view to R.layout.top, then binds the letter containers: index 0 to
		// the FrameLayout field and indices 1 to 6 to the array.
		mActivity.setContentView(R.layout.top);
		int resId[] = {R.id.top_layout_letter_0 ,R.id.top_layout_letter_1 ,R.id.top_layout_letter_2
				,R.id.top_layout_letter_3 ,R.id.top_layout_letter_4 ,R.id.top_layout_letter_5 ,R.id.top_layout_letter_6};

		int resDrawable[] = {R.drawable.top_letter_0 ,R.drawable.top_letter_1 ,R.drawable.top_letter_2
				,R.drawable.top_letter_3 ,R.drawable.top_letter_4 ,R.drawable.top_letter_5 ,R.drawable.top_letter_6};

		// オブジェクト取得
		mMainLayout = (LinearLayout)mActivity.findViewById(R.id.root);
		mFrameLayout = (FrameLayout)mActivity.findViewById(R.id.top_frameLayout);
		mLayoutLetter0 = (FrameLayout)mActivity.findViewById(resId[0]);
		for(int i=1 ; i<LETTER_KIND_NUM ; i++) {
			mLayoutLetter[i] = (LinearLayout)mActivity.findViewById(resId[i]);
		}

		// Each letter bitmap is sampled by resizeBitmap and retried once after a GC on
		// OutOfMemoryError; if both attempts fail, that ImageView has no image.
		for(int i=0 ; i<LETTER_KIND_NUM ;i++) {
			mImageLetter[i] = new ImageView(mActivity);
			mImageLetter[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			try {
				mImageLetter[i].setImageBitmap(resizeBitmap(i,resDrawable[i]));
			} catch(OutOfMemoryError e) {
				DebugUtil.err("TopAnimation.prepareLetterAnim() - OutOfMemoryError1回目");
				System.gc();
				try {
					mImageLetter[i].setImageBitmap(resizeBitmap(i, resDrawable[i]));
				} catch(OutOfMemoryError o) {
					DebugUtil.err("TopAnimation.prepareLetterAnim() - OutOfMemoryError2回目");
				}
			}
		}
	}

	/**
	 * Reads only the image bounds first, then decodes with inSampleSize equal to the image height
	 * divided by the container's height. For example, a 300 px tall image in a 100 px layout gives
	 * 3, and 250 px gives 2 by integer division. A null or zero-height container leaves the factor
	 * at 1, and mLayoutLetter[0] is never assigned, so letter 0 always decodes at 1.
	 */
	private Bitmap resizeBitmap(int i,int resDrawable) {
		//	レイアウトの高さに合わせてサイズ設定
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// true=値を返さず画像サイズだけ返す
		opt.inJustDecodeBounds = true;
		// 画像サイズ取得
		BitmapFactory.decodeResource(mActivity.getResources(), resDrawable, opt);

		// ResId画像の縦サイズ
		int imageHeight = opt.outHeight;

		int inSampleSize = 1;
		if( mLayoutLetter[i] != null && mLayoutLetter[i].getHeight() != 0) {
			inSampleSize = imageHeight / mLayoutLetter[i].getHeight();
		}

		// 2回目呼び出し
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = inSampleSize;
		// Bitmap返却
		return BitmapFactory.decodeResource(mActivity.getResources(), resDrawable, opt);
	}

	/**
	 * 最終タイトル画面表示
	 */
	public void displayTitle() {
		// Public, so it can be called directly to skip the intro. Setting STATE_END first makes
		// the guarded end callbacks of earlier steps stop; R.layout.top2 is then shown and its
		// background fades in over 800 ms.
		DebugUtil.log("TopAnimation.displayTitle() - start");
		mState = STATE_END;
		mActivity.setContentView(R.layout.top2);
		// オブジェクト取得
		mMainLayout = (LinearLayout)mActivity.findViewById(R.id.top2_mainLayout);
		mTopBackgroundImage = (ImageView)mActivity.findViewById(R.id.top2_background);
		// The background load retries once after a GC on OutOfMemoryError; a second failure is
		// only logged and the fade-in still runs.
		try {
			// セット
			mTopBackgroundImage.setImageResource(R.drawable.top_background);
		} catch (OutOfMemoryError e) {
			DebugUtil.err("TopAnimation.displayTitle() - OutOfMemoryError1回目");
			System.gc();
			try {
				mTopBackgroundImage.setImageResource(R.drawable.top_background);
			} catch (OutOfMemoryError o) {
				DebugUtil.err("TopAnimation.displayTitle() - OutOfMemoryError2回目");
			}
		}
		// アニメーション準備
		AlphaAnimation animInFinal = new AlphaAnimation(0.0f, 1.0f);
		animInFinal.setDuration(800);
		// フェードイン終了後にタイトル表示
		animInFinal.setAnimationListener(new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// 追加
				mLayoutLetter[1] = (LinearLayout)mActivity.findViewById(R.id.top2_layout_letter_1);
				ImageView pressImage = new ImageView(mActivity);
					pressImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					pressImage.setImageResource(R.drawable.top_background_letter);
				mLayoutLetter[1].addView(pressImage);
				// アニメーション
				AlphaAnimation animBlink = new AlphaAnimation(1.0f, 0.0f);
				animBlink.setDuration(1000);
				animBlink.setRepeatCount(Animation.INFINITE);
				pressImage.startAnimation(animBlink);
			}
		});
		// アニメーション開始
		mTopBackgroundImage.startAnimation(animInFinal);
	}

}
