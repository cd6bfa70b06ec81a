/*
 * Root of a parsed program, holding the global block, a list of functions and a map from each
 * function name to a number.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 構文木。グローバルのブロックと、名前から番号を引ける関数の一覧を持つ
 */
class SyntaxTree {
	public Block globalBlock;
	public HashMap<String, Integer> funcNumMap = new HashMap<String, Integer>();
	public ArrayList<FunctionData> functionList = new ArrayList<FunctionData>();
}
