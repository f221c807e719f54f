/*
 * Holds one platform Typeface, set once at construction, for painters to unwrap with getTypeface.
 */
package com.priberia.graphics;

import android.graphics.Typeface;

/**
 * Carries the platform typeface through the game's code to the painter.
 */
public class TypefaceWrapper {
	private Typeface typeface;

	public TypefaceWrapper(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}
}
