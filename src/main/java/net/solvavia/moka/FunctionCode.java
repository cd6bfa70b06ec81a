/*
 * Result of code generation for one function: body code, default-value code for each argument, and
 * frame size.
 */
package net.solvavia.moka;

/**
 * コード生成済みの関数。argCodesは仮引数ごとのデフォルト値のコード(なければnull)、
 * varCountは引数と内部のローカル変数をすべて合わせた領域の大きさ
 */
class FunctionCode {
	public MokaCode[] codes;
	public MokaCode[][] argCodes;
	public int argCount;
	public int varCount;
}
