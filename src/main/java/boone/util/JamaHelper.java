/*
 * Builds Jama matrices from pattern sets, averages matrices down columns or across rows, copies
 * out single rows or columns as vectors, and scales a matrix to unit Frobenius norm.
 * createRowMatrix lays each input pattern out as one row, so getRowMean gives each input's average
 * over all patterns.
 */
package boone.util;

import Jama.Matrix;

import boone.PatternSet;

import java.util.List;

/**
 * Helper routines for Jama matrices.
 *
 */
public final class JamaHelper {

	public static Matrix createRowMatrix(PatternSet patternSet) {
		// The new matrix starts at zero, so a pattern shorter than getInputPatternSize leaves
		// trailing zeros in its row.
		Matrix mat = new Matrix(patternSet.size(), patternSet.getInputPatternSize());
		int i = 0;
		int j;
		for (List<Double> inputPattern : patternSet.getInputs()) {
			j = 0;
			for (double input : inputPattern)
				mat.set(i, j++, input);
			i++;

		} // for inputPattern
		return mat;
	} // createRowMatrix()


	/**
	 * Returns a 1 x columns matrix averaging down each column; rows [1, 2] and [3, 4] give [2, 3].
	 * With no rows the scale factor is infinite and the means become NaN.
	 */
	public static Matrix getRowMean(Matrix mat) {
		Matrix means = new Matrix(1, mat.getColumnDimension());
		// Compute means for each column.
		for (int col = 0; col < mat.getColumnDimension(); col++)
			for (int row = 0; row < mat.getRowDimension(); row++)
				means.set(0, col, means.get(0, col) + mat.get(row, col));

		// Divide by total number of rows.
		means.timesEquals(1.0 / mat.getRowDimension());
		return means;
	} // getRowMean()


	/**
	 * Returns a rows x 1 matrix averaging across each row; rows [1, 2] and [3, 4] give [1.5; 3.5].
	 */
	public static Matrix getColumnMean(Matrix mat) {
		Matrix means = new Matrix(mat.getRowDimension(), 1);
		// Compute means for each row.
		for (int col = 0; col < mat.getColumnDimension(); col++)
			for (int row = 0; row < mat.getRowDimension(); row++)
				means.set(row, 0, means.get(row, 0) + mat.get(row, col));

		// Divide by total number of columns.
		means.timesEquals(1.0 / mat.getColumnDimension());
		return means;
	} // getColumnMean()


	public static Matrix getRowVector(Matrix mat, int row) {
		Matrix vector = new Matrix(1, mat.getColumnDimension());
		for (int col = 0; col < mat.getColumnDimension(); col++)
			vector.set(0, col, mat.get(row, col));
		return vector;
	} // getRowVector()


	public static Matrix getColumnVector(Matrix mat, int col) {
		Matrix vector = new Matrix(mat.getRowDimension(), 1);
		for (int row = 0; row < mat.getRowDimension(); row++)
			vector.set(row, 0, mat.get(row, col));
		return vector;
	} // getColumnVector()


	/**
	 * Scales in place; an all-zero matrix has norm 0, so every entry becomes NaN.
	 */
	public static void normalize(Matrix mat) {
		// Use Frobenius norm.
		mat.timesEquals(1.0 / mat.normF());
	} // normalize()

} // class JamaHelper
