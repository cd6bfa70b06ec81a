package jp.galbera.s_ojisama1.gui.chara;

/**
 * ターゲット変更のリスナインターフェース.
 *
 */
public interface OnCharacterSelectedListener {

    /**
     * キャラ選択イベント.
     * @param pos 位置
     */
    public abstract void onSelected(int pos);
}
