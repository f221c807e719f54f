/*
 * Declares the drawing calls the game makes, in screen pixels. The shape, text, image and polygon
 * calls take no colour of their own, so colour, line width and text settings are set first and
 * apply to what is drawn after.
 */
package com.priberia.graphics;

import com.priberia.Dimension;

/**
 * Everything the game draws goes through a Painter, in screen pixels. Colours take alpha first.
 */
public interface Painter {
	public void setColor(Color c);

	public void setColor(int r, int g, int b);

	public void setColor(int a, int r, int g, int b);

	public void fillRect(int x, int y, int width, int height);

	public void drawRect(int x, int y, int width, int height);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void fillOval(int x, int y, int width, int height);

	public void drawOval(int x, int y, int width, int height);

	/**
	 * Draws the image scaled into the box; a negative height draws it flipped.
	 */
	public void drawImage(Image image, int x, int y, int width, int height);

	/**
	 * y is the baseline of the text.
	 */
	public void drawString(String s, int x, int y);

	public void setTextSize(float size);

	public void setTextIsBold(boolean bold);

	/**
	 * A null wrapper is the default font.
	 */
	public void setTypeface(TypefaceWrapper typeface);

	public Dimension getStringBounds(String s);

	public void setLineWidth(float width);

	public float getLineWidth();

	/**
	 * Polygon carries whole-pixel corners; the D variants take double coordinates.
	 */
	public void fillPolygon(Polygon polygon);

	public void fillDPolygon(DPolygon polygon);

	public void drawDPolygon(DPolygon polygon);

	/**
	 * npoints tells how many leading entries of the two arrays are corners, as the npoints field
	 * does in Polygon.
	 */
	public void fillDPolygon(double[] xpoints, double[] ypoints, int npoints);

	public void drawDPolygon(double[] xpoints, double[] ypoints, int npoints);
}
