/*
 * Abstract base for syntax tree nodes, carrying only the nodeType tag that subclass constructors
 * assign.
 */
package net.solvavia.moka;

/**
 * 構文木のノード
 */
abstract class SyntaxTreeNode {
	public NODE_TYPE nodeType;
}
