/*
 * Constant node. toString prints the value, or "null" when value is null.
 */
package net.solvavia.moka;

/**
 * 定数
 */
class LiteralExpression extends Expression {
	public MokaValue value;

	public LiteralExpression(int line, MokaValue value) {
		super(line, EXPRESSION_TYPE.LITERAL);
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
