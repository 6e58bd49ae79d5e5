package com.welnerio.Short.Haircuts;

/**
 * The project's view attribute sets, for obtainStyledAttributes.
 */
public final class ViewAttributes {
	private ViewAttributes() { /* cannot be instantiated */ }

	public static final class Styleable {
		private Styleable() { /* cannot be instantiated */ }

		/**
		 * Index 0 adjust flags, 1 height ratio, 2 parent id, 3 width ratio.
		 */
		public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
