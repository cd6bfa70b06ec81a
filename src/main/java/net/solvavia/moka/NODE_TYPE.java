/*
 * Top-level kinds that every syntax-tree node is tagged with.
 */
package net.solvavia.moka;

/**
 * 構文木のノードの種類
 */
enum NODE_TYPE {
	EXPRESSION, STATEMENT, BLOCK, STATEMENT_LIST
}
