/*
 * Base type for response data objects: each subclass stores its parsed values and writes them as
 * text in appends, which toString calls.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;

/**
 * XMLのデータのベースクラス<br>
 * 
 */
public abstract class BaseXmlData implements Serializable {

    // Intentで渡すのでSerializableをつける，FIXME:ブロック出来ること

    /**
     * APIが多いことが後になって判明
     * APIができるたびに作るの?も嫌，せめてstatusくらいは共通化するにしても代替リスナー似てる
     */
    private static final long serialVersionUID = 1L;

    /**
     * Builds the text with a new buffer on each call, so the output shows the values set at the
     * time of the call.
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        appends(str);
        return str.toString();
    }

    /**
     * データ内容を文字列形式に変換して文字列に追加する<br>
     * 
     * @param str 文字列バッファ
     */
    public abstract void appends(StringBuffer str);

}
