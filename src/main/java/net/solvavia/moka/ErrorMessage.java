/*
 * Turns numeric error codes into message text, with one table each for the parser, tree optimizer,
 * code generator and executor, each indexed from 0. Callers print the result with printError to
 * standard output or with outputErrorlog to standard error.
 */
package net.solvavia.moka;

/**
 * エラーメッセージ。呼び出し側が詳細を直後に付け足すので、各文は空白で終わる
 */
class ErrorMessage {

	/**
	 * Indexed by parser error code. For example, code 0 gives "'}' expected. ".
	 */
	private static final String[] PARSER = {
		"'}' expected. ",
		"':' expected after default. ",
		"case value must be a literal. ",
		"function name expected. ",
		"'(' expected after function name. ",
		"end of script in parameter list. ",
		"parameter must be an identifier. ",
		"',' or ')' expected after parameter. ",
		"'{' expected for function body. ",
		"error in function body. ",
		"while condition is empty. ",
		"error in switch condition. ",
		"'}' expected at end of switch. ",
		"')' expected. ",
		"unexpected token in expression: ",
		"']' expected. ",
		"identifier expected after '.' ",
		"',' or ']' expected in array. ",
		"dictionary key must be an identifier or a string ",
		"'=>' or ':' expected in dictionary. ",
		"',' or ']' expected in dictionary. ",
		"end of script in argument list. ",
		"';' expected. ",
		"identifier expected. ",
		"'(' expected. ",
		"unexpected token. ",
		"operand missing. ",
		"operand is not an expression ",
		"':' expected after case. ",
	};

	private static final String[] TREE_OPTIMIZER = {
		"constant folding failed: ",
		"constant cast failed: ",
		"unary minus failed. ",
	};

	/**
	 * Indexed by code generator error code. For example, code 2 is a break outside any loop or
	 * switch.
	 */
	private static final String[] CODE_GENERATOR = {
		"scope pop at global level. ",
		"unknown statement. ",
		"break outside loop or switch. ",
		"continue outside loop. ",
		"default outside switch. ",
		"case outside switch. ",
		"unknown expression. ",
		"code generation error. ",
		"left side is not assignable. ",
		"'++' needs a variable or element. ",
		"'--' needs a variable or element. ",
	};

	/**
	 * Indexed by executor error code. Entry 5 ends without a space, so text the caller appends
	 * follows it directly.
	 */
	private static final String[] CODE_EXECUTOR = {
		"called value is not a function ",
		"condition is not a boolean. ",
		"array index is not an integer. ",
		"dictionary key is not a string. ",
		"element access on a value that is neither array nor dictionary. ",
		"operator cannot take these types: opcode",
		"increment or decrement of a non-number. ",
		"stack overflow. ",
		"cast failed. ",
		"called function no longer exists. ",
	};

	/**
	 * A negative or too-large code gives generic text instead of throwing. For example,
	 * parserError(99) returns "error 99 ".
	 */
	private static String get(String[] messages, int num) {
		return (num >= 0 && num < messages.length) ? messages[num] : "error " + num + " ";
	}

	static String parserError(int num) {
		return get(PARSER, num);
	}

	static String treeOptimizerError(int num) {
		return get(TREE_OPTIMIZER, num);
	}

	static String codeGeneratorError(int num) {
		return get(CODE_GENERATOR, num);
	}

	static String codeExecutorError(int num) {
		return get(CODE_EXECUTOR, num);
	}

	/**
	 * エラーを表示する
	 */
	static void printError(String message) {
		System.out.println(message);
	}

	/**
	 * エラーログ(標準エラー)に出力する
	 */
	static void outputErrorlog(String message) {
		System.err.println(message);
	}
}
