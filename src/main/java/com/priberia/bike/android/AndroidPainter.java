/*
 * Draws the game's shapes, text and images on an android Canvas given through setCanvas. One
 * anti-aliased Paint is shared by every call, so each draw sets the fill or stroke style it needs,
 * while the colour, line width and text settings stay from earlier setter calls. Images become
 * Bitmaps on their first draw and are cached, and a Path, RectF, Rect and Matrix are reused on
 * every call.
 */
package com.priberia.bike.android;

import java.util.Map;
import java.util.WeakHashMap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.priberia.Dimension;
import com.priberia.graphics.Color;
import com.priberia.graphics.DPolygon;
import com.priberia.graphics.Image;
import com.priberia.graphics.Painter;
import com.priberia.graphics.Polygon;
import com.priberia.graphics.TypefaceWrapper;

/**
 * Paints on an android Canvas: one Paint carries the colour, line width and text settings.
 */
public class AndroidPainter implements Painter {
	/**
	 * Null until setCanvas is called; any draw before that throws NullPointerException.
	 */
	private Canvas canvas;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// images are drawn without the current colour's alpha
	private Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// reused each call, so a frame allocates as little as possible
	private Path path = new Path();
	private RectF rect = new RectF();
	private Rect textBounds = new Rect();
	private Matrix matrix = new Matrix();

	// Bitmaps built from the game's images, made once per image.
	private Map<Image, Bitmap> bitmaps = new WeakHashMap<Image, Bitmap>();

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void setColor(Color c) {
		// Color keeps alpha first, the same order argb takes.
		setColor(c.a, c.r, c.g, c.b);
	}

	@Override
	public void setColor(int r, int g, int b) {
		setColor(255, r, g, b);
	}

	@Override
	public void setColor(int a, int r, int g, int b) {
		paint.setColor(android.graphics.Color.argb(a, r, g, b));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		// Width and height become the right and bottom edges: (10,20,30,40) covers 10..40 across
		// and 20..60 down.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		rect.set(x, y, x + width, y + height);
		canvas.drawOval(rect, paint);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		rect.set(x, y, x + width, y + height);
		canvas.drawOval(rect, paint);
	}

	@Override
	public void drawImage(Image image, int x, int y, int width, int height) {
		Bitmap bitmap = bitmaps.get(image);
		if (bitmap == null) {
			// pixels must hold width × height ARGB ints, row by row.
			bitmap = Bitmap.createBitmap(image.pixels, image.width, image.height,
					Bitmap.Config.ARGB_8888);
			bitmaps.put(image, bitmap);
		}
		// A negative height scales by a negative factor: the picture is drawn upward from y,
		// flipped.
		matrix.setScale((float) width / image.width, (float) height / image.height);
		// Scaling comes first, then the move, so the image scales about its own corner: a 64 pixel
		// image drawn 128 wide at x 10 spans 10..138.
		matrix.postTranslate(x, y);
		canvas.drawBitmap(bitmap, matrix, imagePaint);
	}

	@Override
	public void drawString(String s, int x, int y) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(s, x, y, paint);
	}

	@Override
	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	@Override
	public void setTextIsBold(boolean bold) {
		paint.setFakeBoldText(bold);
	}

	@Override
	public void setTypeface(TypefaceWrapper typeface) {
		// Null is passed to Paint as null, which selects the default typeface.
		paint.setTypeface(typeface == null ? null : typeface.getTypeface());
	}

	@Override
	public Dimension getStringBounds(String s) {
		paint.getTextBounds(s, 0, s.length(), textBounds);
		// The width is the advance from measureText, which includes the side spacing. The height
		// is the tight height of the drawn glyphs, so it depends on the letters.
		return new Dimension(paint.measureText(s), textBounds.height());
	}

	@Override
	public void setLineWidth(float width) {
		// Applies to every stroked line and outline from now on; fills ignore it.
		paint.setStrokeWidth(width);
	}

	@Override
	public float getLineWidth() {
		return paint.getStrokeWidth();
	}

	@Override
	public void fillPolygon(Polygon polygon) {
		path.reset();
		for (int i = 0; i < polygon.npoints; i++) {
			if (i == 0) {
				// The first vertex starts the path, each later one adds an edge, and close joins
				// back to the first.
				path.moveTo(polygon.xpoints[i], polygon.ypoints[i]);
			} else {
				path.lineTo(polygon.xpoints[i], polygon.ypoints[i]);
			}
		}
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	@Override
	public void fillDPolygon(DPolygon polygon) {
		fillDPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	@Override
	public void drawDPolygon(DPolygon polygon) {
		drawDPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	@Override
	public void fillDPolygon(double[] xpoints, double[] ypoints, int npoints) {
		setPath(xpoints, ypoints, npoints);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawDPolygon(double[] xpoints, double[] ypoints, int npoints) {
		setPath(xpoints, ypoints, npoints);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	private void setPath(double[] xpoints, double[] ypoints, int npoints) {
		// The reused path is cleared first; with no points it stays empty and draws nothing.
		path.reset();
		for (int i = 0; i < npoints; i++) {
			if (i == 0) {
				path.moveTo((float) xpoints[i], (float) ypoints[i]);
			} else {
				path.lineTo((float) xpoints[i], (float) ypoints[i]);
			}
		}
		path.close();
	}
}
