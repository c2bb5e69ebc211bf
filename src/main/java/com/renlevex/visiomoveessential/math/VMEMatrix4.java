package com.renlevex.visiomoveessential.math;

/**
 * 4D Matrix class.
 * 
 */
class VMEMatrix4 {

	/**
	 * Row-major 4×4: element (row, col) is at row * 4 + col.
	 */
	private double[] mVals = new double[16];

	private VMEMatrix4() {
		super();
	}

	/**
	 * Convert a quaternion to a rotation matrix.
	 * 
	 * @param q
	 *            The quaternion to be converted
	 */
	public VMEMatrix4(VMEQuaternion q) {
		// Fills only the upper-left 3×3 with the rotation and (3, 3) with 1. The remaining
		// translation and projection entries stay zero.
		double tx = q.mVals[0] * 2;
		double ty = q.mVals[1] * 2;
		double tz = q.mVals[2] * 2;

		double xw = q.mVals[3] * tx;
		double yw = q.mVals[3] * ty;
		double zw = q.mVals[3] * tz;

		double xx = tx * q.mVals[0];
		double xy = q.mVals[0] * ty;
		double xz = q.mVals[0] * tz;

		double yy = ty * q.mVals[1];
		double yz = q.mVals[1] * tz;

		double zz = tz * q.mVals[2];

		set(0, 0, 1 - (yy + zz));
		set(0, 1, xy - zw);
		set(0, 2, xz + yw);

		set(1, 0, xy + zw);
		set(1, 1, 1 - (zz + xx));
		set(1, 2, yz - xw);

		set(2, 0, xz - yw);
		set(2, 1, yz + xw);
		set(2, 2, 1 - (xx + yy));

		set(3, 3, 1);
	}

	public VMEMatrix4(double[] matrix) {
		System.arraycopy(matrix, 0, mVals, 0, 16);
	}

	public VMEMatrix4(float[] matrix) {
		// Each of the first sixteen floats is widened to double.
		for(int i = 0; i < 16; i++){
			mVals[i] = matrix[i];
		}
	}
	
	private void set(int row, int col, double val) {
		mVals[row * 4 + col] = val;
	}

	/**
	 * Returns the element located at the specified row and column.
	 */
	public double get(int row, int col) {
		return mVals[row * 4 + col];
	}

	/**
	 * Return the matrix product.
	 * 
	 * @param m
	 *            the matrix that must be multiplied with the current matrix
	 */
	public VMEMatrix4 mult(VMEMatrix4 m) {
		// Computes this × m into a new matrix, and neither operand changes.
		VMEMatrix4 mv = new VMEMatrix4();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				double faccum = 0.0;
				for (int k = 0; k < 4; k++) {
					faccum += get(i, k) * m.get(k, j);
				}
				mv.set(i, j, faccum);
			}
		}
		return mv;
	}
}
