/*
 * Turns a parsed SyntaxTree into flat MokaCode arrays: the top-level statements go into topCode
 * and each function becomes a FunctionCode in funcCode. Each gen method appends codes to nowCode
 * through genCode. A code that needs a later position gets a placeholder v1, which is filled in
 * once getCodeSize reaches the target. varStack hands out variable slot numbers per scope and
 * globalVar holds the global slots. loopStack and switchStack hold the pending targets for break,
 * continue, case and default. Any error sets a flag that stops the generation loops, and generate
 * then reports failure.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

class CodeGenerator {
	/**
	 * Gathers one switch's labels while its body is generated: casePos and condValues are parallel
	 * lists that gain one entry per case label, and defaultPos stays -1 when there is no default.
	 */
	public static class SwitchStackNode {
		public int defaultPos = -1;
		public ArrayList<Integer> casePos = new ArrayList<Integer>();
		public ArrayList<MokaValue> condValues = new ArrayList<MokaValue>();
	}

	/**
	 * Each break or continue appends one of these two shared MokaCode objects itself, not a copy,
	 * so patching v1 once after the loop or switch ends fixes every jump at the same time;
	 * isSwitch lets continue skip switch entries while break still stops at them.
	 */
	public static class LoopStackNode {
		public MokaCode jump2startCode, jump2endCode;
		public boolean isSwitch;

		public LoopStackNode() {
			this.jump2startCode = new MokaCode();
			this.jump2startCode.opcode = 17;
			this.jump2startCode.line = -1;
			this.jump2endCode = new MokaCode();
			this.jump2endCode.opcode = 17;
			this.jump2endCode.line = -1;
			this.isSwitch = false;
		}
	}

	/**
	 * Maps names to slot numbers within one scope; add gives a new name the slot count and bumps
	 * it, and returns the existing slot for a duplicate, e.g. add("a")=0, add("b")=1, add("a")=0
	 * with count left at 2.
	 */
	public static class VariableData {
		public HashMap<String, Integer> varList;
		public int count;

		public VariableData() {
			this.varList = new HashMap<String, Integer>();
			this.count = 0;
		}

		public boolean contains(String var) {
			return this.varList.containsKey(var);
		}

		public int add(String var) {
			if (this.varList.containsKey(var)) {
				return this.varList.get(var);
			}
			this.varList.put(var, this.count);
			return this.count++;
		}

		public Integer getNum(String var) {
			return this.varList.get(var);
		}

	}

	/**
	 * Set only after the top-level code is generated without error; free sets it back to null.
	 */
	public MokaCode[] topCode;
	/**
	 * The list that genCode currently appends to; generate swaps in a fresh list for the top
	 * level, for each argument default and for each function body.
	 */
	public ArrayList<MokaCode> nowCode;
	public ArrayList<FunctionCode> funcCode;
	/**
	 * Taken from the tree on each generate and used only to resolve a bare name to a user function
	 * number.
	 */
	public HashMap<String, Integer> funcNumMap;
	public ArrayList<String> funcNameList;
	/**
	 * While functions are generated, the bottom entry is a null sentinel, then the function's own
	 * scope, then one entry per nested block.
	 */
	public final Stack<VariableData> varStack;
	public VariableData globalVar;
	public boolean error;
	public int nowLine;
	/**
	 * True only while top-level code runs outside any scope; it decides whether definitions go
	 * into globalVar and whether blocks get a surrounding 6/7 pair.
	 */
	public boolean global;
	public final Stack<LoopStackNode> loopStack;
	public final Stack<SwitchStackNode> switchStack;
	public boolean inSwitch;
	public long time;

	public CodeGenerator() {
		topCode = null;
		nowCode = null;
		funcCode = null;
		funcNumMap = null;
		funcNameList = null;
		varStack = new Stack<VariableData>();
		globalVar = null;
		error = false;
		nowLine = 0;
		global = true;
		loopStack = new Stack<LoopStackNode>();
		switchStack = new Stack<SwitchStackNode>();
		inSwitch = false;
		time = 0;
		funcCode = new ArrayList<FunctionCode>();
		funcNameList = new ArrayList<String>();
		globalVar = new VariableData();
	}

	/**
	 * Shares the predecessor's funcCode, funcNameList and globalVar by reference, so globals
	 * defined earlier keep their slot numbers and function entries are replaced or appended in the
	 * same list.
	 */
	public CodeGenerator(CodeGenerator predecessor) {
		topCode = null;
		nowCode = null;
		funcCode = null;
		funcNumMap = null;
		funcNameList = null;
		varStack = new Stack<VariableData>();
		globalVar = null;
		error = false;
		nowLine = 0;
		global = true;
		loopStack = new Stack<LoopStackNode>();
		switchStack = new Stack<SwitchStackNode>();
		inSwitch = false;
		time = 0;
		funcCode = predecessor.funcCode;
		funcNameList = predecessor.funcNameList;
		globalVar = predecessor.globalVar;
	}

	/**
	 * The error flag set here is what the statement loops and gen methods check to stop early;
	 * nowLine comes from the last expression generated.
	 */
	public void error(String str) {
		this.error = true;
		ErrorMessage.printError("error! " + Global.getFilename() + " line:("
				+ this.nowLine + ") " + str);
	}

	public void error(int num) {
		this.error(ErrorMessage.codeGeneratorError(num));
	}

	public void error(int num, String str) {
		this.error(ErrorMessage.codeGeneratorError(num) + str);
	}

	/**
	 * A first scope opened from global code starts counting at 0; a nested scope starts at its
	 * parent's count, so slot numbers keep rising instead of reusing the parent's.
	 */
	public void pushVar() {
		if (this.global) {
			this.varStack.push(new VariableData());
			this.global = false;
		} else {
			final int count = this.varStack.peek().count;
			this.varStack.push(new VariableData());
			this.varStack.peek().count = count;
		}
	}

	/**
	 * The child's count is written back to the parent, so sibling blocks never share slots: with
	 * args a,b (count 2), a block defining c uses slot 2, and a later block defining d gets slot
	 * 3, leaving the function count at 4.
	 */
	public void popVar() {
		if (this.global) {
			this.error(0);
		} else {
			final int count = this.varStack.peek().count;
			this.varStack.pop();
			if (this.varStack.empty()) {
				this.global = true;
			} else {
				this.varStack.peek().count = count;
			}
		}
	}

	/**
	 * funcCode, funcNameList and globalVar are left alone, so they carry over from one generate
	 * call to the next.
	 */
	private void init() {
		this.nowLine = 0;
		this.error = false;
		this.varStack.clear();
		this.loopStack.clear();
		this.switchStack.clear();
		this.inSwitch = false;
	}

	public void free() {
		this.varStack.clear();
		this.loopStack.clear();
		this.switchStack.clear();
		this.topCode = null;
	}

	/**
	 * A null tree or global block counts as success with nothing generated. Function names are
	 * appended to funcNameList, which is never cleared, and the top-level statements are generated
	 * without their own scope so their definitions land in globalVar.
	 */
	public boolean generate(SyntaxTree tree) {
		if (tree == null || tree.globalBlock == null) {
			return true;
		}
		final long start = System.currentTimeMillis();
		this.init();
		this.funcNumMap = tree.funcNumMap;
		int funcListSize = tree.functionList.size();
		for (int i = 0; i < funcListSize; ++i) {
			final FunctionData fd = tree.functionList.get(i);
			if (fd != null) {
				this.funcNameList.add(fd.name);
			}
		}
		this.global = true;
		this.nowCode = new ArrayList<MokaCode>();
		this.genBlockWithoutVar(tree.globalBlock);
		this.genCode(1);
		if (this.error) {
			return false;
		}
		// The function pass runs only when the top level had no error; otherwise generation has
		// already returned false.
		this.topCode = this.nowCode.toArray(new MokaCode[0]);
		// null marks the bottom of a function's local scopes
		this.varStack.push(null);
		this.global = false;
		funcListSize = tree.functionList.size();
		for (int i = 0; i < funcListSize && !this.error; ++i) {
			final FunctionCode fc = new FunctionCode();
			final FunctionData fd = tree.functionList.get(i);
			if (fd != null) {
				final Stack<VariableData> varStack = this.varStack;
				// Formal arguments get slots 0..n-1 in declaration order, before any local
				// variable.
				final VariableData funcVar = new VariableData();
				varStack.push(funcVar);
				for (int j = 0; j < fd.formalArgsCount; ++j) {
					funcVar.add(fd.formalArgs.get(j));
				}
				fc.argCodes = new MokaCode[fd.formalArgsCount][];
				fc.argCount = fd.formalArgsCount;
				for (int j = 0; j < fd.formalArgsCount; ++j) {
					final Expression initExpression = fd.formalArgsInit.get(j);
					if (initExpression != null) {
						// Each default value gets its own code array: the expression followed by a
						// 9 that stores into local slot j.
						this.nowCode = new ArrayList<MokaCode>();
						this.genExpression(initExpression);
						this.genCode(9, j, 0);
						fc.argCodes[j] = this.nowCode.toArray(new MokaCode[0]);
					} else {
						fc.argCodes[j] = null;
					}
				}
				this.nowCode = new ArrayList<MokaCode>();
				this.genBlock(fd.block);
				// A trailing 23 with no value is always added, so falling off the end (or a branch
				// jumping past the last return) returns to the caller.
				this.genCode(23, 0);
				// Read before the pop; thanks to the write-back in popVar it covers every slot
				// used by any nested block.
				fc.varCount = funcVar.count;
				this.varStack.pop();
				fc.codes = this.nowCode.toArray(new MokaCode[0]);
				// Index i keeps funcCode aligned with the tree's function list when a predecessor
				// already filled that entry.
				if (i < this.funcCode.size()) {
					this.funcCode.set(i, fc);
				} else {
					this.funcCode.add(fc);
				}
			}
		}
		// Removes the null sentinel pushed before the function loop.
		this.varStack.pop();
		final ArrayList<Statement> list = tree.globalBlock.statementList.list;
		// After this the tree's global block is empty and its function entries are null, so
		// generating the same tree again yields only the trailing 1.
		list.clear();
		tree.globalBlock.statementList.list.clear();
		for (int i = 0; i < funcListSize; ++i) {
			tree.functionList.set(i, null);
		}
		final long end = System.currentTimeMillis();
		this.time = end - start;
		return !this.error;
	}

	/**
	 * Used where the caller has already opened the scope (top level, loops, switch), so the body's
	 * definitions share it.
	 */
	private void genBlockWithoutVar(Block block) {
		if (block == null) {
			return;
		}
		this.genStatementList(block.statementList);
	}

	/**
	 * In global mode the block is wrapped in 6 and 7, and the 6's v1 is patched with the number of
	 * slots the block needed (a block defining x and y gives 2). Inside functions no code is
	 * emitted, because the slots count toward the function's varCount.
	 */
	private void genBlock(Block block) {
		if (block == null) {
			return;
		}
		if (this.global) {
			this.genCode(6);
			final MokaCode pushVarCode = this.getCodeTop();
			this.pushVar();
			this.genStatementList(block.statementList);
			final int varSize = this.varStack.peek().count;
			this.popVar();
			this.genCode(7);
			pushVarCode.v1 = new MokaValue(varSize);
		} else {
			this.pushVar();
			this.genStatementList(block.statementList);
			this.popVar();
		}
	}

	private void genStatementList(StatementList statementList) {
		if (statementList == null || statementList.list == null) {
			return;
		}
		final int size = statementList.list.size();
		for (int i = 0; i < size && !this.error; ++i) {
			this.genStatement(statementList.list.get(i));
		}
	}

	private void genStatement(Statement statement) {
		if (this.error || statement == null) {
			return;
		}
		switch (statement.statementType) {
		case BLOCK_STATEMENT: {
			this.genBlock(((BlockStatement) statement).block);
			break;
		}
		case EXPRESSION_STATEMENT: {
			this.genExpressionStatement((ExpressionStatement) statement);
			break;
		}
		case WHILE_STATEMENT: {
			this.genWhileStatement((WhileStatement) statement);
			break;
		}
		case FOR_STATEMENT: {
			this.genForStatement((ForStatement) statement);
			break;
		}
		case IF_STATEMENT: {
			this.genIfStatement((IfStatement) statement);
			break;
		}
		case SWITCH_STATEMENT: {
			this.genSwitchStatement((SwitchStatement) statement);
			break;
		}
		case BREAK_STATEMENT: {
			this.genBreakStatement();
			break;
		}
		case CONTINUE_STATEMENT: {
			this.genContinueStatement();
			break;
		}
		case RETURN_STATEMENT: {
			this.genReturnStatement((ReturnStatement) statement);
			break;
		}
		case CASE_STATEMENT: {
			this.genCaseStatement((CaseStatement) statement);
			break;
		}
		case DEFAULT_STATEMENT: {
			this.genDefaultStatement((DefaultStatement) statement);
			break;
		}
		default: {
			this.error(1);
			break;
		}
		}
	}

	/**
	 * Every expression leaves one value, so a 2 drops it when it is used as a statement.
	 */
	private void genExpressionStatement(ExpressionStatement s) {
		this.genExpression(s.expression);
		this.genCode(2);
	}

	/**
	 * Layout: [6] cond, 17 to the jump table, body (case and default only record positions), 17 to
	 * the end, table, end: 2 to drop the cond value, [7]. Example: cond at 0-1, 17 at 2, case 1 at
	 * 3, case 2 at 6, 17 at 10, table 11-14 as 4,22(1,3),4,22(2,6), end 15. Break and the no-match
	 * path both reach 15.
	 */
	private void genSwitchStatement(SwitchStatement s) {
		final boolean isGlobal = this.global;
		final boolean inSwitchBuff = this.inSwitch;
		MokaCode pushVarCode = null;
		if (isGlobal) {
			this.genCode(6);
			pushVarCode = this.getCodeTop();
			this.pushVar();
		} else {
			this.pushVar();
		}
		final int startPos = this.getCodeSize();
		final LoopStackNode lsn = new LoopStackNode();
		lsn.jump2startCode.v1 = new MokaValue();
		lsn.isSwitch = true;
		this.loopStack.push(lsn);
		final SwitchStackNode ssn = new SwitchStackNode();
		this.switchStack.push(ssn);
		this.inSwitch = true;
		this.genExpression(s.cond);
		// An early return leaves the pushed stack entries behind; the error flag stops further
		// generation and init clears the stacks on the next generate.
		if (this.error) {
			return;
		}
		final MokaCode jump2mapCode = this.genCode(17);
		this.genBlockWithoutVar(s.block);
		final MokaCode jump2endCode = this.genCode(17);
		// jump table: compare the condition with each case value
		final int jumpMapStartPos = this.getCodeSize();
		for (int i = 0, size = ssn.casePos.size(); i < size; ++i) {
			this.genCode(4);
			this.genCode(22, ssn.condValues.get(i), new MokaValue(ssn.casePos
					.get(i).intValue()));
		}
		if (ssn.defaultPos != -1) {
			// With no default there is no entry here, so control falls through to endPos.
			this.genCode(17, ssn.defaultPos);
		}
		final int endPos = this.getCodeSize();
		this.genCode(2);
		jump2mapCode.v1 = new MokaValue(jumpMapStartPos);
		jump2endCode.v1 = new MokaValue(endPos);
		lsn.jump2endCode.v1 = new MokaValue(endPos);
		lsn.jump2startCode.v1 = new MokaValue(startPos);
		this.switchStack.pop();
		this.inSwitch = inSwitchBuff;
		this.loopStack.pop();
		if (isGlobal) {
			final int varSize = this.varStack.peek().count;
			this.popVar();
			this.genCode(7);
			pushVarCode.v1 = new MokaValue(varSize);
		} else {
			this.popVar();
		}
	}

	/**
	 * Layout: [6] start: cond, 21 to end, body, 17 back to start, end: [7]. Continue jumps to
	 * startPos, so the condition is evaluated again.
	 */
	private void genWhileStatement(WhileStatement s) {
		final boolean isGlobal = this.global;
		MokaCode pushVarCode = null;
		if (isGlobal) {
			this.genCode(6);
			pushVarCode = this.getCodeTop();
			this.pushVar();
		} else {
			this.pushVar();
		}
		// Taken after the optional 6, so jumping back never reopens the scope.
		final int startPos = this.getCodeSize();
		final LoopStackNode lsn = new LoopStackNode();
		lsn.jump2startCode.v1 = new MokaValue(startPos);
		this.loopStack.push(lsn);
		this.genExpression(s.cond);
		if (this.error) {
			return;
		}
		this.genCode(21);
		final MokaCode jumpf2endCode = this.getCodeTop();
		this.genBlockWithoutVar(s.block);
		if (this.error) {
			return;
		}
		this.genCode(17);
		final MokaCode jump2startCode = this.getCodeTop();
		final int endPos = this.getCodeSize();
		jumpf2endCode.v1 = new MokaValue(endPos);
		jump2startCode.v1 = new MokaValue(startPos);
		lsn.jump2endCode.v1 = new MokaValue(endPos);
		this.loopStack.pop();
		if (isGlobal) {
			final int varSize = this.varStack.peek().count;
			this.popVar();
			this.genCode(7);
			pushVarCode.v1 = new MokaValue(varSize);
		} else {
			this.popVar();
		}
	}

	/**
	 * Init expressions run after pushVar, so variables they define belong to the loop's scope.
	 * Layout: init (each followed by 2), start: cond with 21 to end, body, loop expressions (each
	 * followed by 2), 17 to start, end.
	 */
	private void genForStatement(ForStatement s) {
		final boolean isGlobal = this.global;
		MokaCode pushVarCode = null;
		if (isGlobal) {
			this.genCode(6);
			pushVarCode = this.getCodeTop();
			this.pushVar();
		} else {
			this.pushVar();
		}
		MokaCode jumpf2endCode = null;
		final LoopStackNode lsn = new LoopStackNode();
		this.loopStack.push(lsn);
		if (s.initExpressions != null) {
			for (int i = 0, size = s.initExpressions.size(); i < size; ++i) {
				this.genExpression(s.initExpressions.get(i));
				if (this.error) {
					return;
				}
				this.genCode(2);
			}
		}
		final int startPos = this.getCodeSize();
		// Without a condition no 21 is emitted, so the loop ends only by break or return.
		if (s.condExpression != null) {
			this.genExpression(s.condExpression);
			if (this.error) {
				return;
			}
			this.genCode(21);
			jumpf2endCode = this.getCodeTop();
		}
		this.genBlockWithoutVar(s.block);
		if (this.error) {
			return;
		}
		final int loopExpPos = this.getCodeSize();
		if (s.loopExpressions != null) {
			for (int i = 0, size = s.loopExpressions.size(); i < size; ++i) {
				this.genExpression(s.loopExpressions.get(i));
				if (this.error) {
					return;
				}
				this.genCode(2);
			}
		}
		this.genCode(17);
		final MokaCode jump2startCode = this.getCodeTop();
		final int endPos = this.getCodeSize();
		if (jumpf2endCode != null) {
			jumpf2endCode.v1 = new MokaValue(endPos);
		}
		jump2startCode.v1 = new MokaValue(startPos);
		lsn.jump2endCode.v1 = new MokaValue(endPos);
		// Continue targets the loop expressions rather than the condition, so the update step
		// still runs.
		lsn.jump2startCode.v1 = new MokaValue(loopExpPos);
		this.loopStack.pop();
		if (isGlobal) {
			final int varSize = this.varStack.peek().count;
			this.popVar();
			this.genCode(7);
			pushVarCode.v1 = new MokaValue(varSize);
		} else {
			this.popVar();
		}
	}

	/**
	 * Walks the whole loopStack, not just the innermost entry, because every switch being left
	 * holds a value.
	 */
	private void genReturnStatement(ReturnStatement s) {
		// drop the value each enclosing switch keeps on the stack
		for (int i = 0; i < this.loopStack.size(); ++i) if (this.loopStack.get(i).isSwitch) this.genCode(2);
		if (s.expression != null) {
			this.genExpression(s.expression);
			// v1 of 1 means a returned value sits on top; 0 means there is none.
			this.genCode(23, 1);
		} else {
			this.genCode(23, 0);
		}
	}

	/**
	 * Break from a switch lands on the switch's trailing 2, which drops its value; break from a
	 * loop inside a switch targets only that loop.
	 */
	private void genBreakStatement() {
		if (!this.loopStack.empty()) {
			this.genCode(this.loopStack.peek().jump2endCode);
		} else {
			this.error(2);
		}
	}

	/**
	 * Searches outward for the nearest real loop and drops each switch value passed on the way;
	 * error 3 means no enclosing loop, including when only switches enclose it.
	 */
	private void genContinueStatement() {
		if (!this.loopStack.empty()) {
			for (int i = this.loopStack.size() - 1; i >= 0; --i) {
				final LoopStackNode lsn = this.loopStack.get(i);
				if (!lsn.isSwitch) {
					this.genCode(lsn.jump2startCode);
					return;
				}
				this.genCode(2); // drop the value of the switch being left
			}
			this.error(3);
		} else {
			this.error(3);
		}
	}

	/**
	 * Only records the current code position; a second default overwrites the first.
	 */
	private void genDefaultStatement(DefaultStatement s) {
		if (!this.switchStack.empty() && this.inSwitch) {
			final SwitchStackNode ssn = this.switchStack.peek();
			ssn.defaultPos = this.getCodeSize();
		} else {
			this.error(4);
		}
	}

	/**
	 * The position recorded is where the next body code will go; duplicate case values each get
	 * their own table entry.
	 */
	private void genCaseStatement(CaseStatement s) {
		if (!this.switchStack.empty() && this.inSwitch) {
			final SwitchStackNode ssn = this.switchStack.peek();
			ssn.casePos.add(this.getCodeSize());
			ssn.condValues.add(s.condValue);
		} else {
			this.error(5);
		}
	}

	/**
	 * Layout: cond, 21 to else, then block, 17 to end, else block. With no else block,
	 * elseStartPos equals ElseEndPos and the 17 targets the very next code.
	 */
	private void genIfStatement(IfStatement s) {
		this.genExpression(s.cond);
		this.genCode(21);
		final MokaCode jump2elseCode = this.getCodeTop();
		this.genBlock(s.thenBlock);
		this.genCode(17);
		final MokaCode jump2endCode = this.getCodeTop();
		final int elseStartPos = this.getCodeSize();
		this.genBlock(s.elseBlock);
		final int ElseEndPos = this.getCodeSize();
		jump2elseCode.v1 = new MokaValue(elseStartPos);
		jump2endCode.v1 = new MokaValue(ElseEndPos);
	}

	private void genExpression(Expression e) {
		if (this.error || e == null) {
			return;
		}
		// Every code emitted from here on, and any error message, carries this expression's line.
		this.nowLine = e.line;
		switch (e.expressionType) {
		case LITERAL: {
			this.genCode(3, ((LiteralExpression) e).value);
			break;
		}
		case VARIABLE: {
			this.genVariableExpression((VariableExpression) e);
			break;
		}
		case BINARY: {
			this.genBinaryExpression((BinaryExpression) e);
			break;
		}
		case DEFINE_VAR: {
			this.genDefineVarExpression((DefineVarExpression) e);
			break;
		}
		case DEFINE_ARRAY: {
			this.genDefineArrayExpression((DefineArrayExpression) e);
			break;
		}
		case DEFINE_DIC: {
			this.genDefineDicArrayExpression((DefineDicArrayExpression) e);
			break;
		}
		case POSTFIX: {
			this.genPostfixExpression((PostfixExpression) e);
			break;
		}
		case AFTER_INCREMENT: {
			this.genAfterIncrementExpression((AfterIncrementExpression) e);
			break;
		}
		case AFTER_DECREMENT: {
			this.genAfterDecrementExpression((AfterDecrementExpression) e);
			break;
		}
		case ACCESS_ARRAY: {
			this.genAccessArrayExpression((AccessArrayExpression) e);
			break;
		}
		case FUNCTION_CALL: {
			this.genFunctionCallExpression((FunctionCallExpression) e);
			break;
		}
		case BEFORE_POSTFIX: {
			this.genBeforePostfixExpression((BeforePostfixExpression) e);
			break;
		}
		case CAST: {
			this.genCastExpression((CastExpression) e);
			break;
		}
		default: {
			this.error(6);
			break;
		}
		}
	}

	/**
	 * Looks from the innermost scope outward and stops at the null sentinel, so function code sees
	 * its own scopes and then the globals only. Locals shadow globals, and variables shadow user
	 * functions, which shadow built-ins; an unknown name emits 75.
	 */
	private void genVariableExpression(VariableExpression e) {
		if (!this.global) {
			for (int i = this.varStack.size() - 1; i >= 0; --i) {
				final VariableData vars = this.varStack.get(i);
				if (vars == null) {
					break;
				}
				final Integer varNum = vars.getNum(e.name);
				if (varNum != null) {
					// v2 is 0 for a local slot and 1 for a global slot, the same convention used
					// by 9 and genDefineVarExpression.
					this.genCode(8, varNum.intValue(), 0);
					return;
				}
			}
			final Integer varNum = this.globalVar.getNum(e.name);
			if (varNum != null) {
				this.genCode(8, varNum.intValue(), 1);
				return;
			}
		} else {
			final Integer varNum = this.globalVar.getNum(e.name);
			if (varNum != null) {
				this.genCode(8, varNum.intValue(), 1);
				return;
			}
		}
		final Integer funcNum = this.funcNumMap.get(e.name);
		if (funcNum != null) {
			this.genCode(3, MokaValue.newMokaFunc(funcNum.intValue()));
		} else if (MokaFunction.contains(e.name)) {
			this.genCode(3, MokaValue.newBuiltInFunc(MokaFunction
					.getFunctionNum(e.name)));
		} else {
			this.genCode(75);
		}
	}

	private void genBinaryExpression(BinaryExpression e) {
		switch (e.op) {
		// The 18's v1 is patched to the position just after the 46, so a jump taken at 18 skips
		// the right operand and the 46.
		case LOR: {
			this.genExpression(e.left);
			if (!this.error) {
				final MokaCode tmpCode1 = this.genCode(18);
				this.genExpression(e.right);
				if (!this.error) {
					this.genCode(46);
					tmpCode1.v1 = new MokaValue(this.getCodeSize());
				}
			}
			break;
		}
		case LAND: {
			this.genExpression(e.left);
			if (!this.error) {
				final MokaCode tmpCode1 = this.genCode(20);
				this.genExpression(e.right);
				if (!this.error) {
					this.genCode(47);
					tmpCode1.v1 = new MokaValue(this.getCodeSize());
				}
			}
			break;
		}
		// The right side is generated before the left so that the left's final code is the last
		// one emitted and can be rewritten in place; a left side ending in anything else (e.g. a
		// literal) is error 8.
		case ASSIGN: {
			this.genExpression(e.right);
			if (!this.error) {
				this.genExpression(e.left);
				if (!this.error) {
					// turn the load of the left side into a store
					final MokaCode tmpCode1 = this.getCodeTop();
					switch (tmpCode1.opcode) {
					case 8: {
						tmpCode1.opcode = 9;
						break;
					}
					case 16: {
						tmpCode1.opcode = 15;
						break;
					}
					default: {
						this.error(8);
						break;
					}
					}
				}
			}
			break;
		}
		case ADD_ASSIGN:
		case SUB_ASSIGN:
		case MUL_ASSIGN:
		case DIV_ASSIGN:
		case MOD_ASSIGN:
		case OR_ASSIGN:
		case AND_ASSIGN:
		case XOR_ASSIGN:
		case LSHIFT_ASSIGN:
		case RSHIFT_ASSIGN: {
			this.genExpression(e.left);
			if (!this.error) {
				final MokaCode tmpCode1 = this.getCodeTop();
				switch (tmpCode1.opcode) {
				// Variable target: the left 8 stays to load the old value, then the right side,
				// the same code as the plain operator (36..45), and a 9 with the same slot
				// operands. a += b becomes 8 a, b, 36, 9 a.
				case 8: {
					this.genExpression(e.right);
					if (!this.error) {
						switch (e.op) {
						case ADD_ASSIGN: {
							this.genCode(36);
							break;
						}
						case SUB_ASSIGN: {
							this.genCode(37);
							break;
						}
						case MUL_ASSIGN: {
							this.genCode(38);
							break;
						}
						case DIV_ASSIGN: {
							this.genCode(39);
							break;
						}
						case MOD_ASSIGN: {
							this.genCode(40);
							break;
						}
						case OR_ASSIGN: {
							this.genCode(41);
							break;
						}
						case AND_ASSIGN: {
							this.genCode(42);
							break;
						}
						case XOR_ASSIGN: {
							this.genCode(43);
							break;
						}
						case LSHIFT_ASSIGN: {
							this.genCode(44);
							break;
						}
						case RSHIFT_ASSIGN: {
							this.genCode(45);
							break;
						}
						default:
							break;
						}
						if (tmpCode1.opcode == 8) {
							this.genCode(9, tmpCode1.v1, tmpCode1.v2);
						}
					}
					break;
				}
				// Element target: the 16 is removed and a single combined code (26..35) follows
				// the right operand, so container and index from the left side stay in place.
				case 16: {
					this.rmCodeTop();
					this.genExpression(e.right);
					if (!this.error) {
						switch (e.op) {
						case ADD_ASSIGN: {
							this.genCode(26);
							break;
						}
						case SUB_ASSIGN: {
							this.genCode(27);
							break;
						}
						case MUL_ASSIGN: {
							this.genCode(28);
							break;
						}
						case DIV_ASSIGN: {
							this.genCode(29);
							break;
						}
						case MOD_ASSIGN: {
							this.genCode(30);
							break;
						}
						case OR_ASSIGN: {
							this.genCode(32);
							break;
						}
						case AND_ASSIGN: {
							this.genCode(33);
							break;
						}
						case XOR_ASSIGN: {
							this.genCode(31);
							break;
						}
						case LSHIFT_ASSIGN: {
							this.genCode(34);
							break;
						}
						case RSHIFT_ASSIGN: {
							this.genCode(35);
							break;
						}
						default:
							break;
						}
					}
					break;
				}
				default: {
					this.error(8);
					break;
				}
				}
			}
			break;
		}
		default: {
			this.genExpression(e.left);
			if (!this.error) {
				this.genExpression(e.right);
				if (!this.error) {
					switch (e.op) {
					case PLUS: {
						this.genCode(36);
						break;
					}
					case MINUS: {
						this.genCode(37);
						break;
					}
					case MUL: {
						this.genCode(38);
						break;
					}
					case DIV: {
						this.genCode(39);
						break;
					}
					case MOD: {
						this.genCode(40);
						break;
					}
					case OR: {
						this.genCode(41);
						break;
					}
					case AND: {
						this.genCode(42);
						break;
					}
					case XOR: {
						this.genCode(43);
						break;
					}
					// A binary BNOT reuses 56, the same code as the unary form.
					case BNOT: {
						this.genCode(56);
						break;
					}
					case LSHIFT: {
						this.genCode(44);
						break;
					}
					case RSHIFT: {
						this.genCode(45);
						break;
					}
					case EQUAL: {
						this.genCode(52);
						break;
					}
					case NOTEQUAL: {
						this.genCode(53);
						break;
					}
					case TEQUAL: {
						this.genCode(54);
						break;
					}
					case NOTTEQUAL: {
						this.genCode(55);
						break;
					}
					case GREAT: {
						this.genCode(49);
						break;
					}
					case GREATEQUAL: {
						this.genCode(51);
						break;
					}
					case LESS: {
						this.genCode(48);
						break;
					}
					case LESSEQUAL: {
						this.genCode(50);
						break;
					}
					default:
						break;
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Each element is followed by 13 with its index, so [x, y] becomes 11, x, 13 0, y, 13 1.
	 */
	private void genDefineArrayExpression(DefineArrayExpression e) {
		this.genCode(11);
		for (int i = 0, size = e.expressionsCount; i < size; ++i) {
			this.genExpression(e.expressions.get(i));
			if (this.error) {
				break;
			}
			this.genCode(13, i);
		}
	}

	/**
	 * Like the array form but each value is tagged by 14 with its key name instead of an index.
	 */
	private void genDefineDicArrayExpression(DefineDicArrayExpression e) {
		this.genCode(12);
		for (int i = 0, size = e.count; i < size && !this.error; ++i) {
			this.genExpression(e.expressions.get(i));
			if (this.error) {
				break;
			}
			this.genCode(14, e.names.get(i));
		}
	}

	/**
	 * Casts in tos are applied from last to first: tos [A, B] emits 10 B then 10 A.
	 */
	private void genCastExpression(CastExpression e) {
		this.genExpression(e.expression);
		for (int i = e.tos.size() - 1; i >= 0; --i) {
			this.genCode(10, e.tos.get(i).intValue());
		}
	}

	/**
	 * Redefining a name already in the same scope stores into its slot again, with 74 standing in
	 * when there is no initializer; a new name without an initializer only reserves a slot and
	 * emits no code. The 8 at the end gives the expression the value of the last name, e.g. "var
	 * a, b = 1" emits 1, 9 1 0, 2, 8 1 0 in a function.
	 */
	private void genDefineVarExpression(DefineVarExpression e) {
		int isGlobal = 0;
		VariableData vars;
		if (this.global) {
			vars = this.globalVar;
			isGlobal = 1;
		} else {
			vars = this.varStack.peek();
			isGlobal = 0;
		}
		int varNum = -1;
		for (int i = 0, size = e.names.size(); i < size; ++i) {
			final Expression initExp = e.initExpressions.get(i);
			final String name = e.names.get(i);
			if (vars.contains(name)) {
				varNum = vars.getNum(name);
				if (initExp == null) {
					this.genCode(74);
					this.genCode(9, varNum, isGlobal);
					this.genCode(2);
				} else {
					this.genExpression(initExp);
					this.genCode(9, varNum, isGlobal);
					this.genCode(2);
				}
			} else {
				varNum = vars.add(name);
				if (initExp != null) {
					this.genExpression(initExp);
					this.genCode(9, varNum, isGlobal);
					this.genCode(2);
				}
			}
		}
		// Stays -1 only when the name list is empty, in which case no value code is emitted.
		if (varNum != -1) {
			this.genCode(8, varNum, isGlobal);
		}
	}

	/**
	 * Each suffix expression emits only its own operands and code, acting on the value the code
	 * before it left, so a[1](2) becomes a's load, 1, 16, 2, 3 1, 24.
	 */
	private void genPostfixExpression(PostfixExpression e) {
		this.genExpression(e.id);
		for (int i = 0, size = e.expressions.size(); i < size && !this.error; ++i) {
			this.genExpression(e.expressions.get(i));
		}
	}

	private void genAccessArrayExpression(AccessArrayExpression e) {
		this.genExpression(e.index);
		// 16 is emitted last so assignment and increment can find and rewrite it.
		this.genCode(16);
	}

	/**
	 * Relies on the operand's code having just been emitted by the enclosing postfix expression
	 * and rewrites that last code: 8 becomes 62, 16 becomes 66.
	 */
	private void genAfterIncrementExpression(AfterIncrementExpression e) {
		final MokaCode tmpCode = this.getCodeTop();
		switch (tmpCode.opcode) {
		case 8: {
			tmpCode.opcode = 62;
			break;
		}
		case 16: {
			tmpCode.opcode = 66;
			break;
		}
		default: {
			this.error(9);
			break;
		}
		}
	}

	private void genAfterDecrementExpression(AfterDecrementExpression e) {
		final MokaCode tmpCode = this.getCodeTop();
		switch (tmpCode.opcode) {
		case 8: {
			tmpCode.opcode = 63;
			break;
		}
		case 16: {
			tmpCode.opcode = 67;
			break;
		}
		default: {
			this.error(10);
			break;
		}
		}
	}

	/**
	 * Arguments are pushed in order, then their count as a literal, then 24; the callee's value
	 * must already have been emitted by the postfix expression before it.
	 */
	private void genFunctionCallExpression(FunctionCallExpression e) {
		for (int i = 0; i < e.actualArgsCount; ++i) {
			this.genExpression(e.actualArgs.get(i));
		}
		this.genCode(3, e.actualArgsCount);
		this.genCode(24);
	}

	private void genBeforePostfixExpression(BeforePostfixExpression e) {
		this.genExpression(e.expression);
		switch (e.op) {
		case PLUS: {
			this.genCode(59);
			break;
		}
		case MINUS: {
			this.genCode(58);
			break;
		}
		case NOT: {
			this.genCode(57);
			break;
		}
		case BNOT: {
			this.genCode(56);
			break;
		}
		// As with the postfix forms, the operand's last code is rewritten: 8 becomes 60 and 16
		// becomes 64 for increment, 61 and 65 for decrement.
		case INCREMENT: {
			final MokaCode tmpCode = this.getCodeTop();
			switch (tmpCode.opcode) {
			case 8: {
				tmpCode.opcode = 60;
				break;
			}
			case 16: {
				tmpCode.opcode = 64;
				break;
			}
			default: {
				this.error(9);
				break;
			}
			}
			break;
		}
		case DECREMENT: {
			final MokaCode tmpCode = this.getCodeTop();
			switch (tmpCode.opcode) {
			case 8: {
				tmpCode.opcode = 61;
				break;
			}
			case 16: {
				tmpCode.opcode = 65;
				break;
			}
			default: {
				this.error(10);
				break;
			}
			}
			break;
		}
		case INVALIDATE: {
			this.genCode(100);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns null on an empty list, so callers that rewrite the top code assume something was
	 * just emitted.
	 */
	private MokaCode getCodeTop() {
		return (this.nowCode.size() == 0) ? null : this.nowCode
				.get(this.nowCode.size() - 1);
	}

	private void rmCodeTop() {
		this.nowCode.remove(this.nowCode.size() - 1);
	}

	/**
	 * The index the next emitted code will get, which is how a position recorded before emitting
	 * becomes a jump target.
	 */
	private int getCodeSize() {
		return this.nowCode.size();
	}

	private MokaCode genCode(int opcode) {
		return this.genCode(opcode, null, null);
	}

	private MokaCode genCode(int opcode, int intValue) {
		return this.genCode(opcode, new MokaValue(intValue), null);
	}

	private MokaCode genCode(int opcode, int intValue1, int intValue2) {
		return this.genCode(opcode, new MokaValue(intValue1), new MokaValue(
				intValue2));
	}

	private MokaCode genCode(int opcode, String stringValue) {
		return this.genCode(opcode, new MokaValue(stringValue), null);
	}

	private MokaCode genCode(int opcode, MokaValue value1) {
		return this.genCode(opcode, value1, null);
	}

	/**
	 * Stamps the current nowLine and returns the code so the caller can patch v1 once the target
	 * is known.
	 */
	private MokaCode genCode(int opcode, MokaValue value1, MokaValue value2) {
		final MokaCode code = new MokaCode();
		code.opcode = opcode;
		code.v1 = value1;
		code.v2 = value2;
		code.line = this.nowLine;
		this.nowCode.add(code);
		return code;
	}

	/**
	 * Appends the given object itself, so the shared break and continue codes keep line -1 and
	 * pick up later patches.
	 */
	private MokaCode genCode(MokaCode code) {
		this.nowCode.add(code);
		return code;
	}

	public void debug_printCode() {
		System.out.println("----------------------------------------");
		debug_printCode(this.topCode);
		System.out.println("----------------------------------------");
	}

	public void debug_printFunction() {
		for (int i = 0, size = this.funcCode.size(); i < size; ++i) {
			final FunctionCode fc = this.funcCode.get(i);
			System.out.println("----------------------------------------");
			System.out.println("function " + i);
			debug_printCode(fc.codes);
			System.out.println("----------------------------------------");
		}
		System.out.println("----------------------------------------");
	}

	public static void debug_printCode(ArrayList<MokaCode> code) {
		debug_printCode(code.toArray(new MokaCode[0]));
	}

	/**
	 * A null array prints nothing.
	 */
	public static void debug_printCode(MokaCode[] codes) {
		if (codes != null) {
			for (int i = 0; i < codes.length; ++i) {
				debug_printCode(i, codes[i]);
			}
		}
	}

	/**
	 * Prints "index : opcode" followed by v1 and v2 when present, separated by tabs.
	 */
	public static void debug_printCode(int i, MokaCode c) {
		System.out.print(i + " : " + c.opcode);
		if (c.v1 != null) {
			System.out.print("\t" + c.v1);
		}
		if (c.v2 != null) {
			System.out.print("\t" + c.v2);
		}
		System.out.println();
	}

	public void debug_printVariable() {
		this.debug_printVariable(this.globalVar, 0);
	}

	/**
	 * size is only printed in the header; entries come out in HashMap order as "slot: name".
	 */
	public void debug_printVariable(VariableData vars, int size) {
		final Iterator<String> it = vars.varList.keySet().iterator();
		System.out.println(size + "---------------------------------------");
		while (it.hasNext()) {
			final String key = it.next();
			System.out.println(vars.varList.get(key) + ": " + key);
		}
		System.out.println("----------------------------------------");
	}
}
