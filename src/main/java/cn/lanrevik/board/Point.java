/*
 * A board position with an ordering stamp, plus the distance and speed between two points.
 */
package cn.lanrevik.board;

/**
 * A board point; time is the order PenBrush gives its points (1, 2, 3 ...).
 */
public class Point {
	public float x;
	public float y;
	public long time;

	/**
	 * Leaves time at 0.
	 */
	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float distanceTo(Point other) {
		float delx = other.x - this.x;
		float dely = other.y - this.y;
		return (float) Math.sqrt(delx * delx + dely * dely);
	}

	/**
	 * Distance from start over the time between the two points (at least one step).
	 */
	public float velocityFrom(Point start) {
		// Example: points 30 apart with times 3 and 5 give 15; equal or reversed times divide by
		// 1, so the result is never infinite.
		return distanceTo(start) / Math.max(1, this.time - start.time);
	}
}
