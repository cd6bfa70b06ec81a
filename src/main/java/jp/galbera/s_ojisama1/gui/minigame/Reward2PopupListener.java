package jp.galbera.s_ojisama1.gui.minigame;

/** ミニゲームの報酬ポップアップのリスナー */
public interface Reward2PopupListener {
    /** OKボタンが押された */
    public void onClickOk();
}
