/*
 * Turns a horizontal scroll view into a pager whose pages are each one view-width wide. Every
 * touch first goes to a GestureDetector: a fast enough horizontal fling moves one page through
 * nextPage or previousPage, and any other finger release snaps the scroll to the page nearest the
 * centre. setPagerParam sets the page count and two optional indicator views, and loadPagerButton
 * shows or hides them from mPage after each move. mPage and mPageCount are shared by all these
 * paths.
 */
package jp.galbera.s_ojisama1.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

/**
 * スライドさせて次ページの表示状態をさせる
 */
public class HorizontalSlideView extends HorizontalScrollView {

    /** 自分自身のコンテキスト */
    private Context mContext;
    /** フリック検知用のオブジェクト */
    private GestureDetector mDetector;

    /** スライドの動作閾値 */
    private final float FLICK_THRESHOLD = 100;

    /**
     * Zero until setPagerParam runs, so nextPage cannot advance before then.
     */
    protected int mPageCount;
    protected int mPage = 0;

    private View mPrevious;  // 左の見た目(ボタン)
    private View mNext;  // 右の見た目(ボタン)
    private Animation mAnimation;


    public HorizontalSlideView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public HorizontalSlideView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // スクロールバーを非表示にしておく
        setHorizontalScrollBarEnabled(false);

        // イベントを処理済みかどうか
        boolean bDone = false;

        // フリックかどうか判定
        if (mDetector != null) {
            // A fling that moved a page returns true, which skips the snap below; a fling at the
            // first or last page, or one slower than the threshold, returns false and snaps
            // instead.
            bDone = mDetector.onTouchEvent(ev);
        }
        // フリック以外
        if (!bDone) {
            switch (ev.getAction()) {
                // With width 480 and scroll 700, (700 + 240) / 480 gives page 1 and a snap target
                // of 480; scroll 200 gives (200 + 240) / 480 = 0, so the release settles on
                // whichever page is more than half visible.
                case MotionEvent.ACTION_UP:
                    // 画面幅を取得
                    int width = getWidth();

                    // 現在のスクロール位置から中心にあるページを算出
                    int page = ((getScrollX() + width / 2) / width);

                    // 中心のページの左端位置を計算
                    int scrollX = page * width;

                    // ページの左端位置までスクロールして余分な動きを終わらせる
                    smoothScrollTo(scrollX, 0);
                    loadPagerButton();

                    // 現在のページ位置を更新
                    if (mPage != page) {
                        mPage = page;
                    }

                    bDone = true;
                    break;
                default:
                    // Down and move events go to the scroll view itself, which does the dragging.
                    bDone = super.onTouchEvent(ev);
                    break;
            }
        }

        return bDone;
    }

    /**
     * ページング用のパラメータを設定する <br>
     * 以下の変数を設定すれば、ページ遷移時にviewを表示/非表示にできる <br>
     * 表示/非表示はページ遷移時に自動で行われる
     * @param previous  左の見た目(ボタン)
     * @param next  右の見た目(ボタン)
     * @param lastPage  総ページ数
     * @param animation  アニメーション
     */
    public void setPagerParam(View previous, View next, int lastPage, Animation animation) {
        // ページ位置を初期化
        mPage = 0;

        // 表示位置を初期化
        scrollTo(0, 0);

        // 各種パラメータを設定
        mPrevious = previous;
        mNext = next;
        // Used as the page count: with 3, valid pages are 0, 1 and 2, and nextPage stops at 2.
        mPageCount = lastPage;
        mAnimation = animation;

        // Runs at once so the indicators match page 0: previous hidden, next shown only when there
        // is more than one page.
        loadPagerButton();
    }

    /**
     * Returns true only when a move happened; on page 0 it leaves the scroll alone and returns
     * false, so a fling there falls back to the snap.
     */
    protected boolean previousPage() {
        boolean bResult = false;

        // 画面幅を取得
        int width = getWidth();

        // ページ移動処理
        // 前のページが存在する場合はページを移動
        if (mPage > 0) {
            // 現在のページ位置を更新
            mPage--;

            // 前のページへスクロールさせる
            smoothScrollTo(mPage * width, 0);
            loadPagerButton();

            bResult = true;
        }

        return bResult;
    }

    /**
     * Mirrors previousPage: with 3 pages, a call on page 2 returns false and moves nothing.
     */
    protected boolean nextPage() {
        boolean bResult = false;

        // 画面幅を取得
        int width = getWidth();

        // ページ移動処理
        // 次のページが存在する場合はページを移動
        if (mPage < mPageCount - 1) {
            // 現在のページ位置を更新
            mPage++;

            // 次のページへスクロールさせる
            smoothScrollTo(mPage * width, 0);
            loadPagerButton();

            bResult = true;
        }

        return bResult;
    }


    /**
     * Both constructors call this, so mDetector exists before any touch arrives.
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        setFadingEdgeLength(0);

        // フリック判定用のオブジェクト生成
        mDetector = new GestureDetector(mContext, new OnSlideGestureListener());
    }

    /**
     * ページング状態によって表示/非表示を切り替える
     */
    protected void loadPagerButton() {

        // 左のviewを表示/非表示にする
        if (mPrevious != null) {
            // With 3 pages, page 0 hides previous and shows next, page 1 shows both, and page 2
            // shows previous only.
            if (mPage > 0) {
                mPrevious.setVisibility(View.VISIBLE);

                // アニメーションをセットする
                if (mAnimation != null) {
                    mPrevious.setAnimation(mAnimation);
                }
            } else {
                mPrevious.setVisibility(View.INVISIBLE);

                // アニメーションをクリアする
                if (mAnimation != null) {
                    mPrevious.setAnimation(null);
                }
            }
        }

        // 右のviewを表示/非表示にする
        if (mNext != null) {
            if (mPage < mPageCount - 1) {
                mNext.setVisibility(View.VISIBLE);

                // アニメーションをセットする
                if (mAnimation != null) {
                    mNext.setAnimation(mAnimation);
                }
            } else {
                mNext.setVisibility(View.INVISIBLE);

                // アニメーションをクリアする
                if (mAnimation != null) {
                    mNext.setAnimation(null);
                }
            }
        }
    }

    /**
     * スライド操作を分析
     */
    class OnSlideGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Returning false leaves down events to the scroll view's own handling in onTouchEvent.
         */
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        /**
         * A negative velocityX means the finger moved left, which advances a page; velocities
         * within 100 pixels per second either way count as no fling.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean bReturn = false;

            // スワイプの速度を処理
            if (velocityX < -FLICK_THRESHOLD) {
                // ページを送る
                bReturn = nextPage();
            } else if (velocityX > FLICK_THRESHOLD) {
                // ページを戻す
                bReturn = previousPage();
            }

            return bReturn;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

}
