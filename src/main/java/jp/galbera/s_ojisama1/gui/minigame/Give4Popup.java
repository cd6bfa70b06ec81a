/*
 * Popup shown when coins are short for a gift; fonts are set once in the constructor, and the
 * return button plays a sound and hides it, after which Give2Popup reuses the same instance.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * コイン不足ポップアップ。
 * 
 *
 */
public class Give4Popup extends BaseMinigamePopup {

	/**
	 * コンストラクタ。
	 * @param act 親Activity
	 */
	public Give4Popup(Activity act){
		super(act, R.layout.minigame_popup_give4);
		// Fonts are set once here because nothing in this popup changes; the text views are looked
		// up in the whole activity.
		setTextFont();
		setOnClickListener();
	}

	/**
	 * テキスト表示部にフォント設定する。
	 */
	private void setTextFont(){
		Typeface tf = MyFont.getMinigameTypeface(mActivity);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give4_text_title), tf);
		MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_give4_text_description), tf);
	}

	/**
	 * ボタン押下時のリスナを設定する。
	 */
	private void setOnClickListener(){
		((Button)find(R.id.minigame_give4_btn_return)).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// Plays the cancel sound, the same one the purchase popup's cancel button
						// uses, then hides.
						Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli02b);

						hide();
					}
				}
		);
	}
}
