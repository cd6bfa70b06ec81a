/*
 * Callback that Se runs after it handles a play request.
 */
package jp.galbera.s_ojisama1.sound;

public interface OnSeCompleteListener {
    public void onSeComplete();
}
