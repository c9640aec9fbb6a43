/*
 * Exercises every Function kind: creation by name and its error path, values and output bounds,
 * spline knots and their straight-line continuation, analytic derivatives against finite
 * differences, NotImplemented for missing derivatives, deep cloning, and a round trip through XML.
 * all() builds fresh instances on each call, so loops over it never share state. The XML test
 * reads each function back with Xml.getStorable and compares values at POINTS.
 */
package boone.map;

import static org.junit.jupiter.api.Assertions.*;

import boone.util.ExceptionHandler;
import boone.util.Xml;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class FunctionTest {

	/**
	 * The spline tests expect entries 1 to 11 at x = -10, -8, ..., 10, so FIB[6] = 13 sits at x =
	 * 0; entry 0 is not checked as a knot value.
	 */
	static final double[] FIB = {10, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144};
	/**
	 * Reaches past the outer knots at -10 and 10, so continuation beyond them is covered too.
	 */
	static final double[] POINTS = {-12, -7, -4.5, -0.7, 0.3, 2.2, 4.6, 9.1, 12};

	/** The seventeen functions, each with parameters other than its defaults where it has any. */
	static Function[] all() {
		// Each spline gets its own clone of FIB, since a later test writes into a spline's data
		// array and a shared array would change the constant.
		return new Function[] {new Function.SignumWithoutZero(), new Function.Signum(),
				new Function.Sigmoid(), new Function.Exponential(-1.0), new Function.AboutEqual(0.5, 1.5),
				new Function.GreaterThan(0.3), new Function.LessThan(0.3), new Function.AtMost(0.3),
				new Function.AtLeast(0.3), new Function.Identity(), new Function.Sinus(0.7),
				new Function.Clip(-1.0, 2.0), new Function.TanHyp(),
				new Function.Composition(new Function.Sinus(0.5), new Function.Exponential(-2.0)),
				new Function.Scaled(2.0, 1.0, new Function.TanHyp()),
				new Function.CatmullRomSpline(FIB.clone()), new Function.NaturalSpline(FIB.clone())};
	}

	@Test
	void createsByBareAndQualifiedNameAndGivesNullForUnknown() {
		assertEquals(Function.Sigmoid.class, Function.create("Sigmoid").getClass());
		// A qualified name uses the binary form, with $ before the nested class.
		assertEquals(Function.Scaled.class, Function.create("boone.map.Function$Scaled").getClass());
		assertNull(Function.create("NoSuchFunction"));
	}

	@Test
	void createRoutesAFailureToTheDefaultHandler() {
		StringBuilder seen = new StringBuilder();
		ExceptionHandler old = ExceptionHandler.getDefaultHandler();
		// The default handler is process-wide, so the old one is put back in finally even when the
		// assertion fails.
		ExceptionHandler.setDefaultHandler(new ExceptionHandler() {
			public void handleException(Throwable t, String sender) {
				seen.append(t.getClass().getSimpleName()).append(' ').append(sender);
			}
		});
		try {
			// "Conversion" resolves to a class that is not a Function, so the cast inside create
			// fails; create reports the ClassCastException with the call as sender text and
			// returns null.
			assertNull(Function.create("Conversion"));
		} finally {
			ExceptionHandler.setDefaultHandler(old);
		}
		assertEquals("ClassCastException Function.create(\"Conversion\")", seen.toString());
	}

	@Test
	void mapsValuesAndBounds() {
		assertEquals(-1.0, new Function.SignumWithoutZero().map(0.0));
		assertEquals(0.0, new Function.Signum().map(0.0));
		assertEquals(-1.0, new Function.Signum().map(-3.0));
		assertEquals(0.5, new Function.Sigmoid().map(0.0));
		assertEquals(Math.exp(-0.5), new Function.Exponential().map(1.0), 1e-15);
		Function about = new Function.AboutEqual();
		assertEquals(1.0, about.map(0.9));
		assertEquals(0.0, about.map(0.8));
		assertEquals(0.0, about.map(1.2));
		// At the threshold itself the strict tests give 0 and AtMost and AtLeast give 1.
		assertEquals(0.0, new Function.GreaterThan(0.3).map(0.3));
		assertEquals(0.0, new Function.LessThan(0.3).map(0.3));
		assertEquals(1.0, new Function.AtMost(0.3).map(0.3));
		assertEquals(1.0, new Function.AtLeast(0.3).map(0.3));
		assertEquals(Math.sin(0.35), new Function.Sinus(0.7).map(0.5), 1e-15);
		// Bounds given high-first still clip to [-1, 2], and the getters report them in order.
		Function clip = new Function.Clip(2.0, -1.0);
		assertEquals(-1.0, clip.map(-5.0));
		assertEquals(2.0, clip.map(5.0));
		assertEquals(-1.0, clip.getMinValue());
		assertEquals(2.0, clip.getMaxValue());
		assertEquals(Math.tanh(0.3), new Function.TanHyp().map(0.3), 1e-15);

		Function comp = new Function.Composition(new Function.Identity(), new Function.Sigmoid());
		assertEquals(new Function.Sigmoid().map(3.0), comp.map(3.0));
		assertEquals(0.0, comp.getMinValue());
		assertEquals(1.0, comp.getMaxValue());
		// Bounds follow factor * inner bound + offset: tanh lies in (-1, 1), so 2 * -1 + 1 = -1
		// and 2 * 1 + 1 = 3.
		Function scaled = new Function.Scaled(2.0, 1.0, new Function.TanHyp());
		assertEquals(2 * Math.tanh(0.3) + 1, scaled.map(0.3), 1e-15);
		assertEquals(-1.0, scaled.getMinValue());
		assertEquals(3.0, scaled.getMaxValue());
		// A negative factor swaps the ends: -2 * 1 + 0.5 = -1.5 is the minimum and -2 * -1 + 0.5 =
		// 2.5 the maximum.
		Function flipped = new Function.Scaled(-2.0, 0.5, new Function.TanHyp());
		assertEquals(-1.5, flipped.getMinValue());
		assertEquals(2.5, flipped.getMaxValue());
	}

	@Test
	void splinesPassThroughTheirKnotsAndGoOnLinearly() {
		for (Function f : new Function[] {new Function.CatmullRomSpline(FIB.clone()),
				new Function.NaturalSpline(FIB.clone())}) {
			// For i = 11 the knot is at x = -10 + 2 * 10 = 10, with value 144.
			for (int i = 1; i < FIB.length; i++)
				assertEquals(FIB[i], f.map(-10 + 2 * (i - 1)), 1e-9, f.getClass() + " knot " + i);
			// Beyond the outer knots both continue as straight lines.
			assertEquals(f.map(-14) - f.map(-12), f.map(-12) - f.map(-10), 1e-9);
			assertEquals(f.map(14) - f.map(12), f.map(12) - f.map(10), 1e-9);
		}
		Function catmull = new Function.CatmullRomSpline();
		// With no data the Catmull-Rom spline gives 0.5 at 0 and reports no finite lower bound.
		assertEquals(0.5, catmull.map(0.0), 1e-12);
		assertEquals(-Double.MAX_VALUE, catmull.getMinValue());
	}

	@Test
	void derivativesMatchCentralDifferences() {
		for (Function f : all()) {
			// Functions with jumps or kinks are skipped, since differences across those points
			// prove nothing; Signum.* covers both signum kinds.
			if (f.getClass().getSimpleName().matches("Signum.*|AboutEqual|GreaterThan|LessThan|AtMost|AtLeast|Clip"))
				continue;
			for (double x : POINTS) {
				// Central difference with step 1e-5; the tolerance grows with the slope, so a
				// slope of 500 allows 5e-3.
				double d1 = (f.map(x + 1e-5) - f.map(x - 1e-5)) / 2e-5;
				assertEquals(d1, f.mapDerivative(x), 1e-5 * Math.max(1, Math.abs(d1)), f + " at " + x);
				// Splines get only the first-derivative check; NaturalSpline throws NotImplemented
				// for the second.
				if (f instanceof Function.Spline)
					continue;
				// Second difference with step h = 1e-4, divided by h squared, 1e-8.
				double d2 = (f.map(x + 1e-4) - 2 * f.map(x) + f.map(x - 1e-4)) / 1e-8;
				assertEquals(d2, f.mapSecondDerivative(x), 1e-4, f + " at " + x);
			}
		}
	}

	@Test
	void derivativesThatDoNotExistThrowNotImplemented() {
		// Signum has no derivative, and an inner function without one makes a Composition or
		// Scaled throw the same error.
		assertThrows(Function.NotImplemented.class, () -> new Function.Signum().mapDerivative(1.0));
		assertThrows(Function.NotImplemented.class,
				() -> new Function.NaturalSpline().mapSecondDerivative(1.0));
		assertThrows(Function.NotImplemented.class,
				() -> new Function.Composition(new Function.Clip(), new Function.Sigmoid()).mapDerivative(0.5));
		assertThrows(Function.NotImplemented.class,
				() -> new Function.Scaled(2.0, 0.0, new Function.AboutEqual()).mapSecondDerivative(0.5));
	}

	@Test
	void clonesAreDeep() {
		Function.Sinus inner = new Function.Sinus(0.5);
		Function comp = new Function.Composition(inner, new Function.Identity());
		Function scaled = new Function.Scaled(2.0, 0.0, inner);
		Function compCopy = comp.clone();
		Function scaledCopy = scaled.clone();
		// Changing the shared inner Sinus after cloning must not reach the copies, so both still
		// compute sin(0.5 * 1.0).
		inner.factor = 3.0;
		assertEquals(Math.sin(0.5), compCopy.map(1.0), 1e-15);
		assertEquals(2 * Math.sin(0.5), scaledCopy.map(1.0), 1e-15);

		for (Function.Spline spline : new Function.Spline[] {new Function.CatmullRomSpline(FIB.clone()),
				new Function.NaturalSpline(FIB.clone())}) {
			Function copy = ((Function) spline).clone();
			// Index 6 holds the knot at x = 0; the copy still maps 0 to 13, so clone copied the
			// array.
			spline.getData()[6] = 100;
			assertEquals(13.0, copy.map(0.0), 1e-9);
			assertNotSame(spline.getData(), ((Function.Spline) copy).getData());
		}
	}

	@Test
	void naturalSplineSetDataRecomputes() {
		Function.NaturalSpline spline = new Function.NaturalSpline();
		double[] data = FIB.clone();
		spline.setData(data);
		// Unlike clone, setData keeps the given array itself, and the values at 0 and 10 already
		// follow it right after the call.
		assertSame(data, spline.getData());
		assertEquals(13.0, spline.map(0.0), 1e-9);
		assertEquals(144.0, spline.map(10.0), 1e-9);
	}

	@Test
	void everyFunctionComesBackFromXml() {
		// A Scaled over a Composition checks that stored functions nest and come back recursively.
		Function nested = new Function.Scaled(2.0, 1.0,
				new Function.Composition(new Function.Exponential(-1.0), new Function.Clip(0.2, 0.6)));
		Function[] functions = all();
		functions = java.util.Arrays.copyOf(functions, functions.length + 1);
		functions[functions.length - 1] = nested;
		for (Function f : functions) {
			Element parent = new Element("net");
			f.toXML(parent);
			Function back = (Function) Xml.getStorable(parent, "activationFn");
			assertEquals(f.getClass(), back.getClass());
			for (double x : POINTS)
				assertEquals(f.map(x), back.map(x), 1e-12, f.getClass() + " at " + x);
		}
		// A parent without an activationFn child gives null rather than an exception.
		assertNull(Xml.getStorable(new Element("net"), "activationFn"));
	}
}
