package com.renlevex.visiomoveessential.math;

/**
 * 3D vector class.
 */
public class VMEVector3 {

	double[] mVals = new double[3];

	public VMEVector3(double x, double y, double z) {
		mVals[0] = x;
		mVals[1] = y;
		mVals[2] = z;
	}
}
