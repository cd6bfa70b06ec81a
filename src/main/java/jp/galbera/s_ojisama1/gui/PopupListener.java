/*
 * Receives popup button presses; onClickNo returning false lets the popup hide itself.
 */
package jp.galbera.s_ojisama1.gui;

import android.view.View;

public abstract class PopupListener {
    public abstract void onClickYes(View view);
    public boolean onClickNo(View view) {
        return false;
    }
}
