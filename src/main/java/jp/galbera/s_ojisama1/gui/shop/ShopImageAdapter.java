/*
 * Supplies the images for one page of a shop grid. Each page shows up to four entries of
 * ShopItemResourceConst.RES_ID for one item kind, and position p on page n maps to entry n * 4 +
 * p. ShopSlideView creates one adapter per page.
 */
package jp.galbera.s_ojisama1.gui.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/** お宝画像表示用のアダプタ
 *
 */
public class ShopImageAdapter extends BaseAdapter {
	/** １ページにおける表示数 */
	private final int GRID_COUNT = 4;

	/** 表示する画像の横幅（dp） */
	private final int GRID_WIDTH = 160;

	/** 表示する画像の縦幅（dp） */
	private final int GRID_HEIGHT = 164;

	/** 画像横のパディング（dp） */
	private final int PADDING_WIDTH = 2;

	/** 画像縦のパディング（dp） */
	private final int PADDING_HEIGHT = 8;

	/** コンテキスト */
	private Context mContext;
	
	/** アイテム種別 */
	private int mItemKind;
	
	/** ページ */
	private int mPage;
	
	/** コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param itemKind アイテム種別
	 * @param page ページ
	 */
	public ShopImageAdapter(Context context, int itemKind, int page) {
		super();
		mContext = context;
		mItemKind = itemKind;
		mPage = page;
	}

	/*
	 * （非 Javadoc）
	 * 表示数を返す。
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Every page before the last is full, and the last page index is (length - 1) / 4. With 10
		// entries that is page 2, which gets 9 % 4 + 1 = 2 items. With 0 entries, page 0 gets -1 %
		// 4 + 1 = 0, because Java integer division truncates toward zero.
		return ((ShopItemResourceConst.RES_ID[mItemKind].length - 1) / GRID_COUNT == mPage ? (ShopItemResourceConst.RES_ID[mItemKind].length - 1) % GRID_COUNT + 1 : GRID_COUNT );
	}

	/*
	 * （非 Javadoc）
	 * 表示するアイテムを返す。とりあえずページ内の位置を返す。
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return position;
	}

	/*
	 * （非 Javadoc）
	 * アイテムＩＤを返す。とりあえずページ内の位置を返す。
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Callers needing the RES_ID index must add mPage * 4 themselves.
		return position;
	}

	/*
	 * （非 Javadoc）
	 * ページ内のposition番目のViewを返す。
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Padding is set only on a newly created view; density is used unscaled here, unlike in
		// the premium lists.
		if (convertView == null) {
			convertView = new ImageView(mContext);
			float density = DisplayUtil.getDisplayDesity(mContext);
			convertView.setPadding((int)(PADDING_WIDTH * density), (int)(PADDING_HEIGHT * density), (int)(PADDING_WIDTH * density), (int)(PADDING_HEIGHT * density));
		}
		try {
			((ImageView)convertView).setImageResource(ShopItemResourceConst.RES_ID[mItemKind][mPage * GRID_COUNT + position]);
		} catch(Exception e) {
			// When the lookup fails, for example because the index is past the end of RES_ID, the
			// error is logged and the view keeps whatever image it already had.
			DebugUtil.err("ShopImageAdapter.getView() - " + e + ":mItemKind=" + mItemKind + ",mPage=" + mPage + ",position=" + position);
		}

		return convertView;
	}
}
