package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.R;

/**
 * 各種説明ページの設定定数クラス。
 */
public class DescriptionResourceConst {

	/**
	 * FAQタイトル文字列
	 */
	public static String TITLE[] = 
	{"利用規約",
		"特定取引法の表記",
		"ストーリーの進め方について",
		"ストーリー構成について",
		"ストーリーが進めない場合",
		"エンディングの種類について",
		"エンディングの分岐条件について",
		"プレミアムエンディングについて",
		"受攻パラメータについて",
		"エンディング終了後について",
		"お仕事について",
		"社会力について",
		"体力について",
		"ミッションについて",
		"チケット・体力チャージについて",
		"攻略ターゲットについて",
		"ターゲット変更について",
		"キャラクターリセットについて",
		"ガチャについて",
		"ゴールドについて",
		"コインについて",
		"プレミアムストーリーについて",
		"プレミアムコレクションについて",
		"プレミアムコレクションについて2",
		"プレゼントについて",
		"プレゼントコードについて",
		"データの引継ぎについて",
		"紹介コードについて",
		"ノベルのボイス・BGMの調整について",
	"アプリは削除しないでください。"};
	
	/**
	 * FAQ内容画像リソースID
	 */
	public static int RES_ID_CONTENT[] = 
	{R.drawable.faq1,
		R.drawable.faq2,
		R.drawable.faq3,
		R.drawable.faq4,
		R.drawable.faq5,
		R.drawable.faq6,
		R.drawable.faq7,
		R.drawable.faq8,
		R.drawable.faq9,
		R.drawable.faq10,
		R.drawable.faq11,
		R.drawable.faq12,
		R.drawable.faq13,
		R.drawable.faq14,
		R.drawable.faq15,
		R.drawable.faq16,
		R.drawable.faq17,
		R.drawable.faq18,
		R.drawable.faq19,
		R.drawable.faq20,
		R.drawable.faq21,
		R.drawable.faq22,
		R.drawable.faq23,
		R.drawable.faq24,
		R.drawable.faq25,
		R.drawable.faq26,
		R.drawable.faq27,
		R.drawable.faq28};

}
