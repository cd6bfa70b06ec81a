/*
 * Switch node holding a condition expression and a block, typed SWITCH_STATEMENT in its
 * constructor.
 */
package net.solvavia.moka;

/**
 * switch文。case、defaultはblock内の目印の文
 */
class SwitchStatement extends Statement {
	public Expression cond;
	public Block block;

	public SwitchStatement() {
		statementType = STATEMENT_TYPE.SWITCH_STATEMENT;
	}
}
