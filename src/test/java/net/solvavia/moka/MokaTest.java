/*
 * Runs scripts through the Moka facade and reads back the value of each script's last statement
 * from getStackTop. The tests cover precedence, type conversion, containers, control flow,
 * functions, casts, built-in functions, nested evalscript, the optimiser and failure reporting. A
 * single engine keeps its globals and functions between executeScript calls, while eval builds a
 * new engine for each script. Failures show up as a false return, and the message goes to
 * System.out.
 */
package net.solvavia.moka;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Scripts run through the Moka facade, as the novel player and evalscript run them. */
public class MokaTest {

	/**
	 * Gives fwrite, fread and the bad script file a folder that is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the script without optimisation (as evalscript does) and gives its last value. */
	private static String eval(String script) {
		Moka moka = new Moka(false);
		assertTrue(script, moka.executeScript(script));
		// The top of the stack holds the value of the script's last expression statement.
		return moka.getStackTop().toString();
	}

	@Test
	public void variablesArithmeticAndPrecedence() {
		assertEquals("7", eval("var x = 1 + /* two */ 2 * 3; // seven\n x;"));
		// Division of two ints truncates: 10 / 4 is 2, and 2 % 3 is 2, so the result is 9 - 2 = 7.
		assertEquals("7", eval("(1 + 2) * 3 - 10 / 4 % 3;"));
		// One real operand makes the result real, so 7.0 / 2 gives 3.5.
		assertEquals("3.5", eval("7.0 / 2;"));
		// Addition binds tighter than &, so the expression is 3 & 2, which is 2.
		assertEquals("2", eval("1 + 2 & 2;"));
		// Shift binds looser than +, so the expression is 1 << 3, which is 8.
		assertEquals("8", eval("1 << 2 + 1;"));
		// Assignment chains right to left: b is set to 3, then a is set to b.
		assertEquals("3", eval("var a = 1, b = a + 1; a = b = 3; a;"));
		// globals and functions stay for later scripts of the same engine
		Moka moka = new Moka(false);
		assertTrue(moka.executeScript("var g = 5; function twice(n) { return n * 2; }"));
		assertTrue(moka.executeScript("twice(g);"));
		assertEquals("10", moka.getStackTop().toString());
	}

	@Test
	public void stringsComparisonsAndBitOperators() {
		// Once the left side is a string, each + concatenates: "ab" + 1 gives "ab1", then + 2.5
		// gives "ab12.5".
		assertEquals("ab12.5", eval("\"ab\" + 1 + 2.5;"));
		assertEquals("a\"b\n", eval("'a\\\"b\\n';"));
		// == converts the operands before comparing and === does not. true == "abc" is still
		// false.
		assertEquals("true false false", eval("(3 == \"3\") + \" \" + (3 === \"3\") + \" \" + (true == \"abc\");"));
		// Bit operators turn operands into ints: true becomes 1, 6.0 becomes 6 and "2" becomes 2.
		assertEquals("3 6 4", eval("(2 | true) + \" \" + (7 & 6.0) + \" \" + (1 << \"2\");"));
	}

	@Test
	public void arraysAndDictionaries() {
		// A trailing comma is allowed. Writing index 4 of a one-element array grows it to 5
		// elements, so arraycount gives 5.
		assertEquals("3 5", eval("var a = [1, 2, [3],]; var b = [1]; b[4] = 5; a[2][0] + \" \" + arraycount(b);"));
		// Both key:value and "key"=>value forms are accepted. After d.a++, a is 2, so 2 + 2 + 3 -
		// 1 = 6.
		assertEquals("6", eval("var d = %[a:1, \"b\"=>2]; d.c = 3; d.a++; d.a + d[\"b\"] + d.c - 1;"));
		// a compound assignment to a missing key makes the key; the shared void stays void
		assertEquals("voida 1 void", eval("var d = %[]; d[\"k\"] += \"a\"; d[\"k\"] + \" \" + diccount(d) + \" \" + d[\"z\"];"));
	}

	@Test
	public void controlFlow() {
		// i = 2 is skipped and the loop stops at 5, so the sum is 0 + 1 + 3 + 4 = 8.
		assertEquals("8", eval("var s = 0; for (var i = 0; i < 10; i++) { if (i == 2) continue; if (i == 5) break; s += i; } s;"));
		assertEquals("15", eval("var s = 0, i = 0; while (i < 5) { i++; s += i; } s;"));
		// a body that begins with an operator is not read into the condition
		assertEquals("1 0", eval("var n = 0, m = 3; if (n == 0) (n = 1); while (m > 0) -(m--); n + \" \" + m;"));
		// Without a break, a case falls through. i = 1 adds "b" then "d", i = 2 and i = 3 each add
		// "d", and the second switch adds "x".
		assertEquals("abdddx", eval("var r = \"\"; for (var i = 0; i < 4; i++) { switch (i) { case 0: r += \"a\"; break;"
				+ " case 1: r += \"b\"; default: r += \"d\"; case \"x\": } } switch (\"x\") { case \"x\": r += \"x\"; } r;"));
		// continue and return inside a switch, many times over
		assertEquals("600", eval("var n = 0; for (var i = 0; i < 1200; i++) { switch (i % 2) { case 1: continue; } n++; } n;"));
		assertEquals("6000", eval("function f(n) { switch (n) { case 1: return 10; } return 0; }"
				+ " var s = 0; for (var i = 0; i < 600; i++) s += f(1); s;"));
	}

	@Test
	public void functions() {
		// The default b = 10 applies when only one argument is given: 11 + 3 = 14.
		assertEquals("14", eval("function add(a, b = 10) { return a + b; } add(1) + add(1, 2);"));
		assertEquals("3628800", eval("function fact(n) { if (n <= 1) return 1; return n * fact(n - 1); } fact(10);"));
		assertEquals("9", eval("var sq = function(x) { return x * x; }; sq(3);"));
		// a body without a final return goes back to the caller
		assertEquals("7", eval("function e() {} function g(n) { if (n) { n = 1; } else { return 5; } } e(); g(true); 7;"));
		// invalidate removes f1 only, so f2 can still be called.
		assertEquals("2", eval("function f1() { return 1; } function f2() { return 2; } invalidate f1; f2();"));
	}

	@Test
	public void casts() {
		// (int)3.9 truncates to 3, giving 45. A string cast makes + concatenate, so "12" + 3 is
		// "123". (real)1 prints as 1.0.
		assertEquals("45 123 1.0 true", eval("((int)\"42\" + (int)3.9) + \" \" + ((string)12 + 3) + \" \" + (real)1 + \" \" + (boolean)\"true\";"));
		// The cast binds tighter than *, so it multiplies 5 by 2.
		assertEquals("10", eval("int \"5\" * 2;"));
	}

	@Test
	public void builtIns() {
		// strlen is 5 and strpos finds "l" at index 2, so the sum is 7. strsub(…, 1, 3) gives
		// "el", which means the end index is excluded.
		assertEquals("7 el ABcd a+b+c c", eval("(strlen(\"hello\") + strpos(\"hello\", \"l\")) + \" \" + strsub(\"hello\", 1, 3) + \" \""
				+ " + toupper(\"ab\") + tolower(\"CD\") + \" \" + replaceall(\"a-b-c\", \"-\", \"+\") + \" \" + strsplit(\"a,b,c\", \",\")[2];"));
		// abs of an int stays an int while sqrt gives a real, so 3 + 4.0 is 7.0. pow gives a real
		// as well.
		assertEquals("2 1.5 7.0 1024.0", eval("max(1, 2) + \" \" + min(1.5, 2) + \" \" + (abs(-3) + sqrt(16.0)) + \" \" + pow(2, 10);"));
		assertEquals("int", eval("typeof(max(1, 2));"));
		// The parent folders d/e do not exist yet, and fwrite still succeeds. The non-ASCII text
		// reads back unchanged.
		String path = new File(tmp.getRoot(), "d/e/f.txt").getPath();
		assertEquals("true héllo", eval("fwrite(\"" + path + "\", \"héllo\") + \" \" + fread(\"" + path + "\");"));
		// A saved array loads back with its nested array and its escaped quote intact.
		assertEquals("(REF ARRAY) [1,-5,x\"y,(REF ARRAY) [true,],]", eval("arrayload(arraysave([1, -5, \"x\\\"y\", [true]]));"));
		assertEquals("z", eval("dicload(dicsave(%[a:1, b:\"z\"])).b;"));
	}

	@Test
	public void nestedEvalscript() {
		assertEquals("13", eval("evalscript(\"evalscript(\\\"3 * 4;\\\") + 1;\");"));
	}

	@Test
	public void optimiserKeepsCompoundAssignments() {
		Moka moka = new Moka(true);
		assertTrue(moka.executeScript("var x = 1; x |= 4; x <<= 1; var r = x;"));
		assertEquals("10", moka.getStackTop().toString());
	}

	@Test
	public void errorsAnswerFalse() throws Exception {
		File file = tmp.newFile("bad.ks");
		// The written script fails to parse on its second line.
		assertTrue(new Moka(false).executeScript("fwrite(\"" + file.getPath() + "\", \"var x = 1;\\nvar y = ;\\n\");"));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The engine prints its errors to System.out, so the output is captured and restored in
		// the finally block.
		System.setOut(new PrintStream(buf, true));
		try {
			assertFalse(new Moka(true).executeFile(file.getPath()));
			assertFalse(new Moka(true).executeScript("!0;"));
			assertFalse(new Moka(true).executeScript("var a = [1]; var b = a[-1];"));
		} finally {
			System.setOut(out);
		}
		// The first error message names the file and the line of the fault.
		assertTrue(buf.toString(), buf.toString().startsWith("error! " + file.getPath() + " line:2 "));
	}
}
