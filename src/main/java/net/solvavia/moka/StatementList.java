/*
 * Statement-list node holding its statements in list order, tagged STATEMENT_LIST when
 * constructed.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * 文のリスト
 */
class StatementList extends SyntaxTreeNode {
	public ArrayList<Statement> list = new ArrayList<Statement>();

	public StatementList() {
		nodeType = NODE_TYPE.STATEMENT_LIST;
	}
}
