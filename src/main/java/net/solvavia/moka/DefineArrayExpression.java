/*
 * Array literal node. expressionsCount is a separate field kept beside the expressions list.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * 配列の定義 [...]
 */
class DefineArrayExpression extends Expression {
	public ArrayList<Expression> expressions = new ArrayList<Expression>();
	public int expressionsCount;

	public DefineArrayExpression(int line) {
		super(line, EXPRESSION_TYPE.DEFINE_ARRAY);
	}
}
