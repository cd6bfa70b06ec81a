/*
 * Reads and writes MokaValue arrays and dictionaries as JSON-like text that also allows void, null
 * and function references written as "m" or "b" followed by a number. Loading starts in the public
 * loadArray or loadDic, which check the source string and its opening bracket. It then moves into
 * private recursive readers that pull tokens from one static lexer, with loadValue turning each
 * token into a value. Saving starts at saveValue, which switches on the type code and recurses
 * through saveArray and saveDic, passing a nesting depth that indent turns into leading spaces.
 * The lexer and tmpValue are static and shared by every load.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Arrayの出力、入力を行うクラス
 *
 */
class SaveArrays
{
    /**
     * 字句解析機
     */
    private static ScriptLexer lexer = new ScriptLexer();

    /**
     * 配列やオブジェクトを出力する際に、インデントを行うかどうか
     */
    public static boolean flag_indent = false;

    /**
     * インデント幅
     */
    public static String indent_width = "  ";

    /**
     * 一時利用の変数
     */
    private static MokaValue tmpValue = new MokaValue();

    /**
     * 文字列から配列に値を読み込む
     *
     * @param src 文字列
     * @return 変換後のMokaValue。エラー時にはnewArray()
     */
    public static MokaValue loadArray(final MokaValue src)
    {
        // 5 は文字列型
        if (src.type != MokaValue.STRING) return MokaValue.getNewArray();
        // An empty string gives a fresh empty array rather than an error, the same as a non-string
        // or text that does not start with "[".
        if (src.stringValue.length() == 0) return MokaValue.getNewArray();
        lexer.setScriptString(src.stringValue);
        ScriptLexer.Token token = lexer.getToken();
        // Only the opening bracket is consumed here, so the private loadArray starts from the
        // first element token.
        if (token.type != MOKA_TOKEN_TYPE.LBRACKET) return MokaValue.getNewArray();
        MokaValue ret = loadArray();
        // Reads the token after the closing bracket; its value is not used.
        token = lexer.getToken();
        return ret;
    }

    /**
     * 文字列から辞書に値を読み込む
     *
     * @param src 文字列
     * @return 変換後のMokaValue。エラー時にはnewDic()
     */
    public static MokaValue loadDic(final MokaValue src)
    {
        // 5 は文字列型
        if (src.type != MokaValue.STRING) return MokaValue.getNewDic();
        if (src.stringValue.length() == 0) return MokaValue.getNewDic();
        lexer.setScriptString(src.stringValue);
        ScriptLexer.Token token = lexer.getToken();
        // The opening brace must be the first token; anything else gives an empty dictionary.
        if (token.type != MOKA_TOKEN_TYPE.LCUR) return MokaValue.getNewDic();
        MokaValue ret = loadDic();
        token = lexer.getToken();
        return ret;
    }

    /**
     * loadArray関数の下請け
     *
     * @return 読み込んだ配列
     */
    private static MokaValue loadArray()
    {
        ArrayList<MokaValue> dst = new ArrayList<MokaValue>();
        // Elements are read until "]" or the end of input, so unterminated text yields the
        // elements read so far.
        ScriptLexer.Token token = lexer.getToken();
        while (true) {
            if (token.type == MOKA_TOKEN_TYPE.NULLTOKEN) break;
            if (token.type == MOKA_TOKEN_TYPE.RBRACKET) break;

            // データ取得
            final MokaValue t = loadValue(token);
            token = lexer.getToken();
            // Separator commas reach loadValue, which returns null for them, so they are skipped
            // here. This also lets the trailing comma that saveArray writes, as in "[1,2,]", load
            // as two elements.
            if (t != null) {
                // A new MokaValue is built from t because t may be the shared tmpValue, which the
                // next loadValue call overwrites.
                dst.add(new MokaValue(t));
            }
        }
        return new MokaValue(dst);
    }

    /**
     * loadDic関数の下請け
     *
     * @return 読み込んだ辞書
     */
    private static MokaValue loadDic()
    {
        final HashMap<String, MokaValue> dst = new HashMap<String, MokaValue>();
        // Each pass reads a key, a colon, a value, and then a comma or "}".
        ScriptLexer.Token token = lexer.getToken();
        while (true) {
            if (token.type == MOKA_TOKEN_TYPE.NULLTOKEN) break;
            if (token.type == MOKA_TOKEN_TYPE.RCUR) break;

            // キー
            MokaValue t = loadValue(token);
            // Keys must load as strings; a non-string key ends the dictionary, keeping only the
            // pairs read before it.
            if (t == null || t.type != MokaValue.STRING) break;
            final String key = t.stringValue;

            // コロン
            token = lexer.getToken();

            // 値
            t = loadValue(lexer.getToken());
            if (t == null) break;

            // 登録
            if (t != null) {
                // A duplicate key replaces the earlier value.
                dst.put(key, new MokaValue(t));
            }

            // カンマまたはカッコ
            token = lexer.getToken();
            // After a comma, the next token read is the following key. It is "}" instead when the
            // trailing comma from saveDic was written, as in {"a":1,}, and the check at the loop
            // top then ends the loop.
            if (token.type == MOKA_TOKEN_TYPE.RCUR) break;

            // 次の値へ
            token = lexer.getToken();
        }

        return new MokaValue(dst);
    }

    /**
     * loadDic関数の下請けその2
     *
     * @param token 字句
     * @return 読み込んだ値。値でない字句ならnull
     */
    private static MokaValue loadValue(final ScriptLexer.Token token)
    {
        MokaValue ret;
        switch (token.type) {
        // Scalar cases write into the shared tmpValue and return it, so callers must take what
        // they need before the next call.
        case TRUE:              tmpValue.assignBoolean(1L); ret = tmpValue; break;
        case FALSE:             tmpValue.assignBoolean(0L); ret = tmpValue; break;
        case VOID:              ret = MokaValue.VOID; break;
        case NULL:              ret = MokaValue.NULL; break;
        case REAL_LITERAL:      tmpValue.assign(Double.valueOf(token.str).doubleValue()); ret = tmpValue; break;
        // Long.decode also accepts hex and leading-zero octal forms, so "0x10" gives 16 and "010"
        // gives 8, if isIntString lets them through.
        case INTEGER_LITERAL:   if (!MokaValue.isIntString(token.str)) return null; tmpValue.assign(Long.decode(token.str).longValue()); ret = tmpValue; break;
        case STRING_LITERAL:    tmpValue.assign(token.str); ret = tmpValue; break;
        // Nested brackets recurse on the same lexer, which is left just past the closing bracket.
        case LBRACKET:          ret = loadArray(); break;
        case LCUR:              ret = loadDic();   break;
        // A minus sign applies to the value loaded from the next token, so "-5" loads 5 and then
        // negates it.
        case MINUS:             ret = loadValue(lexer.getToken()); if (ret != null) ret.u_neg(); break;
        case ID:
        {
            // 関数は "m" または "b" に番号が続く形で保存されている
            final char type = token.str.charAt(0);
            // A name whose remainder is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException, which escapes the load.
            final int num = Integer.valueOf(token.str.substring(1));
            switch (type) {
            case 'm':
                tmpValue.assignMFunc(num);
                break;
            case 'b':
                tmpValue.assignBFunc(num);
                break;
            default:
                // Other names are not values and give null, which loadArray skips and loadDic
                // treats as the end.
                return null;
            }
            ret = tmpValue;
            break;
        }
        default:
            // Punctuation such as commas and colons also lands here and gives null.
            ret = null;
        }
        return ret;
    }

    /**
     * 辞書をJSONの形式で文字列に出力する
     *
     * @param dic MokaValue辞書
     * @return JSON形式の文字列
     */
    public static String saveDic(final MokaValue dic, int depth)
    {
        final StringBuilder sb = new StringBuilder();

        // 10 は辞書型
        if (dic.type == MokaValue.DIC) {
            if (flag_indent) sb.append("{\n"); else sb.append("{");

            // Entries come out in HashMap iteration order, not the order they were added.
            final HashMap<String, MokaValue> dst = dic.dic;

            String key;
            MokaValue mv;
            String valStr;
            final Iterator<Map.Entry<String, MokaValue>> it = dst.entrySet().iterator();
            // Entries sit one level deeper than the braces, and the closing brace uses depth-1 to
            // line up with the opening line.
            depth++;
            if (flag_indent) {
                while (it.hasNext()) {
                    final Map.Entry<String, MokaValue> entry = it.next();
                    key = entry.getKey();
                    mv = entry.getValue();
                    valStr = saveValue(mv, depth);
                    // Each entry, the last included, is followed by a comma, which loadDic
                    // accepts.
                    if (valStr != null) {
                        sb.append(indent(depth));
                        sb.append('"');
                        sb.append(MokaUtil.escape(key));
                        sb.append("\":");
                        sb.append(valStr);
                        sb.append(",\n");
                    }
                }
            } else {
                while (it.hasNext()) {
                    final Map.Entry<String, MokaValue> entry = it.next();
                    key = entry.getKey();
                    mv = entry.getValue();
                    // Without flag_indent, indent returns an empty string, so the depth passed on
                    // here changes no output.
                    valStr = saveValue(mv, depth+1);
                    if (valStr != null) {
                        sb.append(indent(depth));
                        sb.append('"');
                        sb.append(MokaUtil.escape(key));
                        sb.append("\":");
                        sb.append(valStr);
                        sb.append(",");
                    }
                }
            }
            sb.append(indent(depth-1));
            sb.append("}");
        }
        // A value that is not a dictionary gives an empty string.
        return sb.toString();
    }

    /**
     * 配列をJSONの形式で文字列に出力する
     *
     * @param array MokaValue配列
     * @return JSON形式の文字列
     */
    public static String saveArray(final MokaValue array, int depth)
    {
        final StringBuilder sb = new StringBuilder();

        // 9 は配列型
        if (array.type == MokaValue.ARRAY) {
            if (flag_indent) sb.append("[\n"); else sb.append("[");
            // Elements are indented one level deeper than the brackets, so with flag_indent, [1]
            // at depth 0 becomes "[", a newline, two spaces, "1,", a newline and "]".
            depth++;

            final ArrayList<MokaValue> dst = array.array;
            final int length = dst.size();
            String valStr;
            if (flag_indent) {
                for (int i=0; i<length; i++) {
                    valStr = saveValue(dst.get(i), depth);
                    if (valStr != null) {
                        sb.append(indent(depth));
                        sb.append(valStr);
                        sb.append(",\n");
                    }
                }
            } else {
                for (int i=0; i<length; i++) {
                    valStr = saveValue(dst.get(i), depth);
                    if (valStr != null) {
                        // In compact form [1,2] is written as "[1,2,]".
                        sb.append(valStr);
                        sb.append(",");
                    }
                }
            }
            sb.append(indent(depth-1));
            sb.append("]");
        }

        // A value that is not an array gives an empty string.
        return sb.toString();
    }

    /**
     * MokaValueをJSONの形式で文字列に出力する
     *
     * @param value 出力する値
     * @return JSON形式の文字列
     */
    public static String saveValue(final MokaValue value, final int depth)
    {
        // Codes 7 and 8 write function references as "m" or "b" plus the number, which is the form
        // loadValue reads back through its ID case. Codes 3, 4 and 6 rely on toString.
        switch (value.type) {
        case 1:
            return "void";
        case 2:
            return "null";
        case 3:
            return value.toString();
        case 4:
            return value.toString();
        case 5:
            return '"' + MokaUtil.escape(value.stringValue) + '"';
        case 6:
            return value.toString();
        case 7:
            return "m" + value.intValue;
        case 8:
            return "b" + value.intValue;
        case 9:
            return saveArray(value, depth);
        case 10:
            return saveDic(value, depth);
        default:
            break;
        }
        // An unknown type code writes an empty string.
        return "";
    }

    /**
     * 入れ子の深さから、出力前に挿入するインデントの文字列を生成する
     *
     * @param depth 入れ子の深さ
     * @return インデントの文字列
     */
    public static String indent(final int depth)
    {
        final StringBuilder sb = new StringBuilder();
        // Returns depth copies of indent_width, so depth 2 with the default width gives four
        // spaces. The result is empty when flag_indent is false or depth is zero or less.
        if (flag_indent) {
            for (int i=0; i<depth; i++) {
                sb.append(indent_width);
            }
        }
        return sb.toString();
    }

}
