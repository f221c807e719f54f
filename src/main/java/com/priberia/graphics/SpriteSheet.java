/*
 * Pairs an image with the text file describing it, both kept as given.
 */
package com.priberia.graphics;

/**
 * An image with the text file that describes it.
 */
public class SpriteSheet {
	private Image image;
	private TextFile text;

	public SpriteSheet(Image image, TextFile text) {
		this.image = image;
		this.text = text;
	}
}
