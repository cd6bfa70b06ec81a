/*
 * Statement wrapper that lets a nested Block stand where a statement is expected.
 */
package net.solvavia.moka;

/**
 * ブロック文
 */
class BlockStatement extends Statement {
	public Block block;

	public BlockStatement() {
		statementType = STATEMENT_TYPE.BLOCK_STATEMENT;
	}
}
