package com.renlevex.visiomoveessential.math;

/**
 * Quaternion class.
 * Its four values are read by the matrix classes when converting a rotation.
 */
public class VMEQuaternion {

	double[] mVals = new double[4];

	public VMEQuaternion() {
		super();
	}
}
