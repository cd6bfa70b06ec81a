/*
 * Records where a macro's body starts, as a scenario file and element index, for MainActivity to
 * jump to. For a running call it also holds the caller's attributes, which %name references read.
 */
package jp.galbera.s_ojisama1.novel;

import java.util.HashMap;

/**
 * マクロ。[macro name=...]〜[endmacro] の定義と、呼び出し時の属性（%名前 で参照）
 */
class Macro {
	/** マクロ名 */
	public String name;
	/** 定義のあるシナリオファイル */
	public String filename;
	/** 定義本体の開始位置 */
	public int point;
	/** 呼び出し時の属性 */
	public HashMap<String, String> attributes = new HashMap<String, String>();

	public Macro(String name, String filename, int point) {
		this.name = name;
		this.filename = filename;
		this.point = point;
	}
}
