/*
 * Draws a message box that can size itself to its text. paint wraps the text to the box width and
 * makes the box as tall as the lines when the height is 0. It paints the arrows first, so the box
 * covers their tails, then the box, the lines and the OK button. The text colour is picked from
 * the box colour's brightness, and it is also used for the outline and the arrows. okTouched tests
 * the same 100 by 50 area, scaled by getZoom, that paint draws for OK.
 */
package com.priberia;

import com.priberia.graphics.Color;
import com.priberia.graphics.Painter;
import com.priberia.graphics.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of word-wrapped text at a screen position, in pixels, with arrows from the box to points
 * of the screen and an optional OK button of its own.
 */
public class Message {
	private String text;
	private Point topLeft;
	private Dimension size;
	/**
	 * Only the top left is stored; the button's size always comes from getZoom.
	 */
	private Point okButton;
	private boolean centered;
	private float textSize = 20;
	private Color color = Color.BLACK;
	private boolean visible = true;
	private List<Point> arrowPoints = new ArrayList<Point>();

	/**
	 * @param size
	 *          A height of 0 makes the box as tall as its text.
	 * @param okButton
	 *          Top left of the OK button; null for none.
	 * @param centered
	 *          Whether each line is centred in the box rather than left aligned.
	 */
	public Message(String text, Point topLeft, Dimension size, Point okButton, boolean centered) {
		this.text = text;
		this.topLeft = topLeft;
		this.size = size;
		this.okButton = okButton;
		this.centered = centered;
	}

	public Message(String text, Point topLeft, Dimension size, Point okButton) {
		this(text, topLeft, size, okButton, false);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * The colour of the box; the text is white on a dark box and black on a light one.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Adds an arrow from the box to this screen point.
	 */
	public void addStaticArrowPoint(Point point) {
		arrowPoints.add(point);
	}

	public boolean hasOkButton() {
		return okButton != null;
	}

	/**
	 * Whether the screen point is on the OK button of a visible message.
	 */
	public boolean okTouched(Point p) {
		if (!visible || okButton == null)
			return false;
		double zoom = getZoom();
		return p.x >= okButton.x && p.x <= okButton.x + 100 * zoom && p.y >= okButton.y
				&& p.y <= okButton.y + 50 * zoom;
	}

	public void paint(Painter p) {
		if (!visible)
			return;
		p.setTextSize(textSize);
		p.setTextIsBold(false);
		// For text size 20 the pad is 8 and the line height 25, so with a height of 0, three lines
		// make the box 16 + 75 = 91 high.
		double pad = textSize * 0.4;
		double lineHeight = textSize * 1.25;
		List<String> lines = wrap(p, size.width - 2 * pad);
		double height = size.height > 0 ? size.height : 2 * pad + lines.size() * lineHeight;
		Color textColor = getTextColor();

		// Arrows go under the box, from its nearest edge to each point.
		for (Point to : arrowPoints) {
			// Clamping the target into the box gives the box's nearest point. A target inside the
			// box gives a zero-length arrow, which paintArrow skips.
			Point from = new Point(Math.max(topLeft.x, Math.min(topLeft.x + size.width, to.x)),
					Math.max(topLeft.y, Math.min(topLeft.y + height, to.y)));
			paintArrow(p, from, to, textColor);
		}

		p.setColor(color);
		p.fillRect((int) topLeft.x, (int) topLeft.y, (int) size.width, (int) height);
		p.setColor(textColor);
		p.drawRect((int) topLeft.x, (int) topLeft.y, (int) size.width, (int) height);
		// drawString takes a baseline, so the first line sits one text size below the padding.
		double y = topLeft.y + pad + textSize;
		for (String line : lines) {
			double x = topLeft.x + pad;
			if (centered)
				x = topLeft.x + (size.width - p.getStringBounds(line).width) * 0.5;
			p.drawString(line, (int) x, (int) y);
			y += lineHeight;
		}

		if (okButton != null) {
			double zoom = getZoom();
			int w = (int) (100 * zoom), h = (int) (50 * zoom);
			p.setColor(color);
			p.fillRect((int) okButton.x, (int) okButton.y, w, h);
			p.setColor(textColor);
			p.drawRect((int) okButton.x, (int) okButton.y, w, h);
			double okWidth = p.getStringBounds("OK").width;
			p.drawString("OK", (int) (okButton.x + (w - okWidth) * 0.5), (int) (okButton.y + (h + textSize * 0.7) * 0.5));
		}
	}

	/**
	 * Breaks the text at spaces into lines no wider than width; a word longer than that gets a
	 * line of its own.
	 */
	private List<String> wrap(Painter p, double width) {
		List<String> lines = new ArrayList<String>();
		String line = "";
		// A run of spaces gives empty words, which are skipped, so a line never holds a double
		// space.
		for (String word : text.split(" ")) {
			if (word.length() == 0)
				continue;
			String longer = line.length() == 0 ? word : line + " " + word;
			// The first word of a line is always taken, even when it is wider than the box, so no
			// line is ever empty.
			if (line.length() > 0 && p.getStringBounds(longer).width > width) {
				lines.add(line);
				line = word;
			} else {
				line = longer;
			}
		}
		if (line.length() > 0)
			lines.add(line);
		return lines;
	}

	private Color getTextColor() {
		// Weighted brightness: dark gray (64,64,64) gives 64 and white text, light gray
		// (192,192,192) gives 192 and black text.
		double brightness = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}

	private void paintArrow(Painter p, Point from, Point to, Color c) {
		double zoom = getZoom();
		double dx = to.x - from.x, dy = to.y - from.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length < 1)
			return;
		// Unit direction. The two ends of the head lie one head length back along it and 0.6 of
		// that to each side, so at zoom 1 they are 15 back and 9 to the side.
		double ux = dx / length, uy = dy / length;
		double head = 15 * zoom;
		int tx = (int) to.x, ty = (int) to.y;
		int lx = (int) (to.x - ux * head - uy * head * 0.6), ly = (int) (to.y - uy * head + ux * head * 0.6);
		int rx = (int) (to.x - ux * head + uy * head * 0.6), ry = (int) (to.y - uy * head - ux * head * 0.6);

		// A wide stroke in the box colour under a narrow one in the text colour keeps the arrow
		// visible on any background.
		float oldLineWidth = p.getLineWidth();
		p.setColor(color);
		p.setLineWidth((float) (7 * zoom));
		p.drawLine((int) from.x, (int) from.y, tx, ty);
		p.drawLine(tx, ty, lx, ly);
		p.drawLine(tx, ty, rx, ry);
		p.setColor(c);
		p.setLineWidth((float) (3 * zoom));
		p.drawLine((int) from.x, (int) from.y, tx, ty);
		p.drawLine(tx, ty, lx, ly);
		p.drawLine(tx, ty, rx, ry);
		// Restores the caller's line width so later strokes are not affected.
		p.setLineWidth(oldLineWidth);
	}

	private static double getZoom() {
		// Screen width over 800; on a screen 1200 wide the OK button is 150 by 75.
		return View.getInstance().getDimension().width / 800.0;
	}
}
