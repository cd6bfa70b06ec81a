/*
 * Postfix chain node. id is the base, and expressions lists the operations applied after it, in
 * order.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * 後置式。idに続く関数呼び出し、要素参照、後置インクリメント・デクリメントの並び
 */
class PostfixExpression extends Expression {
	public Expression id;
	public ArrayList<Expression> expressions = new ArrayList<Expression>();

	public PostfixExpression(int line, Expression id) {
		super(line, EXPRESSION_TYPE.POSTFIX);
		this.id = id;
	}
}
