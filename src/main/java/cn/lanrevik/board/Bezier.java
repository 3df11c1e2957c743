/*
 * Paints one smoothed piece of a pen stroke as a chain of short straight lines whose width changes
 * along the way. The constructor fixes the four points and derives nextStartPoint. draw sets the
 * colour, works out the width at nextStartPoint and hands each quadratic half to drawQuad, which
 * samples the half and draws it line by line. The second half is painted only while mIsMouseUp is
 * true, so the piece that ends the stroke must have it set before draw.
 */
package cn.lanrevik.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One piece of a pen stroke. While the finger is down it paints from its start point, pulled
 * towards the first control point, to nextStartPoint (the midpoint of the two control points),
 * where the next piece starts in the same direction; once mIsMouseUp is set it goes on from there,
 * pulled towards the second control point, to its end point.
 */
public class Bezier {
	/**
	 * Midpoint of the two control points, time included; long division drops any half, so times 3
	 * and 4 give 3.
	 */
	public Point nextStartPoint;
	public boolean mIsMouseUp;
	/**
	 * Hold the widths of the last draw call, written at its start.
	 */
	public float mStartWidth;
	public float mEndWidth;
	private Point startPoint;
	private Point control1;
	private Point control2;
	private Point endPoint;
	/**
	 * Red, green, blue, alpha order, 0 to 255; starts as opaque black.
	 */
	private int[] color = {0, 0, 0, 255};

	public Bezier(Point startPoint, Point control1, Point control2, Point endPoint, boolean isMouseUp) {
		this.startPoint = startPoint;
		this.control1 = control1;
		this.control2 = control2;
		this.endPoint = endPoint;
		this.mIsMouseUp = isMouseUp;
		this.nextStartPoint = new Point((control1.x + control2.x) / 2, (control1.y + control2.y) / 2,
				(control1.time + control2.time) / 2);
	}

	public void setColor(int[] rgba) {
		// Copies the first four entries, so later changes to the caller's array leave this piece's
		// colour alone; a shorter array throws.
		color = new int[]{rgba[0], rgba[1], rgba[2], rgba[3]};
	}

	/**
	 * Paints the piece with its width going from startWidth to endWidth; returns endWidth.
	 */
	public float draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
		mStartWidth = startWidth;
		mEndWidth = endWidth;
		paint.setColor(Color.argb(color[3], color[0], color[1], color[2]));
		// These are lengths of the control polygon, not of the curve itself, which is enough to
		// split the width change between the halves.
		float firstLength = startPoint.distanceTo(control1) + control1.distanceTo(nextStartPoint);
		float length = firstLength;
		if (mIsMouseUp) {
			length += nextStartPoint.distanceTo(control2) + control2.distanceTo(endPoint);
		}
		// Example: widths 2 to 6 with a first polygon of 30 and a second of 10 give 2 + 4 * 30/40
		// = 5 at nextStartPoint. While the finger is down, length equals firstLength, so the first
		// half alone tapers all the way to endWidth; a zero length also gives endWidth.
		float midWidth = startWidth + (endWidth - startWidth) * (length > 0 ? firstLength / length : 1);
		drawQuad(canvas, paint, startPoint, control1, nextStartPoint, startWidth, midWidth);
		if (mIsMouseUp) {
			drawQuad(canvas, paint, nextStartPoint, control2, endPoint, midWidth, endWidth);
		}
		return endWidth;
	}

	private void drawQuad(Canvas canvas, Paint paint, Point from, Point control, Point to, float fromWidth, float toWidth) {
		// About one line per two pixels of polygon length, at least one: a polygon of 21 gives 10
		// lines, a point-sized curve gives one.
		int steps = Math.max(1, (int) ((from.distanceTo(control) + control.distanceTo(to)) / 2));
		float lastX = from.x;
		float lastY = from.y;
		for (int i = 1; i <= steps; i++) {
			float t = (float) i / steps;
			float u = 1 - t;
			// Quadratic Bezier at t, from `from` at t = 0 to `to` at t = 1; each line starts where
			// the last one ended, so the lines leave no gaps.
			float x = u * u * from.x + 2 * u * t * control.x + t * t * to.x;
			float y = u * u * from.y + 2 * u * t * control.y + t * t * to.y;
			paint.setStrokeWidth(fromWidth + (toWidth - fromWidth) * t);
			canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
	}
}
