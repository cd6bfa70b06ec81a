/*
 * Builds a horizontal pager of coin purchase grids: one two-column GridView per page of four
 * items, placed side by side in a LinearLayout inside the slide view. The constructor builds the
 * pages once. setPagerParam then stores the previous/next buttons, the coin text, the title image
 * and the billing launcher, and rebuilds the pages so the base pager receives the buttons. Tapping
 * an item plays a sound; when the sound ends, the code either calls the add-coin API (when both
 * debug flags are on) or asks the billing launcher to purchase the item. Page turns play a sound
 * only when the base class reports a move.
 */
package jp.galbera.s_ojisama1.gui.coin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.CoinLackActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.billing.BillingLauncher;
import jp.galbera.s_ojisama1.constant.CoinItemResourceConst;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.HorizontalSlideView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.AddCoinXmlData;
import jp.galbera.s_ojisama1.net.parser.AddCoinXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class CoinSlideView extends HorizontalSlideView {

    private Context mContext;

    private View mPrevious;
    private View mNext;

    private final int BASE_WIDTH = 450;
    private final int BASE_HEIGHT = 167;

    private ArrayList<GridView> mListGridView = new ArrayList<GridView>();

    public CoinSlideView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        refreshUI();
    }

    private void refreshUI() {
        removeAllViews();
        LinearLayout layout = new LinearLayout(mContext);
        addView(layout, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Rounds up to whole pages of four. Example: 9 entries gives 8/4+1 = 3 pages and 8 entries
        // gives 7/4+1 = 2. An empty array still gives 1, because -1/4 truncates to 0.
        int pageNum = (CoinItemResourceConst.RES_ID.length - 1) / 4 + 1;
        for (int i = 0; i < pageNum; i++) {
            // The page index is captured for the click listener, which computes the item index as
            // page*4+position.
            final int page = i;
            DebugUtil.log("CoinSlideView.refreshUI() - page=" + page);
            GridView grid = new GridView(mContext);
            // mAdapter is overwritten on each pass, so afterwards it holds only the last page's
            // adapter.
            mAdapter = new CoinImageAdapter(mContext, page);
            grid.setAdapter(mAdapter);
            grid.setNumColumns(2);
            // An empty BitmapDrawable as the selector means no highlight is drawn on touch.
            grid.setSelector(new BitmapDrawable());
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The purchase work runs only after the tap sound completes.
                    Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener() {
                        @Override
                        public void onSeComplete() {
                            if (CommonConst.APP_PURCHASE_DEBUG && CommonConst.DEBUG) {
                                // The parser fills data before onDownloaded runs. If add is
                                // "true", the coin text is updated and the completion popup is
                                // shown for the item index. Both casts require mContext to be a
                                // BaseActivity and a CoinLackActivity.
                                final AddCoinXmlData data = new AddCoinXmlData();
                                ((BaseActivity)mContext).executeApi(
                                        ApiUrlRequest.getAddCoinUrl(
                                                CommonData.getUserId(mContext),
                                                ItemManageConst.getManageNo(
                                                        0, page * 4 + position)),
                                        new AddCoinXmlParser(),
                                        data,
                                        mContext,
                                        -1,
                                        null,
                                        new XmlResourceManager.OnXmlDownloadedListener() {
                                    @Override
                                    public void onDownloaded() {
                                        if (data.getAdd().equals("true")) {
                                            ((CoinLackActivity)mContext).setCoinText("" + data.getCoin());
                                            ((CoinLackActivity)mContext).showCoinCompletionPopup(page * 4 + position);
                                        } else {
                                            DebugUtil.err("CoinLackActivity.onCreate() - コイン購入失敗");
                                        }
                                    }
                                });
                            } else {
                                // Until setPagerParam supplies a billing launcher, taps in this
                                // branch do nothing after the sound.
                                if (mBilling != null) {
                                    mBilling.requestPurchase((Activity)mContext,
                                            ItemManageConst.getManageNo(0, page * 4 + position),
                                            mTextCoin, mImageTitle);
                                }
                            }
                        }});
                }

            });
            // The grid is 450x167 scaled by density. Example: density 1.5 gives 675x250, because
            // the int cast truncates 250.5.
            float f = DisplayUtil.getDisplayDesity(mContext);
            layout.addView(grid, new FrameLayout.LayoutParams(
                    (int)(BASE_WIDTH * f), (int)(BASE_HEIGHT * f)));
            mListGridView.add(grid);
        }
        // This calls the base class version. When refreshUI runs from the constructor, mPrevious
        // and mNext are still null.
        super.setPagerParam(mPrevious, mNext, pageNum, null);
    }

    private TextView mTextCoin;
    private ImageView mImageTitle;
    private CoinImageAdapter mAdapter;
    private BillingLauncher mBilling;

    @Override
    protected boolean previousPage() {
        boolean ret = super.previousPage();
        if (ret) {
            Se.getInstance().play(mContext, R.raw.appli05b);
        }
        return ret;
    }

    @Override
    protected boolean nextPage() {
        boolean ret = super.nextPage();
        if (ret) {
            Se.getInstance().play(mContext, R.raw.appli05b);
        }
        return ret;
    }

    public void setPagerParam(View previous, View next, TextView textCoin, ImageView imageTitle, BillingLauncher billing) {
        mPrevious = previous;
        mNext = next;
        mTextCoin = textCoin;
        mImageTitle = imageTitle;
        mBilling = billing;
        // The pages are rebuilt after the fields are stored, so the base pager gets the real
        // buttons and purchases see the billing launcher and views.
        this.refreshUI();
        previous.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                previousPage();
            }
        });
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
    }
}
