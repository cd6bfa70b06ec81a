package net.solvavia.moka;

import static org.junit.Assert.*;

import org.junit.Test;

public class MokaTest {

	/** Runs the script on a new engine and gives the string form of its last value. */
	private static String run(String script) {
		Moka moka = new Moka(true);
		assertTrue(script, moka.executeScript(script));
		return moka.getStackTop().toString();
	}

	@Test
	public void variablesArithmeticAndPrecedence() {
		assertEquals("7", run("var x = 1 + 2 * 3; x;"));
	}
}
