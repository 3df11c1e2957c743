/*
 * Unit checks, run under Robolectric, of the board's record parsing, pen angles, bone strokes and
 * polyline drawing. Each test builds its objects directly and reads their fields or pixels,
 * without starting any activity.
 */
package cn.lanrevik.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Parses a comma record with the fixed arguments 2, 100 and 50, from which every expected
     * number below is worked out.
     */
    private static Grid grid(BoardDoc doc, String record) {
        return new Grid(doc, record.split(","), 2, 100, 50);
    }

    /**
     * Pairs flat x, y values into points; an odd count throws.
     */
    private static ArrayList<Point> points(float... xy) {
        ArrayList<Point> points = new ArrayList<Point>();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new Point(xy[i], xy[i + 1]));
        }
        return points;
    }

    @Test
    public void gridRecordsParseOriginPointsMarkerImageTextAndSource() {
        BoardDoc doc = new BoardDoc(0);
        // Origin 10, 20 is expected at 120, 90, that is 10 * 2 + 100 and 20 * 2 + 50. Font 7
        // becomes 14, and points 1, 2 and 3, 4 come out doubled. The colour and thickness 4 are
        // taken as written, and the -999 pair stays unscaled.
        Grid line = grid(doc, "1,2,0,5,10,20,7,-1,1,2,3,255.0,4,1,2,3,4,-999,-999");
        assertEquals(2, line.type);
        assertEquals(5, line.gridIndex);
        assertEquals(120f, line.org.x, 0);
        assertEquals(90f, line.org.y, 0);
        assertEquals(14f, line.fontSize, 0);
        assertArrayEquals(new int[] { 1, 2, 3, 255 }, line.color);
        assertEquals(4f, line.thickness, 0);
        assertEquals(3, line.ptList.size());
        assertEquals(2f, line.ptList.get(0).x, 0);
        assertEquals(8f, line.ptList.get(1).y, 0);
        assertEquals(-999f, line.ptList.get(2).x, 0);
        assertNull(line.sourGrid);

        // After the -999 pair, an image record keeps the rest of the record as its data.
        Grid image = grid(doc, "1,53,0,6,0,0,0,-1,0,0,0,255,1,0,0,5,5,-999,-999,data:image/png;base64,AAAA");
        assertEquals("data:image/png;base64,AAAA", image.imgData);
        Grid comma = grid(doc, "1,55,0,7,0,0,10,-1,0,0,0,255,1,0,0,0,0,-999,-999,\u00bc,90");
        assertEquals(",", comma.keyCode);
        assertEquals(90, comma.textAngle);
        assertEquals("|", grid(doc, "1,55,0,8,0,0,10,-1,0,0,0,255,1,0,0,0,0,-999,-999,\u00bd,0").keyCode);

        // The grids added here let later records refer to them by their gridIndex.
        doc.gridList.add(line);
        doc.gridList.add(image);
        // A source index of 6 in the eighth field links this record to the image grid with
        // gridIndex 6; its two points come out doubled, 3 giving 6.
        Grid copy = grid(doc, "1,53,0,9,0,0,0,6,0,0,0,255,1,1,1,3,3");
        assertSame(image, copy.sourGrid);
        assertEquals(2, copy.ptList.size());
        assertEquals(6f, copy.ptList.get(1).x, 0);
        // A text record pointing at index 5 gets the line grid as its source and carries no
        // points.
        Grid text = grid(doc, "1,55,0,10,0,0,0,5,0,0,0,255,1,1,1");
        assertSame(line, text.sourGrid);
        assertTrue(text.ptList.isEmpty());
    }

    @Test
    public void penStrokeAnglesFollowTheQuadrant() {
        // Each case is dx, dy and the expected angle in degrees: the four diagonals, a move left
        // giving 180, and near-vertical or tiny moves whose half-pixel x must still give exactly
        // 90 and 0.
        float[][] cases = { { 10, 10, 45 }, { 10, -10, -45 }, { -10, 10, 135 }, { -10, -10, -135 }, { -10, 0, 180 },
                { 0.5f, 10, 90 }, { 0, -10, -90 }, { 0.5f, 0.5f, 0 } };
        for (float[] c : cases) {
            assertEquals(c[2], new PenStroke(100, 100, 100 + c[0], 100 + c[1]).angle, 0.001);
        }
        // A 3, 4, 5 triangle.
        assertEquals(5f, new PenStroke(0, 0, 3, 4).len, 0);
    }

    @Test
    public void boneStrokeThinsLongSegmentsOneStepAtATime() {
        final List<Float> widths = new ArrayList<Float>();
        // A Canvas that records each line's stroke width instead of drawing it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                widths.add(paint.getStrokeWidth());
            }
        };
        // Static width left by earlier strokes is reset so that the first widths are predictable.
        BoardConst.preBoneWidth = 0;
        BoardConst.DrawBoneStroke(canvas, points(0, 0), new int[] { 0, 0, 0, 255 }, 6);
        // A single point draws nothing.
        assertTrue(widths.isEmpty());
        // Five segments of lengths 10, 60, 0, 25 and 35 give four lines: the repeated 70, 0 point
        // adds none, and the width falls from 6 by at most one per line.
        BoardConst.DrawBoneStroke(canvas, points(0, 0, 10, 0, 70, 0, 70, 0, 95, 0, 130, 0), new int[] { 0, 0, 0, 255 }, 6);
        assertEquals(Arrays.asList(6f, 5f, 5f, 4f), widths);
        widths.clear();
        // A new stroke starts at its own width 3, not at the 4 the last stroke ended on.
        BoardConst.DrawBoneStroke(canvas, points(0, 0, 5, 0), new int[] { 0, 0, 0, 255 }, 3);
        assertEquals(Arrays.asList(3f), widths);
    }

    @Test
    public void polylineAndPolygonNeedEnoughPoints() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        Path path = new Path();
        // One point for a polyline and two for a polygon are too few, so nothing is painted.
        path.myPolyline(canvas, points(10, 10), paint);
        path.myPolygon(canvas, points(10, 10, 90, 10), paint);
        assertEquals(0, bitmap.getPixel(10, 10));
        // Three points draw two edges; the triangle's inside at 60, 40 stays clear.
        path.myPolyline(canvas, points(10, 10, 90, 10, 90, 90), paint);
        assertEquals(Color.BLUE, bitmap.getPixel(50, 10));
        assertEquals(Color.BLUE, bitmap.getPixel(90, 50));
        assertEquals(0, bitmap.getPixel(60, 40));
        // The polygon is filled, so 70, 30 inside it turns blue, and the paint is left in fill
        // style afterwards.
        path.myPolygon(canvas, points(10, 10, 90, 10, 90, 90), paint);
        assertEquals(Color.BLUE, bitmap.getPixel(70, 30));
        assertEquals(Paint.Style.FILL, paint.getStyle());
    }
}
