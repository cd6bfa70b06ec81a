/*
 * return statement node with an optional value expression.
 */
package net.solvavia.moka;

/**
 * return文。値がなければexpressionはnull
 */
class ReturnStatement extends Statement {
	public Expression expression;

	public ReturnStatement() {
		statementType = STATEMENT_TYPE.RETURN_STATEMENT;
	}
}
