/*
 * Plays a four-step squash-and-bounce on a character ImageView. Each step runs a scale and a
 * translate together in one set, and the end callback of each step starts the next, so the chain
 * runs steps 0 to 3 in 450 ms in all. After the last step a one-second alpha animation acts as a
 * pause before the listener's animationEnd is called. A cancel flag, read and written under the
 * instance lock, stops the chain at either end point and is cleared once used. The single shared
 * instance keeps the view size and the listener of the latest start.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import jp.galbera.s_ojisama1.anim.SimpleAnimation;

/**
 * ミニゲームの「なでなで」時に表示するアニメーション処理
 * 
 * 
 */
public class PoyoPoyoAnimation {
	/** インスタンス */
	private static PoyoPoyoAnimation mInstance = null;

	/** 拡大縮小時間 */
	private final int DURATION[] = { 100, 150, 100, 100 };

	/** 拡大縮小サイズ もとサイズ->式中1->式中2->もとサイズ */
	private final float SCALE[][] = {
			{ 1.0f, 1.3f, 1.0f, 0.85f },
			{ 1.3f, 0.7f, 0.85f, 1.15f },
			{ 0.7f, 1.15f, 1.15f, 0.925f },
			{ 1.15f, 1.0f, 0.925f, 1.0f } };

	/** 移動サイズ もとサイズ->式中1->式中2->もとサイズ */
	private final float TRANSLATE[][] = {
			{ 0.0f, -0.15f, 0.0f, 0.075f },
			{ -0.15f, 0.15f, 0.075f, -0.075f },
			{ 0.15f, -0.075f, -0.075f, 0.0375f },
			{ -0.075f, 0.0f, 0.0375f, 0.0f } };

	/** キャラクタViewのWidth */
	private int baseWidth;

	/** キャラクタViewのHeight */
	private int baseHeight;

	/** キャンセル要求があったか */
	private boolean isCancelReq = false;

	/** コールバック登録先リスナ */
	private PoyoPoyoAnimationListener mListener = null;


	/**
	 * コンストラクタ
	 * 
	 */
	private PoyoPoyoAnimation() {
	}


	/**
	 * 自分自身のインスタンス取得
	 * 
	 * @return 自分自身のインスタンス
	 */
	public static PoyoPoyoAnimation getInstance() {
		// Created on first use and returned to every caller after that.
		if( mInstance==null ) {
			mInstance = new PoyoPoyoAnimation();
		}
		
		return mInstance;
	}

	
	/**
	 * キャンセル要求があったか取得
	 * 
	 * @return キャンセル要求状態か
	 */
	public boolean isCancelReq() {
		synchronized( this ) {
			return isCancelReq;
		}
	}
	
	/**
	 * キャンセル通知
	 * 
	 * @param isCancelReq　通知状態
	 */
	public void setIsCancelReq( boolean isCancelReq ) {
		synchronized( this ) {
			this.isCancelReq = isCancelReq;
		}
	}
	

	/**
	 * なでなでアニメーション開始
	 * 
	 * @param chara 表示するキャラクタImageView
	 * @param listener リスナ
	 */
	public void startPoyo( ImageView chara, PoyoPoyoAnimationListener listener ) {
		// A new start replaces the listener of any earlier run.
		mListener = listener;
		
		// Translation is a fraction of the view size; before layout the size is 0, which gives no
		// movement.
		initBaseParameter( chara );

		Animation anim = chara.getAnimation();
		if( anim!=null ) {
			// The old listener is removed before clearing so an interrupted earlier chain cannot
			// start its next step in the middle of this one.
			anim.setAnimationListener(null);
		}
		chara.clearAnimation();

		startAnim(chara, 0);
	}


	/**
	 * 基本パラメータ初期化
	 * 
	 * @param chara 表示するキャラクタImageView
	 */
	private void initBaseParameter(ImageView chara) {
		baseWidth = chara.getWidth();
		baseHeight = chara.getHeight();
	}


	/**
	 * アニメーション処理
	 * 
	 * @param chara 表示するキャラクタImageView
	 * @param index アニメーションINDEX
	 */
	private void startAnim(final ImageView chara, final int index) {
		// Indexes outside 0 to 3 start nothing, which ends the chain.
		if( index>=0 && index<DURATION.length ) {
			// Each row is fromX, toX, fromY, toY; step 0 widens x from 1.0 to 1.3 while y goes
			// from 1.0 to 0.85, and each row starts where the one before ended, so the steps join
			// up.
			ScaleAnimation sAnim = new ScaleAnimation( SCALE[index][0], SCALE[index][1], SCALE[index][2], SCALE[index][3] );
			sAnim.setDuration( DURATION[index]);
	
			// With a width of 200, step 0 moves x from 0 to -30 pixels; the last row ends at 0 so
			// the view returns to its place.
			TranslateAnimation tAnim = new TranslateAnimation( baseWidth*TRANSLATE[index][0], baseWidth*TRANSLATE[index][1], baseHeight*TRANSLATE[index][2], baseHeight*TRANSLATE[index][3] );
			tAnim.setDuration( DURATION[index]);
	
			// true makes the scale and translate share one interpolator.
			AnimationSet set = new AnimationSet( true );
			set.setAnimationListener( new SimpleAnimation() {
				@Override
				public void onAnimationEnd() {
					if( index<DURATION.length-1 ) {
						// The chain moves forward through callbacks rather than a loop, so each
						// step starts only after the one before has ended.
						startAnim( chara, index+1 );
					}else{
						// キャンセル通知が来ていた場合はここで処理終了。アイコンは元に戻さない
						if( isCancelReq() ) {
							// The flag is cleared so the next start is not cancelled as well.
							setIsCancelReq( false );
						}else{
							resetCharacterFace( chara );
						}
					}
				}
			} );
			set.addAnimation( sAnim );
			set.addAnimation( tAnim );
	
			chara.startAnimation( set );
		}
	}


	/**
	 * キャラクタの状態を元に戻す
	 * 
	 * @param charaView
	 */
	private void resetCharacterFace( final ImageView charaView ) {
		// From 0.99 to 1.0 shows no visible change; it only waits 1000 ms before the end is
		// reported.
		AlphaAnimation aAnim = new AlphaAnimation( 0.99f, 1.0f );
		aAnim.setDuration( 1000 );
		aAnim.setAnimationListener( new SimpleAnimation() {
			@Override
			public void onAnimationEnd() {
				// キャンセル通知が来ていた場合はここで処理終了。アイコンは元に戻さない
				if( isCancelReq() ) {
					setIsCancelReq( false );
				}else{
					// Reached only when no cancel came during the pause; the listener set by the
					// latest startPoyo is notified.
					mListener.animationEnd();
				}
			}
		} );
		charaView.startAnimation( aAnim );
	}
}
