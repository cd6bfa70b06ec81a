/*
 * One instruction: an opcode, up to two operand values, and its source line.
 */
package net.solvavia.moka;

/**
 * 実行コードの1命令。lineが-1のものはbreak、continueで共有されるジャンプ
 */
class MokaCode {
	public int opcode;
	public MokaValue v1;
	public MokaValue v2;
	public int line;
}
