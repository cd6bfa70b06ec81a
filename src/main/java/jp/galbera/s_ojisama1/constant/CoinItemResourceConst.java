/*
 * Holds eight drawable ids for inactive coin-purchase buttons, with array positions following the
 * listed order.
 */
package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.R;

public class CoinItemResourceConst {
	public static final int[] RES_ID = {
		R.drawable.btn_coinlack_coin3_nonactive,
		R.drawable.btn_coinlack_coin4_nonactive,
		R.drawable.btn_coinlack_coin5_nonactive,
		R.drawable.btn_coinlack_coin6_nonactive,
		R.drawable.btn_coinlack_coin7_nonactive,
		R.drawable.btn_coinlack_coin8_nonactive,
		R.drawable.btn_coinlack_coin_3000_nonactive,
		R.drawable.btn_coinlack_coin_6000_nonactive,
	};
	
}
