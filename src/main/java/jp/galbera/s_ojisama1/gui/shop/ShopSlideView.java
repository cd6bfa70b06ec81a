package jp.galbera.s_ojisama1.gui.shop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.TransitableActivity;
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.HorizontalSlideView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.net.parser.GetCoinXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * A horizontally paged shop view that lays out one two-column GridView per page of four items of
 * the current kind; HorizontalSlideView handles the scrolling between pages. Tapping an item plays
 * a sound. Once the sound finishes, the view requests coin data. Once that download finishes, it
 * transits to ShopDetailActivity with the item kind, the item's overall index and the coin data.
 * setItemKind rebuilds everything for a new kind and start page. setPagerParam must run before it
 * for the arrows to reach the pager.
 */
public class ShopSlideView extends HorizontalSlideView {
	/** コンテキスト */
	private Context mContext;
	
	/** ページャー（前へのボタン） */
	private View mPrevious;
	
	/** ページャー（次へのボタン） */
	private View mNext;

	/** ベース横幅 */
	private final int BASE_WIDTH = 450;

	/** ベース縦幅 */
	private final int BASE_HEIGHT = 167;

	/** グリッドビューリスト */
	private ArrayList<GridView> mListGridView = new ArrayList<GridView>();
	
	/** 表示するお宝の種類 */
	private int mItemKind = 0;
	
	/** 初期ページ */
	private int mInitialPage;

	/** アダプタ */
	private ShopImageAdapter mAdapter;
	
	/** コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public ShopSlideView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		refreshUI();
	}

	/** 表示するお宝の種類のセット
	 * 
	 * @param itemKind お宝の種類
	 * @param initialPage 初期ページ
	 */
	public void setItemKind(int itemKind, int initialPage) {
		mItemKind = itemKind;
		mInitialPage = initialPage;
		refreshUI();
	}

	/** 表示するお宝の種類のセット（ページは０）
	 * 
	 * @param itemKind お宝の種類
	 */
	public void setItemKind(int itemKind) {
		setItemKind(itemKind, 0);
	}
	
	/** ＵＩ更新
	 *
	 */
	private void refreshUI() {
		removeAllViews();
		LinearLayout layout = new LinearLayout(mContext);
		addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Ceiling of length / 4, matching ShopImageAdapter, so 10 entries give 9 / 4 + 1 = 3
		// pages.
		int pageCount = (ShopItemResourceConst.RES_ID[mItemKind].length - 1) / 4 + 1;

		for (int page = 0; page < pageCount; page++) {
			final int pageNo = page;
			GridView grid = new GridView(mContext);
			// アダプタセット
			mAdapter = new ShopImageAdapter(mContext, mItemKind, page);
			grid.setAdapter(mAdapter);
			// グリッド数
			grid.setNumColumns(2);
			// An empty BitmapDrawable is used as the selector, so no selection highlight is drawn.
			grid.setSelector(new BitmapDrawable());
			// クリック時の処理
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// The API request starts only after the sound completes.
					Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							// This object is handed to the API call and forwarded to
							// ShopDetailActivity once onDownloaded fires. The mContext casts
							// require an activity that is both a BaseActivity and a
							// TransitableActivity.
							final GetCoinXmlData data = new GetCoinXmlData();
							((BaseActivity)mContext).executeApi(ApiUrlRequest.getGetCoinUrl(CommonData.getUserId(mContext)), new GetCoinXmlParser(), data, mContext, -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
								// The item number pageNo * 4 + position matches ShopImageAdapter's
								// indexing; position 1 on page 2 gives entry 9.
								@Override
								public void onDownloaded() {
									((TransitableActivity)mContext).transit(
											"ShopDetailActivity",
											ActivityParam.SHOP_ITEM_KIND, mItemKind,
											ActivityParam.SHOP_ITEM_NUM, pageNo * 4 + position,
											ActivityParam.SHOP_GET_COIN, data,
											null, null, null, null, true);
								}
							});
						}
					});
				}
			});

			float density = DisplayUtil.getDisplayDesity(mContext);
			// Each page is a fixed 450 by 167 dp box, so at density 2.0 it is 900 by 334 pixels.
			layout.addView(grid, new FrameLayout.LayoutParams((int)(BASE_WIDTH * density), (int)(BASE_HEIGHT * density)));
			mListGridView.add(grid);
		}
		// mPrevious and mNext are null until setPagerParam has been called, including during the
		// constructor's build.
		super.setPagerParam(mPrevious, mNext, pageCount, null);
		// mPage is inherited from HorizontalSlideView and is read by the deferred scroll below.
		mPage = mInitialPage;
		loadPagerButton();

		// 描画後に正しい位置にスクロール
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				// Runs via post after layout, once getWidth is no longer 0. With a width of 900
				// and page 2, it scrolls to x 1800.
				int viewWidth = getWidth();
				scrollTo(mPage * viewWidth, 0);
			}
		};
		post(callback);
	}

	/*
	 * （非 Javadoc）
	 * ＳＥを出しつつ前ページに移動
	 */
	@Override
	protected boolean previousPage() {
		// The sound plays only when the base class reports that the page changed; nextPage follows
		// the same rule.
		boolean ret = super.previousPage();
		if (ret) {
			Se.getInstance().play(mContext, R.raw.appli05b);
		}
		return ret;
	}

	/*
	 * （非 Javadoc）
	 * ＳＥを出しつつ次ページに移動
	 */
	@Override
	protected boolean nextPage() {
		boolean ret = super.nextPage();
		if (ret) {
			Se.getInstance().play(mContext, R.raw.appli05b);
		}
		return ret;
	}

	/** ＵＩのセット（ページを切り替える場合に必要。）
	 * 
	 * @param previous 前ページ矢印
	 * @param next 次ページ矢印
	 */
	public void setPagerParam(View previous, View next) {
		// The arrows are only stored here. They reach the base pager on the next refreshUI, which
		// setItemKind triggers.
		mPrevious = previous;
		mNext = next;
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousPage();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
	}

}
