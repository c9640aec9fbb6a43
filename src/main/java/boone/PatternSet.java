/*
 * A set of input patterns, one list of doubles each. Callers add patterns to the list that
 * getInputs returns; JamaHelper.createRowMatrix lays them out as matrix rows.
 */
package boone;

import java.util.ArrayList;
import java.util.List;

public class PatternSet {

	// Private Instance Variables

	private final List<List<Double>> inputs = new ArrayList<>();


	// Public Methods

	public List<List<Double>> getInputs() {
		return inputs;
	} // getInputs()


	public int size() {
		return inputs.size();
	} // size()


	/**
	 * The length of the longest input pattern.
	 */
	public int getInputPatternSize() {
		int size = 0;
		for (List<Double> inputPattern : inputs)
			size = Math.max(size, inputPattern.size());
		return size;
	} // getInputPatternSize()

} // class PatternSet
