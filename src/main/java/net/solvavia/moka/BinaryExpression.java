/*
 * Binary operator node, assignments included. op is the token that joined left and right.
 */
package net.solvavia.moka;

/**
 * 二項演算(代入を含む)
 */
class BinaryExpression extends Expression {
	public Expression left, right;
	public MOKA_TOKEN_TYPE op;

	public BinaryExpression(int line, Expression left, Expression right, MOKA_TOKEN_TYPE op) {
		super(line, EXPRESSION_TYPE.BINARY);
		this.left = left;
		this.right = right;
		this.op = op;
	}
}
