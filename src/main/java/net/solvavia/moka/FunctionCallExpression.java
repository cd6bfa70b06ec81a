/*
 * Call node. actualArgsCount is stored beside the argument list rather than derived from it.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * 関数呼び出し
 */
class FunctionCallExpression extends Expression {
	public ArrayList<Expression> actualArgs;
	public int actualArgsCount;

	public FunctionCallExpression(int line) {
		super(line, EXPRESSION_TYPE.FUNCTION_CALL);
	}
}
