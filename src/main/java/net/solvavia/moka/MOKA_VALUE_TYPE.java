/*
 * Type-name table. Index 3 gives "int" and index 10 gives "dic".
 */
package net.solvavia.moka;

/**
 * 値の型名。MokaValue.typeの番号で引く(0は未使用)
 */
class MOKA_VALUE_TYPE {
	public static final String[] TYPE_STRING = {
		"", "void", "null", "int", "real", "string", "boolean", "function", "builtin", "array", "dic"
	};
}
