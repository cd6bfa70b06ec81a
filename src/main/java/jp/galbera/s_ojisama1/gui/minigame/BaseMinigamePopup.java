/*
 * Inflates a layout and adds it over the activity's content as a full-screen overlay that starts
 * invisible, then toggles it with show() and hide(). Subclasses reach their child views through
 * find() and use mActivity for resources and sounds. After release() both references are null, so
 * show, hide, isShowing and find must not be called again.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ミニゲームのポップアップ基底クラス。
 * ポップアップの表示/非表示を実装する。
 *
 */
public class BaseMinigamePopup {
	/** ポップアップのルート要素。show(), hide()で表示/非表示を操作する。 */
	private View mView;

	/** このポップアップが所属するActivity */
	protected Activity mActivity;

	/**
	 * コンストラクタ。<br>
	 * 親Activity、表示するXMLレイアウトを指定する。
	 * @param act 親Activity
	 * @param layoutXml 表示するXMLレイアウト
	 */
	protected BaseMinigamePopup(Activity act, int layoutXml){
		mView = act.getLayoutInflater().inflate(layoutXml, null);
		// addContentView places the popup on top of the existing content, filling the parent in
		// both directions.
		act.addContentView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mView.setVisibility(View.INVISIBLE);
		mActivity = act;
	}

	/** すべて解放 */
	public void release(){
		mView = null;
		mActivity = null;
	}

	/**
	 * ポップアップを表示する。
	 */
	public void show(){
		mView.setVisibility(View.VISIBLE);
		mView.bringToFront();
		// Returning true consumes touches on the overlay, so they do not reach the screen
		// underneath while the popup is shown.
		mView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * ポップアップを非表示にする。
	 */
	public void hide(){
		mView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 表示されているかどうか。
	 * @return trueの場合、ポップアップを表示中。
	 */
	public boolean isShowing(){
		return mView.getVisibility() == View.VISIBLE;
	}

	/**
	 * このポップアップ上の要素を取得する。
	 * @param id R.id.～
	 * @return 要素
	 */
	protected View find(int id){
		return mView.findViewById(id);
	}
}
