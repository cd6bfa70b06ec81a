/*
 * Statement node whose constructor tags it with the STATEMENT node type.
 */
package net.solvavia.moka;

/**
 * 文。break、continueはこのクラスのまま種類だけを設定して使う
 */
class Statement extends SyntaxTreeNode {
	public STATEMENT_TYPE statementType;

	public Statement() {
		nodeType = NODE_TYPE.STATEMENT;
	}
}
