/*
 * Shows a full-screen overlay with a message image, a return button and the given code string, and
 * keeps it hidden until switchShow. The constructor builds a FrameLayout with two stacked layers:
 * a translucent layer whose image and button areas split the height 3 to 1, and a layer above it
 * that centres the code text. The return button plays a sound and, once it ends, reports
 * onClickYes. isShowing, switchShow and hide act only on this frame, so the hidden overlay that
 * the base constructor also attaches is never shown by this class.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class ContinueCodePopup extends Popup {
    private FrameLayout mFrameLayout;
    private LinearLayout mMainLayout;
    private LinearLayout mMainLayout2;
    private LinearLayout mInnerLayout1;
    private LinearLayout mInnerLayout2;
    private ImageView mImageDesc;
    private Button mBtnReturn;

    private TextView mTextCode;

    /**
     * Held here because the super call receives a null listener.
     */
    private PopupListener mListener;

    public ContinueCodePopup(final Context context, PopupListener listener, String code) {
        // KIND_BUTTON_ONE, zero resources and a null listener make the base build its default
        // one-button overlay, which it leaves invisible.
        super(context, Popup.KIND_BUTTON_ONE, 0, 0, 0, null);

        // The cast requires an Activity, because the overlay is attached with addContentView; any
        // other Context throws ClassCastException.
        Activity act = (Activity)context;
        mListener = listener;

        // 全体のフレームレイアウト
        mFrameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // 透明背景を含むレイアウト
        mMainLayout = new LinearLayout(context);
        mMainLayout.setBackgroundResource(R.drawable.common_translucent_black);
        LayoutParams lpMainLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mMainLayout.setWeightSum(4.0f);   // 画像とボタンの高さ比率
        mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mFrameLayout.addView(mMainLayout, lpMainLayout);

        // 画像を含むレイアウト
        mInnerLayout1 = new LinearLayout(context);
        LayoutParams lpInnerLayout1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 3 of the sum 4 gives the image area three quarters of the spare height, and the
        // button area's weight 1 takes the remaining quarter.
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


        // コードのテキストを含むレイアウト
        mMainLayout2 = new LinearLayout(context);
        LayoutParams lpMainLayout2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mMainLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainLayout2.setOrientation(LinearLayout.VERTICAL);
        // Added after mMainLayout, so the code layer is drawn over the translucent layer; both
        // fill the frame.
        mFrameLayout.addView(mMainLayout2, lpMainLayout2);
        // The frame is attached before its image, button and text exist; views added to it
        // afterwards still appear in the attached tree.
        act.addContentView(mFrameLayout, lp);

        // メッセージ画像
        mImageDesc = new ImageView(context);
        LayoutParams lpImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mImageDesc.setImageResource(R.drawable.popup_continuecode);
        mInnerLayout1.addView(mImageDesc, lpImage);

        // 戻るボタン
        mBtnReturn = new Button(context);
        mBtnReturn.setBackgroundResource(R.drawable.popup_btn_return);
        mBtnReturn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 効果音を再生し終わったらタッチイベントを実行
                Se.getInstance().play(context, R.raw.appli01b, new OnSeCompleteListener() {
                    public void onSeComplete() {
                        if (mListener != null) {
                            mListener.onClickYes(mBtnReturn);
                        }
                    }
                });
            }
        });

        mInnerLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        mInnerLayout2.addView(mBtnReturn);

        mTextCode = new TextView(context);
        // A null code shows as blank text.
        mTextCode.setText(code);
        mTextCode.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        mMainLayout2.addView(mTextCode, lpText);


        // メインタグを非表示にしておく
        mFrameLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean isShowing() {
        // Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
        return (mFrameLayout.getVisibility() == View.VISIBLE);
    }

    // ポップアップを表示
    @Override
    public void switchShow() {
        // Only the INVISIBLE state leads to showing; any other state, GONE included, takes the
        // hide branch.
        if (mFrameLayout.getVisibility() == View.INVISIBLE) {  // 表示
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // タッチイベントを処理済みにして下位タグに渡さない
                    return true;
                }
            });
        }
        else {      // 非表示
            mFrameLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hide() {
        // Hides unconditionally, so repeated calls leave the frame invisible.
        mFrameLayout.setVisibility(View.INVISIBLE);
    }
}
