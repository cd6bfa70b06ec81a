/*
 * Walks a parsed syntax tree once, from the global block down through every nested block,
 * statement and expression, rewriting nodes in place. Expressions are rebuilt from the leaves up:
 * binary operations, unary minus and casts whose operands have become literals are evaluated at
 * compile time and replaced by a literal node. After folding, an expression statement with no
 * effect on its own is replaced by null in its statement list. Errors are reported through the
 * static flag_error and nowLine fields, and the static tmpValue is reused by every folding step.
 */
package net.solvavia.moka;

import java.util.ArrayList;

/*
 * 木を最適化するクラス
 * 定数の畳み込みと不要な文の削除を行う
 */
class TreeOptimizer {
	
	/**
	 * Set to true by every error call and never reset here; callers can read it after optimize to
	 * learn whether any fold failed.
	 */
	public static boolean flag_error = false;
	/**
	 * Line number printed in each error message.
	 */
	private static int nowLine = 0;
	/**
	 * Prefixes the message with the current file name and nowLine, prints it and raises
	 * flag_error; optimization carries on afterwards.
	 */
	private static void error(String fmt) {
		ErrorMessage.printError("error! "
				+Global.getFilename()+ " line:"+ nowLine + " " + fmt);
		flag_error = true;
	}
	/**
	 * These overloads look up the message text for code n; below, code 0 is used for a failed
	 * binary fold, 1 for a failed cast and 2 for a failed negation.
	 */
	private static void error(int n) {
		error(ErrorMessage.treeOptimizerError(n));
	}
	private static void error(int n, String fmt) {
		error(ErrorMessage.treeOptimizerError(n)+" "+fmt);
	}
	
	/**
	 * Scratch value used as the right operand of binary folds and as the working copy for unary
	 * minus.
	 */
	private static MokaValue tmpValue = new MokaValue();
	
	/**
	 * Applies op to l, with the MokaValue method writing the result into l, and returns whether
	 * that method succeeded. Operators without their own case, including the compound assignments,
	 * return false without touching l.
	 */
	public static boolean calc(MOKA_TOKEN_TYPE op, MokaValue l, MokaValue r) {
		boolean res;
		switch(op) {
		case PLUS:		res=l.add(r);	break; /* (+)	加算演算子または単項の正符号 */
		case MINUS:		res=l.sub(r);   break; /* (-)	減算演算子または単項の負符号 */
		case MUL:		res=l.mul(r);   break; /* (*)	乗算演算子 */
		case DIV:		res=l.div(r);   break; /* (/)	除算演算子 */
		case MOD:		res=l.mod(r);   break; /* (%)	剰余算演算子 */
		
		case OR:		res=l.or(r);     break; /* (|)	ビットごとの論理和 */
		case AND:		res=l.and(r);    break; /* (&)	ビットごとの論理積 */
		case XOR:		res=l.xor(r);    break; /* (^)	ビットごとの排他的論理和 */
		case LSHIFT:	res=l.lshift(r); break; /* (<<)	ビットごとの左シフト */
		case RSHIFT:	res=l.rshift(r); break; /* (>>)	ビットごとの右シフト */
			
		case LOR:		res=l.l_or(r);   break; /* (||)	論理和 */
		case LAND:		res=l.l_and(r);  break; /* (&&)	論理積 */
		
		case EQUAL:		res=l.equalValue(r); break; /* (==)	等値比較演算子 */
		case NOTEQUAL:	res=l.notEqual(r);   break; /* (!=)	不等値比較演算子 */
		case TEQUAL:	res=l.tEqual(r);     break; /* (===)同値比較演算子 */
		case NOTTEQUAL:	res=l.notTEqual(r);  break; /* (!==)非同値比較演算子 */
		case GREAT:		res=l.great(r);      break; /* (>)	左辺値が右辺値より大きい */
		case GREATEQUAL:res=l.greatEq(r);    break; /* (>=)	左辺値が右辺値以上 */
		case LESS:		res=l.less(r);       break; /* (<) 左辺値が右辺値より小さい */
		case LESSEQUAL:	res=l.lessEq(r);     break; /* (<=)	左辺値が右辺値以下 */
			
		case ADD_ASSIGN: // left op= right
		case SUB_ASSIGN:
		case MUL_ASSIGN:
		case DIV_ASSIGN:
		case MOD_ASSIGN:
		default:
			res = false;
			break;
		}
		
		return res;
	}
	
	
	
	/*
	 * 抽象構文木を最適化する
	 */
	public static final void optimize(SyntaxTree syntaxTree) {
		// The global block is the only root; every other block is reached through the statements
		// that contain it.
		block(syntaxTree.globalBlock);
		
	}
	
	/*
	 * ブロックの解析
	 */
	private final static void block(Block block) {
		// A null block, such as an absent else branch, is skipped.
		if(block != null) statementList(block.statementList);
	}
	
	/*
	 * statementListの解析
	 */
	public final static void statementList(StatementList statementList) {
		// Each element is replaced by the result of statement, which may be null; dropped
		// statements leave null entries instead of shrinking the list, and statement returns null
		// for a null entry.
		ArrayList<Statement> list = statementList.list;
		int size = list.size();
		for(int i=0; i<size; i++) {
			list.set(i, statement(list.get(i)));
		}
	}
	
	/*
	 * ステートメント
	 */
	private static Statement statement(Statement statement) {
		if(statement == null) return null;
		
		switch(statement.statementType) {
		case BLOCK_STATEMENT:// ブロック {}
			block(((BlockStatement)statement).block);
			break;
			
		case EXPRESSION_STATEMENT:// 式
		{
			ExpressionStatement es = (ExpressionStatement)statement;
			// Folding first means that, for example, the statement 1 + 2; becomes the literal 3
			// and is then dropped by the LITERAL case.
			es.expression = expression(es.expression);
			switch(es.expression.expressionType) {
			case LITERAL: // 定数のみの文は消す
				return null;
			case VARIABLE: // 変数のみの文は必要ない
				return null;
			case BINARY:
			{
				BinaryExpression be = (BinaryExpression)es.expression;
				switch(be.op) {
				// Assignments are always kept whatever their operands, since they change a
				// variable.
				case ASSIGN:
				case ADD_ASSIGN:
				case SUB_ASSIGN:
				case MUL_ASSIGN:
				case DIV_ASSIGN:
				case MOD_ASSIGN:
				case OR_ASSIGN: case AND_ASSIGN: case XOR_ASSIGN: case LSHIFT_ASSIGN: case RSHIFT_ASSIGN:
					break;
				default:
					// Any other binary operator whose two operands are each a literal or a
					// variable has no effect on its own, so a == b; is dropped; operands that are
					// calls or nested expressions keep the statement.
					if( (be.left.expressionType == EXPRESSION_TYPE.LITERAL ||
					     be.left.expressionType == EXPRESSION_TYPE.VARIABLE) &&
						(be.right.expressionType == EXPRESSION_TYPE.LITERAL ||
					     be.right.expressionType == EXPRESSION_TYPE.VARIABLE) ) {
						return null;
					}
					break;
				}
				break;
			}
			case POSTFIX: // [foo] のみをチェック
			{
				PostfixExpression pe = (PostfixExpression)es.expression;
				// Only a postfix chain of exactly one element is checked: a lone indexing whose
				// index is a literal or a variable is dropped.
				if( pe.expressions!=null && pe.expressions.size()==1 ) {
					Expression pe0 = pe.expressions.get(0);
					if( pe0.expressionType == EXPRESSION_TYPE.ACCESS_ARRAY ) {
						AccessArrayExpression aae = (AccessArrayExpression)pe0;
						if( aae.index.expressionType == EXPRESSION_TYPE.LITERAL ||
							aae.index.expressionType == EXPRESSION_TYPE.VARIABLE ) {
							return null;
						}
					}
				}
				break;
			}
			case CAST:
			{
				CastExpression ce = (CastExpression)es.expression;
				// A cast applied directly to a variable is dropped; a cast of a literal was
				// already folded into a literal by expression and removed by the LITERAL case.
				if( ce.expression.expressionType == EXPRESSION_TYPE.LITERAL ||
					ce.expression.expressionType == EXPRESSION_TYPE.VARIABLE ) {
					return null;
				}
				break;
			}
			case FUNCTION_CALL:
			default:
				break;
			}
			break;
		}
		
		case WHILE_STATEMENT:// while文
		{
			WhileStatement ws = (WhileStatement)statement;
			ws.cond = expression(ws.cond);
			block(ws.block);
			break;
		}
		case FOR_STATEMENT:// for文
		{
			ForStatement fs = (ForStatement)statement;
			block(fs.block);
			if(fs.initExpressions != null) {
				int size = fs.initExpressions.size();
				for(int i=0; i<size; i++){
					fs.initExpressions.set(i, expression(fs.initExpressions.get(i)));
				}
			}
			if(fs.condExpression != null) {
				fs.condExpression = expression(fs.condExpression);
				// When the folded condition is a literal whose type field is 6 and whose intValue
				// is nonzero, the condition is set to null, so the loop is kept with no condition
				// to test.
				if(fs.condExpression.expressionType == EXPRESSION_TYPE.LITERAL) {
					MokaValue condValue = ((LiteralExpression)fs.condExpression).value;
					if(condValue.type == 6) {
						if(condValue.intValue != 0) {
							// 常に真となる定数の条件式は省略
							fs.condExpression = null;
						}
					}
				}
			}
			if(fs.loopExpressions != null) {
				int size = fs.loopExpressions.size();
				for(int i=0; i<size; i++) {
					Expression loopExp = expression(fs.loopExpressions.get(i));
					fs.loopExpressions.set(i, loopExp);
				}
			}
			break;
		}
		case IF_STATEMENT:// if文
		{
			IfStatement ifStatement = (IfStatement)statement;
			ifStatement.cond = expression(ifStatement.cond);
			block(ifStatement.thenBlock);
			block(ifStatement.elseBlock);
			break;
		}
		case SWITCH_STATEMENT:// switch文
		{
			SwitchStatement ss = (SwitchStatement)statement;
			ss.cond = expression(ss.cond);
			block(ss.block);
			break;
		}
		case RETURN_STATEMENT:// return文
		{
			ReturnStatement rs = (ReturnStatement)statement;
			rs.expression = expression(rs.expression);
			break;
		}
		case BREAK_STATEMENT:// break文
		case CONTINUE_STATEMENT:// continue文
		case CASE_STATEMENT:// case文
		case DEFAULT_STATEMENT:// default文
		default:
			break;
		}
		
		return statement;
	}
	
	
	/* 
	 * 式
	 */
	private static Expression expression(Expression expression) {
		if(expression == null) return null;
		
		switch(expression.expressionType) {
		case BINARY:
		{
			BinaryExpression be = (BinaryExpression)expression;
			be.left = expression(be.left);
			be.right = expression(be.right);
			// Both children are folded first, so nested constants collapse upward: (1 + 2) * 3
			// becomes 3 * 3 and then the literal 9.
			if( be.left != null && be.left.expressionType == EXPRESSION_TYPE.LITERAL &&  
				be.right != null && be.right.expressionType == EXPRESSION_TYPE.LITERAL ) {
				// A new MokaValue built from the left literal receives the result, because calc
				// writes into its left argument; the right value is passed through tmpValue.
				MokaValue left = new MokaValue(((LiteralExpression)be.left).value);
				tmpValue.assign(((LiteralExpression)be.right).value);
				boolean flag = calc(be.op, left, tmpValue);
				if(flag) {
					expression =  new LiteralExpression(be.line, left);
				}else{
					// On failure the binary node is returned unchanged and an error is recorded.
					error(0, be.left + " " + be.op + " " + be.right);
				}
			}
			break;
		}
		case DEFINE_VAR:
		{
			DefineVarExpression dv = (DefineVarExpression)expression;
			if(dv.initExpressions!=null){
				int size = dv.initExpressions.size();
				for(int i=0; i<size; i++) dv.initExpressions.set(i, expression(dv.initExpressions.get(i)));
			}
			break;
		}
		case DEFINE_ARRAY:
		{
			DefineArrayExpression dae = (DefineArrayExpression)expression;
			int size = dae.expressions.size();
			for(int i=0; i<size; i++) dae.expressions.set(i, expression(dae.expressions.get(i)));
			break;
		}
		case DEFINE_DIC:
		{
			DefineDicArrayExpression ddae = (DefineDicArrayExpression)expression;
			int size = ddae.expressions.size();
			for(int i=0; i<size; i++) ddae.expressions.set(i, expression(ddae.expressions.get(i)));
			break;
		}
		case POSTFIX:
			PostfixExpression pe = (PostfixExpression)expression;
			int size = pe.expressions.size();
			for(int i=0; i<size; i++) {
				pe.expressions.set(i, expression(pe.expressions.get(i)));
			}
			break;
		case ACCESS_ARRAY:
		{
			AccessArrayExpression aae = (AccessArrayExpression)expression;
			aae.index = expression(aae.index);
			break;
		}
		case FUNCTION_CALL:
		{
			FunctionCallExpression fce = (FunctionCallExpression)expression;
			// The loop runs to actualArgsCount rather than the list size, so that count must not
			// exceed actualArgs.size().
			int size2 = fce.actualArgsCount;
			for(int i=0; i<size2; i++) {
				fce.actualArgs.set(i, expression(fce.actualArgs.get(i)));
			}
			break;
		}
		case BEFORE_POSTFIX:
		{
			BeforePostfixExpression bpe = (BeforePostfixExpression)expression;
			if(bpe.expression != null) {
				bpe.expression = expression(bpe.expression);
				// Only unary minus on a literal is folded: the value is negated through tmpValue,
				// written back into the literal's own value, and the literal node replaces the
				// prefix node, so -5 becomes a single literal.
				if( bpe.op==MOKA_TOKEN_TYPE.MINUS && bpe.expression.expressionType==EXPRESSION_TYPE.LITERAL) {
					LiteralExpression ve = (LiteralExpression)bpe.expression;
					tmpValue.assign(ve.value);
					if(tmpValue.u_neg() != true) {
						error(2);
					}
					ve.value.assign(tmpValue);
					expression = ve;
				}
			}
			break;
		}
		case CAST:
		{
			CastExpression ce = (CastExpression)expression;
			if(ce.expression != null) {
				ce.expression = expression(ce.expression);
				if(ce.expression.expressionType == EXPRESSION_TYPE.LITERAL) {
					boolean flag;
					MokaValue value = new MokaValue(((LiteralExpression)ce.expression).value);
					// The entries of tos are applied from the last back to the first; a failed
					// step reports error 1 but the loop continues and the literal is still built
					// from the resulting value.
					for(int i=ce.tos.size()-1; i>=0; i--) {
						flag = value.cast(ce.tos.get(i));
						if(flag != true) error(1, value.typeOf()+" to "+ce.tos.get(i));
					}
					expression = new LiteralExpression(ce.line, value);
				}
			}
			break;
		}
		case LITERAL: // リテラルやデータの直接指定はそのまま
		case VARIABLE:
		default:
			break;
		}
		return expression;
	}
	
}
