/*
 * Lookup table from opcode number to a printable name, filled once when the class loads.
 */
package net.solvavia.moka;

import java.util.Arrays;

/**
 * 実行コードの出力用。命令番号ごとの名前を持つ
 */
class CodeOutputUnit {
	/** 命令番号(0から100)ごとの名前。使われない番号は空文字 */
	static String[] codename = new String[101];

	static {
		String[] names = {
			"", "END", "POP", "PUSH", "DUP", "PUSHPC", "PUSHVAR", "POPVAR", "LOAD", "STORE",
			"CAST", "NEWARRAY", "NEWDIC", "ARRAYADD", "DICADD", "SETELEM", "GETELEM", "JMP", "JT", "JTP",
			"JF", "JFP", "JEQ", "RET", "CALL", "",
			"ELEMADD", "ELEMSUB", "ELEMMUL", "ELEMDIV", "ELEMMOD", "ELEMXOR", "ELEMOR", "ELEMAND", "ELEMLSHIFT", "ELEMRSHIFT",
			"ADD", "SUB", "MUL", "DIV", "MOD", "OR", "AND", "XOR", "LSHIFT", "RSHIFT",
			"LOR", "LAND", "LT", "GT", "LE", "GE", "EQ", "NE", "TEQ", "NTEQ",
			"BNOT", "NOT", "NEG", "PLUS", "PREINC", "PREDEC", "POSTINC", "POSTDEC",
			"ELEMPREINC", "ELEMPREDEC", "ELEMPOSTINC", "ELEMPOSTDEC",
			"PUSH", "PUSH", "PUSH", "PUSH", "PUSH", "PUSH", "PUSHNULL", "PUSHVOID"
		};
		// Filling first leaves the unlisted slots 76 to 99 as empty strings rather than null.
		Arrays.fill(codename, "");
		// The listed names occupy slots 0 to 75. Slots 68 to 73 all read PUSH, so a printed name
		// does not tell those opcodes apart.
		System.arraycopy(names, 0, codename, 0, names.length);
		codename[100] = "INVALIDATE";
	}
}
