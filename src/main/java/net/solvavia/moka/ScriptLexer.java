/*
 * Splits script text into tokens in one pass, then hands them out one at a time. setScriptString
 * fills two parallel lists, tokens and lines, and adds one extra line entry after the last token.
 * getToken walks both lists with pos and records the current token's line in line, while readToken
 * peeks without moving. Comments and whitespace are dropped. Any lexing error prints a message and
 * empties both lists.
 */
package net.solvavia.moka;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 字句解析器。setScriptStringで全体を字句に分け、getTokenで1つずつ返す
 */
class ScriptLexer {

	/**
	 * 字句。strは識別子名、引用符を外してエスケープを戻した文字列、数値の綴り、または記号そのもの
	 */
	static class Token {
		MOKA_TOKEN_TYPE type;
		String str;

		Token(MOKA_TOKEN_TYPE type, String str) {
			this.type = type;
			this.str = str;
		}
	}

	/**
	 * Keyword spellings are the lowercase enum names, so TRUE maps to "true". The lookup is
	 * case-sensitive, so "True" stays an identifier.
	 */
	private static final HashMap<String, MOKA_TOKEN_TYPE> KEYWORDS = new HashMap<String, MOKA_TOKEN_TYPE>();
	static {
		MOKA_TOKEN_TYPE[] types = {
			MOKA_TOKEN_TYPE.TRUE, MOKA_TOKEN_TYPE.FALSE, MOKA_TOKEN_TYPE.VOID, MOKA_TOKEN_TYPE.NULL,
			MOKA_TOKEN_TYPE.VAR, MOKA_TOKEN_TYPE.FUNCTION, MOKA_TOKEN_TYPE.IF, MOKA_TOKEN_TYPE.ELSE,
			MOKA_TOKEN_TYPE.WHILE, MOKA_TOKEN_TYPE.FOR, MOKA_TOKEN_TYPE.BREAK, MOKA_TOKEN_TYPE.CONTINUE,
			MOKA_TOKEN_TYPE.RETURN, MOKA_TOKEN_TYPE.SWITCH, MOKA_TOKEN_TYPE.CASE, MOKA_TOKEN_TYPE.DEFAULT,
			MOKA_TOKEN_TYPE.INT, MOKA_TOKEN_TYPE.REAL, MOKA_TOKEN_TYPE.STRING, MOKA_TOKEN_TYPE.BOOLEAN,
			MOKA_TOKEN_TYPE.INVALIDATE
		};
		for (MOKA_TOKEN_TYPE t : types) {
			KEYWORDS.put(t.name().toLowerCase(), t);
		}
	}

	/** 記号。長いものから順に照合する */
	private static final String[] SYMBOLS = {
		"===", "!==", "<<=", ">>=",
		"==", "!=", "=>", "<=", ">=", "<<", ">>", "&&", "||", "&=", "|=", "^=",
		"++", "--", "+=", "-=", "*=", "/=", "%=", "%[",
		"=", "!", "<", ">", "&", "|", "^", "+", "-", "*", "/", "%", "~",
		"(", ")", "[", "]", "{", "}", ";", ":", ",", "."
	};
	/**
	 * Parallel to SYMBOLS: the type at index k belongs to the symbol at index k, and both arrays
	 * hold 47 entries.
	 */
	private static final MOKA_TOKEN_TYPE[] SYMBOL_TYPES = {
		MOKA_TOKEN_TYPE.TEQUAL, MOKA_TOKEN_TYPE.NOTTEQUAL, MOKA_TOKEN_TYPE.LSHIFT_ASSIGN, MOKA_TOKEN_TYPE.RSHIFT_ASSIGN,
		MOKA_TOKEN_TYPE.EQUAL, MOKA_TOKEN_TYPE.NOTEQUAL, MOKA_TOKEN_TYPE.EARROW, MOKA_TOKEN_TYPE.LESSEQUAL,
		MOKA_TOKEN_TYPE.GREATEQUAL, MOKA_TOKEN_TYPE.LSHIFT, MOKA_TOKEN_TYPE.RSHIFT, MOKA_TOKEN_TYPE.LAND,
		MOKA_TOKEN_TYPE.LOR, MOKA_TOKEN_TYPE.AND_ASSIGN, MOKA_TOKEN_TYPE.OR_ASSIGN, MOKA_TOKEN_TYPE.XOR_ASSIGN,
		MOKA_TOKEN_TYPE.INCREMENT, MOKA_TOKEN_TYPE.DECREMENT, MOKA_TOKEN_TYPE.ADD_ASSIGN, MOKA_TOKEN_TYPE.SUB_ASSIGN,
		MOKA_TOKEN_TYPE.MUL_ASSIGN, MOKA_TOKEN_TYPE.DIV_ASSIGN, MOKA_TOKEN_TYPE.MOD_ASSIGN, MOKA_TOKEN_TYPE.DICBRA,
		MOKA_TOKEN_TYPE.ASSIGN, MOKA_TOKEN_TYPE.NOT, MOKA_TOKEN_TYPE.LESS, MOKA_TOKEN_TYPE.GREAT,
		MOKA_TOKEN_TYPE.AND, MOKA_TOKEN_TYPE.OR, MOKA_TOKEN_TYPE.XOR, MOKA_TOKEN_TYPE.PLUS,
		MOKA_TOKEN_TYPE.MINUS, MOKA_TOKEN_TYPE.MUL, MOKA_TOKEN_TYPE.DIV, MOKA_TOKEN_TYPE.MOD, MOKA_TOKEN_TYPE.BNOT,
		MOKA_TOKEN_TYPE.LPAREN, MOKA_TOKEN_TYPE.RPAREN, MOKA_TOKEN_TYPE.LBRACKET, MOKA_TOKEN_TYPE.RBRACKET,
		MOKA_TOKEN_TYPE.LCUR, MOKA_TOKEN_TYPE.RCUR, MOKA_TOKEN_TYPE.SEMI, MOKA_TOKEN_TYPE.COLON,
		MOKA_TOKEN_TYPE.COMMA, MOKA_TOKEN_TYPE.DOT
	};

	/**
	 * Shared end-of-input token with an empty str. It is returned once the tokens run out and
	 * after an error.
	 */
	private static final Token NULL_TOKEN = new Token(MOKA_TOKEN_TYPE.NULLTOKEN, "");

	/** getTokenで最後に返した字句の行番号(1から) */
	public int line;

	private ArrayList<Token> tokens = new ArrayList<Token>();
	private ArrayList<Integer> lines = new ArrayList<Integer>();
	private int pos;

	/**
	 * スクリプトを読み込み、字句に分ける
	 * @param script スクリプト
	 * @return 字句に分けられなければfalse(そのときgetTokenはNULLTOKENだけを返す)
	 */
	public boolean setScriptString(String script) {
		// Starts from an empty state each time, so a new script replaces the old tokens.
		free();
		int ln = 1;
		int i = 0;
		int len = script.length();
		while (i < len) {
			char c = script.charAt(i);
			if (c == '\n') {
				ln++;
				i++;
			} else if (c == ' ' || c == '\t' || c == '\r' || c == '\u3000') {
				// The ideographic full-width space U+3000 is skipped like ASCII whitespace.
				i++;
			} else if (script.startsWith("//", i)) {
				while (i < len && script.charAt(i) != '\n') i++;
			} else if (script.startsWith("/*", i)) {
				int end = script.indexOf("*/", i + 2);
				if (end < 0) return lexError(ln, "comment is not closed");
				// Steps through the whole comment to count its newlines, which keeps later line
				// numbers correct.
				for (; i < end + 2; i++) {
					if (script.charAt(i) == '\n') ln++;
				}
			} else if (Character.isLetter(c) || c == '_') {
				// Character.isLetter accepts non-ASCII letters, so identifiers can use kana and
				// kanji.
				int start = i;
				while (i < len && (Character.isLetterOrDigit(script.charAt(i)) || script.charAt(i) == '_')) i++;
				String word = script.substring(start, i);
				MOKA_TOKEN_TYPE type = KEYWORDS.get(word);
				add((type != null) ? type : MOKA_TOKEN_TYPE.ID, word, ln);
			} else if (c >= '0' && c <= '9') {
				int start = i;
				boolean real = false;
				// Hex form: 0x followed by hex digits, such as 0x1F, always becomes an integer
				// token.
				if (c == '0' && i + 1 < len && (script.charAt(i + 1) == 'x' || script.charAt(i + 1) == 'X')) {
					i += 2;
					while (i < len && Character.digit(script.charAt(i), 16) >= 0) i++;
				} else {
					i = digits(script, i);
					// A fraction is taken only when a digit follows the dot, so "1.5" is real but
					// "1." lexes as 1 followed by a DOT token.
					if (i + 1 < len && script.charAt(i) == '.' && isDigit(script, i + 1)) {
						real = true;
						i = digits(script, i + 1);
					}
					// An exponent counts only when at least one digit follows the optional sign.
					// "2e-3" is one real token, while in "2e" the e is left to become an
					// identifier.
					if (i < len && (script.charAt(i) == 'e' || script.charAt(i) == 'E')) {
						int e = i + 1;
						if (e < len && (script.charAt(e) == '+' || script.charAt(e) == '-')) e++;
						if (isDigit(script, e)) {
							real = true;
							i = digits(script, e);
						}
					}
				}
				// The token keeps the source spelling. No numeric conversion happens here.
				add(real ? MOKA_TOKEN_TYPE.REAL_LITERAL : MOKA_TOKEN_TYPE.INTEGER_LITERAL, script.substring(start, i), ln);
			} else if (c == '"' || c == '\'') {
				// Either quote opens a string and only the same quote closes it, so a
				// single-quoted string can hold a double quote.
				int startLine = ln;
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					// An unclosed string is reported at the line where it began.
					if (i >= len) return lexError(startLine, "string is not closed");
					char s = script.charAt(i++);
					if (s == c) break;
					// Raw newlines are allowed inside a string and still advance the line count.
					if (s == '\n') ln++;
					// Only n, t and r are translated. Any other escaped character is kept as is,
					// so backslash-quote gives a quote and a double backslash gives one backslash.
					// A backslash at the very end is kept, and then the unclosed-string error is
					// reported.
					if (s == '\\' && i < len) {
						s = script.charAt(i++);
						if (s == '\n') ln++;
						switch (s) {
						case 'n': s = '\n'; break;
						case 't': s = '\t'; break;
						case 'r': s = '\r'; break;
						default: break;
						}
					}
					sb.append(s);
				}
				// The token gets the starting line even when the string spans several lines.
				add(MOKA_TOKEN_TYPE.STRING_LITERAL, sb.toString(), startLine);
			} else {
				// Symbols are tried in order, so "<<=" wins over "<<" and "<".
				int k = 0;
				while (k < SYMBOLS.length && !script.startsWith(SYMBOLS[k], i)) k++;
				// A character that starts no symbol, such as @, stops lexing with an error.
				if (k == SYMBOLS.length) return lexError(ln, "unknown character '" + c + "'");
				add(SYMBOL_TYPES[k], SYMBOLS[k], ln);
				i += SYMBOLS[k].length();
			}
		}
		// This extra entry lets getToken report the last line once the tokens run out.
		lines.add(ln);
		return true;
	}

	/**
	 * 次の字句を返す。終わりに着いたらNULLTOKENを返し続ける
	 */
	public Token getToken() {
		if (pos < tokens.size()) {
			// lines.get(pos) is the line of tokens.get(pos), because add appends to both lists.
			line = lines.get(pos);
			return tokens.get(pos++);
		}
		// pos is not advanced at the end, so further calls keep returning NULL_TOKEN. After an
		// error both lists are empty and line stays 1.
		if (pos < lines.size()) line = lines.get(pos);
		return NULL_TOKEN;
	}

	/**
	 * getTokenが次に返す字句を先読みする(位置も行番号も変えない)
	 */
	public Token readToken() {
		// Does not touch line, so the line number still refers to the last token taken by
		// getToken.
		return (pos < tokens.size()) ? tokens.get(pos) : NULL_TOKEN;
	}

	/**
	 * 読み込んだ字句を捨てる
	 */
	public void free() {
		tokens.clear();
		lines.clear();
		pos = 0;
		line = 1;
	}

	private void add(MOKA_TOKEN_TYPE type, String str, int ln) {
		tokens.add(new Token(type, str));
		lines.add(ln);
	}

	private boolean lexError(int ln, String message) {
		ErrorMessage.printError("error! " + Global.getFilename() + " line:" + ln + " " + message);
		// Clearing here drops the tokens read before the error, so the caller sees an empty
		// stream.
		free();
		return false;
	}

	private static boolean isDigit(String s, int i) {
		// Bounds-checked, so callers may probe one position past the end.
		return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9';
	}

	private static int digits(String s, int i) {
		while (isDigit(s, i)) i++;
		return i;
	}
}
