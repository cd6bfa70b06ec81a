/*
 * Statement node wrapping a single expression.
 */
package net.solvavia.moka;

/**
 * 式文
 */
class ExpressionStatement extends Statement {
	public Expression expression;

	public ExpressionStatement() {
		statementType = STATEMENT_TYPE.EXPRESSION_STATEMENT;
	}
}
