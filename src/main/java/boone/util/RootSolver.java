/*
 * Locates where a Function crosses zero by stepping through intervals of x and bisecting on f.map
 * values, using f.mapDerivative to choose and tune intervals. findRoot walks forward from
 * startValue with an adaptive step and keeps only rising crossings away from the start; calcLimit
 * wraps the function in Function.Scaled with a factor of 1 or -1 and an offset of -baseline, then
 * hands it to fastRootAlgorithm, whose step doubles each round. All searches share precision_ as
 * the tolerance on |f(x)| and give NaN when nothing is found.
 */
package boone.util;

import boone.map.Function;

/**
 * Root-finding routines for functions.
 */
public class RootSolver {

	// Private Instance Variables

	private double precision_ = 0.00001;


	// Public Methods

	/**
	 * The method of locating function inflections has a lot of heuristics in it.
	 */
	public double findRoot(Function f, double startValue, double endValue) {
		// Loop through function domain in small steps, stopping
		// when sign changes (using specified precision test).
		double stepSize = 0.001;
		// The starting step is also the floor the tuning below falls back to.
		double origStepSize = stepSize;
		double inflection = Double.NaN;
		double leftValue = startValue;
		double rightValue = leftValue + stepSize;
		double left = f.map(leftValue);
		double right = f.map(rightValue);
		double derivative = f.mapDerivative(rightValue);
		double dd;

		while (rightValue <= endValue) {
			// Because sign counts zero as positive, moving from negative onto exactly zero counts
			// as a crossing.
			if (sign(left) != sign(right)) {    // Includes zero case.
				// A crossing is dropped when bisection fails, lies within precision_ of startValue
				// or has a falling slope; the scan then carries on from the right end.
				inflection = bisection(leftValue, rightValue, f);
				// According to given precision, inflection is x = 0. Check
				// with true starting value.
				if (!Double.isNaN(inflection)
						&& (Math.abs(startValue - inflection) > precision_))
					if (f.mapDerivative(inflection) >= 0.0)   // Inflection must be increasing slope.
						return inflection;

			} // if
			leftValue = rightValue;
			rightValue += stepSize;
			left = right;
			right = f.map(rightValue);
			derivative = f.mapDerivative(leftValue);
			// Use some heuristics to fine tune step size, until zero is reached.
			dd = right + (stepSize * derivative);
			// Far from zero the step grows by 10% per round until it passes 0.25 (or 0.15 for |f|
			// above 5); near zero with a rising slope it shrinks by 10% but is reset to the
			// original step once below it, e.g. 0.0011 becomes 0.00099 and then 0.001.
			if ((Math.abs(right) > 10.0) && (Math.abs(dd) > 5.0))
				stepSize = (stepSize > 0.25) ? stepSize : stepSize * 1.1;
			else if ((Math.abs(right) > 5.0) && (Math.abs(dd) > 5.0))
				stepSize = (stepSize > 0.15) ? stepSize : stepSize * 1.1;
			else if ((Math.abs(right) < 2.0) && (derivative >= 0.0))
				stepSize = (stepSize < origStepSize) ? origStepSize : stepSize * 0.9;
			else if ((Math.abs(right) < 2.0) && (derivative < 0.0))
				stepSize = (stepSize > 0.1) ? stepSize : stepSize * 1.1;
			else if (Math.abs(right) <= 1.0)
				stepSize = origStepSize;

		} // while
		// No inflection point found within domain.
		return Double.NaN;
	} // findRoot()


	/**
	 * Type 0 takes a root searched from 0 and a second one from the negated, shifted function
	 * searched from that root, preferring the second when it exists. Type 1 uses the slope at 0 to
	 * pick the direction, and a slope of exactly 0 leaves the limit at 0.0. Any other type throws
	 * Function.NotImplemented.
	 */
	public double calcLimit(Function f, int activationType, double baseline) {
		double limit = 0.0;

		// Type 0: solve for positive and negative limit.
		if (activationType == 0) {
			double posLimit = fastRootAlgorithm(new Function.Scaled(1.0, -baseline, f), 0.0);
			f = new Function.Scaled(-1.0, -baseline, f);
			double negLimit = fastRootAlgorithm(f, posLimit);

			// Make sure both limits are valid.
			if (Double.isNaN(negLimit))
				limit = posLimit;
			else
				limit = negLimit;

		} // if
		// Type 1: solve for a one-sided limit depending on slope.
		else if (activationType == 1) {
			double slope = f.mapDerivative(0.0);
			// Solve for positive limit when angled positive..
			if (slope > 0.0) {
				f = new Function.Scaled(1.0, -baseline, f);
				limit = fastRootAlgorithm(f, 0.0);

			} // if
			// Solve for negative limit when angled negative.
			if (slope < 0.0) {
				f = new Function.Scaled(-1.0, -baseline, f);
				limit = fastRootAlgorithm(f, 0.0);

			} // if
		} // else if
		// Unknown function type, terminate.
		else
			throw new Function.NotImplemented("Unknown function type");
		return limit;
	} // calcLimit()


	// Private Methods

	private double fastRootAlgorithm(Function f, double startingPoint) {
		// From a start of 0 the intervals are [0, 0.01], [0.01, 0.03], [0.03, 0.07] and so on,
		// each twice as wide as the one before.
		double stepSize = 0.01;
		double leftValue = startingPoint;
		double rightValue = leftValue + stepSize;
		// The search ends with NaN once left plus step would pass Double.MAX_VALUE, which makes
		// earlyLimit negative.
		double earlyLimit = Double.MAX_VALUE - leftValue - stepSize;

		// Bound domain by Double.MAX_VALUE, if no roots are found.
		while (earlyLimit >= 0.0) {
			// Three cases are checked in order: f exactly zero and flat at the right end goes to
			// modifiedBisection, f going from non-negative to non-positive goes to bisection, and
			// both ends negative with a falling slope goes to handleSpecialCase.
			if ((f.map(rightValue) == 0.0) && (f.mapDerivative(rightValue) == 0.0))
				return modifiedBisection(leftValue, rightValue, f);
			else if ((f.map(leftValue) >= 0.0) && (f.map(rightValue) <= 0.0))
				return bisection(leftValue, rightValue, f);
			else if ((f.map(leftValue) < 0.0) && (f.map(rightValue) < 0.0)
					&& (f.mapDerivative(rightValue) < 0.0))   // The hideous special case.
				return handleSpecialCase(f, leftValue, rightValue);

			// Step to next interval.
			leftValue = rightValue;
			stepSize *= 2;
			rightValue += stepSize;
			earlyLimit = Double.MAX_VALUE - leftValue - stepSize;

		} // while
		return Double.NaN;
	} // fastRootAlgorithm()


	/**
	 * Handles the case where <code>f(x)</code> is negative at both
	 * <code>leftValue</code> and <code>rightValue</code> with a falling slope
	 * at <code>rightValue</code>. Bisects the interval until a positive
	 * <code>f(x)</code> or a zero with falling slope is found, or the bounds meet.
	 */
	private double handleSpecialCase(Function f, double leftValue,
									 double rightValue) {
		// Double-bisect until nearest maximum or mininum has been found.
		double leftBound = leftValue;
		double rightBound = rightValue;
		double x;
		double y;
		boolean done = false;
		while (!done) {
			x = (leftBound + rightBound) / 2.0;
			y = f.mapDerivative(x);
			// Bounds that meet leave no maximum to find; bisection then searches the whole interval.
			if ((x == leftBound) || (x == rightBound))
				done = true;
			// A negative value on a falling slope moves the right bound in, on a rising slope the
			// left bound; the search narrows toward a point where f turns positive or reaches
			// zero.
			else if (f.map(x) < 0.0) {
				if (y < 0.0)
					rightBound = x;
				else
					leftBound = x;

			} // if
			else if (f.map(x) > 0.0) {    // Yummy, maximum found.
				leftValue = leftBound;
				rightValue = rightBound;
				done = true;

			} // else if
			else if ((f.map(x) == 0.0) && (y < 0.0)) {     // Sweet, conflicting minimum found.
				leftValue = x;
				rightValue = x;
				done = true;
			} // else if
			// A zero on a rising slope has the maximum to its right.
			else
				leftBound = x;

		} // while
		// In the zero case both ends equal x, so bisection returns x on its first pass because
		// |f(x)| is 0.
		return bisection(leftValue, rightValue, f);
	} // handleSpecialCase()


	/**
	 * Halves at most 100 times, returning the first midpoint with |f| below precision_ and
	 * otherwise keeping the half whose ends differ in sign. E.g. f(x) = x - 0.3 on [0, 1]: f(0.5)
	 * = 0.2 differs in sign from f(0) = -0.3, so the right end moves to 0.5; then f(0.25) = -0.05
	 * matches, so the left end moves to 0.25.
	 */
	private double bisection(double leftValue, double rightValue, Function f) {
		double bisected;

		for (int stoppingCount = 100; stoppingCount > 0; stoppingCount--) {
			bisected = (leftValue + rightValue) / 2.0;
			// Note: precision_ has no meaning with infinite functions.
			if (Math.abs(f.map(bisected)) < precision_)
				return bisected;
			if (sign(f.map(bisected)) == sign(f.map(leftValue)))
				leftValue = bisected;
			else
				rightValue = bisected;

		} // for stoppingCount
		return Double.NaN;
	} // bisection()


	/**
	 * Runs a fixed 250 halvings, moving the right end onto any point where f is exactly zero, so
	 * it converges on the left edge of a flat zero region; e.g. f zero only for x at or above
	 * 0.005 on [0, 0.01] gives about 0.005.
	 */
	private double modifiedBisection(double leftValue, double rightValue,
									 Function f) {
		double bisected;

		for (int stoppingCount = 250; stoppingCount > 0; stoppingCount--) {
			bisected = (leftValue + rightValue) / 2.0;
			if (f.map(bisected) == 0.0)
				rightValue = bisected;
			else
				leftValue = bisected;

		} // for stoppingCount
		return rightValue;
	} // modifiedBisection()


	/**
	 * Zero counts as positive, which the crossing tests in findRoot and bisection rely on.
	 */
	private int sign(double value) {
		if (value < 0.0)
			return -1;
		return 1;
	} // sign()

} // class RootSolver
