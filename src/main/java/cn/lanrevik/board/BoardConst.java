/*
 * Holds shared drawing settings and selection and caret geometry as static fields, plus a routine
 * that strokes a point path with a width that depends on segment length. DrawBoneStroke both reads
 * and writes the static preBoneWidth. Consecutive calls therefore continue smoothing from the
 * width the previous segment used, unless that field is reset in between.
 */
package cn.lanrevik.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class BoardConst {

	public static int defaultViewportW = 720;
	public static int defaultViewportH = 540;
	public static int drawContainerW = 960;
	public static int drawContainerH = 720;
	public static int caretH = 24;
	public static int editMode = 0;
	public static final int BONEMIN = 3;

	/**
	 * Draws each consecutive pair of points as a round-capped line in the given RGB colour at full
	 * opacity; fewer than two points draws nothing.
	 */
	public static void DrawBoneStroke (Canvas currCanvas,ArrayList<Point> src,int[] color,float penWidth)
	{
		float DISTMIN = 20;
		float PWMIN =2;
		if (src.size() < 2)
		{
			return;
		}
		int npoints = src.size();
		float currPw = PWMIN;
		Paint currPaint = new Paint();
		currPaint.setAntiAlias(true);  //确定绘制的边适合显示的分辨率
		currPaint.setStrokeJoin(Paint.Join.ROUND); //设定外观的风格
		currPaint.setStrokeCap(Paint.Cap.ROUND);		
		currPaint.setColor(Color.rgb(color[0], color[1], color[2]));
		currPaint.setAlpha(255);
		currPaint.setStyle(Paint.Style.STROKE);
		float distance = 0;
		for(int i = 0;i<npoints-1;i++)
		{
			float delx = src.get(i).x - src.get(i+1).x;
			float dely = src.get(i).y - src.get(i+1).y;
			if (delx == 0)
			{
				if (dely == 0)
				{
					distance = 0;
				}
				else
				{
					distance = Math.abs(dely);
				}
			}
			else
			{
				if (dely == 0)
				{
					distance =Math.abs(delx);
				}
				else
				{
					distance = (float)Math.sqrt(delx * delx + dely * dely);
				}
			}
			// Longer segments get thinner lines: 60 gives 2, 45 gives 3, 35 gives 4, 25 gives 5,
			// and 20 or less gives penWidth; with a penWidth of 3 or less, any segment up to 55
			// gives 3.
			if (distance > DISTMIN + 35)
			{
				currPw = PWMIN;
			}
			else if (distance > DISTMIN + 20|| penWidth <= PWMIN + 1)
			{
				currPw = PWMIN + 1;
			}
			else if (distance > DISTMIN + 10 || penWidth <= PWMIN + 2)
			{
				currPw = PWMIN + 2;
			}
			else if (distance > DISTMIN || penWidth <= PWMIN + 3)
			{
				currPw = PWMIN + 3;
			}
			else
			{
				currPw = penWidth;
			}
			// The width moves only about one unit per segment away from the previous one: after 2,
			// a target of 8 with penWidth 8 becomes 3; after 8, a target of 2 becomes 7.
			if (preBoneWidth != 0)
			{
				if (currPw - preBoneWidth > 1)
				{
					if (preBoneWidth < penWidth)
					{
						currPw = preBoneWidth + 1;
					}
					else
					{
						currPw = penWidth;
					}
				}
				else if(preBoneWidth - currPw > 1)
				{
					if (preBoneWidth > PWMIN)
					{
						currPw = preBoneWidth - 1;
					}
					else
					{
						currPw = PWMIN;
					}
				}
			}
			// Zero-length segments draw nothing but still record their width for the next step.
			if (distance > 0)
			{
				currPaint.setStrokeWidth(currPw);
				currCanvas.drawLine(src.get(i).x, src.get(i).y, src.get(i+1).x, src.get(i+1).y, currPaint);
			}
			preBoneWidth = currPw;
		}
	}
	
	
	public static ArrayList<Rect> cornerRects = new ArrayList<Rect>();
	public static RectF seleRect = new RectF(0f, 0f, 0f, 0f);
	public static Rect delRect = new Rect(0, 0, 0, 0);
	public static Rect copyRect = new Rect(0, 0, 0, 0);
	public static Rect backspaceRect = new Rect(0, 0, 0, 0);
	public static int caretAngle = 0;

	public static double boardParams_switchTime = 6;//  白板上次切换页的时间
    public static double boardParams_penUpTime = 0.6;//  白板上次抬笔时间

    public static int boardParams_screen = 0;//  白板纵屏 1，横屏的 0
	
    public static int boardParams_switch = 0;//  白板上次切换动画效果

	public static int currentDrawTypeIndex = 1;
    public static boolean[] bHasPrompt = {false,false,false};
    public static float preBoneWidth = 0;
    public static float LENMIN = 10;
    public static float LENMAX = 30;
    public static float lenLimit = LENMIN;
    public static float angleLimit = 30;
    public static SignatureView boardView = null;
    
    public static int cornerSize = 28;
    /**
     * Equals half of cornerSize.
     */
    public static int cornerHalfSize = 14;
    
    
    
}
