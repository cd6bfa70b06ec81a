/*
 * Syntax-tree node marking a postfix decrement. It carries only its source line.
 */
package net.solvavia.moka;

/**
 * 後置デクリメント
 */
class AfterDecrementExpression extends Expression {
	public AfterDecrementExpression(int line) {
		super(line, EXPRESSION_TYPE.AFTER_DECREMENT);
	}
}
