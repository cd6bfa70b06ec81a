/*
 * Unary prefix node: op holds the operator token and expression holds its operand, both set by the
 * constructor.
 */
package net.solvavia.moka;

/**
 * 前置演算(- ! ~ + ++ -- invalidate)
 */
class BeforePostfixExpression extends Expression {
	public MOKA_TOKEN_TYPE op;
	public Expression expression;

	public BeforePostfixExpression(int line, MOKA_TOKEN_TYPE op, Expression expression) {
		super(line, EXPRESSION_TYPE.BEFORE_POSTFIX);
		this.op = op;
		this.expression = expression;
	}
}
