/*
 * Checks FixedMath in sixteenths: 1440 is 90 degrees and 16 is 1. It covers sine and cosine in
 * each quadrant and for negative angles, square roots, multiplication and rounding, and the
 * ArithmeticException raised on overflow and on negative roots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FixedMathTest {

	@Test
	public void sineAndCosineMapEveryQuadrant() {
		assertEquals(0, FixedMath.sinFixed(0));
		assertEquals(8, FixedMath.sinFixed(FixedMath.toFixed(30)));
		assertEquals(16, FixedMath.sinFixed(1440));
		// 2000 is 125 degrees and 880 is 55, so their sines are equal.
		assertEquals(FixedMath.sinFixed(880), FixedMath.sinFixed(2000));
		assertEquals(-8, FixedMath.sinFixed(FixedMath.toFixed(210)));
		assertEquals(-16, FixedMath.sinFixed(4320));
		assertEquals(-8, FixedMath.sinFixed(FixedMath.toFixed(330)));
		assertEquals(-16, FixedMath.sinFixed(-1440));
		assertEquals(16, FixedMath.cosFixed(0));
		assertEquals(-16, FixedMath.cosFixed(2880));
	}

	@Test
	public void squareRootMultiplyAndRounding() {
		assertEquals(32, FixedMath.sqrt(FixedMath.toFixed(4)));
		assertEquals(0, FixedMath.sqrt(0));
		assertEquals(7, FixedMath.toInt(FixedMath.sqrt(FixedMath.toFixed(50))));
		assertEquals(48, FixedMath.multiplyFixed(32, 24));
		// 23 and 24 sixteenths are about 1.44 and exactly 1.5, so toInt rounds a half upward.
		assertEquals(1, FixedMath.toInt(23));
		assertEquals(2, FixedMath.toInt(24));
	}

	@Test(timeout = 5000)
	public void overflowAndNegativeRootsThrow() {
		try {
			// One hundred thousand in sixteenths, squared, is far past the int range.
			FixedMath.multiplyFixed(FixedMath.toFixed(100000), FixedMath.toFixed(100000));
			fail("the product is beyond the int range");
		} catch (ArithmeticException expected) {
		}
		try {
			FixedMath.sqrt(-16);
			fail("no root of a negative value");
		} catch (ArithmeticException expected) {
		}
	}
}
