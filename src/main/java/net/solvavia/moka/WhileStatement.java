/*
 * While-loop node with a condition and a body block, typed WHILE_STATEMENT.
 */
package net.solvavia.moka;

/**
 * while文
 */
class WhileStatement extends Statement {
	public Expression cond;
	public Block block;

	public WhileStatement() {
		statementType = STATEMENT_TYPE.WHILE_STATEMENT;
	}
}
