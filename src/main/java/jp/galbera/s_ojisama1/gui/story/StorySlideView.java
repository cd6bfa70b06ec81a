/*
 * Runs a horizontal pager of story chapter pages. setPagerParam stores the player's chapter and
 * story progress, connects the previous and next buttons, and calls refreshUI. refreshUI builds
 * one two-column grid per page, computes each page's open-story count and NEW flag, and hands them
 * to StorySelectImageAdapter. Page 0 is a common page with all stories open, and chapter pages
 * follow from index 1. The caption image follows the current page, and the scroll position is
 * restored after layout.
 */
package jp.galbera.s_ojisama1.gui.story;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.gui.HorizontalSlideView;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

public class StorySlideView extends HorizontalSlideView {

    private int mPageCount;

    private ImageView mCaption;
    private int mCharaNum;

    private Context mContext;

    private int mChapter;
    private int mStory;
    private int mTicket;

    private int mEndChapter;
    private int mEndStory;

    private int mInitialPage;

    private ArrayList<GetPremiumXmlData.Chapter> mPremiums;

    private ArrayList<ViewStoryXmlData.Premium> mSideStoryItems;

    /**
     * The size of a page in dp; it is multiplied by the display density when each grid is added.
     */
    private final int BASE_WIDTH = 356;
    private final int BASE_HEIGHT = 219;

    public StorySlideView(Context context, AttributeSet attr) {
        super(context, attr);

        mContext = context;
        // The stored character number is 1-based; setCaption subtracts one to index the caption
        // table.
        mCharaNum = (Integer) PrefUtil.getPref(mContext, "PrefS_Ojisama",
                "PrefKeyTargetChara", PrefUtil.TYPE_INT);

        // -1 means the player has not started, and refreshUI then gives every chapter page a
        // progress of 0.
        mChapter = -1;
        mStory = -1;

        mEndChapter = -1;
        mEndStory = -1;
    }

    /**
     * 表示更新
     */
    private void refreshUI() {
        removeAllViews();

        LinearLayout layout = new LinearLayout(mContext);
        addView(layout, new FrameLayout.LayoutParams(-1, -1));

        // i runs from -1 to mPageCount - 2, so the loop builds mPageCount pages; -1 is the common
        // page and is passed on as the adapter's page.
        for (int i = -1; i < mPageCount - 1; i++) {

            int pageNo = i;

            int progress;
            boolean isNew = false;

            // For example, with mChapter 3 and mStory 4, pages 0 and 1 get 10, page 2 gets 5 with
            // NEW, and page 3 gets 0.
            if (i < 0) {
                // 先頭ページは全話開放
                progress = 10;
            } else {
                // 未開始の場合は全て非表示
                if (mChapter < 0) {
                    progress = 0;
                } else {
                    // 最初の章の開始時は1話目のみ開放
                    if (i == 0 && mChapter == 0) {
                        progress = 1;
                        isNew = true;
                    }

                    // 進んだチャプターの場合全開放
                    else if (i < mChapter - 1) {
                        progress = 10;
                    }
                    // 今いるチャプターの場合、progress、isNewを調整
                    else if (i == mChapter - 1) {
                        // With mStory 9, progress is 10 and the page is marked NEW. With mStory
                        // 10, progress is capped at 10 and the page is not NEW, and the next
                        // branch opens the following page.
                        progress = mStory + 1;
                        if (progress > 10)
                            progress = 10;

                        if (mStory < 10)
                            isNew = true;
                    } else if (i == mChapter && mStory == 10) {
                        // When an end chapter is set, this page's grid shows that chapter's page
                        // with mEndStory stories open instead of its own index.
                        if (mEndChapter > 0) {
                            pageNo = mEndChapter;
                            progress = mEndStory;
                            isNew = true;
                        } else {
                            // 次の章は1話目のみ開放
                            progress = 1;
                            isNew = true;
                        }

                    }
                    // 進んでいないチャプターのストーリーは1も見えないようにする
                    else {
                        progress = 0;
                    }
                }
            }

            // Each refresh builds new grids and adapters, so a change to any setting takes effect
            // only through refreshUI.
            GridView grid = new GridView(mContext);
            grid.setAdapter(new StorySelectImageAdapter(mContext, pageNo, progress, mTicket, isNew,
                    mPremiums, mSideStoryItems));

            grid.setNumColumns(2);
            // An empty drawable replaces the grid's default selection highlight.
            grid.setSelector(new BitmapDrawable());

            float density = DisplayUtil.getDisplayDesity(mContext);
            layout.addView(grid, new FrameLayout.LayoutParams((int) (BASE_WIDTH * density),
                    (int) (BASE_HEIGHT * density)));

        }

        // mPage, which the base class uses as the current page, is reset to the initial page
        // before the scroll below.
        setCaption(mInitialPage);

        mPage = mInitialPage;

        loadPagerButton();

        // Posted so that it runs after layout, when getWidth() is no longer 0. For example,
        // initialPage 2 becomes mInitialPage 3 and scrolls to 3 * width.
        post(new Runnable() {

            @Override
            public void run() {
                int viewWidth = getWidth();
                scrollTo(mPage * viewWidth, 0);
            }
        });
    }

    @Override
    protected boolean previousPage() {

        // The sound plays only when the base class reports a page change, and the caption is set
        // again either way.
        boolean ret = super.previousPage();
        if (ret) {
            Se.getInstance().play(mContext, R.raw.appli05b);
        }

        setCaption(mPage);
        return ret;
    }

    @Override
    protected boolean nextPage() {

        boolean ret = super.nextPage();
        if (ret) {
            Se.getInstance().play(mContext, R.raw.appli05b);
        }

        setCaption(mPage);
        return ret;
    }

    /**
     * パラメータを設定し、画面更新
     */
    public void setPagerParam(View previous, View next, int pageCount,
            ImageView caption, int chapter, int story, int ticket, int initialPage,
            ArrayList<GetPremiumXmlData.Chapter> premiums, ArrayList<ViewStoryXmlData.Premium> sideStoryItems,
            int endChapter, int endStory) {
        // 先頭ページの分を+1
        mPageCount = pageCount + 1;

        // setCaption dereferences mCaption, so this method must run before any page change or
        // caption update.
        mCaption = caption;
        mChapter = chapter;
        mStory = story;
        mTicket = ticket;

        // 先頭ページの分だけ初期表示ページをずらす
        mInitialPage = initialPage + 1;

        // プレミアムの取得データを保持
        mPremiums = premiums;

        mSideStoryItems = sideStoryItems;

        mEndChapter = endChapter;
        mEndStory = endStory;

        // The base class receives the count that includes the common page.
        super.setPagerParam(previous, next, mPageCount, null);

        // This uses whatever mPage holds at this point; refreshUI sets the caption again for the
        // initial page.
        setCaption(mPage);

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

        refreshUI();
    }

    /**
     * 章ごとのキャプション画像をセット
     */
    private void setCaption(int chapter) {
        // Pages above 10 leave the caption unchanged, and page 0 or lower uses the common image.
        // Page n uses RES_ID_CHAPTER[mCharaNum - 1][n - 1]; for example, character 1 on page 3
        // shows story_text_chapter_1_3.
        if (chapter <= 10) {
            if (chapter <= 0)
                mCaption.setImageResource(StoryResourceConst.RES_ID_CHAPTER_COMMON);
            else
                mCaption.setImageResource(StoryResourceConst.RES_ID_CHAPTER[mCharaNum - 1][chapter - 1]);
        }
    }

}
