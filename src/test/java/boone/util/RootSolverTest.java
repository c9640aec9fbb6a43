package boone.util;

import static org.junit.jupiter.api.Assertions.*;

import boone.map.Function;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class RootSolverTest {

	RootSolver solver = new RootSolver();

	@Test
	void findRootSkipsFallingCrossingsAndGivesNaNWithoutOne() {
		// sin falls through zero at pi and rises at 2 pi.
		assertEquals(2 * Math.PI, solver.findRoot(new Function.Sinus(1.0), 0.5, 7.0), 1e-4);
		assertTrue(Double.isNaN(solver.findRoot(new Function.Sinus(1.0), 0.5, 6.0)));
	}

	@Test
	void calcLimitShiftsByTheBaseline() {
		// Type 0: exp(-x^2/2) falls to 0.5 at sqrt(2 ln 2).
		assertEquals(Math.sqrt(2 * Math.log(2)), solver.calcLimit(new Function.Exponential(), 0, 0.5), 1e-4);
		// Type 1 follows the slope at 0: sin(x) - 0.5 falls back through zero at 5 pi / 6.
		assertEquals(5 * Math.PI / 6, solver.calcLimit(new Function.Sinus(1.0), 1, 0.5), 1e-4);
		assertEquals(5 * Math.PI / 6, solver.calcLimit(new Function.Sinus(-1.0), 1, 0.5), 1e-4);
		assertEquals(0.0, solver.calcLimit(new Function.Exponential(), 1, 0.5));
		assertThrows(Function.NotImplemented.class, () -> solver.calcLimit(new Function.Sigmoid(), 2, 0.5));
	}

	@Test
	void calcLimitEndsWhenNoPeakLiesBetweenFallingNegativeEnds() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// exp(-x^2/2) never reaches 1.5, so the search keeps falling below it.
			assertTrue(Double.isNaN(solver.calcLimit(new Function.Exponential(), 0, 1.5)));
			// exp(-(x-0.005)^2/2) touches 1.0 at 0.005 with a flat slope.
			Function shifted = new Function.Composition(
					new Function.Scaled(1.0, -0.005, new Function.Identity()), new Function.Exponential());
			assertEquals(0.005, solver.calcLimit(shifted, 0, 1.0), 1e-5);
		});
	}
}
