/*
 * Prints a syntax tree to standard output, one line per node, indented two spaces per depth level.
 * Blocks recurse into their statement list, and statement lists recurse into each statement.
 */
package net.solvavia.moka;

/**
 * 構文木のデバッグ表示
 */
class TreeExecutor {

	/**
	 * ノードを深さに応じて字下げして表示する。ブロックと文のリストは中身も表示する
	 * @param depth 深さ
	 * @param node ノード(nullもありえる)
	 */
	static void debug_print_node(int depth, SyntaxTreeNode node) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<depth; i++) sb.append("  ");
		if (node == null) {
			System.out.println(sb + "null");
		} else if (node instanceof Expression) {
			System.out.println(sb + "" + ((Expression)node).expressionType + " line:" + ((Expression)node).line);
		} else if (node instanceof Statement) {
			// Statements print only their type, so their conditions and blocks are not descended
			// into.
			System.out.println(sb + "" + ((Statement)node).statementType);
		} else if (node instanceof Block) {
			System.out.println(sb + "BLOCK");
			debug_print_node(depth+1, ((Block)node).statementList);
		} else if (node instanceof StatementList) {
			System.out.println(sb + "STATEMENT_LIST");
			for (Statement st : ((StatementList)node).list) {
				debug_print_node(depth+1, st);
			}
		}
	}
}
