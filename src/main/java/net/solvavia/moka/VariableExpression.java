/*
 * Variable reference expression storing its source line and name, typed VARIABLE.
 */
package net.solvavia.moka;

/**
 * 変数
 */
class VariableExpression extends Expression {
	public String name;

	public VariableExpression(int line, String name) {
		super(line, EXPRESSION_TYPE.VARIABLE);
		this.name = name;
	}
}
