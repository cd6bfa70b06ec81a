/*
 * Two static helpers: one creates a file's parent directories, the other escapes text for a string
 * literal.
 */
package net.solvavia.moka;

import java.io.File;

/**
 * 補助関数
 */
class MokaUtil {

	/**
	 * ファイルを作れるように親ディレクトリを作成する
	 * @param file 作成するファイル
	 */
	static void mkdir(File file) {
		// Using the absolute file gives a parent even for a bare name such as "out.txt".
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * 文字列リテラル "..." の中身として書けるようにエスケープする(ScriptLexerが読み戻す)
	 * @param s 文字列
	 * @return エスケープした文字列
	 */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// For example, the quote in a"b becomes backslash-quote and a newline becomes
			// backslash-n. The lexer turns both back into the original characters.
			case '"':  sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:   sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
