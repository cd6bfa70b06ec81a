/*
 * Shows a fixed help text for the minigame in a popup with a single OK button. The font, the text
 * and the button listener are all set once in the constructor, after the base class has taken the
 * layout, so showing the popup again needs no further setup. The OK button plays a sound effect
 * and hides the popup.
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
 * ミニゲームのヘルプポップアップ
 * 
 * 
 */
public class HelpPopup extends BaseMinigamePopup {
	/**
	 * コンストラクタ
	 * 
	 * @param act 呼び出し元Activity
	 */
	public HelpPopup( final Activity act ) {
		// The layout goes to the base class first, because every later step looks up its views by
		// id.
		super( act, R.layout.minigame_popup_help );

		setTextFont();

		initHelpText();

		setOnClickListener();
	}


	/**
	 * テキストフォントを独自のものに切り替える
	 * 
	 */
	private void setTextFont() {
		// Only the title gets the minigame typeface; the help body keeps its layout font.
		Typeface tf = MyFont.getMinigameTypeface(mActivity);

		TextView txt;

		txt = (TextView)mActivity.findViewById(R.id.minigame_help_text_title);
		MyFont.setMinigameTypeface(txt, tf);
	}


	/**
	 * ヘルプ用のテキストをセットする
	 * 
	 */
	private void initHelpText() {
		// Fixed Japanese text explaining the play modes, how the limited counts recover, coin
		// purchases, and the reward and ranking menus; each line ends with a newline and blank
		// lines separate the sections.
		String help = "「おじぽよ」は、本アプリ「制服の王子様(オジサマ)」のミニゲームです。\n" 
		+ "\n" 
		+ "デフォルメされたオジサマ「おじぽよ」をタッチして反応を楽しんだり、\n" 
		+ "ポイント(愛情度)を貯めて、特別ストーリーやゴールドを取得する事ができます。\n" 
		+ "\n\n" 
		+ "■遊び方\n" 
		+ "「なでる」、「おしゃべり」、「おくりもの」をする事により愛情度を貯める事ができます。\n" 
		+ "\n" 
		+ "・なでる\n" 
		+ "「なでる」ボタンを押して、おじぽよにタッチするとおじぽよに触る事ができます。\n" 
		+ "何度かタッチをしていると、おじぽよの表情が変わり「愛情度」を手に入れる事ができます。\n" 
		+ "愛情度を手に入れると「回数」が減り、最大5回まで連続して「なでる」を実行する事ができます。\n" 
		+ "※「回数」は10分に1つ回復します。\n" 
		+ "\n" 
		+ "・おしゃべり\n" 
		+ "「おしゃべり」はおじぽよに話かける事ができます。\n" 
		+ "しゃべりたい言葉を書き込み、話すボタンを押すと愛情度を100PT手に入れる事ができます。\n" 
		+ "ただし「おしゃべり」するためには、twitterの連携が必要となり、書き込みはtwitter上に投稿されます。\n" 
		+ "※書き込みとあわせて、アプリの紹介もツイートされます。\n" 
		+ "※「おしゃべり」は1日1回限定となります。\n" 
		+ "\n" 
		+ "・おくりもの\n" 
		+ "「おくりもの」はおじぽよにプレゼントをあげる事ができます。\n" 
		+ "おくりものをあげると、おくりもの別に愛情度を手にいれる事ができます。\n" 
		+ "※おくりものはコインで購入する事ができます。\n" 
		+ "\n" 
		+ "\n" 
		+ "■各種メニュー\n" 
		+ "・ごほうび\n" 
		+ "愛情度によって貰えるプレゼントの一覧を見る事ができます。\n" 
		+ "条件を満たした状態で「ごほうび」ボタンを押すと、プレゼントを手にいれる事ができます。\n" 
		+ "※ゴールドがプレゼントの場合、取得した時点でゴールドは反映されます。\n" 
		+ "※ノベルはごほうびの一覧の「閲覧」よりご確認いただけますと幸いでございます。\n" 
		+ "\n" 
		+ "・ランキング\n" 
		+ "各種期間の愛情度別のランキングを見る事ができます。\n" 
		+ "※ランキングはターゲット別(オジサマ別)になります。\n" 
		+ "※ランキングは1日1回反映されます。";

		((TextView)find(R.id.minigame_help_text_help)).setText(help);
	}


	/**
	 * クリックリスナ設定
	 * 
	 */
	private void setOnClickListener() {
		((Button)find( R.id.minigame_help_btn_ok)).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The OK button only plays its sound and hides; nothing is saved.
				Se.getInstance().play( mActivity.getApplicationContext(), R.raw.appli01b );
				hide();
			}
		} );
	}

}
