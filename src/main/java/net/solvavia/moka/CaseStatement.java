/*
 * Case label statement. condValue holds the constant value of the label.
 */
package net.solvavia.moka;

/**
 * caseの目印
 */
class CaseStatement extends Statement {
	public MokaValue condValue;

	public CaseStatement() {
		statementType = STATEMENT_TYPE.CASE_STATEMENT;
	}
}
