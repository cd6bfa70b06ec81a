/*
 * Front end that runs script text through a ScriptParser, a CodeGenerator and a CodeExecutor. It
 * keeps one of each for the life of the instance, so definitions carry over between calls.
 * executeFile reads a file and delegates to executeScript. executeScript returns true only when
 * parsing, generation and execution all succeed.
 */
package net.solvavia.moka;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * スクリプトエンジンの窓口。構文解析、最適化、コード生成、実行をこの順に行う。
 * 1つのインスタンスで実行したスクリプトの関数とグローバル変数は、後のスクリプトからも使える
 */
public class Moka {
	/** 構文木を最適化するか */
	public boolean flag_optimize;
	/** 生成したコードを表示するか */
	public boolean flag_outputCode = false;

	private ScriptParser parser = new ScriptParser();
	private CodeGenerator generator = new CodeGenerator();
	private CodeExecutor executor = new CodeExecutor();

	/**
	 * コンストラクタ
	 * @param optimize 構文木を最適化するか(flag_optimizeの初期値)
	 */
	public Moka(boolean optimize) {
		flag_optimize = optimize;
		// This runs on every construction, so creating another Moka calls MokaFunction.init again.
		MokaFunction.init();
	}

	/**
	 * ファイル(UTF-8)のスクリプトを実行する。エラー表示にはそのファイル名が出る
	 * @param path ファイルのパス
	 * @return 読み込み、解析、生成、実行のどれかが失敗したらfalse
	 */
	public boolean executeFile(String path) {
		String script;
		try {
			File file = new File(path);
			// The whole file is read at once into an array sized from file.length().
			byte[] data = new byte[(int)file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			script = new String(data, "UTF-8");
		} catch (IOException e) {
			ErrorMessage.printError("error! " + path + " " + e);
			return false;
		}
		// The previous file name is restored afterwards, so errors from an outer script still name
		// that script.
		String filename = Global.getFilename();
		Global.setFilename(path);
		boolean result = executeScript(script);
		Global.setFilename(filename);
		return result;
	}

	/**
	 * スクリプトを実行する
	 * @param script スクリプト
	 * @return 解析、生成、実行のどれかが失敗したらfalse
	 */
	public boolean executeScript(String script) {
		// Copied on each call, so changing flag_optimize takes effect for the next script.
		parser.optimize = flag_optimize;
		// -1 is the parse-failure result from addScript. Nothing is generated or run in that case.
		if (parser.addScript(script) == -1) {
			return false;
		}
		if (!generator.generate(parser.syntaxTree)) {
			// 失敗した文を次のスクリプトに持ち越さない
			parser.syntaxTree.globalBlock.statementList.list.clear();
			return false;
		}
		if (flag_outputCode) {
			generator.debug_printCode();
			generator.debug_printFunction();
		}
		executor.execute(generator);
		// Execution errors are read from executor.error after execute returns.
		return !executor.error;
	}

	/**
	 * 最後に実行したスクリプトのスタックトップ(最後の式文、またはトップレベルのreturnの値)
	 */
	public MokaValue getStackTop() {
		return executor.getStackTop();
	}
}
