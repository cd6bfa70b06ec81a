/*
 * Runs compiled MokaCode arrays on a stack machine. execute() resets the interpreter state and
 * hands the top-level code to executeCodes(), a loop that dispatches on each opcode against a
 * fixed array of preallocated MokaValue slots addressed by sp. A script function call saves the
 * caller's code array and pc in a CallStackData and pushes a fresh VariableNode frame on varStack;
 * a return pops both. Variables are slot indexes into either the current frame (nowVar) or the
 * global frame, which a successor executor shares. Any failure prints a message, sets error and
 * clears loopFlag to stop the loop, while unexpected exceptions are caught in execute() and dumped
 * together with the interpreter registers.
 */
package net.solvavia.moka;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

class CodeExecutor {
	
	// 固定長スタック用マクロ
	// サイズを条件分岐により動的に変えることも可能だが
	// 高速化のため固定長とした
	// 動的に変える場合はポインタ周りと配列の生成部分に注意
	private final static int STACK_SIZE = 500;
	
	/**
	 * Frames of local variables, one per active script call or block; nowVar always mirrors the
	 * top element, or is null when the stack is empty.
	 */
	public Stack<VariableNode> varStack = new Stack<VariableNode>();	// 変数(現在の関数)
	/**
	 * Grown by execute() to the generator's global count and handed as the same object to any
	 * executor built from this one, so globals persist across runs.
	 */
	public VariableNode globalVar = null;	// 変数(グローバル)
	
	/**
	 * Slots are created once and reused: a push copies into stack[sp] with assign() instead of
	 * storing a new object, so code that keeps a reference to a slot sees it change on the next
	 * push.
	 */
	private MokaValue[] stack = new MokaValue[STACK_SIZE];	// 演算用のスタック
	/**
	 * Return points for script function calls; an empty call stack means the code running is
	 * top-level, which is how opcode 23 decides between stopping and returning.
	 */
	private Stack<CallStackData> callStack = new Stack<CallStackData>();	// コール用のスタック
	private MokaCode[] codes;		// 実行コード
	private int codeLength;			// 実行コード長
	private int pc;					// プログラムカウンタ
	private int sp;					// スタックポインタ, -1で初期化
	/**
	 * Cleared by the end opcode, by any error, and by operations whose boolean result is stored
	 * here directly, so a failed arithmetic step stops the loop before pc moves on.
	 */
	private boolean loopFlag = true;// 実行実行継続フラグ
	public boolean error = false;// インタプリタのエラーが発生したか
	/**
	 * Wall-clock milliseconds of the last execute() call, exception handling included.
	 */
	public long time = 0;				// 総実行時間
	
	public VariableNode nowVar;	// 現在の「変数」
	/**
	 * Supplies topCode for execute() and the funcCode table that call() and invalidate() index by
	 * function number.
	 */
	public CodeGenerator generator;				// 実行コードの束ね

	
	/** コンストラクタ */
	public CodeExecutor() {
		// スタック配列をすべてnew
		for (int i=0; i<STACK_SIZE; i++) {
			// Filling every slot up front lets pushes use stack[++sp].assign(...) without a null
			// check or allocation.
			stack[i] = new MokaValue();
		}
		// Starts with zero slots; execute() grows it to the size the generator needs.
		globalVar = new VariableNode(0);
	}
	
	/** コンストラクタ */
	public CodeExecutor(CodeExecutor predecessor) {
		// スタック配列をすべてnew
		for (int i=0; i<STACK_SIZE; i++) {
			// The predecessor's global frame object is reused, not copied, so values written here
			// are visible to the predecessor and the reverse.
			stack[i] = new MokaValue();
		}
		// グローバル変数を共有
		globalVar = predecessor.globalVar;
	}
	
	
	/** エラーメッセージを出力して
	 * 実行継続フラグをfalseにする
	 * @param message エラーメッセージ
	 */
	private void error(String message) {
		String str;
		// Codes with line -1 carry no source position, so the message leaves the line part out;
		// codes and pc must point at a valid instruction when this runs.
		if (codes[pc].line != -1) {
			str = "error! "+Global.getFilename()+" line:"+ codes[pc].line +" "+message;
		} else {
			str = "error! "+Global.getFilename()+" "+message;
		}
		ErrorMessage.printError(str);
		ErrorMessage.outputErrorlog(str);
		// Stopping the loop and flagging the error together lets callers of execute() test error
		// afterwards.
		loopFlag = false;
		error = true;
	}
	/** エラーメッセージを出力して
	 * 実行継続フラグをfalseにする
	 * @param num エラーメッセージの番号
	 */
	private void error(int num) {
		error(ErrorMessage.codeExecutorError(num));
	}
	private void error(int num, String n) {
		error(ErrorMessage.codeExecutorError(num)+n);
	}
	private void error(int num, int n) {
		error(ErrorMessage.codeExecutorError(num)+" "+n);
	}
	
	
	/** 指定されたCodeGeneratorのコードを実行する
	 * @param generator 実行コードの束ね
	 */
	public void execute(CodeGenerator generator) {
		long start, end;
		start = System.currentTimeMillis();
		this.generator = generator;
		// Execution always begins with the generator's top-level code, not a function body.
		codes = generator.topCode;
		
		// グローバル変数領域の位置を調整する
		globalVar.changeSize(generator.globalVar.count);
		
		// スタック, 変数周辺をすべてクリア
		sp = -1;
		// Every run starts from an empty stack, empty frames and no pending calls; only the global
		// frame keeps its contents, because changeSize never shrinks or replaces existing slots.
		pc = 0;
		loopFlag = true;
		error = false;
		callStack.clear();
		varStack.clear();
		nowVar = null;
		
		try {
			// Runs until the end opcode, a top-level return, an error, or the end of the code
			// array.
			executeCodes();
		} catch (Exception e) {
			error = true;
			// The stack trace is captured into a byte buffer so it can be joined with the register
			// dump below into one error message.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(out);
			e.printStackTrace(ps);
			StringBuilder sb = new StringBuilder();
			sb.append(new String(out.toByteArray()));
			try {
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			sb.append("----execute error-----------------------------\n");
			sb.append("sp = "+sp+"\n");
			// sp is -1 when the stack is empty, so stack[sp] is only read when at least one value
			// was pushed.
			if (sp>=0) {
				sb.append("stack[sp] = "+stack[sp]+"\n");
			}
			sb.append("pc = "+pc+"\n");
			// codename is indexed by opcode to print a readable instruction name with both
			// operands.
			sb.append("codes[pc] = "+CodeOutputUnit.codename[codes[pc].opcode]+" "+codes[pc].v1+" "+codes[pc].v2+"\n");
			sb.append("call stack size = "+callStack.size()+"\n");
			if (!callStack.isEmpty()) {
				sb.append("call stack top funcNum = "+callStack.peek().funcNum+"\n");
			}
			if (nowVar!=null) {
				sb.append("nvar data size = "+nowVar.v.length+"\n");
			}
			sb.append("gvar data size = "+globalVar.v.length+"\n");
			int size = varStack.size();
			for (int i=0; i<size; i++) {
				sb.append("var "+i+" size = "+varStack.get(i).v.length+"\n");
			}
			// Prints the lowest five slots, from index 4 down to 0, marking the slot sp points at
			// with an asterisk.
			int tmpSize = 5;
			if (tmpSize >= stack.length) tmpSize = stack.length;
			tmpSize -= 1;
			sb.append("---- stack -----------------------------------\n");
			for (int i=tmpSize; i>=0; i--) {
				if (i == sp) {
					sb.append("* "+stack[i]);
				} else {
					sb.append("  "+stack[i]);
				}
				sb.append('\n');
			}
			ErrorMessage.printError(sb.toString());
		}
		// 残ったデータをクリーン
		for (int i=1; i<STACK_SIZE; i++) {
			// Clearing starts at index 1 so slot 0 survives; when top-level code returns a value,
			// opcode 23 leaves sp at -1 and getStackTop() reads that value from slot 0.
			stack[i].clear();
		}
		end = System.currentTimeMillis();
		// Measured in milliseconds from System.currentTimeMillis().
		time = (end - start);
	}
	
	// 関数コール, ファンクションコール処理
	private void call() {
		// The call opcode expects, from the bottom up, the function reference, the N arguments,
		// and N itself on top; for f(a, b) with sp at 10, the count 2 is at 10, b at 9, a at 8 and
		// f at 7.
		int actualArgsCount = (int)stack[sp].intValue;	// 実引数の数
		MokaValue refFuncValue = stack[sp-actualArgsCount-1];	// 参照値(ここに各関数のIndexがつまっている)
		int funcNum = (int)stack[sp-actualArgsCount-1].intValue;	// 関数番号
		// Type 7 marks a function compiled from the script and type 8 a built-in MokaFunction; any
		// other type cannot be called.
		switch (refFuncValue.type) {
			case 7:	// スクリプトの関数
				// The saved pc is that of the call instruction itself; returnFunc restores it and
				// the loop's pc++ after opcode 23 moves execution past the call.
				CallStackData csd = new CallStackData(pc, codes, funcNum);
				callStack.push(csd);
				FunctionCode funcCode = generator.funcCode.get(funcNum);
				// A null entry means the function was removed by opcode 100, so calling it reports
				// error 9.
				if (funcCode == null) {
					error(9);
					break;
				}
				// Parameters occupy the first argCount slots of the new frame and the rest hold
				// the function's locals.
				nowVar = new VariableNode(funcCode.varCount);
				varStack.push(nowVar);
				if (actualArgsCount >= funcCode.argCount) {	// 実引数>=仮引数時
					for (int i=0; i<funcCode.argCount; i++) {
						MokaValue value = stack[sp-(funcCode.argCount-i)];
						nowVar.v[i].assign(value);
					}
				} else {
					// With fewer arguments than parameters, the given ones fill the leading slots
					// in order and each remaining parameter runs its default code; for f(a) with
					// three parameters, slot 0 gets a and slots 1 and 2 get their defaults, or
					// stay at a fresh value if none exists.
					int i=0;
					for (; i<actualArgsCount; i++) {
						MokaValue value = stack[sp-(actualArgsCount-i)];
						nowVar.v[i].assign(value);
					}
					for (; i<funcCode.argCount; i++) {
						if (funcCode.argCodes[i] != null) {
							// The default code runs while nowVar is already the callee's frame and
							// leaves its result on the stack top, which the next line pops into
							// the parameter slot.
							instantExecute(funcCode.argCodes[i]); // 仮引数のデフォルト値の実行
							nowVar.v[i].assign(stack[sp--]);
						}
					}
				}
				// pc is set to 0 here and opcode 24 skips the loop's pc++, so the body starts at
				// its first instruction.
				codes = funcCode.codes;
				pc = 0;
				codeLength = codes.length;
				// Drops the arguments, the count and the function reference, N+2 slots; in the
				// f(a, b) example sp goes from 10 to 6.
				sp -= (actualArgsCount+2);
				break;
				
			case 8:	// MokaFunctionの関数
				// Arguments are copied into new values so the built-in never holds a reference to
				// a reused stack slot.
				ArrayList<MokaValue> args = new ArrayList<MokaValue>();	// 引数
				for (int i=0; i<actualArgsCount; i++) {
					MokaValue value = new MokaValue();
					value.assign(stack[sp-(actualArgsCount-i)]);
					args.add(value);
				}
				MokaValue reValue = MokaFunction.call(funcNum, args);
				// Drops the arguments and the count, N+1 slots, leaving sp on the function
				// reference; for N=2 and sp at 10, sp becomes 7 and that slot takes the result.
				sp -= (actualArgsCount+1);
				if (reValue != null) {
					// A null result leaves the function reference in place as the expression's
					// value.
					stack[sp].assign(reValue);
				}
				// call() advances pc itself because opcode 24 continues the loop without the usual
				// increment.
				pc++;
				break;
				
			default:
				// The message names the type that was found where a callable value was expected.
				error(0, "("+refFuncValue.typeOf()+")");
				break;
		}
	}
	
	// リターン
	private void returnFunc(MokaValue v1) {
		// Restores the caller's code array and pc, then drops the callee's frame and makes the
		// next frame down current, or none at top level.
		CallStackData csd = callStack.pop();
		codes = csd.codes;
		pc = csd.pc;
		codeLength = codes.length;
		varStack.pop();
		if (varStack.isEmpty()) {
			nowVar = null;
		} else {
			nowVar = varStack.peek();
		}
		// 戻り値の指定がなければ呼び出した関数自身を積む
		if (v1 == null || v1.intValue == 0) {
			// A v1 of 1 means the function left a return value on the stack; otherwise the
			// function itself becomes the call's value, pushed from its saved number.
			stack[++sp].assignMFunc(csd.funcNum);
		}
	}
	
	// 仮引数のデフォルト値指定のためなどの即時実行
	private void instantExecute(MokaCode[] codes) {
		// 退避
		int tmpPc = pc;
		// The caller's code position is saved so that call() can resume right after the nested run
		// of default-value code.
		MokaCode[] tmpCodes = this.codes;
		int tmpCodeLen = this.codeLength;
		// セット
		pc = 0;
		this.codes = codes;
		this.codeLength = codes.length;
		// 実行
		executeCodes();
		// 復帰
		pc = tmpPc;
		this.codes = tmpCodes;
		this.codeLength = tmpCodeLen;
	}
	
	// 現在のサイズ以上のインデックスを参照する場合に
	// 自動的に1項目づつ追加する
	private void expandArray(ArrayList<MokaValue> array, int index) {
		// Pads with VOID values so the index becomes valid: with size 2 and index 4, the loop runs
		// for i = 2, 1, 0, adds three entries and gives size 5.
		int size = array.size();
		if (size <= index) {
			for (int i=index-size; i>=0; i--) {
				array.add(new MokaValue(MokaValue.VOID));
			}
		}
	}

	// 存在しないキーを参照する場合に
	// 自動的に空の値で追加する
	private void expandDic(MokaValue dic, String key) {
		// Compound assignments call this before reading the key so the operation always has a
		// value to update in place.
		if (!dic.dic.containsKey(key)) {
			dic.dic.put(key, new MokaValue(MokaValue.VOID));
		}
	}

	// MFUNCを無効化
	private void invalidate(MokaValue st) {
		// For a script function value, both code arrays are dropped and its table entry set to
		// null, so a later call to that number reports error 9; any other value on top becomes
		// false.
		if (st.type == 7) {
			int funcNum = (int)st.intValue;
			FunctionCode funcCode = generator.funcCode.get(funcNum);
			funcCode.argCodes = null;
			funcCode.codes = null;
			generator.funcCode.set(funcNum, null);
		} else {
			stack[sp].assignBoolean(0);
		}
	}


	public void executeCodes() {
		// A null code array is treated as nothing to run.
		if (codes == null) return;
		codeLength = codes.length;
		loopFlag = true;
		// The loop also stops once sp reaches STACK_SIZE, which the check after the loop reports
		// as error 7.
		while (pc < codeLength && loopFlag && sp < STACK_SIZE) {
			MokaCode code = codes[pc];
			switch (code.opcode) {
			case 1:	// 終了
				loopFlag = false;
				break;
				
			case 2:	// ポップ
				sp--;
				break;
				
			case 3:	// 値を積む
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
				// Opcodes 68 to 73 share this path and push a copy of the constant in v1.
				stack[++sp].assign(code.v1);
				break;
				
			case 4:	// スタックトップを複製
				// Copies the top value into the slot above it, then moves sp, so both slots hold
				// equal but separate values.
				stack[sp+1].assign(stack[sp]);
				++sp;
				break;
				
			case 5:	// pcを積む
				// Pushes the index of this instruction.
				stack[++sp].assign(pc);
				break;
				
			case 6:	// 変数領域を作る
				// v1 gives the number of slots in the new frame, which becomes the current one.
				nowVar = new VariableNode((int)code.v1.intValue);
				varStack.push(nowVar);
				break;
				
			case 7:	// 変数領域を破棄
				// Popping the last frame leaves nowVar null, so any later local-variable opcode
				// needs a new frame first.
				varStack.pop();
				if (varStack.empty()) {
					nowVar = null;
				} else {
					nowVar = varStack.peek();
				}
				break;
				
			case 8:	// 変数の値を積む
				if (code.v2 == null || code.v2.intValue != 1) {
					// A v2 of 1 selects the global frame; a null v2 or any other value selects the
					// current frame, with v1 as the slot index.
					stack[++sp].assign(nowVar.v[(int)code.v1.intValue]);
				} else {
					stack[++sp].assign(globalVar.v[(int)code.v1.intValue]);
				}
				break;
				
			case 9:	// 変数へ代入
				if (code.v2 == null || code.v2.intValue != 1) {
					// The value is copied but not popped, so it stays on the stack as the
					// assignment's own value.
					nowVar.v[(int)code.v1.intValue].assign(stack[sp]);
				} else {
					globalVar.v[(int)code.v1.intValue].assign(stack[sp]);
				}
				break;
				
			case 10:	// キャスト
				// v1 is the target type code; a failed cast stops execution with error 8.
				loopFlag = stack[sp].cast((int)code.v1.intValue);
				if (loopFlag==false) {
					error(8);
				}
				break;
				
			case 11:	// 新しい配列
				stack[++sp].assign(new ArrayList<MokaValue>());
				break;
				
			case 12:	// 新しい辞書
				stack[++sp].assign(new HashMap<String, MokaValue>());
				break;
				
			case 13:	// 配列に要素を追加
				// Expects the array below the value; the value is copied into the array at
				// position v1 and its slot cleared so it holds no leftover references.
				MokaValue tmpValue0 = stack[sp--];
				ArrayList<MokaValue> tmpArray = stack[sp].array;
				tmpArray.add((int)code.v1.intValue, new MokaValue(tmpValue0));
				stack[sp].assign(tmpArray);
				tmpValue0.clear();
				break;
				
			case 14:	// 辞書に要素を追加
				// Same as opcode 13 for dictionaries, with v1's string as the key.
				tmpValue0 = stack[sp--];
				HashMap<String, MokaValue> tmpDic = stack[sp].dic;
				tmpDic.put(code.v1.stringValue, new MokaValue(tmpValue0));
				stack[sp].assign(tmpDic);
				tmpValue0.clear();
				break;
				
			case 15:	// 配列・辞書の要素へ代入
				// Expects the value at the bottom, then the container, then the key on top; after
				// both pops sp points at the value, which stays as the result.
				tmpValue0 = stack[sp--];
				MokaValue tmpValue1 = stack[sp--];
				MokaValue tmpValue2 = stack[sp];
				switch(tmpValue1.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue0.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue0.intValue;
						// Storing past the end grows the array with VOID entries first, so a[5] =
						// x on an empty array gives six entries.
						expandArray(tmpValue1.array, ind);
						tmpValue1.array.get(ind).assign(tmpValue2);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					// Dictionary keys are cast to strings, so a numeric key and its string form
					// name the same entry.
					if (tmpValue0.cast(MokaValue.STRING)) {
						tmpValue1.addDicValue2(tmpValue0.stringValue, tmpValue2);
					} else {
						error(3);
					}
					break;
					
				default:
					error(4);
					break;
				}
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 16:	// 配列・辞書の要素を取得
				// Replaces the container with the element it holds at the key on top; an array
				// read past the end also grows the array with VOID entries.
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp];
				switch(tmpValue1.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue0.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue0.intValue;
						expandArray(tmpValue1.array, ind);
						stack[sp].assign(tmpValue1.array.get(ind));
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue0.cast(MokaValue.STRING)) {
						stack[sp].assign(tmpValue1.getDicValue(tmpValue0.stringValue));
					} else {
						error(3);
					}
					break;
					
				default:
					error(4);
					break;
				}
				tmpValue0.clear();
				break;
				
			case 17:	// ジャンプ
				// continue skips the pc++ at the bottom, so v1 is the exact index of the next
				// instruction.
				pc = (int)code.v1.intValue;
				continue;
				
			case 18:	// 真ならジャンプ
				// getBoolValue returns 1 for true, 0 for false and -1 when the value has no
				// boolean meaning, which stops with error 1; this form keeps the tested value on
				// the stack.
				switch(stack[sp].getBoolValue()) {
				case 1:
					pc = (int)code.v1.intValue;
					continue;
					
				case -1:
					loopFlag = false;
					error(1);
					break;
					
				default:
					break;
				}
				break;
				
			case 19:	// 真ならジャンプ(ポップあり)
				// Same test as opcode 18, but the tested value is popped whichever way it goes.
				switch(stack[sp--].getBoolValue()) {
				case 1:
					pc = (int)code.v1.intValue;
					continue;
					
				case -1:
					loopFlag = false;
					error(1);
					break;
					
				default:
					break;
				}
				break;
				
			case 20:	// 偽ならジャンプ
				switch(stack[sp].getBoolValue()) {
				case 0:
					pc = (int)code.v1.intValue;
					continue;
					
				case -1:
					loopFlag = false;
					error(1);
					break;
					
				default:
					break;
				}
				break;
				
			case 21:	// 偽ならジャンプ(ポップあり)
				switch(stack[sp--].getBoolValue()) {
				case 0:
					pc = (int)code.v1.intValue;
					continue;
					
				case -1:
					loopFlag = false;
					error(1);
					break;
					
				default:
					break;
				}
				break;
				
			case 22:	// 値が等しければジャンプ
				// Pops the top and compares it with the constant in v1; equalValue stores its
				// outcome in the popped value, as opcode 52 does, and a nonzero outcome jumps to
				// v2.
				tmpValue1 = stack[sp--];
				tmpValue2 = code.v1;
				if (tmpValue1.equalValue(tmpValue2)) {
					if (tmpValue1.intValue != 0) {
						pc = (int)code.v2.intValue;
						tmpValue1.clear();
						continue;
					}
				}
				break;
				
			case 23:	// リターン
				// At top level a return stops the loop; v1 of 1 also pops the return value so it
				// sits at sp+1, where getStackTop() finds it.
				if (callStack.empty()) {
					loopFlag = false;
					if (code.v1.intValue == 1) {
						sp--;
					}
				} else {
					returnFunc(code.v1);
				}
				break;
					
			case 24: // ****** 下記break→continue, pc++を自分でする ******
				// call() either sets pc to 0 in the callee or advances it itself, so this opcode
				// must not fall through to pc++.
				call();
				continue;
				
			case 100:	// 関数の無効化
				invalidate(stack[sp]);
				break;
				
				
			case 26:	// 要素への加算代入
				// Element compound assignment with the container at the bottom, then the key, then
				// the operand on top; the element at the key is updated in place, created first if
				// missing, and the container's slot is then overwritten with the operand.
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).add(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).add(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 27:	// 要素への減算代入
				// Same layout and steps as opcode 26, using sub; opcodes 28 to 35 repeat this for
				// mul, div, mod, xor, or, and, lshift and rshift.
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).sub(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).sub(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 28:	// 要素への乗算代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).mul(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).mul(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 29:	// 要素への除算代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).div(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).div(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 30:	// 要素への剰余代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).mod(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).mod(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 31:	// 要素への排他的論理和代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).xor(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).xor(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 32:	// 要素への論理和代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).or(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).or(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 33:	// 要素への論理積代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).and(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).and(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 34:	// 要素への左シフト代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).lshift(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).lshift(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
			case 35:	// 要素への右シフト代入
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp--];
				tmpValue2 = stack[sp];
				switch(tmpValue2.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue1.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue1.intValue;
						expandArray(tmpValue2.array, ind);
						loopFlag = tmpValue2.array.get(ind).rshift(tmpValue0);
					} else {
						error(2);
					}
					break;
					
				case MokaValue.DIC:	// 辞書
					if (tmpValue1.cast(MokaValue.STRING)) {
						expandDic(tmpValue2, tmpValue1.stringValue);
						loopFlag = tmpValue2.getDicValue(tmpValue1.stringValue).rshift(tmpValue0);
					} else {
						error(3);
					}
					break;
					
				default: error(4); break;
				}
				stack[sp].assign(tmpValue0);
				if (loopFlag == false) error(5, code.opcode);
				tmpValue0.clear();
				tmpValue1.clear();
				break;
				
				
			case 36:	// 加算
				// Binary operators store their result in the lower operand: for 3 + 4, stack[sp-1]
				// becomes 7, the top is cleared and sp drops by one; a false return means the
				// operation failed and reports error 5 with the opcode.
				loopFlag = stack[sp-1].add(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 37:	// 減算
				loopFlag = stack[sp-1].sub(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 38:	// 乗算
				loopFlag = stack[sp-1].mul(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 39:	// 除算
				loopFlag = stack[sp-1].div(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 40:	// 剰余
				loopFlag = stack[sp-1].mod(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
				
			case 41:	// ビット論理和
				loopFlag = stack[sp-1].or(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 42:	// ビット論理積
				loopFlag = stack[sp-1].and(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 43:	// 排他的論理和
				loopFlag = stack[sp-1].xor(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 44:	// 左シフト
				loopFlag = stack[sp-1].lshift(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 45:	// 右シフト
				loopFlag = stack[sp-1].rshift(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
				
			case 46:	// 論理和
				// l_or and l_and get both operands already evaluated, so any short-circuiting has
				// to come from jumps emitted around them.
				loopFlag = stack[sp-1].l_or(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 47:	// 論理積
				loopFlag = stack[sp-1].l_and(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
				
			case 48:	// <
				loopFlag = stack[sp-1].less(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 49:	// >
				loopFlag = stack[sp-1].great(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 50:	// <=
				loopFlag = stack[sp-1].lessEq(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 51:	// >=
				loopFlag = stack[sp-1].greatEq(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 52:	// 等値
				// Comparisons follow the same pattern and leave their boolean result in place of
				// the lower operand.
				loopFlag = stack[sp-1].equalValue(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 53:	// 非等値
				loopFlag = stack[sp-1].notEqual(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 54:	// 型も含めた等値
				loopFlag = stack[sp-1].tEqual(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
			case 55:	// 型も含めた非等値
				loopFlag = stack[sp-1].notTEqual(stack[sp]);
				if (loopFlag == false) error(5, code.opcode);
				stack[sp].clear();
				sp--;
				break;
				
				
			case 56:	// ビット反転
				// Unary operators rewrite the top slot in place and leave sp unchanged.
				loopFlag = stack[sp].b_not();
				if (loopFlag == false) error(5, code.opcode);
				break;
				
			case 57:	// 論理否定
				loopFlag = stack[sp].u_not();
				if (loopFlag == false) error(5, code.opcode);
				break;

			case 58:	// 単項マイナス
				loopFlag = stack[sp].u_neg();
				if (loopFlag == false) error(5, code.opcode);
				break;

			case 59:	// 単項プラス
				loopFlag = stack[sp].u_plus();
				if (loopFlag == false) error(5, code.opcode);
				break;

			case 60:	// 変数の前置インクリメント
				MokaValue tmpValue0_pp;
				if (code.v2 == null || code.v2.intValue != 1) {
					// Prefix form: the variable is changed first and the new value pushed, so with
					// x at 5, ++x pushes 6 and x becomes 6.
					tmpValue0_pp = nowVar.v[(int)codes[pc].v1.intValue];
				} else {
					tmpValue0_pp = globalVar.v[(int)codes[pc].v1.intValue];
				}
				loopFlag = tmpValue0_pp.increment();
				stack[++sp].assign(tmpValue0_pp);
				if (loopFlag == false) error(6);
				break;

			case 61:	// 変数の前置デクリメント
				MokaValue tmpValue0_mp;
				if (code.v2 == null || code.v2.intValue != 1) {
					tmpValue0_mp = nowVar.v[(int)codes[pc].v1.intValue];
				} else {
					tmpValue0_mp = globalVar.v[(int)codes[pc].v1.intValue];
				}
				loopFlag = tmpValue0_mp.decrement();
				stack[++sp].assign(tmpValue0_mp);
				if (loopFlag == false) error(6);
				break;

			case 62:	// 変数の後置インクリメント
				MokaValue tmpValue0_pc;
				if (code.v2 == null || code.v2.intValue != 1) {
					tmpValue0_pc = nowVar.v[(int)codes[pc].v1.intValue];
				} else {
					tmpValue0_pc = globalVar.v[(int)codes[pc].v1.intValue];
				}
				// Postfix form: the old value is pushed before the change, so with x at 5, x++
				// pushes 5 and x becomes 6.
				stack[++sp].assign(tmpValue0_pc);
				loopFlag = tmpValue0_pc.increment();
				if (loopFlag == false) error(6);
				break;

			case 63:	// 変数の後置デクリメント
				MokaValue tmpValue0_mc;
				if (code.v2 == null || code.v2.intValue != 1) {
					tmpValue0_mc = nowVar.v[(int)codes[pc].v1.intValue];
				} else {
					tmpValue0_mc = globalVar.v[(int)codes[pc].v1.intValue];
				}
				stack[++sp].assign(tmpValue0_mc);
				loopFlag = tmpValue0_mc.decrement();
				if (loopFlag == false) error(6);
				break;

			case 64:	// 要素の前置インクリメント
				// Expects the container below the key; the element is changed and the container
				// slot replaced with the new value, while a missing dictionary key is handled by
				// getDicValue without expandDic.
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp];
				switch (tmpValue1.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue0.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue0.intValue;
						expandArray(tmpValue1.array, ind);
						tmpValue2 = tmpValue1.array.get(ind);
						loopFlag = tmpValue2.increment();
						stack[sp].assign(tmpValue2);
						if (loopFlag == false) error(6);
					} else {
						error(2);
					}
					break;

				case MokaValue.DIC:	// 辞書
					if (tmpValue0.cast(MokaValue.STRING)) {
						tmpValue2 = tmpValue1.getDicValue(tmpValue0.stringValue);
						loopFlag = tmpValue2.increment();
						stack[sp].assign(tmpValue2);
						if (loopFlag == false) error(6);
					} else {
						error(3);
					}
					break;

				default:
					error(4);
					break;
				}
				tmpValue0.clear();
				break;

			case 65:	// 要素の前置デクリメント
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp];
				switch (tmpValue1.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue0.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue0.intValue;
						expandArray(tmpValue1.array, ind);
						tmpValue2 = tmpValue1.array.get(ind);
						loopFlag = tmpValue2.decrement();
						stack[sp].assign(tmpValue2);
						if (loopFlag == false) error(6);
					} else {
						error(2);
					}
					break;

				case MokaValue.DIC:	// 辞書
					if (tmpValue0.cast(MokaValue.STRING)) {
						tmpValue2 = tmpValue1.getDicValue(tmpValue0.stringValue);
						loopFlag = tmpValue2.decrement();
						stack[sp].assign(tmpValue2);
						if (loopFlag == false) error(6);
					} else {
						error(3);
					}
					break;

				default:
					error(4);
					break;
				}
				tmpValue0.clear();
				break;

			case 66:	// 要素の後置インクリメント
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp];
				switch (tmpValue1.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue0.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue0.intValue;
						expandArray(tmpValue1.array, ind);
						tmpValue2 = tmpValue1.array.get(ind);
						// Copies the element before incrementing, so the stack keeps the old value
						// while the container holds the new one.
						stack[sp].assign(tmpValue2);
						loopFlag = tmpValue2.increment();
						if (loopFlag == false) error(6);
					} else {
						error(2);
					}
					break;

				case MokaValue.DIC:	// 辞書
					if (tmpValue0.cast(MokaValue.STRING)) {
						tmpValue2 = tmpValue1.getDicValue(tmpValue0.stringValue);
						stack[sp].assign(tmpValue2);
						loopFlag = tmpValue2.increment();
						if (loopFlag == false) error(6);
					} else {
						error(3);
					}
					break;

				default:
					error(4);
					break;
				}
				tmpValue0.clear();
				break;

			case 67:	// 要素の後置デクリメント
				tmpValue0 = stack[sp--];
				tmpValue1 = stack[sp];
				switch (tmpValue1.type) {
				case MokaValue.ARRAY:	// 配列
					if (tmpValue0.cast(MokaValue.INTEGER)) {
						int ind = (int)tmpValue0.intValue;
						expandArray(tmpValue1.array, ind);
						tmpValue2 = tmpValue1.array.get(ind);
						stack[sp].assign(tmpValue2);
						loopFlag = tmpValue2.decrement();
						if (loopFlag == false) error(6);
					} else {
						error(2);
					}
					break;

				case MokaValue.DIC:	// 辞書
					if (tmpValue0.cast(MokaValue.STRING)) {
						tmpValue2 = tmpValue1.getDicValue(tmpValue0.stringValue);
						stack[sp].assign(tmpValue2);
						loopFlag = tmpValue2.decrement();
						if (loopFlag == false) error(6);
					} else {
						error(3);
					}
					break;

				default:
					error(4);
					break;
				}
				tmpValue0.clear();
				break;

			case 74:	// NULLを積む
				// NULL and VOID are separate constants, pushed by different opcodes.
				stack[++sp].assign(MokaValue.NULL);
				break;

			case 75:	// VOIDを積む
				stack[++sp].assign(MokaValue.VOID);
				break;

			default:
				// Unknown opcodes are skipped without an error.
				break;
			}
			// Reached by every opcode that uses break; jumps and calls use continue to bypass it.
			pc++;
		}
		if (sp >= STACK_SIZE) {
			// Steps pc back to the instruction that ran last so error() reports that instruction's
			// line.
			pc--;
			error(7);
		}
	}
	
	
	
	/** スタックの一番上を返す
	 * @return スタックの一番上の内容
	 */
	public MokaValue getStackTop() {
		// Returns the slot just above sp, which is where a popped result such as the value of a
		// top-level return remains.
		return stack[sp+1];
	}
	
	
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////
	// デバッグメソッド
	
	/** パラメータのスタックを表示する
	 */
	public void debug_printStack(int size) {
		// Clamps the requested count to the stack length and prints from the highest requested
		// index down, marking sp with an asterisk.
		if (size >= stack.length) size = stack.length;
		size -= 1;
		System.out.println("---- stack -----------------------------------");
		for (int i=size; i>=0; i--) {
			if (i==sp) {
				System.out.println("* "+stack[i]);
			} else {
				System.out.println("  "+stack[i]);
			}
		}
		System.out.println("---- stack -----------------------------------");
	}
	
	/** グローバル変数の中身を表示
	 */
	public void debug_printVariable() {
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		// Prints each global slot with its index.
		for (int i=0; i<globalVar.v.length; i++) {
			System.out.println(i+" "+globalVar.v[i]);
		}
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	
	/**
	 * Return point of one script call: the caller's code array and pc, plus the function number
	 * that returnFunc pushes when no value is returned.
	 */
	public static class CallStackData {
		public int pc;
		public MokaCode[] codes;
		public int funcNum;
		public CallStackData(int pc, MokaCode[] codes, int funcNum) {
			this.pc = pc;
			this.codes = codes;
			this.funcNum = funcNum;
		}
	}
	
	/**
	 * One frame of variable slots, each allocated up front so opcodes can assign into them
	 * directly.
	 */
	public static class VariableNode {
		public MokaValue[] v;
		public VariableNode(int num) {
			v = new MokaValue[num];
			for (int i=0; i<num; i++) {
				v[i] = new MokaValue();
			}
		}
		
		/**
		 * Only grows: existing slot objects are moved over unchanged and new empty ones appended,
		 * so length 3 resized to 5 keeps slots 0 to 2 and adds 3 and 4, while a smaller size does
		 * nothing.
		 */
		public void changeSize(int size) {
			if (v.length < size) {
				MokaValue[] nv = new MokaValue[size];
				int i;
				for (i=0; i<v.length; i++) {
					nv[i] = v[i];
				}
				for (; i<size; i++) {
					nv[i] = new MokaValue();
				}
				v = nv;
			}
		}
	}
}
