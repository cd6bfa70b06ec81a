/*
 * Syntax-tree node for one element access, with its key expression kept in index.
 */
package net.solvavia.moka;

/**
 * 要素の参照 [index] または .name
 */
class AccessArrayExpression extends Expression {
	public Expression index;

	public AccessArrayExpression(int line) {
		super(line, EXPRESSION_TYPE.ACCESS_ARRAY);
	}
}
