package app.call.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that takes only numbers between a min and max value.
 */
public class RangeInputFilter implements InputFilter {

	private int mMin;
	private int maximum;

	/**
	 * The bounds may be given in either order.
	 */
	public RangeInputFilter(int min, int max) {
		this.mMin = min;
		this.maximum = max;
	}

	// Method that verifies if the new number is in a given mMin and max ranges.
	private boolean isInRange(int min, int max, int t) {
		// Both ends are inclusive and the order does not matter, so (10, 1) accepts 1 through 10.
		return max > min ? t >= min && t <= max : t >= max && t <= min;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		// Builds the text as it would read after the edit. For example, dest "12", dstart 1, dend
		// 1 and source "5" give "152".
		try {
			// Remove the string out of destination that is to be replaced
			String newVal = dest.toString().substring(0, dstart)
					+ dest.toString().substring(dend, dest.toString().length());
			// Add the new string in
			newVal = newVal.substring(0, dstart) + source.toString()
					+ newVal.substring(dstart, newVal.length());
			int input = Integer.parseInt(newVal);
			if (isInRange(mMin, maximum, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		// Returning "" rejects the edit, while null keeps it. Empty or non-numeric results end
		// here too, so the last character cannot be deleted.
		return "";
	}
}
