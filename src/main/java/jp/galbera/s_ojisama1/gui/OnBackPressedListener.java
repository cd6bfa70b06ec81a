/*
 * Callback that LoadingProgressDialog runs on the back key before dismissing itself.
 */
package jp.galbera.s_ojisama1.gui;

public interface OnBackPressedListener {
    void onBackPressed();
}
