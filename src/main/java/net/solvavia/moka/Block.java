/*
 * Brace-delimited block node whose statements are kept in statementList.
 */
package net.solvavia.moka;

/**
 * 波括弧のブロック
 */
class Block extends SyntaxTreeNode {
	public StatementList statementList;

	public Block() {
		nodeType = NODE_TYPE.BLOCK;
	}
}
