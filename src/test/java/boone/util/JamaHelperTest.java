/*
 * Builds a matrix from a pattern set, one row per pattern, with shorter patterns padded with zeros
 * to the longest length, then checks means, row and column extraction, and normalization.
 */
package boone.util;

import static org.junit.jupiter.api.Assertions.*;

import Jama.Matrix;

import boone.PatternSet;

import java.util.List;

import org.junit.jupiter.api.Test;

class JamaHelperTest {

	@Test
	void buildsAndAveragesRowMatrix() {
		PatternSet patterns = new PatternSet();
		patterns.getInputs().add(List.of(1.0, 2.0, 6.0));
		patterns.getInputs().add(List.of(3.0));
		Matrix mat = JamaHelper.createRowMatrix(patterns);
		assertArrayEquals(new double[][] {{1, 2, 6}, {3, 0, 0}}, mat.getArray());
		// Row mean averages down the columns, (1 + 3) / 2 = 2; column mean averages each row, (1 +
		// 2 + 6) / 3 = 3.
		assertArrayEquals(new double[][] {{2, 1, 3}}, JamaHelper.getRowMean(mat).getArray());
		assertArrayEquals(new double[][] {{3}, {1}}, JamaHelper.getColumnMean(mat).getArray());
		assertArrayEquals(new double[][] {{3, 0, 0}}, JamaHelper.getRowVector(mat, 1).getArray());
		assertArrayEquals(new double[][] {{6}, {0}}, JamaHelper.getColumnVector(mat, 2).getArray());
		// normalize scales in place to a Frobenius norm of 1: the squares add up to 50, so the
		// first entry becomes 1 / sqrt(50).
		JamaHelper.normalize(mat);
		assertEquals(1.0, mat.normF(), 1e-12);
		assertEquals(1 / Math.sqrt(50), mat.get(0, 0), 1e-12);
	}
}
