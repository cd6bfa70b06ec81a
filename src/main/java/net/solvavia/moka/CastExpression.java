/*
 * Cast node for expression. Because tos is a list, one node can hold several written casts.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/**
 * キャスト。tosはキャスト先の型番号(3:int 4:real 5:string 6:boolean)をソースの順に持つ
 */
class CastExpression extends Expression {
	public ArrayList<Integer> tos = new ArrayList<Integer>();
	public Expression expression;

	public CastExpression(int line) {
		super(line, EXPRESSION_TYPE.CAST);
	}
}
