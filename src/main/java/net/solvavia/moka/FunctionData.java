/*
 * Parsed function before code generation: name, formal parameters with optional defaults, and body
 * block.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * 構文解析した関数。formalArgsとformalArgsInitは並行し、デフォルト値がなければnull
 */
class FunctionData {
	public String name;
	public ArrayList<String> formalArgs = new ArrayList<String>();
	public ArrayList<Expression> formalArgsInit = new ArrayList<Expression>();
	public int formalArgsCount;
	public Block block;
}
