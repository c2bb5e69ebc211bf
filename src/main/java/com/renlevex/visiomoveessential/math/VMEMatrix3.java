package com.renlevex.visiomoveessential.math;

/**
 * 3D matrix class.
 */
public class VMEMatrix3 {

	public static final VMEMatrix3 IDENTITY = new VMEMatrix3(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0);

	/**
	 * Row-major storage: element (row, col) is at row * 3 + col. A new instance is all zeros, not
	 * identity.
	 */
	private double[] mVals = new double[9];

	public VMEMatrix3() {
		super();
	}

	/**
	 * Achtung, the parameters are row based
	 */
	private VMEMatrix3(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
		mVals[0] = m00;
		mVals[1] = m01;
		mVals[2] = m02;
		mVals[3] = m10;
		mVals[4] = m11;
		mVals[5] = m12;
		mVals[6] = m20;
		mVals[7] = m21;
		mVals[8] = m22;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param matrix
	 *            the matrix to be copied
	 */
	private VMEMatrix3(VMEMatrix3 matrix) {
		set(matrix);
	}

	/**
	 * Convert a quaternion to a rotation matrix.
	 * 
	 * @param q
	 *            The quaternion to be converted
	 */
	public VMEMatrix3(VMEQuaternion q) {
		// Components are read as x, y, z at 0 to 2 and w at 3. Doubling them first folds the
		// factor 2 of the rotation formula into each product. The result is a rotation only for a
		// unit quaternion, and nothing is normalised here.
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
	}

	public VMEMatrix3(double[] val) {
		// Copies exactly nine values in row-major order. A shorter array throws, and extra entries
		// are ignored.
		System.arraycopy(val, 0, mVals, 0, 9);
	}

	public VMEMatrix3(float[] matrix) {
		set(matrix);
	}

	/**
	 * Return a clone of the matrix itself.
	 */
	private VMEMatrix3 copy() {
		return new VMEMatrix3(this);
	}

	private double determinant() {
		// Cofactor expansion along the first column (indices 0, 3, 6).
		return mVals[0] * ((mVals[4] * mVals[8]) - (mVals[7] * mVals[5])) - mVals[3] * ((mVals[1] * mVals[8]) - (mVals[7] * mVals[2])) + mVals[6]
				* ((mVals[1] * mVals[5]) - (mVals[4] * mVals[2]));
	}

	/**
	 * Loads from the specified matrix.
	 */
	private VMEMatrix3 set(VMEMatrix3 matrix) {
		System.arraycopy(matrix.mVals, 0, mVals, 0, 9);
		return this;
	}

	private void set(int row, int col, double val) {
		// No range check: an out-of-range column writes into the next row, so (0, 3) lands on (1,
		// 0).
		mVals[row * 3 + col] = val;
	}

	/**
	 * Convert a quaternion to a rotation matrix.
	 * 
	 * @param q
	 *            The quaternion to be converted
	 */
	public void fromQuaternion(VMEQuaternion q) {
		// Same formula as the quaternion constructor, but each entry is narrowed to float
		// precision before being stored.
		mVals[0] = (float) (1 - 2 * q.mVals[1] * q.mVals[1] - 2 * q.mVals[2] * q.mVals[2]);
		mVals[1] = (float) (2 * q.mVals[0] * q.mVals[1] - 2 * q.mVals[2] * q.mVals[3]);
		mVals[2] = (float) (2 * q.mVals[0] * q.mVals[2] + 2 * q.mVals[1] * q.mVals[3]);

		mVals[3] = (float) (2 * q.mVals[0] * q.mVals[1] + 2 * q.mVals[2] * q.mVals[3]);
		mVals[4] = (float) (1 - 2 * q.mVals[0] * q.mVals[0] - 2 * q.mVals[2] * q.mVals[2]);
		mVals[5] = (float) (2 * q.mVals[1] * q.mVals[2] - 2 * q.mVals[0] * q.mVals[3]);

		mVals[6] = (float) (2 * q.mVals[0] * q.mVals[2] - 2 * q.mVals[1] * q.mVals[3]);
		mVals[7] = (float) (2 * q.mVals[1] * q.mVals[2] + 2 * q.mVals[0] * q.mVals[3]);
		mVals[8] = (float) (1 - 2 * q.mVals[0] * q.mVals[0] - 2 * q.mVals[1] * q.mVals[1]);
	}

	/**
	 * Returns the element located at the specified row and column.
	 */
	public double get(int row, int col) {
		return mVals[row * 3 + col];
	}

	/**
	 * Returns the specified column as a {@link VMEVector3}.
	 * 
	 * @param col
	 *            the column index
	 * @return the column as a {@link VMEVector3}
	 */
	public VMEVector3 getColumn(int col) {
		// Column entries are three apart in the row-major array.
		return new VMEVector3(mVals[col], mVals[col + 3], mVals[col + 6]);
	}

	/**
	 * Returns the specified row as a {@link VMEVector3}.
	 * 
	 * @param row
	 *            the row index
	 * @return the row as a {@link VMEVector3}
	 */
	public VMEVector3 getRow(int row) {
		int baseRow = row * 3;
		return new VMEVector3(mVals[baseRow], mVals[baseRow + 1], mVals[baseRow + 2]);
	}

	/**
	 * Inverts the matrix.
	 */
	public VMEMatrix3 inverse() {
		// Inverts in place and returns this. The copy keeps the original entries readable while
		// this one's are overwritten. A zero determinant is not checked, so entries become
		// infinite or NaN.
		VMEMatrix3 m = copy();

		// Find determinant of m
		double det = determinant();

		// Now build inverse matrix
		double invdet = 1 / det;
		mVals[0] = invdet * (m.mVals[4] * m.mVals[8] - m.mVals[7] * m.mVals[5]);
		mVals[1] = -invdet * (m.mVals[1] * m.mVals[8] - m.mVals[7] * m.mVals[2]);
		mVals[2] = invdet * (m.mVals[1] * m.mVals[5] - m.mVals[4] * m.mVals[2]);
		mVals[3] = -invdet * (m.mVals[3] * m.mVals[8] - m.mVals[6] * m.mVals[5]);
		mVals[4] = invdet * (m.mVals[0] * m.mVals[8] - m.mVals[6] * m.mVals[2]);
		mVals[5] = -invdet * (m.mVals[0] * m.mVals[5] - m.mVals[3] * m.mVals[2]);
		mVals[6] = invdet * (m.mVals[3] * m.mVals[7] - m.mVals[6] * m.mVals[4]);
		mVals[7] = -invdet * (m.mVals[0] * m.mVals[7] - m.mVals[6] * m.mVals[1]);
		mVals[8] = invdet * (m.mVals[0] * m.mVals[4] - m.mVals[3] * m.mVals[1]);
		return this;
	}

	/**
	 * Return the matrix product.
	 * 
	 * @param m
	 *            the matrix that must be multiplied with the current matrix
	 */
	public VMEMatrix3 mult(VMEMatrix3 m) {
		// Computes this × m into a new matrix, and neither operand is modified, unlike inverse.
		VMEMatrix3 mv = new VMEMatrix3();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				double faccum = 0.0;
				for (int k = 0; k < 3; k++) {
					faccum += get(i, k) * m.get(k, j);
				}
				mv.set(i, j, faccum);
			}
		}
		return mv;
	}

	public VMEMatrix3 set(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
		mVals[0] = m00;
		mVals[1] = m01;
		mVals[2] = m02;
		mVals[3] = m10;
		mVals[4] = m11;
		mVals[5] = m12;
		mVals[6] = m20;
		mVals[7] = m21;
		mVals[8] = m22;
		return this;
	}

	/**
	 * Loads from the specified float array.
	 */
	public VMEMatrix3 set(float[] val) {
		int i;
		// Reads the first nine values in row-major order, so a shorter array throws.
		for (i = 0; i < 9; i++) {
			mVals[i] = val[i];
		}
		return this;
	}

	/**
	 * Set the specified column from a {@link VMEVector3}.
	 * 
	 * @param col
	 * @param vec
	 */
	public VMEMatrix3 setColumn(int col, VMEVector3 vec) {
		mVals[col] = vec.mVals[0];
		mVals[col + 3] = vec.mVals[1];
		mVals[col + 6] = vec.mVals[2];
		return this;
	}

	/**
	 * Set the specified row from a {@link VMEVector3}.
	 * 
	 * @param row
	 * @param vec
	 */
	public VMEMatrix3 setRow(int row, VMEVector3 vec) {
		int baseRow = row * 3;
		mVals[baseRow] = vec.mVals[0];
		mVals[baseRow + 1] = vec.mVals[1];
		mVals[baseRow + 2] = vec.mVals[2];
		return this;
	}

	/**
	 * Swap two columns.
	 * 
	 * @param col1
	 *            index of the first column
	 * @param col2
	 *            index of the second column
	 */
	public VMEMatrix3 swapColumns(int col1, int col2) {
		// Swaps in place, and equal indices leave the matrix unchanged.
		double hold = mVals[col1];
		mVals[col1] = mVals[col2];
		mVals[col2] = hold;

		hold = mVals[col1 + 3];
		mVals[col1 + 3] = mVals[col2 + 3];
		mVals[col2 + 3] = hold;

		hold = mVals[col1 + 6];
		mVals[col1 + 6] = mVals[col2 + 6];
		mVals[col2 + 6] = hold;
		return this;
	}

	/**
	 * Swap two rows.
	 * 
	 * @param row1
	 *            index of the first row
	 * @param row2
	 *            index of the second row
	 */
	public VMEMatrix3 swapRows(int row1, int row2) {
		double hold;
		int base1 = row1 * 3;
		int base2 = row2 * 3;

		hold = mVals[base1];
		mVals[base1] = mVals[base2];
		mVals[base2] = hold;

		hold = mVals[base1 + 1];
		mVals[base1 + 1] = mVals[base2 + 1];
		mVals[base2 + 1] = hold;

		hold = mVals[base1 + 2];
		mVals[base1 + 2] = mVals[base2 + 2];
		mVals[base2 + 2] = hold;
		return this;
	}

	@Override
	public String toString() {
		return String.format("VMEMatrix3 : \n%f, %f, %f\n%f, %f, %f\n%f, %f, %f", mVals[0], mVals[1], mVals[2], mVals[3], mVals[4], mVals[5], mVals[6], mVals[7],
				mVals[8]);
	}
}
