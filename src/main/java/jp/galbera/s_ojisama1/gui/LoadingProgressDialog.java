/*
 * Shows a themed loading dialog and treats the back key as a cancel: on key down it calls the
 * listener and then dismisses the dialog. A synchronized waiting flag is kept for callers, and
 * this class only stores it.
 */
package jp.galbera.s_ojisama1.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class LoadingProgressDialog extends Dialog {
    /**
     * Starts false and changes only through setIsWaiting.
     */
    private boolean mIsWaiting;
    private OnBackPressedListener mListener; // BackKeyを押したとき呼び出すListener

    public LoadingProgressDialog(Context context, OnBackPressedListener listener) {
        super(context, R.style.Theme_LoadingProgressDialog);
        setContentView(R.layout.loading_dialog);

        mIsWaiting = false;

        mListener = listener; // BackKeyを押したとき呼び出すListener
    }

    synchronized public boolean IsWaiting() {
        return mIsWaiting;
    }

    synchronized public void setIsWaiting(boolean isWaiting) {
        mIsWaiting = isWaiting;
    }

    synchronized public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        DebugUtil.log("LoadingProgressDialog.dispatchKeyEvent() - start");

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();

            switch (key) {
                case KeyEvent.KEYCODE_BACK:
                    // BackKeyを押したとき、登録されたListener呼び出し
                    if (mListener != null) {
                        mListener.onBackPressed();
                    }
                    dismiss();
                    break;
            }
        }

        DebugUtil.log("LoadingProgressDialog.dispatchKeyEvent() - end");
        // Key events never reach super, so nothing inside the dialog handles keys, and false is
        // returned for every event.
        return false;
    }
}
