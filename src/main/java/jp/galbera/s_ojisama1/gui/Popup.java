/*
 * Builds a full-screen overlay on an Activity: a translucent layer whose upper three quarters hold
 * a message image and whose lower quarter holds one Yes button or, for KIND_BUTTON_TWO, Yes and No
 * side by side. The constructor attaches the overlay hidden, and switchShow toggles it, bringing
 * it to the front and swallowing touches while it shows. Each button plays a sound and acts only
 * when that ends: Yes calls the listener's onClickYes, and No calls onClickNo and hides the
 * overlay when that returns false. Subclasses replace the view behind isShowing, switchShow and
 * hide.
 */
package jp.galbera.s_ojisama1.gui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class Popup {
    /**
     * Any kind other than KIND_BUTTON_TWO gets the single-button layout.
     */
    public static final int KIND_BUTTON_ONE = 0;
    public static final int KIND_BUTTON_TWO = 1;

    private LinearLayout mMainLayout;
    private LinearLayout mInnerLayout1;
    private LinearLayout mInnerLayout2;
    private ImageView mImageDesc;

    private Button mBtnYes;
    private Button mBtnNo;

    private PopupListener mListener;

    /**
     * Base gap between Yes and No, scaled into the No button's left margin.
     */
    private final int INTRINSIC_BUTTON_HORIZONTAL_INTERVAL = 40;

    public Popup(final Context context, int kind, int resImageDesc, int resBtnYes, int resBtnNo, PopupListener listener) {
        // Delegates with isResizing false, so the image comes from resImageDesc or the default
        // drawable.
        this(context, kind, resImageDesc, resBtnYes, resBtnNo, listener, true, false, false);
    }

    public Popup(final Context context, int kind, int resImageDesc, int resBtnYes, int resBtnNo, PopupListener listener, boolean isPlaySeOfBtnYes, boolean isPlaySeOfBtnNo) {
        this(context, kind, resImageDesc, resBtnYes, resBtnNo, listener, isPlaySeOfBtnYes, isPlaySeOfBtnNo, false);
    }

    public Popup(final Context context, int kind, int resImageDesc, int resBtnYes, int resBtnNo, PopupListener listener, boolean isPlaySeOfBtnYes, boolean isPlaySeOfBtnNo, boolean isResizing) {
        // The cast requires an Activity, because the overlay is attached with addContentView.
        Activity act = (Activity)context;
        mListener = listener;

        // 透明背景を含むレイアウト
        mMainLayout = new LinearLayout(context);
        mMainLayout.setBackgroundResource(R.drawable.common_translucent_black);
        LayoutParams lpMainLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mMainLayout.setWeightSum(4.0f);   // 画像とボタンの高さ比率
        mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);

        // 画像を含むレイアウト
        mInnerLayout1 = new LinearLayout(context);
        LayoutParams lpInnerLayout1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpInnerLayout1.weight = 3.0f;
        mInnerLayout1.setOrientation(LinearLayout.VERTICAL);
        mInnerLayout1.setGravity(Gravity.CENTER_VERTICAL);
        mMainLayout.addView(mInnerLayout1, lpInnerLayout1);

        // ボタンを含むレイアウト
        mInnerLayout2 = new LinearLayout(context);
        LayoutParams lpInnerLayout2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpInnerLayout2.weight = 1.0f;
        mInnerLayout2.setOrientation(LinearLayout.VERTICAL);
        mInnerLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainLayout.addView(mInnerLayout2, lpInnerLayout2);

        // 各レイアウトを追加
        act.addContentView(mMainLayout, lpMainLayout);

        // メッセージ画像
        mImageDesc = new ImageView(context);
        LayoutParams lpImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With isResizing, resImageDesc goes to BaseActivity.setResourceBitmapWithResizing and no
        // default is used; if the context is not a BaseActivity, the image view stays empty.
        if (isResizing) {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).setResourceBitmapWithResizing(mImageDesc, resImageDesc);
            }
        }
        else if (resImageDesc > 0) {
            // Any value of 0 or less falls to the default drawable below, which is what the
            // subclasses' zero argument selects.
            mImageDesc.setImageResource(resImageDesc);
        }
        else {
            mImageDesc.setImageResource(R.drawable.work_image_desc);
        }
        mInnerLayout1.addView(mImageDesc, lpImage);

        // ボタン（Yes）
        mBtnYes = new Button(context);
        // Same rule for the Yes background: 0 or less selects work_btn_work.
        if (resBtnYes > 0) {
            mBtnYes.setBackgroundResource(resBtnYes);
        }
        else {
            mBtnYes.setBackgroundResource(R.drawable.work_btn_work);
        }
        mBtnYes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 効果音を再生し終わったらタッチイベントを実行
                Se.getInstance().play(context, R.raw.appli01b, new OnSeCompleteListener() {
                    public void onSeComplete() {
                        // Runs in the sound's completion callback; with a null listener Yes plays
                        // the sound and leaves the overlay up.
                        if (mListener != null) {
                            mListener.onClickYes(mBtnYes);
                        }
                    }
                });
            }
        });

        // ボタン（No）やボタン配置を決める
        switch (kind) {
            case Popup.KIND_BUTTON_TWO:
                mBtnNo = new Button(context);
                if (resBtnNo > 0) {
                    mBtnNo.setBackgroundResource(resBtnNo);
                }
                else {
                    mBtnNo.setBackgroundResource(R.drawable.workresult2_btn_item);
                }
                mBtnNo.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // 効果音を再生し終わったらタッチイベントを実行
                        Se.getInstance().play(context, R.raw.appli01b, new OnSeCompleteListener() {
                            public void onSeComplete() {
                                // リスナーが設定されていて、リスナ側で処理済みの場合何もせずreturn
                                if (mListener != null && !mListener.onClickNo(mBtnNo)) {
                                    // Reached only when a listener exists and onClickNo returns
                                    // false, so the default PopupListener makes No hide the
                                    // overlay; a null listener leaves it up, and true leaves
                                    // closing to the listener.
                                    switchShow();
                                }
                            }
                        });
                    }
                });

                // The row puts Yes on the left and No on the right, centred in the button area.
                LinearLayout layout = new LinearLayout(context);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                mInnerLayout2.addView(layout);

                layout.addView(mBtnYes);
                LayoutParams lpBtnNo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The margin is 40 times DisplayUtil.getDisplayDesity(context) divided by 1.5,
                // truncated: a return of 1.5 gives 40 px, 2.0 gives 53 px, 3.0 gives 80 px.
                lpBtnNo.setMargins((int)(INTRINSIC_BUTTON_HORIZONTAL_INTERVAL*DisplayUtil.getDisplayDesity(context)/1.5F), 0, 0, 0);
                layout.addView(mBtnNo, lpBtnNo);
                break;
            default:
                mInnerLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
                // Single-button case: Yes sits alone, centred in the button area.
                mInnerLayout2.addView(mBtnYes);
                break;
        }

        // メインタグを非表示にしておく
        mMainLayout.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing.
        return (mMainLayout.getVisibility() == View.VISIBLE);
    }

    // ポップアップを表示
    public void switchShow() {
        if (mMainLayout.getVisibility() == View.INVISIBLE) {  // 表示
            // Moves the overlay above content views attached after it, such as another popup's.
            mMainLayout.bringToFront();
            mMainLayout.setVisibility(View.VISIBLE);
            mMainLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // タッチイベントを処理済みにして下位タグに渡さない、これでmMainLayoutに何も配置していなくても、子階層のボタンが動作可能
                    return true;
                }
            });

        }
        else {      // 非表示
            mMainLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void hide() {
        // Hides unconditionally, unlike the toggle in switchShow.
        mMainLayout.setVisibility(View.INVISIBLE);
    }
}
