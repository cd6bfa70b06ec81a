/*
 * Shows a single-page slide view holding one two-column grid of chapter buttons backed by
 * EpisodeSelectImageAdapter. The constructor builds nothing. setPagerParam must be called to set
 * the base pager to one page with no buttons, store the progress and data, and build the grid.
 * Page turns play a sound only when the base class reports a move.
 */
package jp.galbera.s_ojisama1.gui.episode;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.gui.HorizontalSlideView;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class EpisodeSlideView extends HorizontalSlideView {

    private Context mContext;

    private final int BASE_WIDTH = 356;
    private final int BASE_HEIGHT = 219;

    private int mChapter;
    private int mStory;
    private ViewStoryXmlData mData;
    private GetEndingXmlData mEndingData;

    public EpisodeSlideView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    /**
     * Existing children are removed first, so repeated setPagerParam calls replace the grid
     * instead of stacking a second one.
     */
    private void refreshUI() {
        removeAllViews();
        LinearLayout layout = new LinearLayout(mContext);
        addView(layout, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        GridView grid = new GridView(mContext);
        grid.setAdapter(new EpisodeSelectImageAdapter(
                mContext, mChapter, mStory, mData, mEndingData));
        grid.setNumColumns(2);
        grid.setSelector(new BitmapDrawable());
        // The grid is 356x219 scaled by density. Example: density 2 gives 712x438.
        float f = DisplayUtil.getDisplayDesity(mContext);
        layout.addView(grid, new FrameLayout.LayoutParams(
                (int)(BASE_WIDTH * f), (int)(BASE_HEIGHT * f)));
    }

    /**
     * The sound plays only if the base class actually changed page.
     */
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

    public void setPagerParam(int chapter, int story, ViewStoryXmlData data, GetEndingXmlData endingData) {
        // The base pager is set to one page with no buttons. refreshUI runs after the fields are
        // stored, so the new adapter gets the current chapter, story and data.
        super.setPagerParam(null, null, 1, null);
        mChapter = chapter;
        mStory = story;
        mData = data;
        mEndingData = endingData;
        refreshUI();
    }
}
