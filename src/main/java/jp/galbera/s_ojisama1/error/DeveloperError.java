/*
 * Carries an error kind, one of the KIND constants, together with a message, and logs that message
 * as soon as an instance is built. convertCodeToKind turns an AP code string into a kind, so a
 * caller can build the error with convertCodeToKind(code) and later branch on getKind. Because the
 * class extends Throwable rather than Exception, a catch of Exception does not catch it.
 */
package jp.galbera.s_ojisama1.error;

import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 業務エラー
 *
 */
public class DeveloperError extends Throwable{
	private static final long serialVersionUID = 1L;
	/** 通常　**/
	public static final int KIND_NORMAL = 0;
	/** 接続エラー　**/
	public static final int KIND_CONNECT = 1;
	/** 招待コードエラー　**/
	public static final int KIND_INVITE = 2;
	/** コイン不足系　**/
	public static final int KIND_COIN_LACK = 3;
	/** 番号コードのエラー　**/
	public static final int KIND_CONTINUE_CODE = 4;
	/** プレゼントボックス取得エラー　**/
	public static final int KIND_GET_PRESENTBOX = 5;
	/** お問い合わせ取得エラー　**/
	public static final int KIND_GET_INQUIRY = 6;
	/** お問い合わせ送信エラー　**/
	public static final int KIND_SEND_INQUIRY = 7;
	/** ガチャでアイテムが出ないエラー　**/
	public static final int KIND_NO_GACHA_ITEM = 8;
	/** プレゼントコードエラー　**/
	public static final int KIND_INVALID_PRESENT_CODE = 9;
	/** お知らせ取得エラー　**/
	public static final int KIND_GET_NEWS = 10;
	/** 閲覧済みアイテムエラー　**/
	public static final int KIND_ED_ITEM = 11;
	/** イベントが存在しない　**/
	public static final int KIND_EVENT_NOT_EXIST = 12;
	/** ミニゲーム不正タッチ　**/
	public static final int KIND_MINIGAME_INVALID_TOUCH = 13;
	/** メンテナンス　**/
	public static final int KIND_MAINTENANCE = 100;

	private int mKind;
	private String mMessage;

	public DeveloperError(String message) {
		this(KIND_NORMAL, message);
	}

	/**
	 * Logging happens in the constructor, so an error is logged even if it is created but never
	 * thrown.
	 */
	public DeveloperError(int kind, String message) {
		DebugUtil.err(message);
		mKind = kind;
		mMessage = message;
	}

	public int getKind(){
		return mKind;
	}

	@Override
	public String getMessage() {
		// Returns the stored message rather than the one Throwable keeps, which stays null because
		// no super constructor receives it.
		return mMessage;
	}

	/**
	 * エラーコードをエラー種別に変換
	 * @param code
	 * @return 該当しない場合はKIND_NORMAL
	 */
	public static int convertCodeToKind(String code){
		int kind = KIND_NORMAL;

		// A null code throws NullPointerException here. For example, AP2056 and AP2057 both give
		// KIND_CONTINUE_CODE, while AP9999 keeps KIND_NORMAL.
		if(code.equals("AP2001")){
			//招待コードエラー
			kind = KIND_INVITE;
		}else if(code.equals("AP2012")){
			//コイン不足系
			kind = KIND_COIN_LACK;
		}else if(code.equals("AP2011")){
			//プレゼントボックスエラー
			kind = KIND_GET_PRESENTBOX;
		}else if(code.equals("AP2019")){
			//既に閲覧済みアイテム
			kind = KIND_ED_ITEM;
		}else if(code.equals("AP2032")){
			//イベントが存在しない
			kind = KIND_EVENT_NOT_EXIST;
		}else if(code.equals("AP2045")){
			//プレゼントコードエラー
			kind = KIND_INVALID_PRESENT_CODE;
		}else if(code.equals("AP2053")){
			//ガチャでアイテムが出ないエラー
			kind = KIND_NO_GACHA_ITEM;
		}else if(code.equals("AP2056") || code.equals("AP2057")){
			//継続コードエラーとする
			kind = KIND_CONTINUE_CODE;
		}else if(code.equals("AP2058")){
			//お知らせ取得エラー
			kind = KIND_GET_NEWS;
		}else if(code.equals("AP2059")){
			//お問い合わせ送信エラー
			kind = KIND_SEND_INQUIRY;
		}else if(code.equals("AP2060")){
			//お問い合わせ取得エラー
			kind = KIND_GET_INQUIRY;
		}else if(code.equals("AP2067")){
			//ミニゲーム不正タッチ
			kind = KIND_MINIGAME_INVALID_TOUCH;
		}

		// No code maps to KIND_CONNECT or KIND_MAINTENANCE; those kinds are set only by passing
		// them to the two-argument constructor.
		return kind;
	}

}
