/*
 * Turns a HorizontalScrollView into a pager whose pages are each one view width wide. A fling
 * faster than the threshold moves one page through nextPage or previousPage, and any other lift of
 * the finger snaps the scroll to the nearest page. mPage tracks the current page, and
 * loadPagerButton shows or hides the optional previous and next views to match it. setPagerParam
 * has to supply the page count before nextPage can advance, because mPageCount starts at 0 and the
 * check 0 < -1 fails.
 */
package jp.galbera.s_ojisama1.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class VerticalSlideView extends HorizontalScrollView {
    /**
     * Horizontal fling speed, in pixels per second as GestureDetector reports it, above which a
     * swipe counts as a page flick.
     */
    private final float FLICK_THRESHOLD = 100f;
    /**
     * Zero-based index of the page currently shown.
     */
    protected int mPage = 0;
    protected int mPageCount;
    private View mPrevious;
    private View mNext;

    private Context mContext;
    private GestureDetector mDetector;

    public VerticalSlideView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VerticalSlideView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    class OnSlideGestureListener implements GestureDetector.OnGestureListener {
        /**
         * Returning false leaves down events to the scroll view's own handling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Negative velocity is a leftward swipe, which advances; the returned value tells
            // onTouchEvent whether the fling moved a page.
            if (velocityX < -FLICK_THRESHOLD) {
            return nextPage();
            }

            if (velocityX > FLICK_THRESHOLD) {
            return previousPage();
            }

            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * The detector sees every event first, and a fling that moved a page returns early, so the
     * snap below does not run on top of the page scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.setHorizontalScrollBarEnabled(false);
        boolean result = true;

        if (mDetector != null) {
            if (mDetector.onTouchEvent(ev)) {
            return true;
            }
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // snap to the nearest page
            final int startX = this.getScrollX();
            final int width = this.getWidth();
            // Adding half a width rounds to the nearest page: with width 480, scrollX 700 gives
            // (700+240)/480 = 1 and scrolls to 480, while scrollX 730 gives 970/480 = 2 and
            // scrolls to 960.
            int dest = (startX + width / 2) / width;

            this.smoothScrollTo(dest * width, 0);
            this.loadPagerButton();

            if (mPage != dest) {
            mPage = dest;
            }

            break;
        default:
            // Down and move events go to the scroll view so the content follows the finger.
            result = super.onTouchEvent(ev);
            break;
        }

        return result;
    }

    /**
     * Resets to the first page and updates the buttons at once; prev and next may be null.
     */
    public void setPagerParam(View prev, View next, int pageCount) {
        mPage = 0;
        this.scrollTo(0, 0);

        mPrevious = prev;
        mNext = next;
        mPageCount = pageCount;

        this.loadPagerButton();
    }

    /**
     * Returns false on the first page, so a fling there falls through to snapping on release.
     */
    protected boolean previousPage() {
        final int width = this.getWidth();

        if (mPage > 0) {
            mPage--;
            this.smoothScrollTo(mPage * width, 0);
            this.loadPagerButton();

            return true;
        }

        return false;
    }

    /**
     * From page 1 with width 480 it scrolls to 960 as page 2; on the last page, index mPageCount -
     * 1, it returns false.
     */
    protected boolean nextPage() {
        final int width = this.getWidth();

        if (mPage < mPageCount - 1) {
            mPage++;
            this.smoothScrollTo(mPage * width, 0);
            this.loadPagerButton();

            return true;
        }

        return false;
    }

    private void init() {
        this.setHorizontalScrollBarEnabled(false);
        this.setFadingEdgeLength(0);

        mDetector = 
            new GestureDetector(mContext, new OnSlideGestureListener());
    }

    /**
     * INVISIBLE rather than GONE keeps each button's space so the surrounding layout does not
     * shift; with 3 pages, page 0 hides previous and page 2 hides next.
     */
    protected void loadPagerButton() {
        if (mPrevious != null) {
            if (mPage > 0) {
            mPrevious.setVisibility(View.VISIBLE);
            }
            else {
            mPrevious.setVisibility(View.INVISIBLE);
            }
        }

        if (mNext != null) {
            if (mPage < mPageCount - 1) {
            mNext.setVisibility(View.VISIBLE);
            }
            else {
            mNext.setVisibility(View.INVISIBLE);
            }
        }
    }
}
