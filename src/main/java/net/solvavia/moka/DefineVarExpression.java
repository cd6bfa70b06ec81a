/*
 * var declaration node that can declare several names at once, each with an optional initializer.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * var宣言。namesとinitExpressionsは並行し、初期化がなければnull
 */
class DefineVarExpression extends Expression {
	public ArrayList<String> names = new ArrayList<String>();
	public ArrayList<Expression> initExpressions = new ArrayList<Expression>();

	public DefineVarExpression(int line) {
		super(line, EXPRESSION_TYPE.DEFINE_VAR);
	}
}
