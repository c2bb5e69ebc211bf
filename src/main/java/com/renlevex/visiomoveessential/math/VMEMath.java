package com.renlevex.visiomoveessential.math;

public class VMEMath {
	/**
	 * Compare two doubles with a given epsilon.
	 * 
	 * @param lhs
	 *            The left hand side double
	 * @param rhs
	 *            The right hand side double
	 * @param epsilon
	 *            The tolerance
	 */
	public static boolean compare(double lhs, double rhs, double epsilon) {
		// A difference exactly equal to epsilon still counts as equal.
		return Math.abs(lhs - rhs) <= epsilon;
	}

	/**
	 * Return length rounded up to the next alignment boundary.
	 * 
	 * @param length
	 *            The length
	 * @param alignment
	 *            The alignment boundary
	 */
	public static int roundUp(int length, int alignment) {
		// Integer modulo by zero would throw ArithmeticException.
		if (alignment == 0) {
			// We cannot do it
			return length;
		}

		int lastPart = length % alignment;

		if (lastPart == 0) {
			// Nothing to do
			return length;
		}

		// 13 aligned to 8 has remainder 5, so 13 + 8 - 5 = 16.
		return length + alignment - lastPart;
	}
}
