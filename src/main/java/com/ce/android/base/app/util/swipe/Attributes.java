/*
 * Defines the Mode enum, with Single and Multiple values, nested in Attributes.
 */
package com.ce.android.base.app.util.swipe;

public class Attributes {
	public enum Mode {
		Single, Multiple
	}
}
