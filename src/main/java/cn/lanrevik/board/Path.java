/*
 * Holds one drawn element (a type code, an RGBA color, a stroke width, two points and a chain
 * flag), and draw(Canvas) renders it in a way chosen by the type code. Several types also read and
 * write static state in BoardConst: editMode, seleRect, cornerRects, the button rectangles,
 * caretAngle and bHasPrompt. drawButton lays out the button strip next to a selection and stores
 * each button's rectangle in BoardConst. Because of this shared state, the order of draw calls
 * matters: one path's draw can reset editMode or rebuild cornerRects that a later type 20 or 23
 * path reads. Placing buttons reads the viewport size from signatureView.
 */
package cn.lanrevik.board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.lanrevik.util.LanguageManager;

import java.util.ArrayList;

public class Path
{
    /**
     * Also used as a flag: types 20, 21 and 118 read special values of thickness rather than
     * treating it as a width.
     */
    public int type;              //定义了path的类型，取值见定义中的常量部分
    /**
     * Holds red, green, blue and alpha, each applied to the Paint as a 0–255 component.
     */
    public int[] color = new int[4];         //定义了xPath的颜色
    public float thickness;       //定义了xPath的线条宽度
    public float x1;              //定义了xPath的起点横坐标
    public float y1;              //定义了xPath的起点纵坐标
    public float x2;              //定义了xPath的终点横坐标
    public float y2;              //定义了xPath的终点纵坐标
    public boolean lastInChain;   //判断标识，当连续path拼接成整笔画时起作用
    /**
     * Stays null with the no-argument constructor, and drawButton dereferences it, so only paths
     * built with the full constructor can draw buttons.
     */
    private SignatureView signatureView;

    public Path()
    {
    }

    public Path(int pathtype, int[] colorarray, float thick,
                float startX, float startY, float stopX, float stopY,
                boolean bUp, SignatureView view)      //path的构造函数
    {
        type = pathtype;
        // The four components are copied one by one rather than keeping the caller's array, so
        // colorarray needs at least four entries and later edits to it do not change this path.
        color[0] = colorarray[0];
        color[1] = colorarray[1];
        color[2] = colorarray[2];
        color[3] = colorarray[3];
        thickness = thick;
        x1 = startX;
        y1 = startY;
        x2 = stopX;
        y2 = stopY;
        lastInChain = bUp;
        signatureView = view;
    }

    /**
     * Turns n points into n-1 segments, each packed as a quad (x0, y0, x1, y1) for
     * Canvas.drawLines; for example, 3 points fill 8 floats. With fewer than two points it draws
     * nothing.
     */
    public void myPolyline(Canvas currCanvas, ArrayList<Point> pts, Paint currPaint)
    {
        if (pts.size() >= 2)
        {
            float[] currPts = new float[(pts.size() - 1) * 4];
            for (int i = 0; i < pts.size() - 1; i++)
            {
                currPts[i * 4] = pts.get(i).x;
                currPts[i * 4 + 1] = pts.get(i).y;
                currPts[i * 4 + 2] = pts.get(i + 1).x;
                currPts[i * 4 + 3] = pts.get(i + 1).y;
            }
            currCanvas.drawLines(currPts, currPaint);
        }
    }

    /**
     * Needs at least three points to enclose an area; fewer draws nothing.
     */
    public void myPolygon(Canvas currCanvas, ArrayList<Point> ptlist, Paint currPaint)
    {
        if (ptlist.size() >= 3)
        {
            // This changes the caller's Paint, so the FILL style stays in effect on that Paint
            // after the call returns.
            currPaint.setStyle(Paint.Style.FILL);
            android.graphics.Path pth = new android.graphics.Path();
            pth.moveTo(ptlist.get(0).x, ptlist.get(0).y);
            for (int i = 1; i < ptlist.size(); i++)
            {
                pth.lineTo(ptlist.get(i).x, ptlist.get(i).y);
            }
            pth.close();
            currCanvas.drawPath(pth, currPaint);
        }
    }

    /**
     * The buttons go below the box if they fit there, otherwise above it, then to its right or
     * left, and finally at its centre. The chosen rectangles are written into BoardConst.delRect,
     * copyRect and backspaceRect.
     */
    public void drawButton(Canvas ctx, float x1, float y1, float x2, float y2)
    {
        float buttonSize = 32.0f;     //Button的大小
        float gap = 10.0f;            //Button之间的间隙
        float cornerSize = BoardConst.cornerSize;                 //选定框顶点预选框大小
        float r = buttonSize / 2.0f;  //Button的半径
        float centerx = 0.0f;         //Button区域的中心横坐标
        float centery = 0.0f;         //Button区域的中心纵坐标
        int buttonSum = 2;            //按钮的个数
        // Both the third button and the wider side-placement test depend on buttonSum.
        if (BoardConst.editMode != 4 && (BoardConst.currentDrawTypeIndex == 0 || BoardConst.currentDrawTypeIndex == 9))     //绘制类型为0或9时需要三个按钮
            buttonSum = 3;

        //确定按钮的大概位置
        if (y2 + buttonSize + cornerSize <= signatureView.viewportH)                 //按钮放在顶点下方
        {
            centerx = x1 + (x2 - x1) / 2.0f;
            centery = y2 + r + cornerSize;
            // This clamp keeps the strip's bottom edge, centery + r, inside the viewport height.
            if (centery + r > signatureView.viewportH)
            {
                centery = signatureView.viewportH - r;
            }
        }
        else if (y1 - buttonSize - cornerSize >= 0)           //按钮放在顶点上方
        {
            centerx = x1 + (x2 - x1) / 2.0f;
            centery = y1 - r - cornerSize;
            if (centery < r)
            {
                centery = r;
            }
        }

        //首先尝试放到顶点上方下方
        if (centery > 0)                                          //centery>0说明按钮位置是合理的
        {
            //校正按钮位置
            if (centerx >= buttonSize + gap)
            {
                if (centerx + buttonSize + gap > signatureView.viewportW)
                {
                    centerx = signatureView.viewportW - buttonSize - gap;
                }
            }
            else
            {
                centerx = buttonSize + gap;
            }
        }
        else                                        //centery<=0说明按钮不应在正上方/正下方
        {
            //尝试放到顶点右侧
            if (x2 + buttonSum * (buttonSize + gap) + 2 <= signatureView.viewportW) //按钮放在顶点右侧
            {
                centerx = x2 + buttonSize + gap + 2;
                centery = y1 + (y2 - y1) / 2.0f;
            }
            else if (x1 - buttonSum * (buttonSize + gap) - 2 >= 0)                  //按钮放在顶点左侧
            {
                centerx = x1 - buttonSize - gap - 2;
                centery = y1 + (y2 - y1) / 2.0f;
            }
            else                                                                  //按钮放在对角线中点
            {
                centerx = x1 + (x2 - x1) / 2.0f;
                centery = y1 + (y2 - y1) / 2.0f;
            }
        }

        //画按钮区域和按钮
        float ox = 0.0f;
        float oy = centery;
        Paint currPaint = new Paint();
        currPaint.setAntiAlias(true);
        currPaint.setColor(Color.rgb(200, 200, 200));
        currPaint.setAlpha(255);
        currPaint.setStrokeWidth(1);
        currPaint.setStrokeJoin(Paint.Join.ROUND);
        currPaint.setStrokeCap(Paint.Cap.ROUND);
        currPaint.setStyle(Paint.Style.FILL);
        currPaint.setTextSize(16);

        float startX = 0.0f;
        float startY = 0.0f;
        float nextX = 0.0f;
        float nextY = 0.0f;
        int W = 0;
        int H = 0;
        // buttonWidth is 32 + 16 = 48. With two buttons, ox = centerx - 48, so delete spans
        // [centerx-48, centerx] and copy spans [centerx, centerx+48]. With three buttons, ox =
        // centerx - 48 - 10 - 16 = centerx - 74, and the 144-pixel strip ends at centerx + 70.
        if (BoardConst.editMode != 4)                                                     //显示2个或3个按钮：删除、复制、还原
        {
            int buttonWidth = (int) buttonSize + 16;
            if (buttonSum == 2)  //删除、复制
            {
                ox = centerx - buttonWidth;
            }
            else if (buttonSum == 3)  //删除、复制、还原
            {
                ox = centerx - buttonWidth - gap - r;
            }
            BoardConst.delRect.left = (int) ox;
            BoardConst.delRect.top = (int) (oy - r);
            BoardConst.delRect.right = BoardConst.delRect.left + buttonWidth;
            BoardConst.delRect.bottom = BoardConst.delRect.top + (int) buttonSize;
            BoardConst.copyRect.left = BoardConst.delRect.right;
            BoardConst.copyRect.top = BoardConst.delRect.top;
            BoardConst.copyRect.right = BoardConst.copyRect.left + buttonWidth;
            BoardConst.copyRect.bottom = BoardConst.delRect.bottom;

            // A single filled background is drawn across all buttons, and white lines at each
            // button's left edge separate them.
            float right = BoardConst.delRect.left + buttonSum * buttonWidth;
            ctx.drawRect(BoardConst.delRect.left, BoardConst.delRect.top, right, BoardConst.delRect.bottom, currPaint);

            currPaint.setColor(Color.rgb(0, 0, 255));
            // Each label's baseline sits 9 pixels above the button's bottom, starting 9 pixels in
            // from its left edge.
            ctx.drawText(LanguageManager.getValue("drawButton"), BoardConst.delRect.left + 9, BoardConst.delRect.bottom - 9, currPaint);
            ctx.drawText(LanguageManager.getValue("drawButton1"), BoardConst.copyRect.left + 9, BoardConst.copyRect.bottom - 9, currPaint);
            currPaint.setColor(Color.rgb(255, 255, 255));
            ctx.drawLine(BoardConst.copyRect.left, BoardConst.copyRect.top, BoardConst.copyRect.left, BoardConst.copyRect.bottom, currPaint);

            if (buttonSum == 3)
            {
                BoardConst.backspaceRect.left = BoardConst.copyRect.right;
                BoardConst.backspaceRect.top = BoardConst.copyRect.top;
                BoardConst.backspaceRect.right = BoardConst.backspaceRect.left + buttonWidth;
                BoardConst.backspaceRect.bottom = BoardConst.delRect.bottom;
                currPaint.setColor(Color.rgb(255, 255, 255));
                ctx.drawLine(BoardConst.backspaceRect.left, BoardConst.backspaceRect.top, BoardConst.backspaceRect.left, BoardConst.backspaceRect.bottom, currPaint);

                //画"<X"
                W = 16;
                H = 14;
                currPaint.setColor(Color.rgb(0, 0, 255));
                ox = BoardConst.backspaceRect.left + 20;
                oy = BoardConst.backspaceRect.top + 10;
                startX = ox;
                startY = oy;
                nextX = ox - 6;
                nextY = oy + 7;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
                startX = nextX;
                startY = nextY;
                nextX = ox;
                nextY = oy + H;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
                startX = nextX;
                startY = nextY;
                nextX = ox + W;
                nextY = oy + H;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
                startX = nextX;
                startY = nextY;
                nextX = ox + W;
                nextY = oy;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
                startX = nextX;
                startY = nextY;
                nextX = ox;
                nextY = oy;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
                // The two diagonals of an 8 by 8 square, inset 3 pixels, form the cross inside the
                // outline.
                ox += 3;
                oy += 3;
                W = 8;
                H = 8;
                startX = ox;
                startY = oy;
                nextX = ox + W;
                nextY = oy + H;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
                startX = ox;
                startY = oy + H;
                nextX = ox + W;
                nextY = oy;
                ctx.drawLine(startX, startY, nextX, nextY, currPaint);
            }
        }
        else                           //只显示一个删除按钮
        {
            // In this mode only delete is shown, so copyRect is zeroed to cover no area. The
            // 48-pixel-wide delete rectangle starts r to the left of centerx.
            ox = centerx;
            BoardConst.copyRect.left = 0;
            BoardConst.copyRect.top = 0;
            BoardConst.copyRect.right = 0;
            BoardConst.copyRect.bottom = 0;
            BoardConst.delRect.left = (int) (ox - r);
            BoardConst.delRect.top = (int) (oy - r);
            BoardConst.delRect.right = BoardConst.delRect.left + (int) buttonSize + 16;
            BoardConst.delRect.bottom = BoardConst.delRect.top + (int) buttonSize;

            ctx.drawRect(BoardConst.delRect.left, BoardConst.delRect.top, BoardConst.delRect.right, BoardConst.delRect.bottom, currPaint);
            currPaint.setColor(Color.rgb(0, 0, 255));
            ctx.drawText("删除", BoardConst.delRect.left + 9, BoardConst.delRect.bottom - 9, currPaint);
        }
    }

    public void draw(Canvas ctx)
    {
        // This runs on every draw call, so drawing any path whose type falls outside 8–30 clears a
        // mode that an earlier selectable path had set.
        if (type < 8 || type > 30)
        {
            BoardConst.editMode = 0;          //若不是需要选取的标注，则编辑模式重置0
        }

        Paint currPaint = new Paint();                //定义画笔
        currPaint.setAntiAlias(true);
        currPaint.setColor(Color.rgb(color[0], color[1], color[2]));
        // Alpha is set after setColor because Color.rgb produces an opaque color, which would
        // otherwise replace the stored alpha.
        currPaint.setAlpha(color[3]);
        currPaint.setStrokeWidth(thickness);
        currPaint.setStrokeJoin(Paint.Join.ROUND);
        currPaint.setStrokeCap(Paint.Cap.ROUND);
        currPaint.setStyle(Paint.Style.STROKE);

        int m = 0;
        float rectx1 = 0;
        float recty1 = 0;
        float rectx2 = 0;
        float recty2 = 0;

        if (type == 2)              //直线
        {
            ctx.drawLine(x1, y1, x2, y2, currPaint);
        }
        else if (type == 1 || type == 5 || type == 50 || type == 51)            //铅笔、橡皮
        {
            ctx.drawLine(x1, y1, x2, y2, currPaint);
        }
        else if (type == 3)          //矩形
        {
            // A rectangle with zero width or zero height is drawn as a line, so it still shows up.
            if (x1 == x2 || y1 == y2)
            {
                ctx.drawLine(x1, y1, x2, y2, currPaint);
            }
            else
            {
                ctx.drawRect(x1, y1, x2, y2, currPaint);
            }
        }
        else if (type == 4)          //椭圆
        {
            RectF oval = new RectF(x1, y1, x2, y2);
            ctx.drawOval(oval, currPaint);
        }
        else if (type == 8 || type == 9)          //涂抹、斜线涂抹
        {
            // The area is filled in translucent light gray whatever the path's own color is.
            currPaint.setColor(Color.rgb(192, 192, 192));
            currPaint.setAlpha(128);
            currPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            ctx.drawRect(x1, y1, x2, y2, currPaint);         //画涂抹区域

            if (BoardConst.editMode == 4)
            {
                if (type == 9)                  //若是斜线涂抹，则只需在涂抹区域正上方画一个删除按钮
                {
                    drawButton(ctx, x1, y1, x2, y2);
                }
            }
            else
            {
                currPaint.setColor(Color.DKGRAY);
                currPaint.setAlpha(128);
                currPaint.setStrokeWidth(2);
                currPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // A dash pattern of 5 pixels on and 5 off, with phase 1. It is cleared right after
                // the frame so the later shapes are drawn solid.
                DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                currPaint.setPathEffect(effects);
                ctx.drawRect(x1, y1, x2, y2, currPaint);           //画虚线选定框
                currPaint.setPathEffect(null);

                if (type == 9) //若是斜线涂抹，则需在涂抹区域旁画按钮
                {
                    // Marking the mode and recording seleRect before drawButton ties the buttons
                    // to this area.
                    BoardConst.editMode = 1;
                    BoardConst.seleRect.left = (int) x1;
                    BoardConst.seleRect.top = (int) y1;
                    BoardConst.seleRect.right = (int) x2;
                    BoardConst.seleRect.bottom = (int) y2;
                    drawButton(ctx, x1, y1, x2, y2);                //显示按钮：删除、复制等

                    // cornerRects is only emptied here, not refilled, so any corner hit test finds
                    // nothing for this area.
                    BoardConst.cornerRects.clear();
                    currPaint.setColor(Color.WHITE);
                    currPaint.setAlpha(255);
                    currPaint.setStyle(Paint.Style.FILL);
                    // Each corner gets a 6 by 6 white square, then a dark outline drawn over it.
                    // These are drawn after the buttons, so they appear on top.
                    ctx.drawRect(x1 - 3, y1 - 3, x1 + 3, y1 + 3, currPaint);      //顶点的预选框给用户看
                    ctx.drawRect(x1 - 3, y2 - 3, x1 + 3, y2 + 3, currPaint);
                    ctx.drawRect(x2 - 3, y2 - 3, x2 + 3, y2 + 3, currPaint);
                    ctx.drawRect(x2 - 3, y1 - 3, x2 + 3, y1 + 3, currPaint);
                    currPaint.setStyle(Paint.Style.STROKE);
                    currPaint.setColor(Color.DKGRAY);
                    ctx.drawRect(x1 - 3, y1 - 3, x1 + 3, y1 + 3, currPaint);
                    ctx.drawRect(x1 - 3, y2 - 3, x1 + 3, y2 + 3, currPaint);
                    ctx.drawRect(x2 - 3, y2 - 3, x2 + 3, y2 + 3, currPaint);
                    ctx.drawRect(x2 - 3, y1 - 3, x2 + 3, y1 + 3, currPaint);
                }
            }
        }
        else if (type == 10 || type == 11)                               //黑白板 或 屏幕共享
        {
            // This draws the shared BoardConst.seleRect, not this path's own points.
            ctx.drawRect(BoardConst.seleRect, currPaint);
        }
        else if (type == 20)         //放射性标记
        {
            currPaint.setColor(Color.DKGRAY);
            currPaint.setAlpha(255);
            currPaint.setStrokeWidth(2);
            // A thickness of 0 marks that only the two points exist, drawn as 5 by 5 squares. Any
            // other value draws a circle of radius 5 at the centre of each entry in cornerRects.
            if (thickness == 0)         //只有两个预选点
            {
                currPaint.setStrokeWidth(2);
                ctx.drawRect(x1, y1, x1 + 5, y1 + 5, currPaint);
                ctx.drawRect(x2, y2, x2 + 5, y2 + 5, currPaint);
            }
            else
            {
                for (m = 0; m < BoardConst.cornerRects.size(); m++)
                {
                    // This overwrites the fields x1 and y1. Adding cornerHalfSize to a cornerSize-wide
                    // corner rect gives its center, and drawButton below uses the last one.
                    x1 = BoardConst.cornerRects.get(m).left + BoardConst.cornerHalfSize;
                    y1 = BoardConst.cornerRects.get(m).top + BoardConst.cornerHalfSize;
                    ctx.drawCircle(x1, y1, 5, currPaint);
                }
            }
            BoardConst.editMode = 1;
            drawButton(ctx, x1, y1, x2, y2);
        }
        else if (type == 21 || type == 118)        //Caret或尺子边框
        {
            BoardConst.cornerRects.clear();
            currPaint.setStrokeWidth(1);

            rectx1 = x1;
            recty1 = y1;
            rectx2 = x2;
            recty2 = y2;
            float deltaX = rectx2 - rectx1;
            float deltaY = recty2 - recty1;
            float R = 3.0f;             //预选框顶点半径
            // A thickness of zero or less acts as a mode: -2 sets caretAngle to 90 and 0 sets it
            // to 0; other negative values leave caretAngle unchanged but still draw the dashed
            // gray frame. A positive thickness skips the frame and enlarges the corner circles
            // instead.
            if (thickness <= 0)
            {
                if (thickness == -2)
                {
                    BoardConst.caretAngle = 90;
                }
                else if (thickness == 0)
                {
                    BoardConst.caretAngle = 0;
                }
                currPaint.setColor(Color.rgb(160, 160, 160));
                currPaint.setAlpha(255);
                DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                currPaint.setPathEffect(effects);
                ctx.drawRect(rectx1, recty1, rectx2, recty2, currPaint);    //画边框
                currPaint.setPathEffect(null);
                if (thickness == 0 || thickness == -2)    //若是矩形，记录一下画矩形区域的标注状态
                {
                    // The flag index follows the draw type index: 0 maps to bHasPrompt[0] and 9
                    // maps to bHasPrompt[1].
                    if (BoardConst.currentDrawTypeIndex == 0)
                        BoardConst.bHasPrompt[0] = true;
                    else if (BoardConst.currentDrawTypeIndex == 9)
                        BoardConst.bHasPrompt[1] = true;
                }
            }
            else
            {
                // For example, a thickness of 2 gives corner circles of radius 5.
                R = R + thickness;
            }
            float circleRadius = R;
            currPaint.setStrokeWidth(1);
            currPaint.setColor(Color.DKGRAY);      //顶点的预选框给用户看
            currPaint.setAlpha(255);
            ctx.drawCircle(rectx1, recty1, circleRadius, currPaint);
            ctx.drawCircle(rectx1, recty2, circleRadius, currPaint);
            ctx.drawCircle(rectx2, recty2, circleRadius, currPaint);
            ctx.drawCircle(rectx2, recty1, circleRadius, currPaint);

            // cornerRects is rebuilt as four cornerSize squares centered on (x1,y1), (x1,y2),
            // (x2,y2) and (x2,y1), in that order.
            int left = (int) (rectx1 - BoardConst.cornerHalfSize);
            int top = (int) (recty1 - BoardConst.cornerHalfSize);
            Rect corner = new Rect(left, top, left + BoardConst.cornerSize, top + BoardConst.cornerSize);
            BoardConst.cornerRects.add(corner);
            left = (int) (rectx1 - BoardConst.cornerHalfSize);
            top = (int) (recty2 - BoardConst.cornerHalfSize);
            Rect corner1 = new Rect(left, top, left + BoardConst.cornerSize, top + BoardConst.cornerSize);
            BoardConst.cornerRects.add(corner1);
            left = (int) (rectx2 - BoardConst.cornerHalfSize);
            top = (int) (recty2 - BoardConst.cornerHalfSize);
            Rect corner2 = new Rect(left, top, left + BoardConst.cornerSize, top + BoardConst.cornerSize);
            BoardConst.cornerRects.add(corner2);
            left = (int) (rectx2 - BoardConst.cornerHalfSize);
            top = (int) (recty1 - BoardConst.cornerHalfSize);
            Rect corner3 = new Rect(left, top, left + BoardConst.cornerSize, top + BoardConst.cornerSize);
            BoardConst.cornerRects.add(corner3);

            // The casts truncate toward zero, so fractional coordinates lose their fraction in
            // seleRect.
            BoardConst.seleRect.left = (int) rectx1;               //记录下最小矩形区域
            BoardConst.seleRect.top = (int) recty1;
            BoardConst.seleRect.right = (int) rectx2;
            BoardConst.seleRect.bottom = (int) recty2;

            // Both types rebuild the corners and seleRect, but only type 21 draws buttons.
            if (type == 21)
            {
                drawButton(ctx, rectx1, recty1, rectx2, recty2);
            }
        }
        else if (type == 23)           //依次连接各顶点的折线
        {
            currPaint.setColor(Color.RED);
            currPaint.setAlpha(255);
            currPaint.setStrokeWidth(1);
            // cornerRects must hold at least one entry, or get(0) throws. The loop overwrites this
            // path's x1, y1, x2 and y2 with corner centres, chaining each centre to the next in
            // list order.
            x1 = BoardConst.cornerRects.get(0).left + BoardConst.cornerHalfSize;
            y1 = BoardConst.cornerRects.get(0).top + BoardConst.cornerHalfSize;
            for (m = 1; m < BoardConst.cornerRects.size(); m++)
            {
                x2 = BoardConst.cornerRects.get(m).left + BoardConst.cornerHalfSize;
                y2 = BoardConst.cornerRects.get(m).top + BoardConst.cornerHalfSize;
                ctx.drawLine(x1, y1, x2, y2, currPaint);
                x1 = x2;
                y1 = y2;
            }
        }
        else if (type == 24 || type == 25 || type == 27)      //箭头标注、放射型箭头标注,方形点阵
        {
            currPaint.setColor(Color.RED);
            currPaint.setAlpha(255);
            ctx.drawRect(x1, y1, x2, y2, currPaint);
        }
        else if (type == 52)       //不做绘制
        {
        }
        else if (type == 26)       //矩形框选定框
        {
            currPaint.setColor(Color.RED);
            currPaint.setAlpha(255);
            DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            currPaint.setPathEffect(effects);
            // The dash effect is left on the Paint, which is local to this call, so it does not
            // carry over.
            ctx.drawRect(x1, y1, x2, y2, currPaint);    //画边框
        }
    }
}
