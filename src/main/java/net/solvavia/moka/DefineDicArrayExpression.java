/*
 * Dictionary literal node. names.get(i) is the key for expressions.get(i), and count is a separate
 * field.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * 辞書の定義 %[...]。namesとexpressionsは並行する
 */
class DefineDicArrayExpression extends Expression {
	public ArrayList<String> names = new ArrayList<String>();
	public ArrayList<Expression> expressions = new ArrayList<Expression>();
	public int count;

	public DefineDicArrayExpression(int line) {
		super(line, EXPRESSION_TYPE.DEFINE_DIC);
	}
}
