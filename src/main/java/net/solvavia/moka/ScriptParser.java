/*
 * Parses script text into a syntax tree using recursive descent, reading tokens from ScriptLexer
 * through getToken, which advances, and readToken, which only peeks. Most grammar methods leave
 * one node on syntaxStack for their caller to pop, and binary operators pop two nodes and push
 * one. addScript parses the top-level statements, can run TreeOptimizer over them, and appends
 * them to the global block of the shared syntaxTree. Named functions are not kept as statements;
 * entryFunction registers them in the tree's function list and name map. error() sets flag_error,
 * which makes statement push null and addScript return -1.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.Stack;

class ScriptParser {
	
	/**
	 * Built once in the constructor and reused by every addScript call, so statements and
	 * functions pile up across scripts.
	 */
	public SyntaxTree syntaxTree;
	/**
	 * Index handed to the next newly named function; entryFunction increments it only when a name
	 * is registered for the first time.
	 */
	public int funcCount=0;
	/**
	 * Counter used to build the generated names of anonymous functions, for example
	 * "0mokafunction" and then "1mokafunction".
	 */
	public int nonameFuncCount=0;
	private ScriptLexer lexer;
	/**
	 * Current token that the grammar methods test; each method leaves it on the first token it did
	 * not consume.
	 */
	private ScriptLexer.Token token;
	/**
	 * Work stack of partial nodes; callers pop the node that a grammar method pushed.
	 */
	private Stack<SyntaxTreeNode> syntaxStack;
	/**
	 * Set by error() and cleared only by init(); many methods check it to stop early.
	 */
	private boolean flag_error;
	/**
	 * Milliseconds spent by the last successful addScript; init resets it to 0 before parsing.
	 */
	public long time;
	
	/**
	 * With endPoint, the inclusive index range of the global statements added by the last
	 * addScript, for example 5 to 7 when three statements join a list of five.
	 */
	public int startPoint;
	public int endPoint;
	/**
	 * When true, addScript runs TreeOptimizer on the new statements before merging them.
	 */
	public boolean optimize;

	//////////////////////////////////////////////////
	// 構文解析
	//////////////////////////////////////////////////
	
	
	/**
	 * コンストラクタ
	 */
	public ScriptParser() {
		// 初期化
		lexer = new ScriptLexer();
		newSyntaxTree();
		syntaxStack = new Stack<SyntaxTreeNode>();
		startPoint = 0;
		endPoint = 0;
		optimize = true;
		// Has to run after the stack is created, because init clears it.
		init();
	}

	
	public void init(){
		// Drops any nodes left over from an earlier parse that failed.
		syntaxStack.clear();
		flag_error = false;
		time = 0;
	}

	/**
	 * 終了処理
	 */
	public void free(){
		syntaxStack.clear();
		token=null;
	}
	
	/**
	 * これまでのsynctaxTreeの情報を破棄し新しくsyntaxTreeを作成する
	 */
	private void newSyntaxTree(){
		// Replaces the whole tree, which drops every global statement and registered function.
		syntaxTree = new SyntaxTree();
		Block gblock = new Block();
		gblock.statementList = new StatementList();
		syntaxTree.globalBlock = gblock;
	}

	/**
	 * エラーを表示する
	 * @param message
	 */
	private void error(String message){
		// lexer.line is the lexer's current line, so the message points at the line where the
		// lexer is when the error is found.
		ErrorMessage.printError("error! " + Global.getFilename() + " line:" + lexer.line + " " + message);
		// Parsing goes on after an error; callers check flag_error to stop.
		flag_error = true;
	}
	
	/**
	 * エラーを表示する
	 * @param num
	 */
	private void error(int num) {
		// Uses the numbered message text that ErrorMessage supplies.
		error(ErrorMessage.parserError(num));
	}
	
	/**
	 * エラーを表示する
	 * @param num
	 * @param message
	 */
	private void error(int num, String message) {
		// Adds the caller's detail, such as a token type, after the numbered message.
		error(ErrorMessage.parserError(num) + message);
	}

	/**
	 * スクリプトを文字列で構文解析する
	 * @param script 解析するスクリプト
	 */
	public int addScript(String script)	{
		long s = System.currentTimeMillis();

		// Returns before init, so if the lexer rejects the script, flag_error and time are not
		// reset.
		if (lexer.setScriptString(script) == false) return -1; // 解析処理の初期化
		init();
		StatementList list = new StatementList();
		// Loads the first token, because every grammar method expects token to already hold the
		// current token.
		getToken();
		// The test comes after the body, so at least one statement is parsed.
		do {
			statement();
			// Function definitions and lone ";" statements push null, and this loop keeps those
			// nulls in the list.
			list.list.add((Statement)pop());
			if (flag_error) {
				// The global list is left as it was, but named functions that were already defined
				// stay registered in syntaxTree.
				return -1;
			}
		}while(token!=null&&token.type != MOKA_TOKEN_TYPE.NULLTOKEN);

		// The size before appending is the index that the first new statement will get.
		int start = syntaxTree.globalBlock.statementList.list.size();
		startPoint = start;
		if (optimize) {
			// 最適化
			TreeOptimizer.flag_error = false;
			// Works on the local list before the merge, using TreeOptimizer's static error flag,
			// which is reset just above.
			TreeOptimizer.statementList(list);
			if (TreeOptimizer.flag_error) {
				return -1;
			}
		}


		syntaxTree.globalBlock.statementList.list.addAll(list.list);
		// Index of the last statement, so startPoint through endPoint covers the added block.
		endPoint = syntaxTree.globalBlock.statementList.list.size()-1;
		lexer.free();

		long e = System.currentTimeMillis();
		time = e-s;

		// Callers get the index of the first new global statement, or -1 on failure.
		return start;
	}

	/**
	 * @param functionData
	 * @return 登録した関数のインデックス
	 */
	private int entryFunction(FunctionData functionData) {
		// Redefining a name overwrites the slot it already has. After f, g, and then f again, f
		// keeps index 0, g keeps 1, and funcCount stays 2.
		int index;
		
		String name = functionData.name;
		Integer ref = syntaxTree.funcNumMap.get(name);
		if (ref != null) {
			// すでに定義されている
			// 同名の関数は上書きになる
			index = ref;
			// Anything that holds index ref now reaches the new definition.
			syntaxTree.functionList.set(ref, functionData);
		}else{
			// 新規登録
			syntaxTree.funcNumMap.put(name, funcCount);
			syntaxTree.functionList.add(functionData);
			index = funcCount;
			++funcCount;
		}
		
		return index;
	}

	// 波括弧のブロック
	private final void block(){
		// Once the inner list is parsed, token is the closing "}" and not "{", so in practice this
		// loop runs once.
		while(token.type==MOKA_TOKEN_TYPE.LCUR){
			getToken();
			Block node = new Block();
			
			statement_list();
			if(stackIsEmpty()){
				// 空のブロック
				push(null);
			}else{
				// Pops the StatementList that statement_list pushed and wraps it in the Block.
				node.statementList = (StatementList)pop();
				push(node);
			}
			
			if(token.type != MOKA_TOKEN_TYPE.RCUR){
				// A missing "}" is reported, but the token after it is still consumed below.
				error(0);
			}
		}
		// Consumes the closing "}" so the caller sees the token after the block.
		getToken();
	}
	// {...}か文か
	private final void statement_or_block(){
		// Callers always pop a Block: a braced body is parsed directly, and a single statement is
		// wrapped below.
		if(token.type==MOKA_TOKEN_TYPE.LCUR){
			// ブロック
			block();
		}else{
			// 文
			Block node = new Block();
			statement();
			node.statementList = new StatementList();
			// The wrapped statement can be null, for example for a lone ";".
			node.statementList.list.add((Statement)pop());
			push(node);
		}
	}

	// 文のリスト
	private final void statement_list(){
		StatementList node = new StatementList();
		// Stops before "}" without consuming it, so block() can check for it and consume it.
		while(token.type != MOKA_TOKEN_TYPE.RCUR && token.type != MOKA_TOKEN_TYPE.NULLTOKEN){
			statement();
			if (flag_error) {
				break;
			}
			Statement st = (Statement) pop();
			// Function definitions and ";" push null, and they are left out here.
			if (st != null) { // 空文はありえる
				node.list.add(st);
			}
		}
		push(node);
	}
	// 文
	private final void statement(){
		// 初期化
		if (flag_error) {
			// Once an error is set, no tokens are read, but a null is still pushed so the caller
			// can always pop one node.
			push(null);
			return;
		}
		
		switch(token.type){
			case LCUR:
				block();
				BlockStatement blockStatement = new BlockStatement();
				blockStatement.block = (Block)pop();
				// Wraps the nested Block so it can sit in a statement list.
				push(blockStatement);
				break;

			case FUNCTION:
				define_function(false);
				// The definition is already registered by define_function, so null stands in the
				// statement list and statement_list drops it.
				push(null);
				break;

			case CASE:
				caseStatement();
				break;

			case WHILE:
				whileStatement();
				break;

			case FOR:
				forStatement();
				break;

			case BREAK:
				getToken();
				// checkToken does not advance, so the getToken below consumes the ";".
				checkToken(MOKA_TOKEN_TYPE.SEMI);
				Statement breakStatement = new Statement();
				breakStatement.statementType = STATEMENT_TYPE.BREAK_STATEMENT;
				push(breakStatement);
				getToken();
				break;

			case CONTINUE:
				getToken();
				checkToken(MOKA_TOKEN_TYPE.SEMI);
				Statement continueStatement = new Statement();
				continueStatement.statementType = STATEMENT_TYPE.CONTINUE_STATEMENT;
				push(continueStatement);
				getToken();
				break;

			case RETURN:
				ReturnStatement returnStatement = new ReturnStatement();
				getToken();
				// A bare "return;" keeps a null expression.
				if(token.type == MOKA_TOKEN_TYPE.SEMI){
					returnStatement.expression = null;
				}else{
					expression();
					returnStatement.expression = (Expression)pop();
					}
				push(returnStatement);
				getToken();
				break;

			case IF:
				ifStatement();
				break;

			case SWITCH:
				switchStatement();
				break;

			case DEFAULT:
				DefaultStatement defaultStatement = new DefaultStatement();
				getToken();
				if(token.type != MOKA_TOKEN_TYPE.COLON){
					// "default" must be followed by ":"; otherwise the result is error(1) and a
					// null node.
					error(1);
					push(null);
					break;
				}
				push(defaultStatement);
				getToken();
				break;

			case SEMI:
				/* empty */
				push(null);
				getToken();
				break;

			default:{
				// Any other token starts an expression statement, which must end with ";".
				expression();

				ExpressionStatement statementExp = new ExpressionStatement();
				statementExp.expression = (Expression)pop();
				push(statementExp);

				checkToken(MOKA_TOKEN_TYPE.SEMI);
				getToken();
			}
		}

	}

	// caseの条件を取得
	private final void caseStatement(){
		CaseStatement caseStatement = new CaseStatement();

		// Case values must be literal tokens, and they are turned into MokaValues here at parse
		// time.
		getToken();
		switch(token.type){
			case STRING_LITERAL:
				caseStatement.condValue = new MokaValue(token.str);
				break;

			case INTEGER_LITERAL:
				try {
					// Long.decode also accepts hex and octal forms, so "0x10" gives 16 and "010"
					// gives 8.
					caseStatement.condValue = new MokaValue(Long.decode(token.str).longValue());
				} catch (NumberFormatException e) {
					// On a bad or overflowing number, condValue is left unset.
					error(2);
				}
				break;

			case REAL_LITERAL:
				caseStatement.condValue = new MokaValue(Double.valueOf(token.str).doubleValue());
				break;

			case TRUE:
				caseStatement.condValue = MokaValue.TRUE;
				break;

			case FALSE:
				caseStatement.condValue = MokaValue.FALSE;
				break;

			case VOID:
				caseStatement.condValue = MokaValue.VOID;
				break;

			case NULL:
				caseStatement.condValue = MokaValue.NULL;
				break;

			default:
				error(2);
				break;
		}

		// Pushed before the ":" check, so the caller always has a node to pop.
		push(caseStatement);
		getToken();

		if(token.type != MOKA_TOKEN_TYPE.COLON){
			error(28);
		}
		// Consumes the ":", or the wrong token after error(28).
		getToken();
	}

	// var 文
	private final void define_variable(){
		// The line is recorded at "var", before any names are read.
		DefineVarExpression node = new DefineVarExpression(lexer.line);
		while(true) {
			// Consumes "var" on the first pass and "," on later passes.
			getToken();
			checkToken(MOKA_TOKEN_TYPE.ID);
			if (flag_error) break;
			
			node.names.add(token.str);
			getToken();
	
			// 初期化コードを確認
			if (token.type == MOKA_TOKEN_TYPE.ASSIGN) {
				// 定義と同時に初期化されている
				getToken();
				expression();
				// names and initExpressions stay parallel. "var a, b = 1" gives names [a, b] and
				// initExpressions [null, expr].
				node.initExpressions.add((Expression)pop());
			} else {
				// 初期化されていない
				node.initExpressions.add(null);
			}
			
			// Stops at the first token that is not ",", such as ";", and leaves it for the
			// enclosing statement to check.
			if (token.type != MOKA_TOKEN_TYPE.COMMA) {
				// 変数が終了
				break;
			}

			// コンマがあるときはまだ定義宣言が続く
		}

		
		push(node);
	}

	// 関数定義の構文解析
	private FunctionData define_function(boolean noname){
		// noname lets the name be missing, for function literals inside expressions.
		FunctionData functionData = new FunctionData();
		Expression initExpression;

		getToken();
		if(token.type==MOKA_TOKEN_TYPE.ID){
			functionData.name = token.str;
			getToken();
		} else {
			if (noname) {
				functionData.name = null;
			} else {
				error(3);
				// A named definition without a name returns null and registers nothing.
				return null;
			}
		}

		checkToken(MOKA_TOKEN_TYPE.LPAREN);
		if(flag_error) {
			// Adds error(4) to the message that checkToken already printed.
			error(4);
			return functionData;
		}

		// 引数の読み込み
		getToken();
		// Each pass reads a name, then an optional "= default", then "," or ")". "f(a, b = 2)"
		// gives formalArgs [a, b], formalArgsInit [null, expr] and a count of 2. "()" exits on the
		// first pass with no error.
		while(!flag_error){
			if(token.type==MOKA_TOKEN_TYPE.NULLTOKEN){
				error(5);
				break;
			}
			if(token.type != MOKA_TOKEN_TYPE.ID){
				if(token.type != MOKA_TOKEN_TYPE.RPAREN){
					error(6);
				}
				break;
			}else{
				functionData.formalArgs.add(token.str); // 引数名
				functionData.formalArgsCount++;
				getToken();
			}
			
			if(token.type==MOKA_TOKEN_TYPE.NULLTOKEN){
				error(5);
				break;
			}
			
			if (token.type == MOKA_TOKEN_TYPE.ASSIGN) {
				// 初期値あり
				getToken();
				expression();
				initExpression = (Expression)pop();
				functionData.formalArgsInit.add(initExpression);
			} else {
				// 初期値なし
				functionData.formalArgsInit.add(null);
			}
			
			if(token.type == MOKA_TOKEN_TYPE.COMMA){
				getToken();
			} else {
				if(token.type != MOKA_TOKEN_TYPE.RPAREN){
					error(7);
				}
				break;
			}
		}

		// After an error, the partly filled data is returned without being registered.
		if(flag_error) return functionData;

		// 本体の読み込み
		getToken();
		checkToken(MOKA_TOKEN_TYPE.LCUR);
		if(flag_error){
			error(8);
			return functionData;
		}

		// block() also consumes the body's closing "}".
		block();
		if(flag_error){
			error(9);
			return functionData;
		}
		functionData.block = (Block)pop();

		// Anonymous functions are named and registered by primary_expression.
		if(functionData.name != null) {
			// 名前付き関数
			entryFunction(functionData);
		}

		return functionData;
	}

	// whileループ構文の解析
	private final void whileStatement(){
		WhileStatement whileStatement = new WhileStatement();

		getToken();
		// checkToken only reports an error; it does not consume the "(".
		checkToken(MOKA_TOKEN_TYPE.LPAREN);

		// readToken only peeks past the "(" to reject an empty condition. The "(" and the
		// closing ")" are then consumed here around the condition.
		if (readToken().type == MOKA_TOKEN_TYPE.RPAREN) {
			// ()が空の場合はエラー
			error(10);
		}
		
		getToken();
		expression();
		whileStatement.cond = (Expression)pop();
		checkToken(MOKA_TOKEN_TYPE.RPAREN);
		getToken();

		// The body comes back as a Block even when it is a single statement.
		statement_or_block();
		whileStatement.block = (Block)pop();

		push(whileStatement);
	}

	// forループ文の解析
	private final void forStatement(){
		ForStatement forStatement = new ForStatement();

		getToken();
		checkToken(MOKA_TOKEN_TYPE.LPAREN);
		// Steps past "(" to the init part.
		getToken();

		// An empty init part, as in "for (;", leaves initExpressions null.
		if(token.type==MOKA_TOKEN_TYPE.SEMI){
			forStatement.initExpressions = null;
			getToken();
		} else {
			forStatement.initExpressions = new ArrayList<Expression>();
			// Init expressions are separated by commas. "for (i = 0, j = 0; i < n; i++)" gives two
			// init expressions, one condition and one loop expression.
			while (true) {
				expression();
				forStatement.initExpressions.add((Expression)pop());
				if (token.type == MOKA_TOKEN_TYPE.COMMA) {
					getToken();
					continue;
				}
				// Steps past the token that ends the init list, which should be the ";".
				getToken();
				break;
			}
		}

		if(token.type==MOKA_TOKEN_TYPE.SEMI){
			// An empty condition is stored as null.
			forStatement.condExpression = null;
			getToken();
		}else{
			expression();
			forStatement.condExpression = (Expression)pop();

			checkToken(MOKA_TOKEN_TYPE.SEMI);
			if(flag_error){
				// When the condition's ";" is missing, null is pushed and the body is never
				// parsed.
				push(null);
				return;
			}
			getToken();
		}

		if(token.type==MOKA_TOKEN_TYPE.RPAREN){
			// An empty update part, as in "; )", leaves loopExpressions null.
			forStatement.loopExpressions = null;
			getToken();
        } else {
    		forStatement.loopExpressions = new ArrayList<Expression>();
        	while (true) {
        		expression();
        		forStatement.loopExpressions.add((Expression)pop());
        		if (token.type == MOKA_TOKEN_TYPE.COMMA) {
        			getToken();
        			continue;
        		}
        		// The last update expression must be followed by ")".
        		checkToken(MOKA_TOKEN_TYPE.RPAREN);
        		getToken();
        		break;
        	}
        }

		statement_or_block();
		forStatement.block = (Block)pop();

		push(forStatement);
	}

	// if文の解析
	private final void ifStatement(){
		IfStatement ifStatement = new IfStatement();

		getToken();
		// checkToken does not advance, so the "(" and the closing ")" are consumed here around
		// the condition.
		checkToken(MOKA_TOKEN_TYPE.LPAREN);

		// if (cond){then}
		getToken();
		expression();
		ifStatement.cond = (Expression)pop();
		// The condition must close with ")" before the body.
		checkToken(MOKA_TOKEN_TYPE.RPAREN);
		getToken();
		statement_or_block();
		ifStatement.thenBlock = (Block)pop();

		// else
		if(token.type == MOKA_TOKEN_TYPE.ELSE){
			getToken();

			// else{elseBlock}
			statement_or_block();
			// With no else, elseBlock is not set.
			ifStatement.elseBlock = (Block)pop();
		}

		push(ifStatement);
	}

	// switch文の解析
	private final void switchStatement(){
		SwitchStatement ss = new SwitchStatement();

		getToken();
		// The condition is parsed from this "(" as a parenthesised primary
		// expression. After it, token should be the "{" of the body.
		checkToken(MOKA_TOKEN_TYPE.LPAREN);

		expression();
		if(flag_error){
			// Adds error(11) to whatever error the condition produced.
			error(11);
			push(null);
			return;
		}else{
			ss.cond = (Expression)pop();
		}

		// The body must start with "{" right after the condition.
		checkToken(MOKA_TOKEN_TYPE.LCUR);
		if(flag_error){
			push(null);
			return;
		}
		getToken();


		// {ブロックの解析}
		Block block = new Block();
		ss.block = block;
		StatementList list = new StatementList();
		block.statementList = list;

		// The body is parsed as one flat list in which case and default are statements that act as
		// labels. "switch(x){case 1: a(); break;}" gives [CaseStatement, ExpressionStatement,
		// break]. Nulls are not filtered here.
		while(true){
			// MOKA_TOKEN_TYPE.NULLTOKENが終了条件
			if(token.type == MOKA_TOKEN_TYPE.RCUR || token.type == MOKA_TOKEN_TYPE.NULLTOKEN) break;

			statement();
			if(flag_error){
				break;
			}

			list.list.add((Statement)pop());
		}

		if(flag_error){
			// とりあえず空をプッシュ
			push(null);
			
			return;
		}

		// After the loop, token must be the closing "}" and not the end of input.
		checkToken(MOKA_TOKEN_TYPE.RCUR);
		if(flag_error){
			error(12);
			push(null);
			return;
		}
		// Consumes "}" before the finished switch is pushed.
		getToken();
		
		push(ss);
	}

	// 右辺共通部
	private final void expression() {
		// Assignment has the lowest precedence. The right side calls expression again, so "a = b =
		// 1" groups as a = (b = 1). Compound operators such as "+=" become a BinaryExpression with
		// that operator.
		MOKA_TOKEN_TYPE op;

		logical_or_expression();
		while(	token.type==MOKA_TOKEN_TYPE.ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.ADD_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.SUB_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.MUL_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.DIV_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.MOD_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.OR_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.AND_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.LSHIFT_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.RSHIFT_ASSIGN ||
			token.type==MOKA_TOKEN_TYPE.XOR_ASSIGN)
		{
			op = token.type;
			getToken();

			expression();
			pushBinaryExpression(op);
		}
	}

	// 論理||の右辺共通部
	private final void logical_or_expression(){
		// Each level below parses the next tighter level, then loops over its own operators, so
		// chains group from the left: "a || b || c" becomes (a || b) || c. From loosest to
		// tightest: ||, &&, |, ^, &, equality, relational, shift, additive, multiplicative, cast,
		// prefix, postfix, primary.
		logical_and_expression();
		while(token.type == MOKA_TOKEN_TYPE.LOR){
			getToken();
	
			logical_and_expression();
			pushBinaryExpression(MOKA_TOKEN_TYPE.LOR);
		}
	}
	// 論理&&の右辺共通部
	private final void logical_and_expression(){
		bit_or_expression();
		while(token.type == MOKA_TOKEN_TYPE.LAND){
			getToken();
	
			bit_or_expression();
			pushBinaryExpression(MOKA_TOKEN_TYPE.LAND);
		}
	}
	// ビットorの右辺共通部
	private final void bit_or_expression(){
		bit_xor_expression();
		while(token.type == MOKA_TOKEN_TYPE.OR){
			getToken();
	
			bit_xor_expression();
			pushBinaryExpression(MOKA_TOKEN_TYPE.OR);
		}
	}
	// ビットxorの右辺共通部
	private final void bit_xor_expression(){
		bit_and_expression();
		while(token.type == MOKA_TOKEN_TYPE.XOR){
			getToken();
	
			bit_and_expression();
			pushBinaryExpression(MOKA_TOKEN_TYPE.XOR);
		}
	}
	// ビットandの右辺共通部
	private final void bit_and_expression(){
		logical_equal_expression();
		while(token.type == MOKA_TOKEN_TYPE.AND){
			getToken();
	
			logical_equal_expression();
			pushBinaryExpression(MOKA_TOKEN_TYPE.AND);
		}
	}
	// 論理(不)等式の右辺共通部
	private final void logical_equal_expression(){
		MOKA_TOKEN_TYPE op;

		logical_relation_expression();
		// The TEQUAL and NOTTEQUAL operators share precedence with == and !=.
		while(	token.type == MOKA_TOKEN_TYPE.EQUAL ||
			token.type == MOKA_TOKEN_TYPE.NOTEQUAL ||
			token.type == MOKA_TOKEN_TYPE.TEQUAL ||
			token.type == MOKA_TOKEN_TYPE.NOTTEQUAL){

			op=token.type;
			getToken();
	
			logical_relation_expression();
			pushBinaryExpression(op);
		}
	}
	// 論理関係式の右辺共通部
	private final void logical_relation_expression(){
		MOKA_TOKEN_TYPE op;

		bit_shift_expression();
		while(	token.type==MOKA_TOKEN_TYPE.LESS ||
			token.type==MOKA_TOKEN_TYPE.LESSEQUAL ||
			token.type==MOKA_TOKEN_TYPE.GREAT ||
			token.type==MOKA_TOKEN_TYPE.GREATEQUAL){

			op=token.type;
			getToken();
	
			bit_shift_expression();
			pushBinaryExpression(op);
		}
	}
	// ビットシフトの右辺共通部
	private final void bit_shift_expression(){
		MOKA_TOKEN_TYPE op;

		additive_expression();
		while(	token.type==MOKA_TOKEN_TYPE.LSHIFT ||
			token.type==MOKA_TOKEN_TYPE.RSHIFT){

			op=token.type;
			getToken();
	
			additive_expression();
			pushBinaryExpression(op);
		}
	}
	// 加減計算の右辺共通部
	private final void additive_expression(){
		MOKA_TOKEN_TYPE op;

		multiplicative_expression();
		// "1 - 2 - 3" builds (1 - 2) - 3.
		while(	token.type==MOKA_TOKEN_TYPE.PLUS ||
			token.type==MOKA_TOKEN_TYPE.MINUS){

			op=token.type;
			getToken();
	
			multiplicative_expression();
			pushBinaryExpression(op);
		}
	}
	// 乗除剰余計算の右辺共通部
	private final void multiplicative_expression(){
		MOKA_TOKEN_TYPE op;

		cast_expression();
		// The multiplicative level binds tighter, so "1 + 2 * 3" reaches additive_expression with
		// 2 * 3 as a single right operand.
		while(	token.type==MOKA_TOKEN_TYPE.MUL ||
			token.type==MOKA_TOKEN_TYPE.DIV ||
			token.type==MOKA_TOKEN_TYPE.MOD){

			op=token.type;
			getToken();

			cast_expression();
			pushBinaryExpression(op);
		}
	}
	// キャストの右辺共通部
	// キャスト先の型番号 3:int 4:real 5:string 6:boolean
	private final void cast_expression(){
		ScriptLexer.Token t;
		// Peeks past "(" to tell a cast such as "(int)x" from a parenthesised expression such as
		// "(x)". A bare type keyword with no parentheses is also treated as a cast.
		if (token.type == MOKA_TOKEN_TYPE.LPAREN) {
			t = readToken();
		} else {
			t = token;
		}
		if(t.type == MOKA_TOKEN_TYPE.INT || t.type == MOKA_TOKEN_TYPE.REAL || t.type == MOKA_TOKEN_TYPE.STRING || t.type == MOKA_TOKEN_TYPE.BOOLEAN){

			// キャストだった
			boolean flag=true;
			// The line is taken before any cast tokens are consumed.
			CastExpression ce = new CastExpression(lexer.line);
			// Collects stacked casts in the order written. "(string)(int)x" gives tos [5, 3]. The
			// loop ends at the first token that is neither a type keyword nor a "(" followed by
			// one.
			while(flag){
				switch(token.type){
					case INT:
						ce.tos.add(Integer.valueOf(3));
						getToken();
						break;
					case REAL:
						ce.tos.add(Integer.valueOf(4));
						getToken();
						break;
					case STRING:
						ce.tos.add(Integer.valueOf(5));
						getToken();
						break;
					case BOOLEAN:
						ce.tos.add(Integer.valueOf(6));
						getToken();
						break;
					case LPAREN:
						// 次のトークンを先読み
						switch(readToken().type){
							case INT:
							case REAL:
							case STRING:
							case BOOLEAN:
								getToken(); // カッコの後に読み込まれたタイプ
								if(token.type == MOKA_TOKEN_TYPE.INT)
									ce.tos.add(Integer.valueOf(3));
								else if(token.type == MOKA_TOKEN_TYPE.REAL)
									ce.tos.add(Integer.valueOf(4));
								else if(token.type == MOKA_TOKEN_TYPE.STRING)
									ce.tos.add(Integer.valueOf(5));
								else if(token.type == MOKA_TOKEN_TYPE.BOOLEAN)
									ce.tos.add(Integer.valueOf(6));
								getToken(); // カッコ
								checkToken(MOKA_TOKEN_TYPE.RPAREN);
								if(flag_error){
									error(13);
								}
								getToken();
								break;
							default:
								// A "(" that is not followed by a type starts the operand, for
								// example the "(a + b)" in "(int)(a + b)".
								flag = false;
								break;
						}
						break;
					default:
						flag = false;
						break;
				}
			}
			// The operand is a prefix-or-postfix expression, so "(int)-x" casts the negated value.
			before_postfix_expression();

			ce.expression = (Expression)pop();
			push(ce);
		} else {
			before_postfix_expression();
		}
	}
	// 前文までの右辺
	private final void before_postfix_expression() {
		// Prefix operators recurse, so "-!x" nests as MINUS applied to NOT applied to x. Postfix
		// binds tighter: "-a[0]" negates a[0].
		if(	token.type==MOKA_TOKEN_TYPE.MINUS ||
			token.type==MOKA_TOKEN_TYPE.NOT ||
			token.type==MOKA_TOKEN_TYPE.BNOT ||
			token.type==MOKA_TOKEN_TYPE.PLUS ||
			token.type==MOKA_TOKEN_TYPE.INCREMENT ||
			token.type==MOKA_TOKEN_TYPE.DECREMENT ||
			token.type==MOKA_TOKEN_TYPE.INVALIDATE)
		{
			MOKA_TOKEN_TYPE op = token.type;
			getToken();

			before_postfix_expression();
			// The line recorded is the lexer's line after the operand is parsed.
			push(new BeforePostfixExpression(lexer.line, op, (Expression)pop()));
		} else {
			postfix_expression();
		}
	}
	// 後置
	private final void postfix_expression() {
		primary_expression();
		// Guards the peek below when primary_expression pushed nothing.
		if (syntaxStack.isEmpty()) return;
		SyntaxTreeNode lastSyntaxStackEntry = syntaxStack.peek();
		// 前の解析結果が変数か定数かを確認
		if(lastSyntaxStackEntry.nodeType==NODE_TYPE.EXPRESSION && (((Expression)lastSyntaxStackEntry).expressionType==EXPRESSION_TYPE.VARIABLE ||
		   ((Expression)lastSyntaxStackEntry).expressionType==EXPRESSION_TYPE.LITERAL) &&
		   (token.type==MOKA_TOKEN_TYPE.LBRACKET ||
		   token.type==MOKA_TOKEN_TYPE.LPAREN ||
		   token.type==MOKA_TOKEN_TYPE.DOT ||
		   token.type==MOKA_TOKEN_TYPE.INCREMENT ||
		   token.type==MOKA_TOKEN_TYPE.DECREMENT)){

			PostfixExpression postfix = new PostfixExpression(lexer.line, (Expression)pop());
			boolean flag=true;
			while(flag && !flag_error){
				switch(token.type){
					case LPAREN:
						function_call();
						postfix.expressions.add((Expression)pop());
						break;
					case LBRACKET:
						access_array();
						postfix.expressions.add((Expression)pop());
						break;
					case DOT:
						access_array_dot();
						postfix.expressions.add((Expression)pop());
						break;
					case INCREMENT:
						postfix.expressions.add(new AfterIncrementExpression(lexer.line));
						getToken();
						// An increment or decrement ends the chain, so nothing more is applied
						// after it.
						flag = false;
						break;
					case DECREMENT:
						postfix.expressions.add(new AfterDecrementExpression(lexer.line));
						getToken();
						flag = false;
						break;
					default:
						flag=false;
						break;
				}
			}
			push(postfix);
		}
	}
	// 一次
	private final void primary_expression() {
		// Most single-token cases push a node and reach the getToken at the end. Cases that read
		// several tokens return early because they have already advanced past their input.
		switch(token.type){
			case ID:
				push(new VariableExpression(lexer.line, token.str));
				break;
				
			case STRING_LITERAL:
				// Equal string literals share the String object stored in
				// Global.stringLiteralList, and new texts are added to that list.
				if(Global.stringLiteralList.contains(token.str)){
					// すでに存在するリテラルだったらそれへのポインタを確保する
					String literalBuff;
					for (int i = Global.stringLiteralList.size()-1; i >= 0; --i) {
						literalBuff = Global.stringLiteralList.get(i);
						if (literalBuff.equals(token.str)) {
							push(new LiteralExpression(lexer.line, new MokaValue(literalBuff)));
						}
					}
				}else{
					// 存在しなかったので新しく作成する
					push(new LiteralExpression(lexer.line, new MokaValue(token.str)));
					Global.stringLiteralList.add(token.str);
				}
				break;

			case INTEGER_LITERAL:
				try {
					push(new LiteralExpression(lexer.line, new MokaValue(Long.decode(token.str).longValue())));
				} catch (NumberFormatException e) {
					// On a bad or overflowing integer, a literal built with the no-argument
					// MokaValue constructor is still pushed so the caller can pop a node.
					error(14, token.type + " " + token.str);
					push(new LiteralExpression(lexer.line, new MokaValue()));
				}
				break;

			case REAL_LITERAL:
				push(new LiteralExpression(lexer.line, new MokaValue(Double.valueOf(token.str).doubleValue())));
				break;

			case TRUE:
				push(new LiteralExpression(lexer.line, MokaValue.TRUE));
				break;

			case FALSE:
				push(new LiteralExpression(lexer.line, MokaValue.FALSE));
				break;

			case VOID:
				push(new LiteralExpression(lexer.line, MokaValue.VOID));
				break;

			case NULL:
				push(new LiteralExpression(lexer.line, MokaValue.NULL));
				break;

			case LPAREN:
				// A parenthesised expression adds no node of its own; the inner expression's node
				// is what is left on the stack.
				getToken();
				expression();
				if(token.type==MOKA_TOKEN_TYPE.RPAREN){
					getToken();
					return;
				} else {
					error(13);
				}
				return;

			case VAR:
				define_variable();
				// varは即return
				return;

			case FUNCTION:
				FunctionData func = define_function(true);
				// The generated name is set after the parse; the first anonymous function gets
				// "0mokafunction". The literal holds the index that entryFunction returns.
				func.name = nonameFuncCount + "mokafunction";
				push(new LiteralExpression(lexer.line, MokaValue.newMokaFunc(entryFunction(func))));
				nonameFuncCount++;
				return;

			case LBRACKET:
				define_array();
				// define_arrayは即return
				return;

			case DICBRA:
				// The dictionary literal opened by DICBRA is closed by "]", the same as an array.
				define_dic();
				return;

			default: {
				// Any other token is reported with its type and text, and a default literal is
				// pushed so the caller can pop a node.
				error(14, token.type + " " + token.str);
				push(new LiteralExpression(lexer.line, new MokaValue()));
			}
				break;
		}
		// Consumes the single token used by the cases that break out of the switch.
		getToken();
	}

	// 配列のアクセス
	private void access_array() {
		AccessArrayExpression aae = new AccessArrayExpression(lexer.line);
		getToken();
		// [expression]の形式
		expression();
		aae.index = (Expression)pop();
		// A missing "]" is reported, but the node is still pushed with its index.
		if(token.type != MOKA_TOKEN_TYPE.RBRACKET) {
			error(15);
			push(aae);
		} else {
			getToken();
			push(aae);
		}
	}

	// "."で配列アクセス
	private void access_array_dot(){
		AccessArrayExpression aae = new AccessArrayExpression(lexer.line);
		getToken();
		// "a.name" builds the same access node as a["name"]: the identifier becomes a
		// string-literal index.
		if(token.type == MOKA_TOKEN_TYPE.ID){
			LiteralExpression expression = new LiteralExpression(lexer.line, new MokaValue(token.str));
			aae.index = expression;
			getToken();
		} else {
			error(16, "(" + token.type + ")");
		}
		
		push(aae);
	}

	// 配列の定義 [...]
	private void define_array(){
		DefineArrayExpression dae = new DefineArrayExpression(lexer.line);
		getToken();
		// "[]" gives an empty array. A trailing comma is allowed, so "[1, 2,]" gives two elements.
		if(token.type != MOKA_TOKEN_TYPE.RBRACKET){
			while(true){
				expression();
				dae.expressions.add((Expression)pop());
				dae.expressionsCount++;
				if(token.type == MOKA_TOKEN_TYPE.RBRACKET) break;
				if(token.type != MOKA_TOKEN_TYPE.COMMA) {
					error(17);
					break;
				} else{
					getToken();
					if(token.type == MOKA_TOKEN_TYPE.RBRACKET) break;
				}
			}
		}
		push(dae);
		// Consumes the closing "]", or the wrong token after error(17).
		getToken();
	}

	// 連想配列の定義 {...}
	private void define_dic(){
		DefineDicArrayExpression dde = new DefineDicArrayExpression(lexer.line);

		getToken();
		if(token.type != MOKA_TOKEN_TYPE.RBRACKET){
			while(true){
				String key;
				// Keys are identifiers or string literals, and each is followed by EARROW or ":"
				// and then a value expression.
				if(token.type == MOKA_TOKEN_TYPE.STRING_LITERAL || token.type == MOKA_TOKEN_TYPE.ID){
					key = token.str;
				} else {
					error(18, "(" + token.type + ")");
					break;
				}

				getToken();
				if(token.type != MOKA_TOKEN_TYPE.EARROW &&
				   token.type != MOKA_TOKEN_TYPE.COLON){
				// アロー
					error(19);
					break;
				}else{
					getToken();
				}

				expression();
				// On an error in the value, stops before the key is added, so names and
				// expressions stay the same length.
				if(flag_error) break;
				dde.names.add(key);
				dde.expressions.add((Expression)pop());
				dde.count++;
				// A trailing comma before "]" is accepted, as with arrays.
				if(token.type == MOKA_TOKEN_TYPE.RBRACKET) break;
				if(token.type != MOKA_TOKEN_TYPE.COMMA) {
					error(20);
					break;
				} else {
					getToken();
					if(token.type==MOKA_TOKEN_TYPE.RBRACKET) break;
				}
			}
		}
		push(dde);
		getToken();
	}

	// 関数の呼び出し
	private void function_call(){
		FunctionCallExpression fce = new FunctionCallExpression(lexer.line);
		fce.actualArgs = get_actual_arguments();
		// The argument count is kept next to the list.
		fce.actualArgsCount = fce.actualArgs.size();
		push(fce);
	}

	// 関数の実引数を取得
	private ArrayList<Expression> get_actual_arguments(){
		ArrayList<Expression> list = new ArrayList<Expression>();

		checkToken(MOKA_TOKEN_TYPE.LPAREN);
		if(flag_error) {
			return list;
		}

		getToken();
		while(!flag_error){
			if(token.type==MOKA_TOKEN_TYPE.NULLTOKEN){
				// Reaching the end of input inside the argument list reports error(21).
				error(21);
				push(null);
				break;
			}

			// A trailing comma is accepted: "f(a,)" gives one argument, because the "," is
			// consumed and the loop then stops at ")".
			if(token.type==MOKA_TOKEN_TYPE.RPAREN){
				break;
			}

			expression();
			list.add((Expression)pop());

			// 次の構文要素へ
			if(token.type == MOKA_TOKEN_TYPE.COMMA){
				getToken();
			}
		}

		checkToken(MOKA_TOKEN_TYPE.RPAREN);
		// Consumes the closing ")" of the call.
		getToken();

		return list;
	}

	//////////////////////////////////////////////////
	// 補助関数 その他
	//////////////////////////////////////////////////


	// 現在のトークンを取得
	private ScriptLexer.Token getToken(){
		// Advances the lexer and makes the new token current.
		token = lexer.getToken();
		return token;
	}

	// 次のトークンを先読み(トークンは取得していない)
	private ScriptLexer.Token readToken(){
		// Returns the token after the current one without changing token.
		return lexer.readToken();
	}

	// tokenの内容を確認
	private void checkToken(MOKA_TOKEN_TYPE type) {
		// Only reports an error and never advances; callers call getToken themselves. A missing
		// "(" gives error 24, ";" gives 22, an identifier gives 23, and anything else gives 25
		// with the type actually found.
		if(token.type != type){
			switch (type) {
			case LPAREN:
				error(24);
				break;
			case SEMI:
				error(22);
				break;
			case ID:
				error(23);
				break;
			default:
				error(25, "TOKEN:" + token.type);
				break;
			}
		}
	}

	private void push(SyntaxTreeNode node) {
		syntaxStack.push(node);
	}
	
	private SyntaxTreeNode pop() {
		return syntaxStack.pop();
	}
	
	private boolean stackIsEmpty() {
		return syntaxStack.isEmpty();
	}
	
	// 1つ前、2つ前のノードを確認してプッシュ
	private final void pushBinaryExpression(MOKA_TOKEN_TYPE op) {
		// The right operand was pushed last, so it is popped first. For "a - b" the stack [a, b]
		// gives left = a and right = b.
		SyntaxTreeNode right = pop();
		SyntaxTreeNode left = pop();
		if (left == null || right == null) {
			// On either error both operands are already popped and nothing is pushed.
			error(26);
			return;
		}
		if (left.nodeType != NODE_TYPE.EXPRESSION ||
			right.nodeType != NODE_TYPE.EXPRESSION) {
			error(27, ":" + left.nodeType + " " + op + " " + right.nodeType);
			return;
		}
		// The line is the lexer's line after the right operand is parsed.
		BinaryExpression node = new BinaryExpression(lexer.line, (Expression)left, (Expression)right, op);
		push(node);
	}
	
	// スタックのデバッグ表示
	public final void debug_print_stack() {
		System.out.println("----print syntax stack------------------------------------------");
		System.out.println("SIZE:" + syntaxStack.size());
		// Prints from the top of the stack down.
		for (int i = syntaxStack.size()-1; i >= 0; --i) {
	 		TreeExecutor.debug_print_node(0, syntaxStack.get(i));
		}
		System.out.println("----------------------------------------------------------------");
	 }

	

}
