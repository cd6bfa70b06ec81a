/*
 * Callback interface for adding button behavior; func receives a ButtonFunc argument.
 */
package jp.galbera.s_ojisama1.novel;

/***********************************************************************/
/**
 *
 *ボタン機能追加処理のインターフェイス宣言
 *
 ***********************************************************************/
interface ButtonFunc{
    void func(ButtonFunc bf);

}
