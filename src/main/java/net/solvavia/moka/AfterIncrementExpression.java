/*
 * Syntax-tree node marking a postfix increment. It carries only its source line.
 */
package net.solvavia.moka;

/**
 * 後置インクリメント
 */
class AfterIncrementExpression extends Expression {
	public AfterIncrementExpression(int line) {
		super(line, EXPRESSION_TYPE.AFTER_INCREMENT);
	}
}
