/*
 * if node. cond decides between thenBlock and elseBlock.
 */
package net.solvavia.moka;

/**
 * if文。elseがなければelseBlockはnull
 */
class IfStatement extends Statement {
	public Expression cond;
	public Block thenBlock;
	public Block elseBlock;

	public IfStatement() {
		statementType = STATEMENT_TYPE.IF_STATEMENT;
	}
}
