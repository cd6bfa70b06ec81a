/*
 * Static state for the script engine, so every Moka instance shares the literal table and the
 * current file name.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 処理系全体の環境。エラー表示用のファイル名と文字列リテラルの共有表を持つ
 */
class Global {
	/** 文字列リテラルの共有表 */
	public static ArrayList<String> stringLiteralList = new ArrayList<String>();
	/** 処理中のファイル名 */
	private static String filename = "";
	/** 入れ子の実行で退避したファイル名 */
	private static Stack<String> envStack = new Stack<String>();

	static String getFilename() {
		return filename;
	}

	static void setFilename(String name) {
		filename = name;
	}

	/**
	 * 入れ子の実行に入る。現在のファイル名を退避する
	 */
	static void enterNewEnv() {
		// Each enterNewEnv needs a matching exitEnv. Popping with no saved name throws
		// EmptyStackException.
		envStack.push(filename);
	}

	/**
	 * 入れ子の実行から戻る。退避したファイル名を戻す
	 */
	static void exitEnv() {
		filename = envStack.pop();
	}
}
