/*
 * for loop node. The init and loop parts are lists, so each can hold several expressions.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * for文。各部が空のときはnull
 */
class ForStatement extends Statement {
	public ArrayList<Expression> initExpressions;
	public Expression condExpression;
	public ArrayList<Expression> loopExpressions;
	public Block block;

	public ForStatement() {
		statementType = STATEMENT_TYPE.FOR_STATEMENT;
	}
}
