/*
 * Base of every expression node. It tags the node as EXPRESSION and records the source line and
 * the concrete expression kind.
 */
package net.solvavia.moka;

/**
 * 式
 */
abstract class Expression extends SyntaxTreeNode {
	public EXPRESSION_TYPE expressionType;
	public int line;

	public Expression(int line, EXPRESSION_TYPE expressionType) {
		this.nodeType = NODE_TYPE.EXPRESSION;
		this.line = line;
		this.expressionType = expressionType;
	}
}
