/*
 * Holder of call-site state: file, label, position, flags and any running macro.
 */
package jp.galbera.s_ojisama1.novel;

class CallData{
    public boolean rclick;
    public boolean locklink;
    public boolean alreadyRead;
    public String filename;
    public String label;
    public int point;

    public Macro macro; //マクロ
    public boolean inMacro;//マクロ実行中
}
