/*
 * Default label statement. It has no fields beyond its statement type.
 */
package net.solvavia.moka;

/**
 * defaultの目印
 */
class DefaultStatement extends Statement {
	public DefaultStatement() {
		statementType = STATEMENT_TYPE.DEFAULT_STATEMENT;
	}
}
