/*
 * Turns touches on this SurfaceView into compact text messages of the form "id|code,args" for a
 * MessageCallback, and turns received messages back into previews, caret moves and document grids
 * painted into off-screen bitmaps. doDraw stacks three layers: an optional fitted document image,
 * the background bitmap holding committed grids and erasures, and the display bitmap holding
 * previews, prompts and the pen window. Outgoing coordinates are converted from view pixels to
 * document units by subtracting viewportLeft/Top and dividing by scale, and incoming ones the
 * reverse way. Nothing is drawn or accepted until the first type-2 message sets isStarted and
 * sizes both bitmaps. Editing state is shared through the static BoardConst fields, and the inner
 * PenBrush builds Bezier segments and Path pieces that a timer or the touch-up handler later
 * sends.
 */
package cn.lanrevik.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.lanrevik.util.LanguageManager;
import cn.lanrevik.util.MyConvert;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback only to start and stop the caret blink timer with the surface;
 * the code here never locks the holder's canvas, and all painting goes through onDraw/doDraw after
 * invalidate or postInvalidate.
 */
public class SignatureView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Carried through onSaveInstanceState and onRestoreInstanceState under the key "stateToSave".
     */
    private int stateToSave;
    /**
     * Shared stroke paint that PenBrush.addBezier passes to Bezier.draw; updateRect briefly
     * switches it to CLEAR/FILL and must put both back, or later pen strokes would erase instead
     * of draw.
     */
    private Paint penPaint;
    private float currentY, currentX;
    /**
     * strokeWidth is copied from myPenBrush.STROKE_WIDTH, which the field initializer has already
     * set to 1 when the constructor body runs; it only sets the border paint's width.
     */
    private final float strokeWidth, desiredDash;
    private final Paint borderPaint;
    /**
     * When false, onTouchEvent still returns true for every event but does nothing with it.
     */
    public boolean canWrite;
    /**
     * Rebuilt on every measure pass to (width, height) and (0, 0) and exposed only through the two
     * getters.
     */
    private Point cropTopLeft, cropBotRight;
    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the default black round-capped pen paint and a border paint, publishes this view as
     * BoardConst.boardView so other code can reach it, and registers for surface callbacks. Field
     * initializers, including myPenBrush, viewportW/H and closeIconRect, have already run before
     * this body.
     */
    public SignatureView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setFocusable(true);
        penPaint = new Paint();
        penPaint.setAntiAlias(true);
        penPaint.setColor(Color.BLACK);
        penPaint.setStrokeWidth(5f);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStyle(Paint.Style.STROKE);
        currentY = Float.NaN;
        currentX = Float.NaN;
        strokeWidth = myPenBrush.STROKE_WIDTH;
        desiredDash = 10f;
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        canWrite = true;
        BoardConst.boardView = this;
        getHolder().addCallback(this); // 注册 surfaceCreated()、surfaceChanged()、surfaceDestroyed() 回调
        setZOrderOnTop(true); // 控件位于窗口最上方,保证canvas不被画面覆盖
    }

    // 重置输入提示标志
    public void initBoard() {
        // Clears exactly indices 0 to 2; drawPenWindow reads 0 and 1 for the per-tool writing hint
        // and refreshDisplayCanvas reads 2 for the operation prompt, so both hints can appear
        // again.
        for(int i = 0; i < 3; i++) {
            BoardConst.bHasPrompt[i] = false;
        }
    }

    /**
     * Layer 0 is the background; every other value selects the display layer. A missing bitmap is
     * created lazily at the current viewportW x viewportH and then keeps that size, so only a
     * type-2 message in onDrawBoardMessage resizes the layers. PenBrush.addBezier and drawGrid
     * draw through this, so they always receive a canvas even before set-up.
     */
    public Canvas getCanvas(int showLayer) {
        Canvas currCanvas = null;
        switch (showLayer) {
            case 0:
                if(backgroundBitmap == null) {
                    backgroundBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
                    backgroundCanvas = new Canvas(backgroundBitmap);
                }

                currCanvas = backgroundCanvas;
                break;
            default:
                if(displayBitmap == null) {
                    displayBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
                    displayCanvas = new Canvas(displayBitmap);
                }
                currCanvas = displayCanvas;
                break;
        }
        return currCanvas;
    }

    /**
     * 清空前景画布(displayCanvas)，并请求重绘
     */
    public void clear() {
        // Only the display layer is wiped; committed grids on the background stay. The pending
        // caret toggle is dropped as well. While displayCanvas is null nothing happens, and empty
        // keeps its old value.
        if(displayCanvas != null) {
            displayCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // 在前台画布擦除
            empty = true;
            bUpdateCaret = false;
            postInvalidate();
        }
    }

    /**
     * 擦除
     * @param updateRect 所需擦除的区域，为 null 时擦除整个背景画布
     */
    public void updateRect(Rect updateRect) {
        // No-op until the background canvas exists.
        if(backgroundCanvas != null) {
            if(updateRect == null) {
                // 将整个画布擦除
                backgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } else {
                // 将擦除模式存起来，待存好后重新还原
                Xfermode sourceMode = penPaint.getXfermode();
                // CLEAR transfer mode with FILL style makes drawRect zero every pixel in the
                // rectangle instead of painting on it; afterwards the style goes back to STROKE
                // and the old transfer mode is restored, because penPaint is the same paint used
                // for pen strokes.
                penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                penPaint.setStyle(Paint.Style.FILL);
                backgroundCanvas.drawRect(updateRect, penPaint);
                penPaint.setStyle(Paint.Style.STROKE);
                penPaint.setXfermode(sourceMode);
            }
        }
    }

    /**
     * Paints the pen-writing overlay onto the display layer: a translucent blue wash over the
     * whole view, the close box at closeIconRect, and, while penWindowFlag is 1, a dashed hint box
     * with the drawHint text. The hint appears only when the current document has at most one
     * editable grid (type 5 or 55) and that grid has no points, and the hint for this tool has not
     * been given yet. refreshDisplayCanvas calls this last, so the overlay lies above previews and
     * prompts.
     */
    public void drawPenWindow() {
        if(penWindowFlag != 0 && displayCanvas != null) {
            //目标区域绘制框
            int ptx = 0, pty = 0, boxW = 0, boxH = 0;
            // Default spot near the top centre; each branch below moves it before anything is
            // drawn there.
            ptx = viewportW / 2 - 110; //书写时钢笔参考位置
            pty = 10;

            // richEdits doubles as a verdict: 2 or more means no hint. Example: a single type-5
            // grid with an empty ptList leaves it at 1, so the hint shows; if that grid already
            // has points, or a second editable grid exists, it rises to 2 or 3 and the loop stops
            // early.
            int richEdits = 0;
            boolean bPrompt = false;
            // With no current document bPrompt stays false, so the wash and close box are drawn
            // but no hint text.
            if(currBoardDoc != null) {
                if(BoardConst.currentDrawTypeIndex == 0) {
                    if(BoardConst.bHasPrompt[0]) {
                        richEdits = 2; // 已提示过，不再提示
                    }
                } else {
                    if(BoardConst.bHasPrompt[1]) {
                        richEdits = 2;
                    }
                }

                // 先判断监测是否有多个可编辑（RichEdit）的控件
                if(richEdits == 0) {
                    for(int i = 0; i < currBoardDoc.gridList.size(); i++) {
                        if(currBoardDoc.gridList.get(i).type == 5 || currBoardDoc.gridList.get(i).type == 55) {
                            richEdits += 1;
                            if(richEdits > 1 || currBoardDoc.gridList.get(i).ptList.size() > 0) {
                                richEdits += 1;
                                break;
                            }
                        }
                    }
                }

                // Zero or one editable grid: index 2 is marked as given so the next refresh skips
                // the larger operation prompt, and selection previews are dropped so they do not
                // sit over the hint.
                if (richEdits <= 1) {
                    bPrompt = true;
                    if(BoardConst.bHasPrompt[2] == false) {
                        BoardConst.bHasPrompt[2] = true;
                    }
                    if(previewPaths.size() > 0) {
                        previewPaths.clear();
                    }
                }
            }

            // A new Paint per call keeps the colour, alpha and dash effect set here out of
            // penPaint.
            Paint currPaint = new Paint();
            currPaint.setColor(Color.rgb(100, 170, 230));
            currPaint.setAlpha((int)(0.30 * 255));
            currPaint.setStyle(Paint.Style.FILL);
            //擦除中部区域
            displayCanvas.drawRect(0, 0, this.getWidth(), this.getHeight(), currPaint);

            // 绘制关闭按钮
            currPaint.setAntiAlias(true);
            currPaint.setStrokeWidth(2);
            currPaint.setStyle(Paint.Style.STROKE);
            int gap = 5;
            int ancLen = closeIconRect.height() - gap * 2;

            currPaint.setColor(Color.rgb(173, 180, 187));
            currPaint.setAlpha(255);
            currPaint.setStyle(Paint.Style.STROKE);
            // x
            displayCanvas.drawRect(closeIconRect, currPaint);
            // The two diagonals are inset by gap = 5 pixels; with the default 20-pixel close box
            // at the top-right they run from (left+5, 5) to (right-5, 15) and the reverse.
            displayCanvas.drawLine(closeIconRect.left + gap, closeIconRect.top + gap, closeIconRect.right - gap, closeIconRect.bottom - gap, currPaint);
            displayCanvas.drawLine(closeIconRect.right - gap, closeIconRect.top + gap, closeIconRect.left + gap, closeIconRect.bottom - gap, currPaint);
            // 绘制文本
            if(penWindowFlag == 1) {
                DashPathEffect effects = null;
                String promptStr = LanguageManager.getValue("drawHint");
                // Tool index 0 shows the hint on one horizontal line; any other index
                // (setDrawTypeIndex opens the window only for 0 and 9) stacks the characters
                // vertically.
                if(BoardConst.currentDrawTypeIndex == 0) {
                    if(bPrompt == true) {
                        if(BoardConst.caretAngle == 90) { // 竖排时
                            ptx = viewportW / 2 - 110;
                            pty = 28;
                        } else {
                            // Horizontal caret: the hint is anchored at the caret, 18 pixels below
                            // its origin.
                            ptx = caretOx;
                            pty = caretOy + 18;
                        }

                        currPaint.setStrokeWidth(1);
                        currPaint.setColor(Color.rgb(173, 180, 187));
                        currPaint.setAlpha(255);
                        currPaint.setTextSize(16);

                        displayCanvas.drawText(promptStr, ptx, pty, currPaint);

                        // The dashed frame starts 20 pixels up and left of the text baseline and
                        // its width grows with the character count: a 10-character hint gives boxW
                        // = 10 * 16 + 50 = 210 and boxH = 60.
                        ptx = ptx - 20;
                        pty = pty - 20;
                        boxW = promptStr.length() * 16 + 50;
                        boxH = 60;
                        effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1); // 设置虚线
                        currPaint.setPathEffect(effects);
                        displayCanvas.drawRect(ptx,pty, ptx + boxW, pty + boxH, currPaint); // 绘制围线

                        // An empty Path becomes the only preview, so previewPaths is non-empty
                        // afterwards and canvasDownHandler takes its selection-mode branch on the
                        // next touch.
                        Path path = new Path();
                        previewPaths.clear();
                        previewPaths.add(path); // 把当前的路径添加到预览文件的集合之中
                    }
                } else {
                    if(bPrompt == true) {
                        // Vertical layout uses a fixed 60 x 274 frame: beside the caret when it is
                        // vertical, else centred vertically 18 pixels from the right edge. Example
                        // with an 800 x 600 viewport: ptx = 800 - 60 - 18 = 722 and pty = (600 -
                        // 274) / 2 = 163.
                        boxW = 60;
                        boxH = 274;
                        if(BoardConst.caretAngle == 90) {
                            ptx = caretOx - 18;
                            pty = caretOy;
                        } else {
                            ptx = viewportW - boxW - 18;
                            pty = (viewportH - boxH) / 2;
                        }

                        currPaint.setStrokeWidth(1);
                        currPaint.setColor(Color.rgb(173, 180, 187));
                        currPaint.setAlpha(255);
                        currPaint.setTextSize(16);

                        // The frame corner is taken before pty is advanced: x = ptx - 35 and y =
                        // pty - 15, so the first character, drawn at pty + 20, falls inside it.
                        int x = ptx - boxW + 25;
                        int y = pty - 15;
                        pty += 20;
                        // 分行文本输出
                        int vSpace = 18;
                        // One UTF-16 unit per row, 18 pixels apart, starting at the shifted pty.
                        for(int i = 0; i < promptStr.length(); i++) {
                            String strtmp = promptStr.substring(i, i + 1);
                            displayCanvas.drawText(strtmp, ptx, pty, currPaint);
                            pty += vSpace;
                        }
                        effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1); // 设置虚线
                        currPaint.setPathEffect(effects);
                        displayCanvas.drawRect(x, y, x + boxW, y + boxH, currPaint);
                    }
                }
            }
        }
    }

    //重绘前景画布(displayCanvas)：预览区、提示框、钢笔窗口
    public void refreshDisplayCanvas() {
        // Rebuilds the whole display layer in a fixed order: wipe, previews, prompt-flag
        // bookkeeping, the optional five-line operation prompt, then the pen window, and finally
        // posts a redraw. Because every transient overlay is produced here, code that changes
        // previewPaths, penWindowFlag or the prompt flags calls this to make the change visible.
        // It is called from touch handling, message handling and the focus timer's posted
        // Runnable.
        if(displayCanvas != null) {
            displayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        } else {
            // If the canvas is missing, an existing bitmap is reused, otherwise a new transparent
            // one of viewport size is created.
            if(displayBitmap == null) {
                displayBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
            }
            displayCanvas = new Canvas(displayBitmap);
        }

        // 绘制预览区
        if(previewPaths.size() > 0) {
            // A null entry ends the loop, so entries after it are not drawn.
            for(int i = 0; i < previewPaths.size(); i++) {
                if(previewPaths.get(i) == null) {
                    break;
                }

                previewPaths.get(i).draw(displayCanvas);
            }
        } else {
            // With no previews the delete and copy button rectangles are zeroed, so the contains()
            // tests in canvasDownHandler miss them and the copyRect.width() > 0 checks no longer
            // keep selection mode.
            BoardConst.delRect.left = 0;
            BoardConst.delRect.top = 0;
            BoardConst.delRect.right = 0;
            BoardConst.delRect.bottom = 0;

            BoardConst.copyRect.left = 0;
            BoardConst.copyRect.top = 0;
            BoardConst.copyRect.right = 0;
            BoardConst.copyRect.bottom = 0;
        }

        // 初始化输入法提示标志
        boolean bEmpty = false;
        // While the document image is visible every prompt flag is forced to true, and
        // bResetPrompt is armed so the first refresh after the document is hidden re-evaluates the
        // flags once.
        if(documentVisible) {
            bResetPrompt = true;
            for(int i = 0; i < BoardConst.bHasPrompt.length; i++) {
                BoardConst.bHasPrompt[i] = true;
            }
        } else {
            if(bResetPrompt == true) {
                // The board counts as empty when there is no current document, it has no grids, or
                // every grid is type 6. Example: grids of types 6 and 6 give true; types 6 and 5
                // give false.
                if(currBoardDoc == null) {
                    bEmpty = true;
                } else {
                    if(currBoardDoc.gridList.size() != 0) {
                        bEmpty = true;
                        for(int i = 0; i < currBoardDoc.gridList.size(); i++) {
                            if(currBoardDoc.gridList.get(i).type != 6) {
                                bEmpty = false;
                                break;
                            }
                        }
                    } else {
                        bEmpty = true;
                    }
                }

                // An empty board re-enables the hints and a board with content suppresses all of
                // them.
                if(bEmpty) {
                    for(int i = 0; i < BoardConst.bHasPrompt.length; i++) {
                        if(i == 2) { //钢笔窗口开启时保留该提示标志
                            if(penWindowFlag <= 0) {
                                BoardConst.bHasPrompt[i] = false;
                            }
                        } else {
                            BoardConst.bHasPrompt[i] = false;
                        }
                    }
                } else {
                    for(int i = 0; i < BoardConst.bHasPrompt.length; i++) {
                        BoardConst.bHasPrompt[i] = true;
                    }
                }
            }
            // Cleared on every pass while the document is hidden, so the evaluation above runs
            // only once per hide.
            bResetPrompt = false;
        }

        // 输入法弹窗提示
        if(BoardConst.bHasPrompt[2] == false) {
            // Index 2 is set before deciding, so the operation prompt is drawn in at most one
            // refresh per clearing of the flag. bOpPrompt uses the same emptiness rule as bEmpty
            // and stays true until a touch with drawing id 1 clears it in canvasDownHandler.
            BoardConst.bHasPrompt[2] = true;
            if(currBoardDoc == null) {
                bOpPrompt = true;
            } else {
                if(currBoardDoc.gridList.size() != 0) {
                    bOpPrompt = true;
                    for(int i = 0; i < currBoardDoc.gridList.size(); i++) {
                        if(currBoardDoc.gridList.get(i).type != 6) {
                            bOpPrompt = false;
                            break;
                        }
                    }
                } else {
                    bOpPrompt = true;
                }
            }

            if(bOpPrompt) {
                Paint currPaint = new Paint();
                currPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                DashPathEffect effects = null;
                currPaint.setStrokeWidth(1);
                currPaint.setColor(Color.rgb(173, 180, 187));
                currPaint.setAlpha(255);

                int fontsize = 18;
                currPaint.setTextSize(fontsize);
                // The text block is centred on a 634 x 210 box. After four 38-pixel line steps y
                // has moved 152, so y - 190 puts the frame top 38 pixels above the first baseline
                // and x - 20 gives a left margin. Example with viewportW 800: text at x = 83,
                // frame from x = 63.
                int boxW = 594 + 40;
                int boxH = 190 + 20;
                int x = (viewportW - boxW) / 2;
                int y = (viewportH - 210) / 2;
                String promptStr = LanguageManager.getValue("drawPromptLine1");
                displayCanvas.drawText(promptStr, x, y, currPaint);
                y += 38;
                promptStr = LanguageManager.getValue("drawPromptLine2");
                displayCanvas.drawText(promptStr, x, y, currPaint);
                y += 38;
                promptStr = LanguageManager.getValue("drawPromptLine3");
                displayCanvas.drawText(promptStr, x, y, currPaint);
                y += 38;
                promptStr = LanguageManager.getValue("drawPromptLine4");
                displayCanvas.drawText(promptStr, x, y, currPaint);
                y += 38;
                promptStr = LanguageManager.getValue("drawPromptLine5");
                displayCanvas.drawText(promptStr, x, y, currPaint);

                x = x - 20;
                y = y - 190;
                effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1); // 设置虚线
                currPaint.setPathEffect(effects);
                displayCanvas.drawRect(x,y, x + boxW, y + boxH, currPaint);
            }

        }

        // Clearing bUpdateCaret after the redraw stops the next doDraw from toggling the caret, so
        // a full refresh does not flip its blink state.
        drawPenWindow();
        bUpdateCaret=false;

        postInvalidate();
    }

    //将Bitmap居中缩放显示到前景画布
    public void drawBitmap(Bitmap bitmap) {
        // Matrix.ScaleToFit.CENTER keeps the aspect ratio. Example: a 400 x 200 bitmap on an 800 x
        // 600 layer is scaled by 2 to 800 x 400 and placed 100 pixels down. clear() runs first,
        // and empty becomes false again only if something was actually drawn.
        clear(); //清除，恢复初始状态
        if (bitmap != null && displayCanvas != null) {
            if (displayCanvas.getWidth() != 0 && displayCanvas.getHeight() != 0) {
                Matrix matrix = new Matrix();
                RectF src = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
                RectF dst = new RectF(0.0F, 0.0F, displayCanvas.getWidth(), displayCanvas.getHeight());
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                displayCanvas.drawBitmap(bitmap, matrix, null);

                empty = false;
            }
        }
        invalidate(); //通知系统去刷新界面
    }

    //画布是否为空
    boolean empty = true;

    /**
     * empty is set false by PenBrush.drawPoints and drawBitmap and true by clear().
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Returns the live display bitmap, which later drawing keeps changing; it is null until a
     * display layer has been created.
     */
    public Bitmap getBitmap() {
        return displayBitmap;
    }

    /**
     * 把当前画面绘制到一张白底的新Bitmap上
     */
    public Bitmap saveAsBitmap() {
        //创建一个相同大小的图像，以32位ARGB_8888来创建每个像素
        Bitmap bitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
        // Composites the same layers as onDraw over white into a new viewport-sized bitmap. If a
        // caret toggle is pending, doDraw consumes it here, so the caret can appear in the result
        // and the on-screen blink skips one step.
        Canvas bitCanvas = new Canvas(bitmap);
        bitCanvas.drawColor(Color.WHITE); // 画布的背景是透明的，需把其设成白色
        doDraw(bitCanvas);

        // 保存全部的图层
        bitCanvas.save(Canvas.ALL_SAVE_FLAG);
        // 恢复画布状态
        bitCanvas.restore();
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(canvas);
    }

    /**
     * Layers go down in a fixed order: document image, background bitmap, optional caret, then the
     * display bitmap, so previews and prompts cover everything. The caret is toggled only when
     * bUpdateCaret was set by the caret timer or message 109, and the flag is cleared after one
     * toggle.
     */
    private void doDraw(Canvas canvas) {
        if(documentVisible) {
            if(documentImage != null) {
                int documentWidth = documentImage.getWidth();
                int documentHeight = documentImage.getHeight();
                float widthScale = viewportW * 1f / documentWidth;
                float heightScale = viewportH * 1f / documentHeight;
                float documentScale = 1.0f;
                // The smaller ratio fits the whole image inside the viewport. Example: a 1600 x
                // 900 image in an 800 x 600 viewport gives 0.5 and 0.667, so 0.5 is used and the
                // image becomes 800 x 450, centred 75 pixels down.
                if(widthScale < heightScale) {
                    documentScale = widthScale;
                } else {
                    documentScale = heightScale;
                }

                // Rescales only when off by more than 1 percent. The result replaces
                // documentImage, so later frames find a ratio near 1 and skip this step; a later,
                // larger viewport scales up from the reduced bitmap.
                if(documentScale > 1.01 || documentScale < 0.99) {
                    documentWidth = (int)(documentWidth * documentScale);
                    documentHeight = (int)(documentHeight * documentScale);
                    documentImage = MyConvert.BitmapScale(documentImage, documentScale);
                }
                float documentLeft = (viewportW - documentWidth) / 2.0f;
                float documentTop = (viewportH - documentHeight) / 2.0f;
                // The negated test also turns NaN into 0, and offsets of one pixel or less are
                // dropped.
                if(!(documentLeft > 1)) {
                    documentLeft = 0;
                }
                if(!(documentTop > 1)) {
                    documentTop = 0;
                }
                canvas.drawBitmap(documentImage, documentLeft, documentTop, null);
            }
        }

        // Committed grids, erasures and locally finished shapes.
        if(backgroundBitmap != null) {
            // 将传入的bitmap绘制在画布上
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }

        if(bUpdateCaret) {
            showCaret(canvas);
            bUpdateCaret = false;
        }

        // 最后叠加前景图
        if(displayBitmap != null) {
            canvas.drawBitmap(displayBitmap, 0, 0, null);
        }
    }

    /**
     * 测量视图，直接采用父视图给出的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.getSize(measureSpec)测量尺寸
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Recreated on every measure pass, so the crop box always restarts from the measured size.
        cropTopLeft = new Point(width, height);
        cropBotRight = new Point(0f, 0f);
        setMeasuredDimension(width, height); // 设置视图的测量尺寸
    }

    /**
     * Serialises one Path as "id|type,r,g,b,a,thickness,x1,y1,x2,y2,last". Coordinates go back to
     * document units by subtracting viewportLeft/Top and dividing by scale, with two decimals and
     * Locale.US so the separator is always a dot. Example: scale 2, viewportLeft 40, x1 = 140 is
     * sent as 50.00. nextMsgId is advanced before sending, so each message carries a new, larger
     * id.
     */
    private void pushPath(Path path) {
        String message = nextMsgId + "|" + path.type + "," + path.color[0] + "," + path.color[1] + "," + path.color[2] + "," + path.color[3] + "," + path.thickness + "," +
                String.format(Locale.US, "%.2f",(path.x1 - viewportLeft) / scale)+ "," +
                String.format(Locale.US, "%.2f",(path.y1 - viewportTop) / scale) + "," +
                String.format(Locale.US, "%.2f",(path.x2 - viewportLeft) / scale)+ "," +
                String.format(Locale.US, "%.2f",(path.y2 - viewportTop) / scale) + "," +
                (path.lastInChain ? "1":"0");
        nextMsgId += 1;
        sendDrawMessage(message);
    }

    /**
     * Pen strokes (types 1 and 5) are packed into one message: the first piece's start point, then
     * every piece's end point, with -999,-999 after each chain end followed by the next chain's
     * start. Example for chains a1->a2 and b1->b2: "...,a1,a2,-999,-999,b1,b2,-999,-999". Other
     * types go out one message per piece through pushPath; only the packed branch clears the list
     * and counts nSendByMe.
     */
    private void sendPaths(ArrayList<Path> paths) {
        if(paths.size() > 0) {
            if(paths.get(0).type == 1 || paths.get(0).type == 5) {
                // Alpha is always sent as 255 here, unlike pushPath, which sends the path's own
                // value.
                String message = nextMsgId + "|" + paths.get(0).type + "," + paths.get(0).color[0] + "," + paths.get(0).color[1] + "," +
                        paths.get(0).color[2] + "," + 255 + "," + paths.get(0).thickness + "," +
                        String.format(Locale.US, "%.2f",(paths.get(0).x1 - viewportLeft) / scale) + "," +
                        String.format(Locale.US, "%.2f",(paths.get(0).y1 - viewportTop) / scale);
                for(int i = 0; i < paths.size(); i++) {
                    String ptMsg = String.format(Locale.US, "%.2f",(paths.get(i).x2 - viewportLeft) / scale) + "," +
                            String.format(Locale.US, "%.2f",(paths.get(i).y2 - viewportTop) / scale);
                    message += "," + ptMsg;
                    if(paths.get(i).lastInChain) {
                        ptMsg = "-999" + "," + "-999";
                        message += "," + ptMsg;
                        if(i < paths.size() - 1) {
                            ptMsg = String.format(Locale.US, "%.2f", (paths.get(i + 1).x1 - viewportLeft) / scale) + "," + String.format(Locale.US, "%.2f", (paths.get(i + 1).y1 - viewportTop) / scale);
                            message += "," + ptMsg;
                        }
                    }
                }

                // nSendByMe counts packed strokes this view sent; when each echoed grid arrives,
                // onDrawBoardMessage decrements it and skips one display refresh.
                sendDrawMessage(message);
                nextMsgId += 1;
                nSendByMe += 1;
                paths.clear();
            } else {
                for (int i = 0; i < paths.size(); i++) {
                    Path path = paths.get(i);
                    pushPath(path);
                }
            }
        }
    }

    //延时判定抬笔，到时后发送已记录的笔迹
    private void startPenTimer(int nTime) {
        // Schedules a one-shot pen-up decision after nTime milliseconds; the task cancels its own
        // timer, so the 50-second period passed to schedule is never reached. canvasDownHandler
        // cancels a pending timer when the pen touches again, which lets consecutive strokes
        // gather in myPenBrush.penPaths and be sent together.
        penTimer = new Timer();
        TimerTask penTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the UI thread.
                if(myPenBrush.penPaths.size() > 0) {
                    // Polyline pieces (type 50): all but the last are unchained so the batch forms
                    // a single chain; sendPaths then sends them one by one, and the list is
                    // emptied here because that branch does not clear it.
                    if(myPenBrush.penPaths.get(0).type == 50) {
                        for(int m = 0; m < myPenBrush.penPaths.size() - 1; m++) {
                            myPenBrush.penPaths.get(m).lastInChain = false;
                        }
                        sendPaths(myPenBrush.penPaths);
                        myPenBrush.penPaths.clear();
                        logicZero = ZERO;
                    } else {
                        boolean bhasmsg = false;
                        // A dot collapses to its first piece, retyped to 60 with thickness 1 (2
                        // for tool index 9) and sent alone, and the edit mode and press state are
                        // reset. Any other stroke goes out through sendPaths and is followed by a
                        // separate message with code 107.
                        if(isDot(myPenBrush.penPaths)) {
                            myPenBrush.penPaths.get(0).type = 60;
                            myPenBrush.penPaths.get(0).lastInChain = true;
                            if(BoardConst.currentDrawTypeIndex != 9) {
                                myPenBrush.penPaths.get(0).thickness = 1;
                            } else {
                                myPenBrush.penPaths.get(0).thickness = 2;
                            }

                            pushPath(myPenBrush.penPaths.get(0));
                            myPenBrush.penPaths.clear();
                            BoardConst.editMode = 0;
                            mouseDown = false;
                            logicZero = ZERO;
                        } else {
                            bhasmsg = true;
                            sendPaths(myPenBrush.penPaths);
                        }

                        if(bhasmsg) {
                            // 如果发生了有效笔迹，则发送抬笔消息
                            int buttonid = 107;
                            String message = nextMsgId + "|" + buttonid;
                            sendDrawMessage(message);
                            nextMsgId += 1;
                        }
                    }
                    // bScreenWrite is reset here rather than in canvasUpHandler; while it is true
                    // the caret timer keeps the caret hidden.
                    bScreenWrite = false;
                }

                if(penTimer != null) {
                    penTimer.cancel();
                    penTimer = null;
                }
            }
        };

        penTimer.schedule(penTimerTask, nTime, 50000);
    }

    //显示或隐藏光标
    private void showCaret(Canvas currCanvas) {
        // The caret is a 2-pixel line of length caretH from (caretOx, caretOy): downward normally,
        // leftward when caretAngle is 90. isCaretShow flips on every call and the colour
        // alternates between white and black, so successive calls make it blink.
        int x0 = caretOx;
        int y0 = caretOy;
        int x1 = caretOx;
        int y1 = caretOy + BoardConst.caretH;
        if(BoardConst.caretAngle == 90) {
            x1 = x0 - BoardConst.caretH;
            y1 = y0;
        }
        Paint currPaint = new Paint();
        currPaint.setAntiAlias(true);
        currPaint.setStrokeWidth(2);
        currPaint.setStrokeJoin(Paint.Join.ROUND);
        currPaint.setStrokeCap(Paint.Cap.ROUND);
        currPaint.setStyle(Paint.Style.STROKE);

        if(isCaretShow) {
            currPaint.setColor(Color.rgb(255, 255, 255));
            currPaint.setAlpha(255);
            currCanvas.drawLine(x0, y0, x1, y1, currPaint);

            isCaretShow = false;
        } else {
            currPaint.setColor(Color.rgb(0, 0, 0));
            currPaint.setAlpha(255);
            isCaretShow = true;
        }
        currCanvas.drawLine(x0, y0, x1, y1, currPaint);
    }

    private void startCaretTimer() {
        // Fires every 500 ms from time 0. During direct writing the caret is kept hidden;
        // otherwise bUpdateCaret is set and only the caret's small rectangle is invalidated, which
        // makes doDraw toggle it. Example, horizontal caret at (100, 50) with caretH 20: the
        // rectangle is (98, 48)-(102, 72).
        caretTimer = new Timer();
        // 光标闪烁计时器
        TimerTask caretTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(bScreenWrite) {
                    isCaretShow = false;
                } else {
                    bUpdateCaret = true;
                    //view.postInvalidate()是外部线程申请重绘的API
                    int left, top, right, bottom;
                    //光标所在的矩形范围
                    if(BoardConst.caretAngle == 90) {
                        // Vertical caret: caretH + 4 pixels to the left of caretOx + 2, and 4
                        // pixels high.
                        right = caretOx + 2 ;
                        left = right - BoardConst.caretH - 4;
                        top = caretOy - 2;
                        bottom = top + 4;
                    } else {
                        left = caretOx - 2;
                        top = caretOy - 2;
                        right = left + 4;
                        bottom = top + BoardConst.caretH + 4;
                    }

                    postInvalidate(left, top, right, bottom);
                }
            }
        };

        caretTimer.schedule(caretTimerTask, 0, 500);
    }

    //服务端和客户端的画笔类型转换
    private int getDrawId(int index) {
        // Index to drawing id: 5 -> 8, 6 -> 22, 7 -> 50, 8 -> 51; 0 and 9 become 5 while the pen
        // window is open and otherwise keep their index; every other index is returned unchanged.
        // Elsewhere id 8 selects the selection tool, 22 the eraser, and 50/51 the polyline
        // branches.
        int drawId = index;
        switch(index) {
        case 0:
        case 9:
            if(penWindowFlag > 0) { //书写模式下的钢笔方案
                drawId = 5;
            }
            break;
        case 5:
            drawId = 8;
            break;
        case 6:
            drawId = 22;
            break;
        case 7:
            drawId = 50;
            break;
        case 8:
            drawId = 51;
            break;
        default:
            break;
        }
        return drawId;
    }

    // 判断Path路径集合中是否为一点
    private boolean isDot(ArrayList<Path> pathList) {
        // A list is a dot when it has fewer than six pieces, the first piece's end and every later
        // piece's start lie within 9 pixels of the first start on both axes, and the first chain
        // end found is the final piece. Example: three nearby pieces with only the last flagged
        // give true; any list of six or more gives false. An empty list also counts as a dot, so
        // callers choose the short pen-up delay.
        boolean bDot = false;
        if(pathList.size() > 0) {
            if(pathList.size() < 6) {
                float locateMax = 9;
                Path locatePath = pathList.get(0);
                for(int i = 0; i < pathList.size(); i++) {
                    Path path = pathList.get(i);
                    if(i == 0) {
                        if(Math.abs(path.x2 - locatePath.x1) > locateMax || Math.abs(path.y2 - locatePath.y1) > locateMax) {
                            break;
                        }
                    } else {
                        if(Math.abs(path.x1 - locatePath.x1) > locateMax || Math.abs(path.y1 - locatePath.y1) > locateMax) {
                            break;
                        }
                    }

                    if(path.lastInChain) {
                        if(i == pathList.size() - 1) {
                            bDot = true;
                        }
                        break;
                    }
                }
            }
        } else {
            bDot = true;
        }
        return bDot;
    }

    /**
     * zoomDraw 缩放
     * @param zoomid 1：放大，-1：缩小
     */
    private void zoomDraw(int zoomid) {
        // Steps zoomRate through the levels 1, 2, 3, 4 and sends code 104 (in) or 105 (out) with
        // the new rate and a focus point in view pixels; at a limit it sends 198 instead. The
        // focus is the first finger's down point when zooming in and its last moved point when
        // zooming out.
        int buttonid = 104; // 放大
        float[] rate = new float[]{1.0f, 2.0f, 3.0f, 4.0f};
        boolean bsend = false;
        float shiftx = 0.0f;
        float shifty = 0.0f;
        if(zoomid == 1) {
            if(zoomRate < rate[rate.length - 1]) {
                if(gestureType > 1) {
                    shiftx = gesturePt[0].x;
                    shifty = gesturePt[0].y;
                }

                // Exact float matching: a rate off the table, such as 1.5 from a message, matches
                // no level, so 198 is sent and zoomRate stays unchanged.
                for(int i = 0; i < rate.length; i++) {
                    if(zoomRate == rate[i] && i < rate.length - 1) {
                        zoomRate = rate[i + 1];
                        bsend = true;
                        break;
                    }
                }
            }
        } else if(zoomid == -1) {
            buttonid += 1; // 缩小
            if(zoomRate > rate[0]) {
                if(gestureType > 1) {
                    shiftx = gesturePt[1].x;
                    shifty = gesturePt[1].y;
                }
                for(int i = 0; i < rate.length; i++) {
                    if(zoomRate == rate[i] && i > 0) {
                        zoomRate = rate[i - 1];
                        bsend = true;
                        break;
                    }
                }
            }
        }

        if(bsend) {
            String addmsg = "," + String.format(Locale.US, "%.2f", shiftx) + "," + String.format(Locale.US, "%.2f", shifty);
            String message = nextMsgId + "|" + buttonid + "," + zoomRate + addmsg;
            sendDrawMessage(message);
            nextMsgId += 1;
        } else {
            String message = nextMsgId + "|" + 198;
            sendDrawMessage(message);
            nextMsgId += 1;
        }
    }

    /**
     * Sends a pan (106) with the delta converted to document units. Example: a 60-pixel drag at
     * scale 1.5 is sent as 40.00.
     */
    private void moveDraw(float delx, float dely) {
        int buttonid = 106; // 移动
        float nowdelx = 0.0f;
        float nowdely = 0.0f;

        nowdelx = delx / scale;
        nowdely = dely / scale;
        String message = nextMsgId + "|" + buttonid + "," + String.format(Locale.US, "%.2f", nowdelx) + "," + String.format(Locale.US, "%.2f", nowdely);
        nextMsgId += 1;
        sendDrawMessage(message);
    }

    /**
     * 判断符号是否相同
     */
    private boolean isSameSign(float coor1, float coor2) {
        // Zero matches either sign, and a zero first argument always matches. Example: (3, 0) and
        // (0, -2) give true; (3, -1) gives false.
        boolean isSame = false;
        if(coor1 > 0) {
            if(coor2 >= 0) {
                isSame = true;
            }
        } else if(coor1 < 0) {
            if(coor2 <= 0) {
                isSame = true;
            }
        } else {
            isSame = true;
        }
        return isSame;
    }

    /**
     * 计算两笔之间的角度差，结果在 -180 到 180 之间
     */
    private float getDelA(PenStroke stroke1, PenStroke stroke2) {
        // Example: angles 170 and -170 give -340, which wraps to 20.
        float delA = stroke2.angle - stroke1.angle;
        if(delA > 180) {
            delA -= 360;
        } else if(delA < -180) {
            delA += 360;
        }
        return delA;
    }

    /**
     * （顺、逆）时针方向是否一致
     */
    private boolean isSameClockwise(float delA1, float delA2) {
        // A zero on either side counts as consistent; otherwise both must have the same sign.
        // Example: (15, -3) gives false and (0, -3) true.
        boolean bSame = false;
        if(delA1 != 0 && delA2 != 0) {
            if(delA1 > 0) {
                if(delA2 > 0) {
                    bSame = true;
                }
            } else {
                if(delA2 < 0) {
                    bSame = true;
                }
            }
        } else {
            bSame = true;
        }
        return bSame;
    }

    /**
     * cutTurnLine 切割转弯处的短线
     */
    private ArrayList<Path> cutTurnLine(ArrayList<Path> paths) {
        // Slides a window over three consecutive pieces; when the middle piece is at most 30
        // pixels long and both turns go the same way, it tries to drop it. cutType 1 stretches
        // piece one to the middle's end if that changes piece one's direction by no more than
        // BoardConst.angleLimit and the remaining turn is below 160 degrees; cutType 2 instead
        // moves piece three's start to piece one's end. After a cut the window advances by two,
        // leaving the middle out. Pieces are changed in place.
        if(paths.size() > 2) {
            ArrayList<Path> linePaths = new ArrayList<>();
            ArrayList<PenStroke> strokes = new ArrayList<>();
            int cutType = 0;
            float turnLen = 30;
            int lab = 0;
            while(lab < paths.size() - 2) {
                strokes.clear();
                for(int i = 0; i < 3; i++) {
                    PenStroke stroke = new PenStroke(paths.get(lab + i).x1, paths.get(lab + i).y1, paths.get(lab + i).x2, paths.get(lab + i).y2);
                    strokes.add(stroke);
                }

                cutType = 0;
                float delA1 = getDelA(strokes.get(0), strokes.get(1));
                float delA2 = getDelA(strokes.get(1), strokes.get(2));
                // Example: pieces heading 0, 45 and 90 degrees with a 20-pixel middle give turns
                // of +45 and +45, so a cut is tried.
                if(strokes.get(1).len <= turnLen && isSameClockwise(delA1, delA2)) {
                    PenStroke newStroke = new PenStroke(strokes.get(0).x1, strokes.get(0).y1, strokes.get(1).x2, strokes.get(1).y2);
                    float newDelA = Math.abs(getDelA(newStroke, strokes.get(0)));
                    delA1 = getDelA(newStroke, strokes.get(2));
                    delA2 = getDelA(strokes.get(1), strokes.get(2));
                    if(newDelA <= BoardConst.angleLimit && isSameClockwise(delA1, delA2) && Math.abs(delA1) < 160) {
                        cutType = 1;
                    } else {
                        newStroke = new PenStroke(strokes.get(1).x1, strokes.get(1).y1, strokes.get(2).x2, strokes.get(2).y2);
                        newDelA = Math.abs(getDelA(newStroke, strokes.get(2)));
                        delA1 = getDelA(strokes.get(0), newStroke);
                        delA2 = getDelA(strokes.get(1), strokes.get(2));
                        if(newDelA <= BoardConst.angleLimit && isSameClockwise(delA1, delA2) && Math.abs(delA1) < 160) {
                            cutType = 2;
                        }
                    }
                }

                if(cutType == 1) { //删除第2段直线
                    Path path = paths.get(lab);
                    path.x2 = strokes.get(1).x2;
                    path.y2 = strokes.get(1).y2;
                    linePaths.add(path);
                    lab += 2;
                } else if(cutType == 2) { //删除第2段直线，第3段起点接到第1段终点
                    Path path = paths.get(lab);
                    linePaths.add(path);
                    path = paths.get(lab + 2);
                    path.x1 = strokes.get(0).x2;
                    path.y1 = strokes.get(0).y2;
                    lab += 2;
                } else {
                    Path path = paths.get(lab);
                    linePaths.add(path);
                    lab += 1;
                }
            }

            // Copies the tail pieces at which the three-wide window never started.
            for(int i = lab; i < paths.size(); i++) {
                Path path = paths.get(i);
                linePaths.add(path);
            }
            paths = linePaths;
        }
        return paths;
    }

    /**
     * smoothLines 平滑线条
     */
    private ArrayList<Path> smoothLines(ArrayList<Path> paths) {
        // Replaces runs of short pieces with long straight segments. A segment grows from a start
        // point until it exceeds BoardConst.lenLimit; the next candidate grows the same way, and
        // when it turns more than angleLimit from the current segment, the current one is closed
        // at the candidate's start, nearby start points are searched for a sharper turn, and the
        // candidate becomes current. When no long candidate remains, the open segment is stretched
        // to the final end point. Input Path objects are reused and changed; the list must not be
        // empty.
        ArrayList<Path> newPaths = new ArrayList<>();
        PenStroke currStroke = null;
        PenStroke nextStroke = null;
        int i;

        Path path = paths.get(0);
        //找到第1段长直线
        for(i = 0; i < paths.size(); i++) {
            // Example with lenLimit 10: pieces ending 4, 8 and 12 pixels from the first start stop
            // at the third, so the first segment ends there and scanning resumes at index 3.
            currStroke = new PenStroke(paths.get(0).x1, paths.get(0).y1, paths.get(i).x2, paths.get(i).y2);
            if(currStroke.len > BoardConst.lenLimit) {
                i += 1;
                break;
            }
        }

        path.x2 = currStroke.x2;
        path.y2 = currStroke.y2;

        while(i < paths.size()) {
            boolean bOver = false;
            if(currStroke.len <= BoardConst.lenLimit) {
                bOver = true;
            } else {
                float delA1 = 0;
                int nextStart = i;
                for(int j = nextStart; j < paths.size(); j++){
                    nextStroke = new PenStroke(paths.get(nextStart).x1, paths.get(nextStart).y1, paths.get(j).x2, paths.get(j).y2);
                    if(nextStroke.len > BoardConst.lenLimit) {
                        i = j;
                        delA1 = Math.abs(getDelA(currStroke, nextStroke));
                        if(delA1 > BoardConst.angleLimit) {
                            int nextTurn = nextStart + 1;
                            for(int m = nextTurn; m < j; m++) {
                                float delx = Math.abs(paths.get(m).x1 - paths.get(nextStart).x1);
                                float dely = Math.abs(paths.get(m).y1 - paths.get(nextStart).y1);
                                if((delx > 2 && delx < BoardConst.lenLimit) || (dely > 2 && dely < BoardConst.lenLimit)) {
                                    PenStroke tmpStroke = null;
                                    for(int n = m; n < paths.size(); n++) {
                                        tmpStroke = new PenStroke(paths.get(m).x1, paths.get(m).y1, paths.get(n).x2, paths.get(n).y2);
                                        if(tmpStroke.len > BoardConst.lenLimit) {
                                            float delA2 = Math.abs(getDelA(currStroke, tmpStroke));
                                            if(delA2 > delA1) {
                                                delA1 = delA2;
                                                nextStroke = tmpStroke;
                                                i = n;
                                                m = nextTurn;
                                                nextTurn += 1;
                                            } else {
                                                m = paths.size();
                                            }
                                            break;
                                        }
                                    }
                                    if(tmpStroke.len <= BoardConst.lenLimit) {
                                        break;
                                    }
                                }
                            }

                            path.x2 = nextStroke.x1;
                            path.y2 = nextStroke.y1;
                            newPaths.add(path);
                            currStroke = nextStroke;
                            path = paths.get(i);
                            path.x1 = nextStroke.x1;
                            path.x2 = nextStroke.x2;
                            path.y1 = nextStroke.y1;
                            path.y2 = nextStroke.y2;
                            break;
                        }

                        // No turn: growth restarts from the next start point (the loop's j++
                        // follows j = nextStart), and zeroing len makes the check below treat a
                        // scan that runs out as finished.
                        j = nextStart;
                        nextStart += 1;
                        nextStroke.len = 0;
                    }
                }
                if(nextStroke.len <= BoardConst.lenLimit) {
                    bOver = true;
                }
            }

            // Finish: the open segment ends at the stroke's very last end point.
            if(bOver) {
                int nend = paths.size() - 1;
                path.x2 = paths.get(nend).x2;
                path.y2 = paths.get(nend).y2;
                newPaths.add(path);
                path = null;
                break;
            } else {
                i += 1;
            }
        }
        if(path != null) {
            newPaths.add(path);
        }
        return newPaths;
    }

    /**
     * smoothPaths 平滑路径
     */
    private ArrayList<Path> smoothPaths(ArrayList<Path> paths) {
        // Cleans up a finished polyline stroke. The tolerance is a tenth of the bounding-box
        // diagonal, clamped to [LENMIN, LENMAX] and stored in the shared BoardConst.lenLimit that
        // smoothLines and cutTurnLine read. Two smoothLines passes and one cutTurnLine pass
        // follow; then only the last piece is marked as chain end, and long pieces within 10
        // degrees of vertical or horizontal are straightened. Lists of one piece are returned as
        // they are.
        if(paths.size() > 1) {
            float xmin = 0, ymin = 0, xmax = 0, ymax = 0;
            int i;
            //取当前笔迹的尺寸
            for(i = 0; i < paths.size(); i++) {
                if(i == 0) {
                    xmin = Math.min(paths.get(i).x1, paths.get(i).x2 );
                    xmax = Math.max(paths.get(i).x1, paths.get(i).x2 );
                    ymin = Math.min(paths.get(i).y1, paths.get(i).y2 );
                    ymax = Math.max(paths.get(i).y1, paths.get(i).y2 );
                } else {
                    xmin = Math.min(xmin, paths.get(i).x2);
                    xmax = Math.max(xmax, paths.get(i).x2);
                    ymin = Math.min(ymin, paths.get(i).y2);
                    ymax = Math.max(ymax, paths.get(i).y2);
                }
            }

            float delx = xmax - xmin;
            float dely = ymax - ymin;
            // Example: a 300 x 400 box has diagonal 500, so lenLimit becomes 50 if that lies
            // within the bounds.
            float burrylen = (float)Math.sqrt(delx * delx + dely * dely);
            burrylen = burrylen / 10.0f;
            if(burrylen < BoardConst.LENMIN) {
                BoardConst.lenLimit = BoardConst.LENMIN;
            } else if(burrylen > BoardConst.LENMAX) {
                BoardConst.lenLimit = BoardConst.LENMAX;
            } else {
                BoardConst.lenLimit = burrylen;
            }

            ArrayList<Path> linePaths = smoothLines(paths);
            linePaths = smoothLines(linePaths);
            linePaths = cutTurnLine(linePaths); //切割笔迹中的转弯线

            for(i = 0; i < linePaths.size(); i++) {
                if(i < linePaths.size() - 1) {
                    linePaths.get(i).lastInChain = false;
                } else {
                    linePaths.get(i).lastInChain = true;
                }

                PenStroke aStroke = new PenStroke(linePaths.get(i).x1, linePaths.get(i).y1, linePaths.get(i).x2, linePaths.get(i).y2);
                if(aStroke.len > BoardConst.lenLimit) {
                    float forceA = 10;
                    float absAngle = Math.abs(aStroke.angle);
                    // Straightening keeps the start and moves the end, and the next piece's start
                    // follows so the chain stays connected.
                    if(Math.abs(absAngle - 90) <= forceA) { //垂直线
                        linePaths.get(i).x2 = linePaths.get(i).x1;
                        if(i < linePaths.size() - 1) {
                            linePaths.get(i + 1).x1 = linePaths.get(i).x2;
                        }
                    } else if(Math.abs(absAngle - 180) <= forceA || absAngle <= forceA) { //水平线
                        linePaths.get(i).y2 = linePaths.get(i).y1;
                        if(i < linePaths.size() - 1) {
                            linePaths.get(i + 1).y1 = linePaths.get(i).y2;
                        }
                    }
                }
            }
            paths = linePaths;
        }

        return paths;
    }

    /**
     * Handles a first or added finger. It stops any pending pen-up timer and records the finger in
     * gesturePt. A single finger sends 199 and then decides what the touch starts: a copy, delete
     * or backspace button, a corner handle, the selection body, or a point outside it (which
     * leaves selection mode); it then starts a pen or line stroke according to the drawing id. An
     * added finger clears mouseDown, so later moves are gesture moves instead of drawing.
     */
    private void canvasDownHandler(MotionEvent event) {
        if(penTimer != null) { // 将计数器暂停，以保证下笔时不被计数器干扰
            penTimer.cancel();
            penTimer = null;
        }
        // MotionEvent 中的坐标是相对于该组件的左上角
        int touchPoints = event.getPointerCount();

        // The newest pointer is the last index; for pointer n its down point fills
        // gesturePt[2(n-1)] and gesturePt[2(n-1)+1], and moves later overwrite the second slot.
        // Example: the second finger fills slots 2 and 3, which canvasUpHandler compares.
        float mouseX = event.getX(touchPoints - 1);
        float mouseY = event.getY(touchPoints - 1);
        currentMouseX = mouseX;
        currentMouseY = mouseY;
        for(int i = 0; i < 2; i++) {
            Point pt = new Point(mouseX, mouseY);
            gesturePt[(touchPoints - 1) * 2 + i] = pt;
        }

        // logicZero = ZERO means the first move must exceed ZERO pixels on one axis to count as a
        // drag, so small wobble stays a tap.
        if(touchPoints > 1) {
            mouseDown = false;
        } else {
            mouseDown = true;
            logicZero = ZERO;
            isCaretLocate = true;
        }

        //手指按下
        if(mouseDown) {
            // Code 199 goes out on every single-finger press, before the touch is classified.
            String message = nextMsgId + "|" + 199;
            sendDrawMessage(message);
            nextMsgId += 1;
            boolean bCont = false;
            if(previewPaths.size() > 0) { //选择模式
                Point pt = new Point(currentMouseX, currentMouseY);
                // Tests run in order copy, delete, backspace, corner handles, selection body,
                // outside; the first hit wins. Mode 4 skips the corner and body tests.
                if(BoardConst.copyRect.contains((int)pt.x, (int)pt.y)) { //拷贝按钮
                    BoardConst.editMode = 9;
                    logicZero = 1;
                    //选中选择框后，把当前黑板点击坐标，移到框外左上角，避免选择框中的点击，使得拖拽失效
                    currentMouseX -= 30;
                    currentMouseY -= 30;
                } else if(BoardConst.delRect.contains((int)pt.x, (int)pt.y)) { //删除按钮
                    BoardConst.editMode = 8;
                } else if(BoardConst.backspaceRect.contains((int)pt.x, (int)pt.y)) { //退格按钮
                    BoardConst.editMode = 13;
                } else if(BoardConst.editMode != 4) {
                    // Corner hit: an image preview (type 20) enters mode 10 and anchors seleRect
                    // at the other of the first two handles; other previews enter mode 2 when a
                    // shape is selected (mode 1), otherwise 12 for thickness 0 or -2 and 11 for
                    // the rest.
                    int nCorner;
                    for(nCorner = 0; nCorner < BoardConst.cornerRects.size(); nCorner++) {
                        if(BoardConst.cornerRects.get(nCorner).contains((int)pt.x, (int)pt.y)) {
                            if(previewPaths.get(0).type == 20) {
                                //图片角点选中
                                BoardConst.editMode = 10;
                                cornerIndex = nCorner;
                                if(nCorner == 0) {
                                    BoardConst.seleRect.left = BoardConst.cornerRects.get(1).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.top = BoardConst.cornerRects.get(1).top + BoardConst.cornerHalfSize;
                                } else {
                                    BoardConst.seleRect.left = BoardConst.cornerRects.get(0).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.top = BoardConst.cornerRects.get(0).top + BoardConst.cornerHalfSize;
                                }
                            } else {
                                //线条选择角点选中
                                if(BoardConst.editMode == 1) { //一个形状被选择
                                    BoardConst.editMode = 2;
                                } else {
                                    if (previewPaths.get(0).thickness == 0 || previewPaths.get(0).thickness == -2) {
                                        BoardConst.editMode = 12;
                                    } else {
                                        BoardConst.editMode = 11;
                                    }
                                }

                                // With four handles, handle 2 wins over an earlier overlapping
                                // handle that also contains the point.
                                if(nCorner != 2) {
                                    if(BoardConst.cornerRects.size() == 4 && BoardConst.cornerRects.get(2).contains((int)pt.x, (int)pt.y)) {
                                        nCorner = 2;
                                    }
                                }

                                // Handles pair as 0 with 2 and 1 with 3: left/top take the
                                // opposite handle's centre and right/bottom the grabbed handle's
                                // centre, each found by adding cornerHalfSize to the rect's left
                                // and top.
                                if(nCorner == 0) {
                                    BoardConst.seleRect.left = BoardConst.cornerRects.get(2).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.top = BoardConst.cornerRects.get(2).top + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.right = BoardConst.cornerRects.get(0).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.bottom = BoardConst.cornerRects.get(0).top + BoardConst.cornerHalfSize;
                                } else if(nCorner == 1) {
                                    BoardConst.seleRect.left = BoardConst.cornerRects.get(3).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.top = BoardConst.cornerRects.get(3).top + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.right = BoardConst.cornerRects.get(1).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.bottom = BoardConst.cornerRects.get(1).top + BoardConst.cornerHalfSize;
                                } else if(nCorner == 2) {
                                    BoardConst.seleRect.left = BoardConst.cornerRects.get(0).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.top = BoardConst.cornerRects.get(0).top + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.right = BoardConst.cornerRects.get(2).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.bottom = BoardConst.cornerRects.get(2).top + BoardConst.cornerHalfSize;
                                } else {
                                    BoardConst.seleRect.left = BoardConst.cornerRects.get(1).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.top = BoardConst.cornerRects.get(1).top + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.right = BoardConst.cornerRects.get(3).left + BoardConst.cornerHalfSize;
                                    BoardConst.seleRect.bottom = BoardConst.cornerRects.get(3).top + BoardConst.cornerHalfSize;
                                }
                            }
                            break;
                        }
                    }
                    // The loop finished without a break, so no handle was hit.
                    if(nCorner >= BoardConst.cornerRects.size()) {
                        if(BoardConst.seleRect.contains((int)pt.x, (int)pt.y)) { //选中一个框中的选区，进行移动编辑
                            BoardConst.editMode = 8;
                        } else { //选择区域外被点击
                            BoardConst.editMode = 0;
                            bCont = true;
                            previewPaths.clear(); //清除选区框架
                            refreshDisplayCanvas();
                        }
                    }
                }
            } else {
                bCont = true;
            }

            // bCont means the touch starts ordinary drawing. With the pen window open this marks
            // direct writing, and if strokes still wait for the pen-up timer, logicZero drops to 1
            // so the new stroke begins at the first pixel of movement.
            if(bCont) {
                if(penWindowFlag > 0) {
                    bScreenWrite = true;
                    if(myPenBrush.penPaths.size() > 0) {
                        logicZero = 1;
                    }
                } else {
                    boolean bClearPreview = false;
                    // Mode 4 (text selection boxes from messages 12 and 13): delete and copy
                    // become modes 5 and 6 and any other point drops the previews; with the
                    // selection tool in mode 0, mode -1 marks a selection drag about to begin.
                    if(BoardConst.editMode == 4) {
                        Point pt = new Point(currentMouseX, currentMouseY);
                        if(BoardConst.delRect.contains((int)pt.x, (int)pt.y)) { //删除
                            BoardConst.editMode = 5;
                        } else if(BoardConst.copyRect.contains((int)pt.x, (int)pt.y)) {  //拷贝
                            BoardConst.editMode = 6;
                        } else {
                            bClearPreview = true;
                        }
                    } else if(BoardConst.editMode == 0 && getDrawId(BoardConst.currentDrawTypeIndex) == 8) {  //选择
                        BoardConst.editMode = -1;
                    }

                    if(bClearPreview) {
                        if (previewPaths.size() > 0) { //清除画图预览
                            previewPaths.clear();
                            refreshDisplayCanvas();
                            if(getDrawId(BoardConst.currentDrawTypeIndex) == 8) {
                                BoardConst.editMode = -1;
                            }
                        }
                    }
                }
            }
            // A new touch always resumes eraser sending; isEraseMove and move case 22 send only
            // while this is false.
            erasePause = false;

            int drawId = getDrawId(BoardConst.currentDrawTypeIndex);
            switch (drawId) {
                case 1: //画笔（手写笔）
                    // The first touch with drawing id 1 removes the operation prompt by redrawing
                    // without it.
                    if(bOpPrompt) {
                        bOpPrompt = false;
                        refreshDisplayCanvas();
                    }

                    // Only mode 0 starts a new brush stroke; selection modes leave myPenBrush
                    // alone.
                    if(BoardConst.editMode == 0) {
                        myPenBrush.initParams(1);
                        Point pt_0 = new Point(event.getX(), event.getY(), event.getEventTime());
                        myPenBrush.addPoint(pt_0,1,false);
                    }
                    break;
                case 2: //线条（直线）
                    // Line tool continuing a chain: a red preview runs from the last committed
                    // piece's end to the new touch, and logicZero = 1 makes the next move count at
                    // once.
                    int sum = myPenBrush.penPaths.size();
                    if(sum > 0) {
                        logicZero = 1;
                        currentMouseX = myPenBrush.penPaths.get(sum - 1).x2;
                        currentMouseY = myPenBrush.penPaths.get(sum - 1).y2;
                        int[] color = new int[]{255, 0, 0, 255};
                        float thickness = currThickness;
                        Path path = new Path(drawId, color, thickness, currentMouseX, currentMouseY, mouseX, mouseY, false, this);
                        previewPaths.clear();
                        previewPaths.add(path);
                        refreshDisplayCanvas();
                    }
                    break;

                case 5: //钢笔
                    // The pen's first touch marks both writing hints as given and redraws so the
                    // hint box disappears.
                    if(BoardConst.bHasPrompt[0] == false && BoardConst.bHasPrompt[1] == false) {
                        BoardConst.bHasPrompt[0] = true;
                        BoardConst.bHasPrompt[1] = true;
                        refreshDisplayCanvas();
                    }

                    if(BoardConst.editMode == 0) {
                        // 等于0：没有了选择选区、随笔活动
                        myPenBrush.initParams(5);
                        Point pt_0 = new Point(event.getX(), event.getY(), event.getEventTime());
                        myPenBrush.addPoint(pt_0, 1, false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles moves whose pointer count equals gestureType. Each finger's latest point is stored;
     * for a single-finger press nothing is drawn until movement exceeds logicZero, and until then
     * points are only buffered in pointTemp. Past the threshold the drag is committed: buffered
     * points are replayed into the brush, and the edit mode and drawing id choose between brush
     * strokes, moving the selection, corner or text-box editing, eraser rectangles, polyline
     * pieces and shape previews. Multi-finger moves only update gesturePt.
     */
    private void canvasMoveHandler(MotionEvent event) {
        float mouseX = event.getX(0);
        float mouseY = event.getY(0);

        // 记录各手指当前的触摸坐标
        for(int i = 0; i < event.getPointerCount(); i++) {
            gesturePt[i * 2 + 1].x = event.getX(i);
            gesturePt[i * 2 + 1].y = event.getY(i);
        }

        if(mouseDown && gestureType == 1) { //按下判断
            // Until the drag is decided, distance is measured from the first down point, not from
            // the last move.
            if(!isGestureFinish) {
                currentMouseX = gesturePt[0].x;
                currentMouseY = gesturePt[0].y;
            }
            float delx = Math.abs(currentMouseX - mouseX);
            float dely = Math.abs(currentMouseY - mouseY);
            // Example at scale 1: ZERO is 16, so a 10-pixel wobble stays a tap and a 20-pixel move
            // starts a drag; afterwards logicZero is 1 and every move above one pixel counts.
            if(delx > logicZero || dely > logicZero) { //滑动距离过大
                logicZero = 1;
                isCaretLocate = false;
                isGestureFinish = true;

                int drawId = getDrawId(BoardConst.currentDrawTypeIndex);

                // Moving the selection: seleRect shifts by the same delta as the pointer, and the
                // preview becomes a type-10 path between the previous and current points.
                if(BoardConst.editMode == 8 || BoardConst.editMode == 9) {
                    drawId = 10;
                    delx = mouseX - currentMouseX;
                    dely = mouseY - currentMouseY;
                    BoardConst.seleRect.left += delx;
                    BoardConst.seleRect.top += dely;
                    BoardConst.seleRect.right += delx;
                    BoardConst.seleRect.bottom += dely;
                } else if(BoardConst.editMode == 10) {
                    drawId = 23;
                } else if(BoardConst.editMode == 11 || BoardConst.editMode == 1) {
                    drawId = 24;
                } else if(BoardConst.editMode == 12) {
                    drawId = 25;
                } else {
                    if(penWindowFlag > 0) { //画笔约束
                        drawId = 5;
                    }
                }

                switch (drawId) {
                    case 1: //画笔（手写笔）
                    case 5:
                        // Points buffered below the threshold go in first, so the stroke starts
                        // where the finger first moved, not where it crossed the threshold.
                        if(myPenBrush.pointTemp.size() > 0) {
                            for(int i = 0; i < myPenBrush.pointTemp.size(); i++) {
                                myPenBrush.addPoint(myPenBrush.pointTemp.get(i), 1, false);
                            }
                            myPenBrush.pointTemp.clear();
                        }

                        myPenBrush.addPoint(new Point(event.getX(), event.getY(), event.getEventTime()), 1, false);
                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        break;
                    case 7:
                        break;
                    case 10: {
                        previewPaths.clear();
                        if(BoardConst.copyRect.width() > 0) {
                            Path path = new Path(drawId, currColor, 1, currentMouseX, currentMouseY, mouseX, mouseY, false, this);
                            previewPaths.add(path);
                        }

                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        refreshDisplayCanvas();
                        break;
                    }
                    // Eraser tool: each move sends a rectangle path between the previous and
                    // current points unless erasePause is set, and shows it as the only preview.
                    case 22: {
                        if(!erasePause) {
                            Path path = new Path(getDrawId(BoardConst.currentDrawTypeIndex), currColor, this.currThickness,
                                    currentMouseX, currentMouseY, mouseX, mouseY, false, this);
                            previewPaths.clear();
                            previewPaths.add(path);
                            pushPath(path);
                        }

                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        break;
                    }
                    case 23:
                    case 24:
                    case 25: {
                        float thick = 1;
                        float nextX = mouseX;
                        float nextY = mouseY;

                        if(drawId == 25) { //多文本编辑
                            // Text-box resize keeps the box's aspect ratio and a minimum size of
                            // one 12-point line at the current scale; vertical text follows the
                            // horizontal drag and horizontal text the vertical drag. Example at
                            // scale 1: fontMin is 13; a 100 x 50 box dragged to height 20 becomes
                            // 40 wide, and a height of 5 is raised to 13.
                            int fontMin = (int)(12 * scale) + 1; //12号字体
                            if(BoardConst.caretAngle == 90) {
                                float newW = nextX - BoardConst.seleRect.left;
                                if(Math.abs(newW) < fontMin) {
                                    if(newW >= 0) {
                                        newW = fontMin;
                                        nextX = BoardConst.seleRect.left + newW;
                                    } else {
                                        newW = -fontMin;
                                        nextX = BoardConst.seleRect.left - newW;
                                    }
                                }
                                float newH = Math.abs(BoardConst.seleRect.height() * newW / BoardConst.seleRect.width());
                                if(newH >= fontMin) {
                                    if(BoardConst.seleRect.height() < 0) {
                                        newH = -newH;
                                    }
                                    nextY = BoardConst.seleRect.top + newH;
                                    BoardConst.seleRect.right = BoardConst.seleRect.left + newW;
                                    BoardConst.seleRect.bottom = BoardConst.seleRect.top + newH;
                                } else {
                                    nextX = BoardConst.seleRect.right;
                                    nextY = BoardConst.seleRect.bottom;
                                }
                            } else {
                                float newH = (int)(nextY - BoardConst.seleRect.top);
                                if(Math.abs(newH) < fontMin) {
                                    if(newH >= 0) {
                                        newH = fontMin;
                                        nextY = BoardConst.seleRect.top + newH;
                                    } else {
                                        newH = -fontMin;
                                        nextY = BoardConst.seleRect.top - newH;
                                    }
                                }
                                float newW = Math.abs(BoardConst.seleRect.width() * newH / BoardConst.seleRect.height());
                                if(newW >= fontMin) {
                                    if(BoardConst.seleRect.width() < 0) {
                                        newW = -newW;
                                    }
                                    nextX = BoardConst.seleRect.left + newW;
                                    BoardConst.seleRect.right = BoardConst.seleRect.left + newW;
                                    BoardConst.seleRect.bottom = BoardConst.seleRect.top + newH;
                                } else {
                                    nextX = BoardConst.seleRect.right;
                                    nextY = BoardConst.seleRect.bottom;
                                }
                            }
                        } else if(drawId == 23) { //多图角点编辑
                            // The grabbed handle follows the finger and then snaps onto a
                            // neighbour when within cornerHalfSize on both axes. With thickness 3
                            // the first and last handles are the same point and move together, and
                            // neighbours wrap past them when more than four handles exist; other
                            // outlines snap only with more than two handles, wrapping at the ends.
                            BoardConst.cornerRects.get(cornerIndex).left = (int)mouseX - BoardConst.cornerHalfSize;
                            BoardConst.cornerRects.get(cornerIndex).top = (int)mouseY - BoardConst.cornerHalfSize;

                            boolean bcont = false;
                            int pre = cornerIndex - 1;
                            int next = cornerIndex + 1;
                            if(previewPaths.get(0).thickness == 3) {
                                thick = 3;
                                if(cornerIndex == 0) {
                                    BoardConst.cornerRects.get(BoardConst.cornerRects.size() - 1).left = BoardConst.cornerRects.get(0).left;
                                    BoardConst.cornerRects.get(BoardConst.cornerRects.size() - 1).top = BoardConst.cornerRects.get(0).top;
                                    pre = BoardConst.cornerRects.size() - 2;
                                } else if(cornerIndex == BoardConst.cornerRects.size() - 1) {
                                    BoardConst.cornerRects.get(0).left = BoardConst.cornerRects.get(cornerIndex).left;
                                    BoardConst.cornerRects.get(0).top = BoardConst.cornerRects.get(cornerIndex).top;
                                    next = 1;
                                }
                                if(BoardConst.cornerRects.size() > 4) {
                                    bcont = true;
                                }
                            } else {
                                if(BoardConst.cornerRects.size() > 2) {
                                    bcont = true;
                                    if(cornerIndex == 0) {
                                        pre = BoardConst.cornerRects.size() - 1;
                                    } else if(cornerIndex == BoardConst.cornerRects.size() - 1) {
                                        next = 0;
                                    }
                                }
                            }

                            if(bcont) {
                                if (Math.abs(BoardConst.cornerRects.get(cornerIndex).left - BoardConst.cornerRects.get(pre).left) <= BoardConst.cornerHalfSize && Math.abs(BoardConst.cornerRects.get(cornerIndex).top - BoardConst.cornerRects.get(pre).top) <= BoardConst.cornerHalfSize) {
                                    BoardConst.cornerRects.get(cornerIndex).left = BoardConst.cornerRects.get(pre).left;
                                    BoardConst.cornerRects.get(cornerIndex).top = BoardConst.cornerRects.get(pre).top;
                                } else if (Math.abs(BoardConst.cornerRects.get(cornerIndex).left - BoardConst.cornerRects.get(next).left) <= BoardConst.cornerHalfSize && Math.abs(BoardConst.cornerRects.get(cornerIndex).top - BoardConst.cornerRects.get(next).top) <= BoardConst.cornerHalfSize) {
                                    BoardConst.cornerRects.get(cornerIndex).left = BoardConst.cornerRects.get(next).left;
                                    BoardConst.cornerRects.get(cornerIndex).top = BoardConst.cornerRects.get(next).top;
                                }
                            }
                        }

                        // The new frame is inserted at slot num, where 1 keeps an existing first
                        // preview in front of it; the loop then calls remove on the indices after
                        // that slot.
                        int num = 0;
                        if(previewPaths.size() <= 1) {
                            //添加预览矩形框
                            if(previewPaths.size() > 0) {
                                // A line bounding box (21 or 118) with thickness 0 or less, or any
                                // preview while a shape is selected, stays in slot 0 and is
                                // retyped to 26.
                                if((previewPaths.get(0).type == 21 || previewPaths.get(0).type == 118) && previewPaths.get(0).thickness <= 0 || BoardConst.editMode == 1) {
                                    num = 1;
                                    previewPaths.get(0).type = 26;
                                }
                            }
                        } else {
                            num = 1;
                        }
                        Path path = new Path(drawId, currColor, thick, BoardConst.seleRect.left, BoardConst.seleRect.top, nextX, nextY, false, this);
                        previewPaths.add(num, path);
                        for(int m = num + 1; m < previewPaths.size(); m++) {
                            previewPaths.remove(m);
                        }

                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        refreshDisplayCanvas();
                        break;
                    }

                    // Polyline pieces: each move appends a path to penPaths and draws it on the
                    // display layer straight away with currThickness; the release handler smooths
                    // and sends them.
                    case 50:
                    case 51: {
                        float thick = 6;
                        if(drawId != 5) {
                            thick = this.currThickness;
                        }

                        Path path = new Path(drawId, currColor, thick, currentMouseX, currentMouseY, mouseX, mouseY, false, this);
                        myPenBrush.penPaths.add(path);
                        if(drawId != 5) {
                            path.draw(displayCanvas);
                            invalidate();
                        }

                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        break;
                    }

                    default: {
                        // Selection drag: a single zero-size type-8 path is created, shown and
                        // sent at the first move only.
                        if(BoardConst.editMode == -1) {
                            if(previewPaths.size() < 1) {
                                Path path = new Path(8, currColor, this.currThickness, currentMouseX, currentMouseY,
                                        currentMouseX, currentMouseY, false, this);
                                previewPaths.add(path);
                                pushPath(path);
                            }
                            break;
                        }

                        switch(BoardConst.editMode) {
                            // Mode 4: a path of the current drawing id from the previous to the
                            // current point is sent and previews are dropped.
                            case 4: {
                                Path path = new Path(drawId, currColor, this.currThickness, currentMouseX, currentMouseY, mouseX, mouseY, false, this);
                                pushPath(path);
                                previewPaths.clear();
                                break;
                            }
                            default: {
                                int[] color = new int[4];
                                for(int m = 0; m < 4; m++) {
                                    color[m] = currColor[m];
                                }

                                // Line tool previews in red, starting from the last committed
                                // point when one exists.
                                if(drawId == 2) { //线条(直线)
                                    color[0] = 255;
                                    color[1] = 0;
                                    color[2] = 0;
                                    color[3] = 255;
                                    int sum = myPenBrush.penPaths.size();
                                    if(sum > 0) {
                                        currentMouseX = myPenBrush.penPaths.get(sum - 1).x2;
                                        currentMouseY = myPenBrush.penPaths.get(sum - 1).y2;
                                    }
                                }

                                float thickness = this.currThickness;
                                // Modes 2 and above turn the preview into a thin black type-10
                                // frame and shift seleRect by the move delta, tracking the pointer
                                // step by step; lower modes leave currentMouseX/Y at the drag
                                // start, so the shape preview always spans from there to the
                                // finger.
                                if(BoardConst.editMode >= 2) {
                                    drawId = 10;
                                    color[0] = 0;
                                    color[1] = 0;
                                    color[2] = 0;
                                    color[3] = 255;
                                    thickness = 1;

                                    BoardConst.seleRect.left += (mouseX - currentMouseX);
                                    BoardConst.seleRect.top += (mouseY - currentMouseY);
                                } else {
                                    drawId = getDrawId(BoardConst.currentDrawTypeIndex);
                                }

                                Path path = new Path(drawId, color, thickness, currentMouseX, currentMouseY, mouseX, mouseY, false, this);
                                previewPaths.clear();
                                previewPaths.add(path);

                                if(BoardConst.editMode >= 2) {
                                    currentMouseX = mouseX;
                                    currentMouseY = mouseY;
                                }
                                refreshDisplayCanvas();
                                break;
                            }
                        }
                        break;
                    }
                }

                // Buffered points are dropped once the drag has been decided.
                if(myPenBrush.pointTemp.size() > 0) {
                    myPenBrush.pointTemp.clear();
                }
            } else {
                // Below the drag threshold: moving more than caretZERO cancels caret placement on
                // release, and moves above one pixel are buffered for replay.
                if(delx > caretZERO || dely > caretZERO) {
                    isCaretLocate = false;
                }
                if(delx > 1 || dely > 1) {
                    myPenBrush.pointTemp.add(new Point(event.getX(), event.getY(), event.getEventTime()));
                }
            }
        } else { //没有按下
            // Not pressed: only tracks the pointer so the next press measures from here.
            currentMouseX = mouseX;
            currentMouseY = mouseY;
        }
    }

    /**
     * Finishes a touch. Previews are dropped except in backspace mode (13), and the eraser takes
     * the last rectangle. A multi-finger gesture is then classified as a pan, pinch or two-finger
     * tap. A single-finger release is either a tap (close box, backspace, selection buttons, caret
     * placement, ending a pen stroke) or the end of a drag handled by drawing id and edit mode.
     * onTouchEvent calls resetGesture right after this.
     */
    private void canvasUpHandler(MotionEvent event) {
        if(previewPaths.size() > 0 && BoardConst.editMode != 13) {
            previewPaths.clear();
            if(BoardConst.editMode == 1) {
                BoardConst.editMode = 0;
            }
        }

        if(BoardConst.editMode == -1) {
            BoardConst.editMode = 0;
        }

        if(event.getPointerCount() == 1) {
            if(isEraseMove(event, true)) {
                return;
            }
        }

        // gestureType above 1 means a second finger went down during this touch.
        if(gestureType > 1) {
            mouseDown = false;
            int touchPoints = event.getPointerCount();
            float mouseX = event.getX(touchPoints - 1);
            float mouseY = event.getY(touchPoints - 1);
            Point pt = new Point(mouseX, mouseY);

            if(touchPoints == 1) { //另外一个手指抬起，对剩余手指是否有效的补齐动作
                float[] delx = new float[2], dely = new float[2];
                float[] dist = new float[2];
                // delx/dely[k] is finger k's movement from its down point to its last point (slots
                // 2k and 2k+1), dist[0] and dist[1] are the finger spacing at start and end, and a
                // positive delDist means the fingers spread apart.
                delx[0] = gesturePt[1].x - gesturePt[0].x;
                dely[0] = gesturePt[1].y - gesturePt[0].y;
                delx[1] = gesturePt[3].x - gesturePt[2].x;
                dely[1] = gesturePt[3].y - gesturePt[2].y;
                float tmpdist1 = gesturePt[2].x - gesturePt[0].x;
                float tmpdist2 = gesturePt[2].y - gesturePt[0].y;
                dist[0] = (float) Math.sqrt(tmpdist1 * tmpdist1 + tmpdist2 * tmpdist2);
                tmpdist1 = gesturePt[3].x - gesturePt[1].x;
                tmpdist2 = gesturePt[3].y - gesturePt[1].y;
                dist[1] = (float) Math.sqrt(tmpdist1 * tmpdist1 + tmpdist2 * tmpdist2);
                float delDist = dist[1] - dist[0];

                boolean bcont = false;
                // f0 is the finger that moved farther and f1 the other. A pan needs the main
                // finger to move at least distLimit = 30 pixels and the other finger to move that
                // far on the same dominant axis in the same direction. Example: both fingers move
                // down 50 and 40 pixels, so a vertical pan of 50 is sent, with the x movement
                // included only when zoomed in and no document is shown.
                int f0 = 0;
                int f1 = 1;
                float distLimit = 30; //拖拽移动距离
                float lenMax0 = Math.max(Math.abs(delx[0]), Math.abs(dely[0]));
                float lenMax1 = Math.max(Math.abs(delx[1]), Math.abs(dely[1]));
                if (lenMax0 < lenMax1) {
                    f0 = 1;
                    f1 = 0;
                }
                if (Math.abs(dely[f0]) >= distLimit || Math.abs(delx[f0]) >= distLimit) { //单指移动距离超限，判定成移动手势
                    if (Math.abs(dely[f0]) > Math.abs(delx[f0])) { //y轴移动为主要目标，x轴为辅助目标，否则相反
                        if (Math.abs(dely[f1]) >= distLimit) { //辅助目标也同时超限，才做移动判断
                            if (isSameSign(dely[0], dely[1])) {
                                if (gestureType > 1) {
                                    if (zoomRate > 1 && !documentVisible) {
                                        moveDraw(delx[f0], dely[f0]);
                                    } else {
                                        moveDraw(0, dely[f0]);
                                    }
                                }
                            } else {
                                bcont = true;
                            }
                        }
                    } else {
                        if (Math.abs(delx[f1]) >= distLimit) { //辅助目标也同时超限，才做移动判断
                            if (isSameSign(delx[0], delx[1])) {
                                if (gestureType > 1) {
                                    if (zoomRate > 1 && !documentVisible) {
                                        moveDraw(delx[f0], dely[f0]);
                                    } else {
                                        moveDraw(delx[f0], 0);
                                    }
                                }
                            } else {
                                bcont = true;
                            }
                        }
                    }

                    if (bcont) { //两指反向移动，判定为缩放
                        // Opposite directions on the dominant axis mean a pinch, which zooms only
                        // for exactly two fingers, with no visible document and boardParams_screen
                        // not 1.
                        if(gestureType == 2) {
                            if(!documentVisible) { //文档可见时二指缩放无效
                                if(BoardConst.boardParams_screen != 1) {
                                    if (delDist > 0) { //放大：两指距离变远
                                        zoomDraw(1);
                                    } else if (delDist < 0) { //缩小
                                        zoomDraw(-1);
                                    }
                                }
                            }
                        }
                    }
                } else if(lenMax0 <= 10 * scale && lenMax1 <= 10 * scale) {
                    // Both fingers moved at most 10 * scale pixels: a two-finger tap. A square
                    // around the midpoint of the two down points, with half side equal to their
                    // larger axis distance, is sent as code 120 in document units. Example:
                    // fingers at (100, 100) and (140, 120), scale 1, no offset: centre (120, 110),
                    // r = 40, square (80, 70)-(160, 150).
                    if(gestureType >= 2) {
                        //二指几乎未移动，以两指为范围发送焦点区域
                        delx[0] = gesturePt[2].x - gesturePt[0].x;
                        dely[0] = gesturePt[2].y - gesturePt[0].y;
                        float centerx = gesturePt[0].x + delx[0] / 2;
                        float centery = gesturePt[0].y + dely[0] / 2;
                        float r = Math.max(Math.abs(delx[0]), Math.abs(dely[0]));
                        int x1 = (int)((centerx - r - viewportLeft) / scale);
                        int y1 = (int)((centery - r - viewportTop) / scale);
                        int x2 = (int)((centerx + r - viewportLeft) / scale);
                        int y2 = (int)((centery + r - viewportTop) / scale);
                        String message = nextMsgId + "|" + 120 + "," + x1 + "," + y1 + "," + x2 + "," + y2;
                        sendDrawMessage(message);
                        nextMsgId += 1;
                    }
                }

                gestureType = -1;
            }
        } else if(mouseDown) { //没有第二个手指被按下：单指的抬起
            float mouseX = event.getX(0);
            float mouseY = event.getY(0);
            int drawId = getDrawId(BoardConst.currentDrawTypeIndex);
            // A release with isCaretLocate still true (no move beyond caretZERO) is treated as a
            // tap, except with drawing id 1.
            if(isCaretLocate && drawId != 1) {
                int upFlag = 1;
                // upFlag travels in the thickness field of the tap path: 1 with the pen window
                // open, 0 otherwise.
                if(penWindowFlag > 0) {
                    Point pt = new Point(currentMouseX, currentMouseY);
                    // The tap is tested at the press point (currentMouseX/Y), not the release
                    // point. Closing switches to tool index 1, asks the host to end screen writing
                    // and sends 198.
                    if(closeIconRect.contains((int)pt.x, (int)pt.y)) {
                        penWindowFlag = 0;
                        refreshDisplayCanvas();

                        mouseDown = false;
                        logicZero = ZERO;
                        gestureType = -1;
                        isGestureFinish = false;
                        setDrawTypeIndex(1);
                        closeScreenWrite();

                        String message = nextMsgId + "|" + 198;
                        sendDrawMessage(message);
                        nextMsgId += 1;
                        return;
                    } else if(BoardConst.backspaceRect.contains((int)pt.x, (int)pt.y)) {
                        String message = nextMsgId + "|" + 110;
                        sendDrawMessage(message);
                        nextMsgId += 1;

                        mouseDown = false;
                        logicZero = ZERO;
                        gestureType = -1;
                        isGestureFinish = false;
                        return;
                    }
                } else {
                    upFlag = 0;
                }

                // The tap type starts at 60 and the selection buttons replace it: 16 for delete in
                // modes 2 and 8, 17 in modes 3 and 9, 18 and 19 for the text-selection delete and
                // copy.
                int msgtype = 60;
                float nextX = mouseX;
                float nextY = mouseY;
                switch (BoardConst.editMode) {
                    case 2:
                    case 8: //删除
                        Point pt = new Point(currentMouseX, currentMouseY);
                        if(BoardConst.delRect.contains((int)pt.x, (int)pt.y)) {
                            msgtype = 16;
                        }
                        break;

                    case 3:
                    case 9:
                        msgtype = 17;
                        break;

                    case 5: //删除
                        msgtype = 18;
                        break;

                    case 6: //拷贝
                        msgtype = 19;
                        break;

                    default:
                        break;
                }

                if(msgtype == 60 && (penWindowFlag > 0 || drawId == 1)) {
                    if (penWindowFlag > 0) {
                        // In the pen window, a tap while in mode 8 or 12 with no pending strokes
                        // is sent as a chain-ending type-60 path. Otherwise the tap ends the
                        // current pen stroke and starts the pen-up timer: 300 ms for a dot, else
                        // boardParams_penUpTime seconds (0.8 gives 800 ms), so a following stroke
                        // can join the batch.
                        if ((BoardConst.editMode == 8 || BoardConst.editMode == 12) && myPenBrush.penPaths.size() == 0) {
                            Path path = new Path(msgtype, currColor, upFlag, currentMouseX, currentMouseY, nextX, nextY, true, this);
                            pushPath(path);
                            currentMouseX = mouseX;
                            currentMouseY = mouseY;
                            BoardConst.editMode = 0;
                        } else {
                            if (myPenBrush.points.size() > 0) {
                                myPenBrush.addPoint(new Point(mouseX, mouseY, event.getEventTime()), 1, true);
                            }
                            myPenBrush.clear();

                            if (isDot(myPenBrush.penPaths)) {
                                startPenTimer(300);
                            } else {
                                startPenTimer((int) (BoardConst.boardParams_penUpTime * 1000d));
                            }
                            currentMouseX = mouseX;
                            currentMouseY = mouseY;
                            //bScreenWrite 在抬笔计时器中才复位
                            mouseDown = false;
                        }
                    } else if (BoardConst.currentDrawTypeIndex != 9) {
                        previewPaths.clear();
                        screenWriteClick(); //发送消息

                        upFlag = 1;
                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        Path path = new Path(msgtype, currColor, upFlag, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        pushPath(path);

                        BoardConst.editMode = 0;
                        mouseDown = false;
                        logicZero = ZERO;
                    } else {
                        previewPaths.clear();
                        screenWriteClick(); //发送消息

                        upFlag = 2;
                        currentMouseX = mouseX;
                        currentMouseY = mouseY;
                        Path path = new Path(msgtype, currColor, upFlag, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        pushPath(path);

                        BoardConst.editMode = 0;
                        mouseDown = false;
                        logicZero = ZERO;
                    }
                } else {
                    // Button taps and other tap types send one path from the press to the release
                    // point, reset the edit mode and drop any partial brush points.
                    Path path = new Path(msgtype, currColor, upFlag, currentMouseX, currentMouseY, nextX, nextY, true, this);
                    pushPath(path);

                    currentMouseX = mouseX;
                    currentMouseY = mouseY;
                    BoardConst.editMode = 0;
                    if(myPenBrush.points.size() > 0) {
                        myPenBrush.clear();
                    }
                }
            } else { //拖拽事件
                // At drag end the edit mode overrides the drawing id: 10 moves the selection (mode
                // 8), 11 for modes 9 and 2, 23 ends a corner edit; with no edit mode active the
                // pen window forces 5, and modes 4, 5 and 6 map to 14, 12 and 13.
                if (BoardConst.editMode == 8) { //移动整个选区
                    drawId = 10;
                } else if(BoardConst.editMode == 9 || BoardConst.editMode == 2) {
                    drawId = 11;
                } else if(BoardConst.editMode == 10 || BoardConst.editMode == 11 || BoardConst.editMode == 12) { //角点编辑
                    drawId = 23;
                } else {
                    if(penWindowFlag > 0) { //画笔约束
                        drawId = 5;
                    } else if(BoardConst.editMode == 4) {
                        drawId = 14;
                    } else if(BoardConst.editMode == 5) {
                        drawId = 12;
                    } else if(BoardConst.editMode == 6) {
                        drawId = 13;
                    }
                }
                switch (drawId) {
                    case 1: //画笔（手写笔）
                    case 5:
                        // Buffered points are replayed first, and the release point is added with
                        // isMouseUp so the last Bezier segment is completed.
                        if(myPenBrush.pointTemp.size() > 0) {
                            for(int i = 0; i < myPenBrush.pointTemp.size(); i++) {
                                myPenBrush.addPoint(myPenBrush.pointTemp.get(i), 1, false);
                            }
                            myPenBrush.pointTemp.clear();
                        }

                        myPenBrush.addPoint(new Point(mouseX, mouseY, event.getEventTime()), 1, true);

                        // The pen (5) waits for the pen-up timer, 400 ms for a dot; other brushes
                        // send at once when the stroke has at least two points, and send 198
                        // otherwise.
                        if(drawId == 5) {
                            if (isDot(myPenBrush.penPaths)) {
                                startPenTimer(400);
                            } else {
                                startPenTimer((int) (BoardConst.boardParams_penUpTime * 1000d));
                            }
                        } else {
                            if (myPenBrush.points.size() > 1) { //笔尖无变动，少于2个点，不发送
                                sendPaths(myPenBrush.penPaths);
                            } else {
                                String message = nextMsgId + "|" + 198;
                                sendDrawMessage(message);
                                nextMsgId += 1;
                            }
                        }
                        myPenBrush.clear();
                        break;
                    // Line tool: the segment is drawn straight onto the background, kept as a
                    // type-50 piece, and sent by the pen-up timer after 500 ms, so lines chained
                    // quickly are sent together.
                    case 2: { //线条（直线）
                        Path path = new Path(50, currColor, currThickness, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        path.draw(backgroundCanvas);
                        invalidate();
                        myPenBrush.penPaths.add(path);
                        startPenTimer(500);
                        break;
                    }
                    case 3:
                    case 4:
                    // Shapes 3, 4 and 6 are drawn locally on the background and sent; nSendByMe
                    // makes the echoed grid skip one refresh.
                    case 6: {
                        Path path = new Path(drawId, currColor, currThickness, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        path.draw(backgroundCanvas);
                        nSendByMe += 1;
                        pushPath(path);
                        previewPaths.clear();
                        refreshDisplayCanvas();
                        break;
                    }
                    // currentMouseX/Y still hold the press point here, so the whole drag distance
                    // is sent as one pan.
                    case 7: { //移动
                        float delx = mouseX - currentMouseX;
                        float dely = mouseY - currentMouseY;
                        moveDraw(delx, dely);
                        break;
                    }
                    case 8: {
                        Path path = new Path(drawId, currColor, currThickness, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        pushPath(path);
                        previewPaths.clear();
                        refreshDisplayCanvas();
                        break;
                    }

                    case 10:
                    case 11:
                    case 12:
                    case 13: {
                        float nextX = mouseX;
                        float nextY = mouseY;
                        // Mode 2 normalises the rectangle so the first point is top-left and sends
                        // type 27; moving instead shifts seleRect by the last delta and sends its
                        // new top-left as the end point.
                        if (drawId == 10 || drawId == 11) {
                            if(BoardConst.editMode == 2) {
                                currentMouseX = Math.min(BoardConst.seleRect.left, mouseX);
                                currentMouseY = Math.min(BoardConst.seleRect.top, mouseY);
                                nextX = Math.max(BoardConst.seleRect.left, mouseX);
                                nextY = Math.max(BoardConst.seleRect.top, mouseY);
                                drawId = 27;
                            } else {
                                BoardConst.seleRect.left += (mouseX - currentMouseX);
                                BoardConst.seleRect.top += (mouseY - currentMouseY);
                                nextX = BoardConst.seleRect.left;
                                nextY = BoardConst.seleRect.top;
                            }
                        }
                        Path path = new Path(drawId, currColor, currThickness, currentMouseX, currentMouseY, nextX, nextY, true, this);
                        if(BoardConst.copyRect.width() > 0) { //保持选择模式
                            previewPaths.add(path);
                        } else {
                            previewPaths.clear();
                        }
                        pushPath(path);
                        refreshDisplayCanvas();
                        BoardConst.editMode = 0;
                        break;
                    }
                    case 14: {
                        Path path = new Path(8, currColor, currThickness, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        pushPath(path);
                        break;
                    }
                    case 22: {
                        Path path = new Path(getDrawId(BoardConst.currentDrawTypeIndex), currColor, currThickness,
                                currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        previewPaths.add(path);
                        pushPath(path);

                        erasePause = false;
                        break;
                    }
                    case 23: { //角点编辑结束
                        // Text box (mode 12): for vertical text the start follows the release when
                        // it lies right of or above the box and width and height swap for the end
                        // point; type 24 is sent. Mode 11 sends one type-23 rectangle; image
                        // corners (mode 10) go out as one chain joining each handle centre to the
                        // next, with only the final piece ending the chain. The handles are
                        // cleared afterwards.
                        float nextX = mouseX;
                        float nextY = mouseY;
                        int msgType = 23;
                        currentMouseX = BoardConst.seleRect.left;
                        currentMouseY = BoardConst.seleRect.top;
                        if(BoardConst.editMode == 12) {
                            if(BoardConst.caretAngle == 90) {
                                if(mouseX >= BoardConst.seleRect.left) {
                                    currentMouseX = mouseX;
                                }
                                if(mouseY <= BoardConst.seleRect.top) {
                                    currentMouseY = mouseY;
                                }
                                nextX = currentMouseX + Math.abs(BoardConst.seleRect.height());
                                nextY = currentMouseY + Math.abs(BoardConst.seleRect.width());
                            } else {
                                nextX = BoardConst.seleRect.left + BoardConst.seleRect.width();
                                nextY = BoardConst.seleRect.top + BoardConst.seleRect.height();
                            }
                            msgType = 24;
                        }

                        if(BoardConst.editMode == 11 || BoardConst.editMode == 12) {
                            Path path = new Path(msgType, currColor, 1, currentMouseX, currentMouseY, nextX, nextY, true, this);
                            pushPath(path);
                        } else {
                            ArrayList<Path> linePaths = new ArrayList<Path>();
                            for (int m = 0; m < BoardConst.cornerRects.size() - 1; m++) {
                                boolean bmouseup = false;
                                if (m == BoardConst.cornerRects.size() - 2) {
                                    bmouseup = true;
                                }
                                float x1 = BoardConst.cornerRects.get(m).left + BoardConst.cornerHalfSize;
                                float y1 = BoardConst.cornerRects.get(m).top + BoardConst.cornerHalfSize;
                                float x2 = BoardConst.cornerRects.get(m + 1).left + BoardConst.cornerHalfSize;
                                float y2 = BoardConst.cornerRects.get(m + 1).top + BoardConst.cornerHalfSize;
                                Path path = new Path(msgType, currColor, 1, x1, y1, x2, y2, bmouseup, this);

                                linePaths.add(path);
                            }
                            sendPaths(linePaths);
                        }
                        BoardConst.editMode = 0;
                        BoardConst.cornerRects.clear();
                        previewPaths.clear();
                        break;
                    }
                    case 50:
                    case 51: {
                        // Adds the final piece, smooths the whole stroke, then closes the outline:
                        // for 50 the end snaps onto the start when within cornerSize on both axes
                        // and there are more than two pieces; for 51 an extra piece from the end
                        // back to the start is appended and becomes the chain end. The result is
                        // sent and penPaths reset.
                        float thick = currThickness;
                        Path path = new Path(drawId, currColor, thick, currentMouseX, currentMouseY, mouseX, mouseY, true, this);
                        myPenBrush.penPaths.add(path);

                        // A zero-length final piece is kept but not drawn.
                        if(currentMouseX != mouseX || currentMouseY != mouseY) {
                            path.draw(displayCanvas);
                            invalidate();
                        }

                        ArrayList<Path> linePaths = smoothPaths(myPenBrush.penPaths);
                        if(drawId == 50) {
                            if(linePaths.size() > 2) {
                                int nend = linePaths.size() - 1;
                                float delx = Math.abs(linePaths.get(nend).x2 - linePaths.get(0).x1);
                                float dely = Math.abs(linePaths.get(nend).y2 - linePaths.get(0).y1);
                                if(delx <= BoardConst.cornerSize && dely <= BoardConst.cornerSize) {
                                    linePaths.get(nend).x2 = linePaths.get(0).x1;
                                    linePaths.get(nend).y2 = linePaths.get(0).y1;
                                }
                            }
                        } else { //补齐首尾相连的一条边
                            int nend = linePaths.size() - 1;
                            linePaths.get(nend).lastInChain = false;
                            path = new Path(drawId, currColor, thick, linePaths.get(nend).x2, linePaths.get(nend).y2,
                                    linePaths.get(0).x1, linePaths.get(0).y1, true, this);
                            linePaths.add(path);
                        }

                        ArrayList<Point> ptlist = new ArrayList<Point>();
                        int n;
                        for (n = 0; n < linePaths.size(); n++) {
                            Point pt = new Point(linePaths.get(n).x1, linePaths.get(n).y1);
                            ptlist.add(pt);
                        }

                        Point pt = new Point(linePaths.get(n - 1).x2, linePaths.get(n - 1).y2);
                        ptlist.add(pt);

                        sendPaths(linePaths);

                        myPenBrush.penPaths.clear();

                        break;
                    }
                    default: {
                        // Unmatched ids send 198 and leave selection state.
                        String message = nextMsgId + "|" + 198;
                        sendDrawMessage(message);
                        nextMsgId += 1;
                        BoardConst.editMode = 0;
                        previewPaths.clear();
                        refreshDisplayCanvas();
                        break;
                    }
                }

                // Move (7) and mode-4 release (14) used the press point and leave it in place.
                if(drawId != 7 && drawId != 14) {
                    currentMouseX = mouseX;
                    currentMouseY = mouseY;
                }

                if(myPenBrush.pointTemp.size() > 0) {
                    myPenBrush.pointTemp.clear();
                }
            }
            mouseDown = false;
            logicZero = ZERO;
            gestureType = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing happens before isStarted or while canWrite is false, though the events are still
        // consumed. DOWN sets gestureType to 1 and keeps the parent from intercepting;
        // POINTER_DOWN counts extra fingers until the gesture is decided; POINTER_UP only marks it
        // decided; MOVE goes to the eraser check first; UP and CANCEL finish through
        // canvasUpHandler and resetGesture.
        boolean handled = false;

        if(!isStarted) {
            return true;
        }

        if(!canWrite) {
            return true;
        }

        int action = event.getActionMasked();
        switch(action) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);

                canvasUpHandler(event);
                resetGesture();
                handled = true;
                break;

            case MotionEvent.ACTION_DOWN:
                gestureType = 1;
                canvasDownHandler(event);
                // 通知父视图不要拦截后续的触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);

                handled = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if(!isGestureFinish) {
                    isCaretLocate = false;
                    gestureType += 1;

                    // An added finger during direct writing, or during brush drawing in mode 0,
                    // drops the brush points so the gesture does not continue the stroke.
                    if(bScreenWrite || (BoardConst.currentDrawTypeIndex == 1 && BoardConst.editMode == 0)) {
                        myPenBrush.clear();
                        bScreenWrite = false;
                    }
                    canvasDownHandler(event);
                }
                handled = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if(!isGestureFinish) {
                    isGestureFinish = true;
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                if(!isEraseMove(event, false)) {
                    // Moves whose pointer count differs from gestureType, such as after one finger
                    // lifted, are ignored.
                    if(event.getPointerCount() == gestureType) {
                        canvasMoveHandler(event);
                    }
                }
                handled = true;
                break;

            default:
                Log.d("default", "Ignored touch event: " + event.toString());
                break;
        }
        return handled;
    }

    public Point getCropBotRight() {
        return cropBotRight;
    }

    public Point getCropTopLeft() {
        return cropTopLeft;
    }

    /**
     * Wraps the superclass state together with stateToSave in a Bundle; onRestoreInstanceState
     * unwraps the same keys and hands the inner Parcelable to the superclass.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("stateToSave", stateToSave);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            stateToSave = bundle.getInt("stateToSave");
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Overlay paths redrawn by refreshDisplayCanvas; a non-empty list also makes canvasDownHandler
     * treat a press as a selection-mode press.
     */
    private ArrayList<Path> previewPaths = new ArrayList<Path>(); //预览区
    /**
     * Count of own packed strokes whose echoed grids should not trigger a refresh.
     */
    private int nSendByMe = 0;
    /**
     * Non-null while an erase of the focus square is pending.
     */
    private Timer focusTimer = null;

    //处理收到的画板消息
    public void onDrawBoardMessage(String message) {
        // The first character is the message type: 0 is ignored, 2 sets up or resets the canvas,
        // and 1, 3 and 4 carry '|'-separated actions of comma fields whose second field is the
        // subtype. Before the first type-2 message every other type is dropped. Subtypes below 121
        // update previews, selection, caret, erasures, zoom and documents, and the default case
        // adds or updates a grid in the current document. At the end the display is refreshed
        // unless an action cleared bRefresh.
        String type = message.substring(0, 1);
        if(type.equals("0")) {
            return;
        }

        if(!isStarted) {
            if(type.equals("2")) { // type为2时重设画布大小
                String msg = message.substring(1);
                String[] drawMessages = msg.split("\\|");
                // Body after the type: zoomRate, optionally followed by document width and height.
                zoomRate = Float.parseFloat(drawMessages[0]);

                if(drawMessages.length == 3) {
                    viewportW = BoardConst.drawContainerW;
                    viewportH = BoardConst.drawContainerH;

                    float documentW = Float.parseFloat(drawMessages[1]);
                    float documentH = Float.parseFloat(drawMessages[2]);

                    // Height is budgeted for a document no taller than 4:3, and the viewport is
                    // then made tall enough for the full document. Example: container 800 x 600,
                    // document 1000 x 1500: documentH_34 = 750, scale = min(0.8, 0.8) = 0.8,
                    // viewportH = max(600, 1200) = 1200, viewportLeft = 0, viewportTop = 0.
                    float documentH_34 = Math.min(documentH, 3 * documentW / 4);
                    scale = Math.min(viewportW / documentW, viewportH / documentH_34);
                    viewportH = Math.max(viewportH, (int)(scale * documentH));

                    viewportLeft = (viewportW - scale * documentW) / 2;
                    viewportTop = (viewportH - scale * documentH) / 2;
                    if(viewportLeft < 1) {
                        viewportLeft = 0;
                    }
                    if(viewportTop < 1) {
                        viewportTop = 0;
                    }

                    // Handle sizes and tap tolerances follow the scale. Example at 0.8: cornerSize
                    // 22, cornerHalfSize 11, ZERO 12, caretZERO 4.
                    BoardConst.cornerSize = (int)(28 * scale);
                    BoardConst.cornerHalfSize = (int)(14 * scale);
                    ZERO = (int)(16 * scale);
                    caretZERO = (int)(6 * scale);

                    // 建立背景位图/画布和前景位图/画布
                    backgroundBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
                    backgroundCanvas = new Canvas(backgroundBitmap);
                    displayBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
                    displayCanvas = new Canvas(displayBitmap);

                    // Keeps the close box at the right edge of the new viewport; its top and
                    // bottom stay 0 and 20.
                    closeIconRect.left = viewportW - 20;
                    closeIconRect.right = viewportW;
                }
                // isStarted is set even when only a zoom rate arrived; the layers are then created
                // at the default size by getCanvas or refreshDisplayCanvas.
                isStarted = true;
                invalidate();
            }

            return;
        }

        // After start-up a type-2 message also drops previews and edit mode, replaces both layers
        // and clears the background; grids are not redrawn here.
        if(type.equals("2")) { // 消息为2的时候,重设画布
            previewPaths.clear();
            BoardConst.editMode = 0;

            String msg = message.substring(1);
            String[] drawMessages = msg.split("\\|");
            zoomRate = Float.parseFloat(drawMessages[0]);

            if(drawMessages.length == 3) {
            	viewportW = BoardConst.drawContainerW;
            	viewportH = BoardConst.drawContainerH;

            	float documentW = Float.parseFloat(drawMessages[1]);
            	float documentH = Float.parseFloat(drawMessages[2]);

                float documentH_34 = Math.min(documentH,3 * documentW / 4); // 最小值
                scale = Math.min(viewportW / documentW, viewportH / documentH_34);
                viewportH = Math.max(viewportH, (int)(scale * documentH)); // 最大值

                viewportLeft = (viewportW - scale * documentW) / 2;
                viewportTop = (viewportH - scale * documentH) / 2;
                if(viewportLeft < 1) {
                    viewportLeft = 0;
                }
                if(viewportTop < 1) {
                    viewportTop = 0;
                }

                BoardConst.cornerSize = (int)(28 * scale);
                BoardConst.cornerHalfSize = (int)(14 * scale);
                ZERO = (int)(16 * scale);
                caretZERO = (int) (6 * scale);

                // 创建一个同视图界面那么大的背景位图
                backgroundBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
                backgroundCanvas = new Canvas(backgroundBitmap);

                displayBitmap = Bitmap.createBitmap(viewportW, viewportH, Bitmap.Config.ARGB_8888);
                displayCanvas = new Canvas(displayBitmap);

                closeIconRect.left = viewportW - 20;
                closeIconRect.right = viewportW;
            }

            // 清空背景画布
            updateRect(null);

            invalidate();
        } else if(type.equals("1") || type.equals("3") || type.equals("4")) {
            // Refresh by default; individual actions turn it off.
            boolean bRefresh = true;
            String msg = message.substring(1);

            // 以 | 分隔各个动作
            String[] drawMessages = msg.split("\\|");
            // hasInit makes the first grid of a type-4 message clear the document's grid list;
            // later grids in the same message are inserted in gridIndex order.
            boolean hasInit = false;
            for(int i = 0; i < drawMessages.length; i++) {
                // 分解出最基层的动作
                String[] elements = drawMessages[i].split(",");

                // elements[0] is not read; subtypes of 121 and above are ignored.
                int subtype = Integer.parseInt(elements[1]);
                if(subtype < 121) {
                    switch (subtype) {
                        // Ends selection mode without a refresh.
                        case 8:
                            BoardConst.editMode = 0;
                            bRefresh = false;
                            previewPaths.clear();
                            break;
                        case 9:
                        case 22:
                            // 选择矩形以及橡皮动作
                            previewPaths.clear();
                            // Incoming coordinates are document units: multiplied by scale and
                            // offset by viewportLeft/Top, the inverse of pushPath. Subtype 9 also
                            // enters mode 1 (shape selected).
                            float x1 = Float.parseFloat(elements[2]) * scale + viewportLeft;
                            float y1 = Float.parseFloat(elements[3]) * scale + viewportTop;
                            float x2 = Float.parseFloat(elements[4]) * scale + viewportLeft;
                            float y2 = Float.parseFloat(elements[5]) * scale + viewportTop;
                            Path path = new Path(subtype, currColor, 1, x1, y1, x2, y2, true, this);
                            previewPaths.add(path);

                            if(subtype == 9) {
                                BoardConst.editMode = 1;
                            }
                            break;
                        case 12: // 文字的选择框
                        case 13: // 带按钮的文字选择框
                            BoardConst.editMode = 4; //选择模式
                            // Four numbers per box after the two header fields; for subtype 13 the
                            // last box is drawn as type 9. Example: 10 fields give two boxes.
                            int nSeles = (elements.length - 2) / 4; // 每4个数为一个选框
                            previewPaths.clear();
                            int nButton = -1;
                            if(subtype == 13) {
                                nButton = nSeles - 1;
                            }
                            for(int j = 0; j < nSeles; j++) {
                                x1 = Float.parseFloat(elements[j * 4 + 2]) * scale + viewportLeft;
                                y1 = Float.parseFloat(elements[j * 4 + 3]) * scale + viewportTop;
                                x2 = Float.parseFloat(elements[j * 4 + 4]) * scale + viewportLeft;
                                y2 = Float.parseFloat(elements[j * 4 + 5]) * scale + viewportTop;

                                int drawtype = 8;
                                if(j == nButton) {
                                    drawtype = 9;
                                }
                                path = new Path(drawtype, currColor, currThickness, x1, y1, x2, y2, false, this);
                                previewPaths.add(path);
                            }
                            break;

                        case 20:
                        case 21:
                        case 118:
                            boolean hasPreview = false;
                            // Subtype 20 selects an image or outline: seleRect comes from origin
                            // and size, and pointSum is clamped to the coordinate pairs actually
                            // present before building one square handle of side 2 * cornerHalfSize
                            // per point. The preview runs from the first to the last point with
                            // gridType as thickness.
                            if(subtype == 20) {
                                previewPaths.clear();
                                int gridType = Integer.parseInt(elements[2]);
                                BoardConst.seleRect.left = (int)(Float.parseFloat(elements[3]) * scale + viewportLeft);
                                BoardConst.seleRect.top = (int)(Float.parseFloat(elements[4]) * scale + viewportTop);
                                BoardConst.seleRect.right = BoardConst.seleRect.left + (int)(Float.parseFloat(elements[5]) * scale);
                                BoardConst.seleRect.bottom = BoardConst.seleRect.top + (int)(Float.parseFloat(elements[6]) * scale);
                                int pointSum = Integer.parseInt(elements[7]);
                                pointSum = Math.max(0, Math.min(pointSum, (elements.length - 8) / 2));
                                cornerIndex = -1;
                                BoardConst.cornerRects.clear();
                                if(gridType > 0) {
                                    int lab = 8; //角点坐标起始位置
                                    for(int m = 0; m < pointSum; m++) {
                                        x1 = Float.parseFloat(elements[lab]) * scale + viewportLeft;
                                        y1 = Float.parseFloat(elements[lab + 1]) * scale + viewportTop;
                                        lab += 2;
                                        Rect corner = new Rect((int)(x1 - BoardConst.cornerHalfSize), (int)(y1 - BoardConst.cornerHalfSize),
                                                (int)(BoardConst.cornerHalfSize  + x1), (int)(BoardConst.cornerHalfSize  + y1));
                                        BoardConst.cornerRects.add(corner);
                                    }
                                }

                                x1 = Float.parseFloat(elements[8]) * scale + viewportLeft;
                                y1 = Float.parseFloat(elements[9]) * scale + viewportTop;
                                x2 = Float.parseFloat(elements[(pointSum - 1) * 2 + 8]) * scale + viewportLeft;
                                y2 = Float.parseFloat(elements[(pointSum - 1) * 2 + 8 + 1]) * scale + viewportTop;

                                path = new Path(subtype, currColor, gridType, x1, y1, x2, y2, true, this);
                                previewPaths.add(path);
                            } else {
                                // 线条的包围盒
                                if(previewPaths.size() > 0) {
                                    // A box whose first corner lies within 2 pixels of the current
                                    // thin preview (thickness 0 or -2) counts as the same
                                    // selection: it is not rebuilt and no refresh follows.
                                    if((previewPaths.get(0).thickness == 0 || previewPaths.get(0).thickness == -2) && Math.abs(previewPaths.get(0).x1 - (Float.parseFloat(elements[7]) * scale + viewportLeft)) < 2 && Math.abs(previewPaths.get(0).y1 - (Float.parseFloat(elements[8]) * scale + viewportTop)) < 2) {
                                        hasPreview = true;
                                        bRefresh = false;
                                    }
                                }

                                if(hasPreview == false) {
                                    previewPaths.clear();
                                    int[] color = new int[]{Integer.parseInt(elements[2]), Integer.parseInt(elements[3]), Integer.parseInt(elements[4]), Integer.parseInt(elements[5])};
                                    path = new Path(Integer.parseInt(elements[1]), color, Float.parseFloat(elements[6]), (Float.parseFloat(elements[7]) * scale + viewportLeft),
                                            (Float.parseFloat(elements[8]) * scale + viewportTop), (Float.parseFloat(elements[9]) * scale + viewportLeft),
                                            (Float.parseFloat(elements[10]) * scale + viewportTop), elements[11].equals("0") ? false : true, this);
                                    previewPaths.add(path);
                                }

                                // Type-3 messages never refresh for these boxes.
                                if(type.equals("3")) {
                                    bRefresh = false;
                                }
                            }
                            break;

                        case 100:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 114:
                        case 117:
                            // 清空涂鸦层
                            bRefresh = false;
                            // All these subtypes wipe the background: 114 also resets pan and zoom
                            // and empties the current document's grids, and 104 to 106 take a new
                            // pan offset (scaled to pixels) and zoom rate from fields 2 to 4.
                            // Grids are not redrawn here.
                            updateRect(null);
                            previewPaths.clear();

                            if(subtype == 114) {
                                viewportOx = 0;
                                viewportOy = 0;
                                zoomRate = 1.0f;
                                if(currBoardDoc != null) {
                                    currBoardDoc.gridList.clear();
                                }
                            } else if(subtype == 104 || subtype == 105 || subtype == 106) {
                                viewportOx = (int)(Integer.parseInt(elements[2]) * scale);
                                viewportOy = (int)(Integer.parseInt(elements[3]) * scale);
                                zoomRate = Float.parseFloat(elements[4]);
                            }

                            if(BoardConst.editMode == 1) {
                                BoardConst.editMode = 0;
                            }
                            break;
                        case 108:
                            erasePause = false;
                            // Clears a document rectangle (origin in fields 2-3, size in 4-5) from
                            // the background; field 6 above zero asks for a display refresh.
                            if(Integer.parseInt(elements[6]) > 0) {
                                bRefresh = true;
                            } else {
                                bRefresh = false;
                            }
                            int left = (int)(Float.parseFloat(elements[2]) * scale + viewportLeft);
                            int top = (int)(Float.parseFloat(elements[3]) * scale + viewportTop);
                            int right = left + (int)(Float.parseFloat(elements[4]) * scale);
                            int bottom = top + (int)(Float.parseFloat(elements[5]) * scale);
                            Rect updateR = new Rect(left, top, right, bottom);
                            updateRect(updateR);

                            if(BoardConst.editMode == 1) {
                                BoardConst.editMode = 0;
                            }
                            break;

                        case 109://光标坐标更新
                            bRefresh = false;
                            if(caretTimer != null && isCaretShow == true) {//将旧的光标擦除重绘
                                bUpdateCaret = true;
                                invalidate();
                            }

                            // Position is stored in pixels and caretH scaled; caretAngle 90 makes
                            // showCaret and the pen window use the vertical layout.
                            caretOx = (int)(Float.parseFloat(elements[2]) * scale + viewportLeft);
                            caretOy = (int)(Float.parseFloat(elements[3]) * scale + viewportTop);
                            BoardConst.caretH = (int)(Float.parseFloat(elements[4]) * scale);
                            BoardConst.caretAngle = (int)Float.parseFloat(elements[5]);
                            break;

                        case 115:
                            // Drops previews with one refresh and returns to mode 0.
                            if(previewPaths.size() > 0) {
                                previewPaths.clear();
                                refreshDisplayCanvas();
                                bRefresh = false;
                            }
                            BoardConst.editMode = 0;
                            break;

                        case 116:
                            // Keeps only a leading document with Id 0: documents ahead of it are
                            // removed, then everything after it. If none has Id 0 the list ends
                            // empty and currBoardDoc stays null.
                            currBoardDoc = null;
                            int len = 0;
                            while (boardDocList.size() > len) {
                                if (len == 0) {
                                    if (boardDocList.get(0).Id == 0) {
                                        currBoardDoc = boardDocList.get(0);
                                        len += 1;
                                    } else {
                                        boardDocList.remove(0);
                                    }
                                } else {
                                    boardDocList.remove(1);//只保留Id为0的文档
                                }
                            }
                            break;

                        case 119:
                            // Field 2 other than "0" asks for a refresh.
                            if(!elements[2].equals("0")) {
                                bRefresh = true;
                            } else {
                                bRefresh = false;
                            }
                            break;
                        case 120:
                            // Draws the focus square from a two-finger tap as a red type-4 path on
                            // the display layer, and schedules a refresh after 500 ms that removes
                            // it.
                            float x1p = Float.parseFloat(elements[2]) * scale + viewportLeft;
                            float y1p = Float.parseFloat(elements[3]) * scale + viewportTop;
                            float x2p = Float.parseFloat(elements[4]) * scale + viewportLeft;
                            float y2p = Float.parseFloat(elements[5]) * scale + viewportTop;
                            int[] mColor = new int[4];
                            mColor[0] = 255;
                            mColor[1] = 0;
                            mColor[2] = 0;
                            mColor[3] = 255;
                            Path pathp = new Path(4, mColor, 1, x1p, y1p, x2p, y2p, true, this);
                            pathp.draw(displayCanvas);
                            invalidate();

                            bRefresh = false;
                            clearFocusArea(500); //半秒后自动擦除焦点
                            break;
                        default:
                            // 图元消息：加入或更新当前文档中的图元
                            int docId = Integer.parseInt(elements[2]);
                            // Fields: 2 document id, 3 grid index, 4-5 origin, 6 angle. A negative
                            // index is ignored, and a grid is created only when there are more
                            // than 12 fields. The document is found or created, then the grid is
                            // searched backwards by gridIndex; a match only updates its origin
                            // (and for type 6 its second point from fields 15-16), otherwise
                            // insertIndex keeps gridList ordered by gridIndex.
                            int gridIndex = Integer.parseInt(elements[3]);
                            if(gridIndex >= 0) {
                                Point org = new Point(Float.parseFloat(elements[4]) * scale + viewportLeft, Float.parseFloat(elements[5]) * scale + viewportTop);
                                float angle = Float.parseFloat(elements[6]);

                                if(boardDocList.size() <= 0) {
                                    BoardDoc aDoc = new BoardDoc(docId);
                                    boardDocList.add(aDoc);
                                    currBoardDoc = aDoc;
                                } else if(docId != currBoardDoc.Id) {
                                    boolean bExist = false;
                                    for(int j = 0; j < boardDocList.size(); j++) {
                                        if(docId == boardDocList.get(j).Id) {
                                            bExist = true;
                                            currBoardDoc = boardDocList.get(j);
                                            break;
                                        }
                                    }
                                    if(bExist == false) {
                                        BoardDoc aDoc = new BoardDoc(docId);
                                        boardDocList.add(aDoc);
                                        currBoardDoc = aDoc;
                                    }

                                    if(type.equals("1")) {
                                        invalidate();
                                    }
                                }

                                Grid currGrid = null;
                                int insertIndex = 0;
                                // Type 4 rebuilds the document: its first grid clears the list,
                                // later ones are placed after the last entry with a smaller
                                // gridIndex.
                                if(type.equals("4")) {
                                    if(hasInit == true) {
                                        for(int j = currBoardDoc.gridList.size() - 1; j >= 0; j--) {
                                            if(gridIndex > currBoardDoc.gridList.get(j).gridIndex) {
                                                insertIndex = j + 1;
                                                break;
                                            }
                                        }
                                    } else {
                                        if(currBoardDoc.gridList.size() > 0) {
                                            currBoardDoc.gridList.clear();//把旧的图元清除
                                        }
                                        hasInit = true;
                                    }
                                } else {
                                    if(currBoardDoc.gridList.size() > 0 && gridIndex >= 0) {
                                        int startIndex = 0;
                                        // The backward scan starts one past the stored gridIndex
                                        // of the entry at position gridIndex, or at the last entry
                                        // when that is out of range.
                                        if (gridIndex >= currBoardDoc.gridList.size()) {
                                            startIndex = currBoardDoc.gridList.size() - 1;
                                        } else {
                                            startIndex = currBoardDoc.gridList.get(gridIndex).gridIndex + 1;
                                            if (startIndex >= currBoardDoc.gridList.size()) {
                                                startIndex = currBoardDoc.gridList.size() - 1;
                                            }
                                        }
                                        // 倒序查找与 gridIndex 匹配的图元，或找出插入位置
                                        for (int j = startIndex; j >= 0; j--) {
                                            if (gridIndex == currBoardDoc.gridList.get(j).gridIndex) {
                                                currGrid = currBoardDoc.gridList.get(j);
                                                currGrid.org.x = org.x;
                                                currGrid.org.y = org.y;

                                                if(currGrid.type == 6) {
                                                    if (currGrid.ptList.size() >= 2 && elements.length >= 17) {
                                                        currGrid.ptList.get(1).x = Float.parseFloat(elements[15]) * scale + viewportLeft;
                                                        currGrid.ptList.get(1).y = Float.parseFloat(elements[16]) * scale + viewportTop;
                                                    }
                                                }
                                                break;
                                            } else if (gridIndex > currBoardDoc.gridList.get(j).gridIndex) {
                                                insertIndex = j + 1;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // The raw fields and the current scale and offsets are handed to
                                // the Grid constructor. A new type-5 grid resets nSendByMe and
                                // forces a refresh.
                                if(currGrid == null && elements.length > 12) {
                                    currGrid = new Grid(currBoardDoc, elements, scale, viewportLeft, viewportTop);
                                    currBoardDoc.gridList.add(insertIndex, currGrid);

                                    if(subtype == 5) {
                                        nSendByMe = 0;
                                        bRefresh = true;
                                    }
                                }
                                // Only type-1 messages draw the grid: on the display layer while a
                                // shape is selected, otherwise onto the background, where each
                                // echo of an own stroke uses up one nSendByMe and skips the
                                // refresh. Types 3 and 4 only update the model.
                                if (type.equals("1") && currGrid != null) {
                                    if (BoardConst.editMode == 1) {
                                        bRefresh = false;
                                        //选择模式下绘制在前景画布
                                        drawGrid(1, currGrid);
                                    } else {
                                        //绘制在背景画布
                                        drawGrid(0, currGrid);
                                        if (nSendByMe > 0) {
                                            bRefresh = false;
                                            nSendByMe -= 1;
                                        }
                                    }
                                } else {
                                    bRefresh = false;
                                }

                                erasePause = false;
                                // Previews survive only in modes 1 and 13.
                                if(BoardConst.editMode != 1 && BoardConst.editMode != 13) {
                                    previewPaths.clear();
                                }
                            }
                            break;
                    }
                }
            }

            // Without a refresh, mode 1 still invalidates so selection drawing on the display
            // layer becomes visible.
            if(bRefresh == true) {
                refreshDisplayCanvas();
            } else {
                if(BoardConst.editMode == 1) {
                    invalidate();
                }
            }
        }
    }

    //设置画笔类型，0 和 9 时开启钢笔书写窗口
    public void setDrawTypeIndex(int drawTypeIndex) {
        // Indices 0 and 9 open the pen window and start the caret timer if needed; switching
        // between them while the window is open sends a type-60 path at the caret with thickness 1
        // or 2. Any other index stops the caret timer and closes the pen window, dropping
        // previews.
        int oldType = BoardConst.currentDrawTypeIndex;
        BoardConst.currentDrawTypeIndex = drawTypeIndex;

        if(drawTypeIndex == 0 || drawTypeIndex == 9) {
            if(penWindowFlag != 1) {
                if(caretTimer == null) {
                    startCaretTimer();
                }

                penWindowFlag = 1;
                refreshDisplayCanvas();
            } else {
                if(oldType != BoardConst.currentDrawTypeIndex) { //书写工具新旧切换
                    int scrFlag = 1;
                    if(drawTypeIndex == 0) {
                        scrFlag = 1;
                    } else {
                        scrFlag = 2;
                    }
                    Path path = new Path(60, currColor, scrFlag, caretOx, caretOy, caretOx, caretOy, true, this);
                    pushPath(path);
                    BoardConst.editMode = 0;

                    refreshDisplayCanvas();
                }
            }
        } else { //其它画笔
            if(caretTimer != null) {
                caretTimer.cancel();
                caretTimer = null;
                isCaretShow = false;
            }

            if(penWindowFlag > 0) { //取消钢笔
                penWindowFlag = 0;
                previewPaths.clear();
                refreshDisplayCanvas();
            }
        }
    }

    // 设置颜色
    public void setColor(int r, int g, int b, int a) {
        // Assigns a new array; PenBrush copies its RGB entries only in initParams, so a stroke
        // already in progress keeps its colour.
        currColor = new int[]{r,g,b,a};
    }

    // 设置画笔粗度
    public void setThickness(float thickness) {
        currThickness =  thickness;
    }

    /**
     * Returns whether the flag changed and does not redraw, so the caller decides when to refresh.
     */
    public boolean setDocumentVisible(boolean visible) {
        boolean changed = false;
        if(documentVisible != visible) {
            documentVisible = visible;
            changed = true;
        }

        return changed;
    }

    /**
     * Stores MyConvert.BitmapScale(bitmap, scale); doDraw later fits the result to the viewport.
     * Null removes the image.
     */
    public void setDocmentImage(Bitmap bitmap) {
        if(bitmap == null) {
            documentImage = null;
        } else {
            documentImage = MyConvert.BitmapScale(bitmap, scale);
        }
    }

    /**
     * Every outgoing message passes through here; without a callback it is dropped, while callers
     * still advance nextMsgId.
     */
    public void sendDrawMessage(String message) {
        if(messageCallback != null) {
            messageCallback.sendDrawMessage(message);
        }
    }

    public void closeScreenWrite() {
        if(messageCallback != null) {
            messageCallback.closeScreenWrite();
        }
    }

    public void screenWriteClick() {
        if(messageCallback != null) {
            messageCallback.screenWriteClick();
        }
    }

    public float getViewportScale() {
        return scale;
    }

    public void setMessageCallback(MessageCallback callback) {
        messageCallback = callback;
    }

    /**
     * Restarts the caret timer that surfaceDestroyed stopped.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(caretTimer == null) {
            startCaretTimer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(caretTimer != null) { //surfaceCreated 时重新启动
            caretTimer.cancel();
            caretTimer = null;
        }
    }

    //把一个图元绘制到指定图层，0：背景，其它：前景
    public void drawGrid(int showLayer, Grid grid) {
        // Renders one model grid onto a layer at the current zoom and pan: each point p maps to (p
        // + org) * zoomRate - viewportOx/Oy. Points come from the grid itself or, for copies, from
        // its source grid: image data for type 53, text for 55, and points rescaled by the
        // font-size ratio otherwise. The type picks the primitive: 2 line, 1/5 strokes replayed
        // through a temporary PenBrush, -5/50/51 polylines, 3 rectangle, 4 oval, 53 image, 55
        // text, 6 a red fill in selection mode only.
        Canvas currCanvas = getCanvas(showLayer);
        Paint currPaint = new Paint();
        currPaint.setAntiAlias(true);
        currPaint.setStrokeJoin(Paint.Join.ROUND);
        currPaint.setStrokeCap(Paint.Cap.ROUND);
        currPaint.setStyle(Paint.Style.STROKE);
        if(BoardConst.editMode == 1) { //选择模式下以红色绘制
            currPaint.setColor(Color.rgb(255, 0, 0));
            currPaint.setAlpha(200);
            currPaint.setStrokeWidth(2);
        } else {
            currPaint.setColor(Color.rgb(grid.color[0], grid.color[1], grid.color[2]));
            currPaint.setAlpha(255);
            currPaint.setStrokeWidth(grid.thickness);
        }

        ArrayList<Point> pts = new ArrayList<Point>();
        String imgstr = null;
        String keyStr = "";
        int textAngle = 0;
        int i;
        if(grid.sourGrid == null) {
            for(i = 0; i < grid.ptList.size(); i++) {
                pts.add(grid.ptList.get(i));
            }
            imgstr = grid.imgData;
            keyStr = grid.keyCode;
            textAngle = grid.textAngle;
        } else if(grid.type == 53) {
            for(i = 0; i < grid.ptList.size(); i++) {
                pts.add(grid.ptList.get(i));
            }
            imgstr = grid.sourGrid.imgData;
        } else {
            if(grid.type == 55) {
                keyStr = grid.sourGrid.keyCode;
                textAngle = grid.sourGrid.textAngle;
            }
            if(grid.fontSize != grid.sourGrid.fontSize) { //按字号比例缩放源图元的点
                for(i = 0; i < grid.sourGrid.ptList.size(); i++) {
                    float tmpx, tmpy;
                    // -999,-999 pairs separate strokes and must not be scaled. Example: fontSize
                    // 24 over a source size of 16 turns (10, 20) into (15, 30).
                    if(grid.sourGrid.ptList.get(i).x == -999 && grid.sourGrid.ptList.get(i).y == -999) {
                        tmpx = -999;
                        tmpy = -999;
                    } else {
                        tmpx = grid.sourGrid.ptList.get(i).x * grid.fontSize / grid.sourGrid.fontSize;
                        tmpy = grid.sourGrid.ptList.get(i).y * grid.fontSize / grid.sourGrid.fontSize;
                    }
                    Point tmpPt = new Point(tmpx, tmpy);
                    pts.add(tmpPt);
                }
            } else {
                for(i = 0; i < grid.sourGrid.ptList.size(); i++) {
                    pts.add(grid.sourGrid.ptList.get(i));
                }
            }
        }

        if(pts.size() != 0) {
            // Example: point (10, 20), origin (100, 50), zoomRate 2 and pan (40, 0) map to (180,
            // 140).
            float x1 = -viewportOx + (pts.get(0).x + grid.org.x) * zoomRate;
            float y1 = -viewportOy + (pts.get(0).y + grid.org.y) * zoomRate;
            float x2 = -viewportOx + (pts.get(1).x + grid.org.x) * zoomRate;
            float y2 = -viewportOy + (pts.get(1).y + grid.org.y) * zoomRate;
            if(grid.type == 2) {
                currCanvas.drawLine(x1, y1, x2, y2, currPaint);
            } else if(grid.type == 1 || grid.type == 5) { //笔迹：用贝塞尔画笔重绘
                // PenBrush draws with this view's currColor and currThickness, so they are swapped
                // to the grid's values (red and 2 in selection mode) for the replay and restored
                // afterwards, together with bScreenWrite.
                int[] backupColor = {0, 0, 0, 255};
                for(i = 0; i < 4; i++) {
                    backupColor[i] = currColor[i];
                }
                float backupThick = currThickness;
                boolean bBackupWrite = bScreenWrite;
                bScreenWrite = false;
                float distMin = 2;
                if(grid.type == 5) {
                    distMin = 1;
                }
                // A brush that does not invalidate, keeping points 2 pixels apart, or 1 for type
                // 5.
                PenBrush currBrush = new PenBrush(false, distMin);
                currBrush.penPaths.clear();
                if(BoardConst.editMode == 1) {
                    currColor[0] = 255;
                    currColor[1] = 0;
                    currColor[2] = 0;
                    currColor[3] = 200;
                    currThickness = 2;
                } else {
                    currColor[0] = grid.color[0];
                    currColor[1] = grid.color[1];
                    currColor[2] = grid.color[2];
                    currColor[3] = 255;
                    currThickness = grid.thickness;
                }
                currBrush.initParams(1);
                currBrush.addPoint(new Point(x1, y1, 1L), showLayer, false);
                for(i = 1; i < pts.size() - 1; i++) {
                    x2 = -viewportOx + (pts.get(i).x + grid.org.x) * zoomRate;
                    y2 = -viewportOy + (pts.get(i).y + grid.org.y) * zoomRate;
                    // A separator after this point ends a stroke; for type 5 the separator is
                    // skipped and the brush restarts, so each stroke is drawn on its own.
                    if(pts.get(i + 1).x == -999 && pts.get(i + 1).y == -999) { //一笔结束
                        currBrush.addPoint(new Point(x2, y2, i + 1), showLayer, true);
                        if(grid.type == 5) {
                            i++;
                            currBrush.clear();
                            currBrush.penPaths.clear();
                        }
                    } else {
                        currBrush.addPoint(new Point(x2, y2, i + 1), showLayer, false);
                    }
                }
                currBrush.clear();

                for(i = 0; i < 4; i++) {
                    currColor[i] = backupColor[i];
                }
                currThickness = backupThick;
                bScreenWrite = bBackupWrite;
            } else if(grid.type == -5 || grid.type == 50 || grid.type == 51) { //折线，-999 为断开标记
                // -999 lifts the pen and moves the start to the following point; repeated points
                // draw nothing.
                for(i = 1; i < pts.size(); i++) {
                    if(pts.get(i).x == -999 && pts.get(i).y == -999) {
                        if(i < pts.size() - 1) {
                            x1 = -viewportOx + (pts.get(i + 1).x + grid.org.x) * zoomRate;
                            y1 = -viewportOy + (pts.get(i + 1).y + grid.org.y) * zoomRate;
                        }
                    } else {
                        x2 = -viewportOx + (pts.get(i).x + grid.org.x) * zoomRate;
                        y2 = -viewportOy + (pts.get(i).y + grid.org.y) * zoomRate;
                        if(x2 != x1 || y2 != y1) {
                            currCanvas.drawLine(x1, y1, x2, y2, currPaint);
                            x1 = x2;
                            y1 = y2;
                        }
                    }
                }
            } else if(grid.type == 3) { //矩形
                // A zero-width or zero-height rectangle is drawn as a line so it stays visible.
                if(x1 != x2 && y1 != y2) {
                    currCanvas.drawRect(x1, y1, x2, y2, currPaint);
                } else {
                    currCanvas.drawLine(x1, y1, x2, y2, currPaint);
                }
            } else if(grid.type == 4) { //椭圆
                RectF oval = new RectF(x1, y1, x2, y2);
                currCanvas.drawOval(oval, currPaint);
            } else if(grid.type == 53) { //图片
                Bitmap myImg = MyConvert.String2Bitmap(imgstr);
                Rect src = new Rect(0, 0, myImg.getWidth(), myImg.getHeight());
                Rect dest = new Rect((int)x1, (int)y1, (int)x2, (int)y2);
                currCanvas.drawBitmap(myImg, src, dest, null);
            } else if(grid.type == 6 && BoardConst.editMode == 1) {
                currPaint.setStyle(Paint.Style.FILL);
                currPaint.setColor(Color.rgb(255, 0, 0));
                currPaint.setAlpha(80);
                currCanvas.drawRect(x1, y1, x2, y2, currPaint);
            } else if(grid.type == 55) { //文字
                currPaint.setStyle(Paint.Style.FILL);
                currPaint.setColor(Color.rgb(grid.color[0], grid.color[1], grid.color[2]));
                currPaint.setTextSize(grid.fontSize);
                // The text baseline sits one font size below the origin; vertical text is also
                // shifted left by fontSize + 3.
                if(textAngle == 90) {
                    x1 -= grid.fontSize + 3.0f;
                    y1 += grid.fontSize;
                } else {
                    y1 += grid.fontSize;
                }
                currCanvas.drawText(keyStr, x1, y1, currPaint);
            }
        }
    }

    /**
     * Ends the current gesture and direct writing; called after every UP or CANCEL.
     */
    private void resetGesture() {
        gestureType = -1;
        isGestureFinish = false;
        bScreenWrite = false;
    }

    //延时擦除焦点区域
    private void clearFocusArea(int nTime) {
        // A newer focus square cancels the earlier timer, so only the latest one schedules the
        // erase.
        if(focusTimer != null) { //新的焦点重新计时
            focusTimer.cancel();
        }
        focusTimer = new Timer();
        TimerTask focusTimerTask = new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() { //在界面线程擦除，不与界面线程同时绘制
                    @Override
                    public void run() {
                        refreshDisplayCanvas();
                        if(focusTimer != null) {
                            focusTimer.cancel();
                            focusTimer = null;
                        }
                    }
                });
            }
        };

        focusTimer.schedule(focusTimerTask, nTime, 50000);
    }

    //橡皮擦除：橡皮模式或三指以上时，以手指的包围框作为擦除区域
    private boolean isEraseMove(MotionEvent e, boolean isUp) {
        // Decides whether a move or release belongs to the eraser: the eraser tool during a touch,
        // or three or more fingers when boardParams_screen is not 1. The bounding box of at most
        // three fingers is sent as an eraser path and shown as the preview; a release also resets
        // the gesture and press state. Returning true stops the normal move or up handling.
        boolean is = false;
        int drawId = getDrawId(BoardConst.currentDrawTypeIndex);
        if(drawId == 22 && gestureType > 0) {
            is = true;
        } else if(gestureType >= 3 && BoardConst.boardParams_screen != 1) {
            // Three fingers mark the gesture as decided, so further finger-downs are no longer
            // counted.
            isGestureFinish = true;
            drawId = 22;
            is = true;
        }

        if(is) {
            int finger;
            if(e.getPointerCount() > 3) {
                finger = 3;
            } else {
                finger = e.getPointerCount();
            }
            float xmin = 0, xmax = 0, ymin = 0, ymax = 0;
            float mouseX = 0, mouseY = 0;
            for(int i = 0; i < finger; i++) {
                mouseX = e.getX(i);
                mouseY = e.getY(i);
                if(i == 0) {
                    xmin = mouseX;
                    xmax = xmin;
                    ymin = mouseY;
                    ymax = ymin;
                } else {
                    if(mouseX < xmin) {
                        xmin = mouseX;
                    }
                    if(mouseX > xmax) {
                        xmax = mouseX;
                    }
                    if(mouseY < ymin) {
                        ymin = mouseY;
                    }
                    if(mouseY > ymax) {
                        ymax = mouseY;
                    }
                }
            }

            if(!erasePause) {
                // Example: fingers at (10, 50), (40, 20) and (30, 60) give the box (10, 20)-(40,
                // 60).
                Path path = new Path(drawId, currColor, currThickness, xmin, ymin, xmax, ymax, isUp, this);
                previewPaths.clear();
                previewPaths.add(path);
                pushPath(path);
                currentMouseX = mouseX;
                currentMouseY = mouseY;
            }

            if(isUp) {
                erasePause = false;
                resetGesture();
                mouseDown = false;
                logicZero = ZERO;
            }

            if(myPenBrush.pointTemp.size() > 0) {
                myPenBrush.pointTemp.clear();
            }
        }
        return is;
    }

    /**
     * Host hooks: sendDrawMessage receives every outgoing "id|..." message, closeScreenWrite runs
     * when the close box is tapped, and screenWriteClick runs before certain tap paths are sent.
     */
    public interface MessageCallback {
        void closeScreenWrite();

        void screenWriteClick();

        void sendDrawMessage(String message);
    }

    /**
     * The interactive brush: invalidates after drawing and keeps points at least 1 pixel apart.
     * Its penPaths also gathers line and polyline pieces until a timer or release sends them.
     */
    private PenBrush myPenBrush= new PenBrush(true, 1);//手写笔
    private Bitmap documentImage = null;//文档背景图片（如果有）
    private boolean documentVisible = true;//背景可见
    /**
     * Set by type-2 messages and used in every pixel/document conversion and in PenBrush's width
     * scaling.
     */
    public float scale = 1; // 文档到画布的缩放比例


    /**
     * Turns a stream of points into cubic Bezier segments on a layer, one segment per new point
     * once four points exist, and records each pair of consecutive points as a Path in penPaths
     * for sending. Widths are kept in document units and multiplied by scale only when drawing.
     * Use initParams before a stroke, addPoint per sample with isMouseUp on the last, and clear
     * afterwards.
     */
    public class PenBrush {
        private static final float MAX_STROKE_WIDTH_FACTOR = 1.2f;//最大笔迹宽度因子
        private static final float MAX_VELOCITY = 6;//最大速度值
        private static final float MIDDLE_VELOCITY = 3;//中等速度值
        private static final float MIN_STROKE_WIDTH_FACTOR = 0.4f;//最小笔迹宽度因子
        private static final float MIN_VELOCITY = 0;//最小速度值
        private static final float VELOCITY_FILTER_WEIGHT = 0.5f;//速度过滤权重
        private static final float VELOCITY_RANGE = MAX_VELOCITY - MIN_VELOCITY;//速度差
        private float STROKE_WIDTH = 1f; //笔宽
        private float wFactor = 1;//因子，影响笔迹的粗细
        /**
         * strokeWidth(1) is 1; initParams resets it for every stroke.
         */
        private float lastWidth = strokeWidth(1);//笔迹宽
        private float lastVelocity = this.MIDDLE_VELOCITY;//上次速率
        int pointIndex = 0; //书写点索引
        Bezier lastBezier = null; //贝塞尔曲线
        /**
         * Samples closer than this to the last kept point are dropped, except at release.
         */
        private float pixelDistMin = 1; //最小距离
        /**
         * Per-stroke counter that addPoint writes into each point's time, replacing the event time
         * it was given.
         */
        private int nTime = 0;

        //点列表
        ArrayList<Point> points = new ArrayList<Point>();
        /**
         * Points seen before a press crosses the drag threshold, replayed into addPoint once it
         * does.
         */
        ArrayList<Point> pointTemp = new ArrayList<Point>();

        boolean bInvalidate = false;//绘制后是否刷新视图
        int[] mColor = {0, 0, 0, 255};//颜色
        int mType = 1;//笔画类型

        /**
         * Pieces waiting to be sent; clear() leaves them, so the pen-up timer can still send them
         * after the brush is reset.
         */
        ArrayList<Path> penPaths = new ArrayList<Path>();

        public PenBrush(boolean bupdate, float distMin) { //构造函数
            this.bInvalidate = bupdate;
            this.pixelDistMin = distMin;
            this.nTime = 0;
        }

        /**
         * Type 1 takes the current thickness with a constant width; any other type (5, the pen)
         * uses base width 5 and wFactor 80, so its width follows speed. Only RGB is copied into
         * mColor; alpha keeps its value.
         */
        public void initParams(int drawType) {//初始化笔专属的参数， 1: 画笔，5: 钢笔
            mType = drawType;

            if (drawType == 1) {
                this.STROKE_WIDTH = currThickness;
                this.wFactor = 1;
                this.lastWidth = this.STROKE_WIDTH;
            } else {
                this.STROKE_WIDTH = 5f;
                this.wFactor = 80;
                this.lastWidth = 3;
            }


            for (int i = 0; i < 3; i++) {
                mColor[i] = currColor[i];
            }

            this.pointIndex = 0;
            this.points.clear();
            this.pointTemp.clear();
            this.lastBezier = null;
        }

        /**
         * Example: 15 gives 10 and 0.3 gives 1.
         */
        public float strokeWidth(float width) { //笔迹宽度，限制在 1 到 10 之间
            if (width > 10) {
                width = 10;
            } else if (width < 1) {
                width = 1;
            }

            return width;
        }

        /**
         * Leaves penPaths and pointTemp untouched, so pieces still waiting for the pen-up timer
         * survive.
         */
        public void clear () { //清除
            this.points.clear();
            this.pointIndex = 0;
            this.lastBezier = null;
            this.nTime = 0;
        }

        /**
         * With four or more points, draws one cubic Bezier from pointIndex using the next three
         * points, starting where the previous segment ended, then advances pointIndex by one. With
         * fewer than four points, a release draws a single curve from the first to the last point,
         * so short taps still leave a mark.
         */
        public void drawPoints(int showLayer, boolean isMouseUp) { //画点
            if (this.points.size() >= 4) {
                if (this.pointIndex + 4 <= this.points.size()) {
                    Point startPoint = this.points.get(this.pointIndex);
                    if (this.lastBezier != null) {
                        startPoint = this.lastBezier.nextStartPoint;
                    }

                    Point controlPoint1 = this.points.get(this.pointIndex + 1);
                    Point controlPoint2 = this.points.get(this.pointIndex + 2);
                    Point endPoint = this.points.get(this.pointIndex + 3);
                    Bezier bezier = new Bezier(startPoint, controlPoint1, controlPoint2, endPoint, isMouseUp);
                    float width = currThickness;
                    if (mType == 5) { //书法：速度缩放笔宽
                        float velocity = endPoint.velocityFrom(startPoint);
                        // For the pen, width is wFactor over speed, clamped to 1-10 and at least 7
                        // on the first segment. Example: wFactor 80 and velocity 20 give 4;
                        // velocity 5 gives 16, clamped to 10.
                        width = strokeWidth(this.wFactor / velocity);

                        if (this.pointIndex == 0) {
                            if (width < 7) {
                                width = 7;
                            }
                            this.lastWidth = width;
                        }

                    } else {
                        this.lastWidth = width;
                    }

                    // Widths are scaled to pixels for drawing and the returned width is divided
                    // back, so lastWidth stays in document units and the next segment begins at
                    // this segment's end width.
                    this.lastWidth = addBezier(bezier, this.lastWidth * scale, width * scale, showLayer) / scale;
                    this.pointIndex += 1;
                    this.lastBezier = bezier;

                } else {
                    // No new group of four at release: the last segment is drawn again with its
                    // end flagged, using its stored widths.
                    if (isMouseUp && this.lastBezier != null) {
                        this.lastBezier.mIsMouseUp = true;
                        addBezier(this.lastBezier, this.lastBezier.mStartWidth, this.lastBezier.mEndWidth, showLayer);
                    }
                }

                if (this.bInvalidate) {
                    invalidate();
                }

                empty = false;
            } else {
                if (isMouseUp) {
                    if (this.points.size() > 0) {
                        float width = 0;
                        Point startPoint = this.points.get(this.pointIndex);
                        Point endPoint = this.points.get(this.points.size() - 1);
                        Point controlPoint1 = startPoint;
                        // Control point 1 is the second point when at least three points exist;
                        // control point 2 equals the end.
                        if (this.pointIndex + 1 < this.points.size() - 1) {
                            controlPoint1 = this.points.get(this.pointIndex + 1);
                        }

                        Point controlPoint2 = endPoint;
                        Bezier bezier = new Bezier(startPoint, controlPoint1, controlPoint2, endPoint, isMouseUp);
                        if (mType == 5) {
                            width = strokeWidth(this.wFactor / endPoint.velocityFrom(startPoint));

                            if (this.pointIndex == 0) {
                                if (width < 7) {
                                    width = 7;
                                }
                                this.lastWidth = width;
                            }
                            addBezier(bezier, this.lastWidth * scale, width * scale, showLayer);
                        } else {
                            addBezier(bezier, currThickness * scale, currThickness * scale, showLayer);
                        }

                        if (this.bInvalidate) {
                            invalidate();
                        }
                    }
                }
            }
        }

        public float addBezier(Bezier curve, float lastWidth, float newWidth, int showLayer) { //加入贝赛尔曲线
            Canvas currCanvas = getCanvas(showLayer);

            curve.setColor(currColor);
            float theWidth = curve.draw(currCanvas, penPaint, lastWidth, newWidth);

            return theWidth;
        }

        /**
         * Ordinary moves are kept only when at least pixelDistMin from the last point and while
         * the stroke has at most 600 points; the sample that brings it to 601 ends the stroke. A
         * release closer than pixelDistMin moves the last point and last Path there instead, and a
         * release right after a single point is nudged one pixel down-right so two points exist.
         * Each kept point adds a Path from the previous point, with width STROKE_WIDTH for type 1
         * and 1 otherwise.
         */
        public void addPoint(Point newPoint, int showLayer, boolean isMouseUp) { //加入点
            boolean bAdd = false;
            if (this.points.size() > 0) {
                Point endPoint = this.points.get(this.points.size() - 1);//尾点
                this.nTime += 1;
                newPoint.time = this.nTime;
                if (isMouseUp) {
                    if (newPoint.distanceTo(endPoint) >= this.pixelDistMin) {
                        this.points.add(newPoint);
                        bAdd = true;
                    } else {
                        if (this.points.size() > 1) {//修改尾点的参数, 不加入点列表
                            Path lastPath = penPaths.get(penPaths.size() - 1);
                            lastPath.lastInChain = true;
                            lastPath.x2 = newPoint.x;
                            lastPath.y2 = newPoint.y;

                            endPoint.x = newPoint.x;
                            endPoint.y = newPoint.y;
                            endPoint.time = newPoint.time;
                        } else {//必须是结束点
                            newPoint.x = endPoint.x + 1;
                            newPoint.y = endPoint.y + 1;
                            this.points.add(newPoint);
                            bAdd = true;
                        }
                    }
                } else {
                    if ((newPoint.distanceTo(endPoint) >= this.pixelDistMin) && (this.points.size() <= 600) /*点不可以太多*/) {
                        if (this.points.size() == 600) {
                            isMouseUp = true;//结束本笔
                        }
                        this.points.add(newPoint);
                        bAdd = true;
                    }
                }
            } else {
                this.points.add(newPoint);
                bAdd = true;
                this.nTime = 1;
                newPoint.time = this.nTime;
            }

            if (bAdd) {
                // Drawing starts at four points, or at once on release.
                if ((isMouseUp) || (this.points.size() >= 4)) {
                    drawPoints(showLayer, isMouseUp);
                }

                if (points.size() > 1) {
                    Point lastPoint = this.points.get(this.points.size() - 2);
                    Point currPoint = this.points.get(this.points.size() - 1);
                    float width = this.STROKE_WIDTH;
                    if (mType != 1) {
                        width = 1;
                    }
                    Path path = new Path(mType, mColor, width, lastPoint.x,  lastPoint.y, currPoint.x, currPoint.y, isMouseUp, SignatureView.this);
                    penPaths.add(path);
                }
            } else {
                // A rejected release still completes the curve while points remain that no segment
                // has used.
                if (isMouseUp) {
                    if ((this.pointIndex + 1) < this.points.size()) {
                        drawPoints(showLayer, isMouseUp);
                    }
                }
            }
        }

        /**
         * Maps thickness to a starting width and wFactor for tool index 1 only. Example: thickness
         * 3 gives lastWidth 2 and wFactor 4; thickness 5 or more gives 3 and 8.
         */
        public void setWidthParam() {
            if (BoardConst.currentDrawTypeIndex == 1) {
                if (currThickness == 1) {
                    this.lastWidth = currThickness;
                    this.STROKE_WIDTH = currThickness;
                    this.wFactor = 1;
                } else if (currThickness == 2) {
                    this.lastWidth = 1;
                    this.STROKE_WIDTH = currThickness;
                    this.wFactor = 2;
                } else if (currThickness == 3) {
                    this.lastWidth = 2;
                    this.STROKE_WIDTH = currThickness;
                    this.wFactor = 4;
                } else if (currThickness == 4) {
                    this.lastWidth = 3;
                    this.STROKE_WIDTH = currThickness;
                    this.wFactor = 7;
                } else {
                    this.lastWidth = 3;
                    this.STROKE_WIDTH = currThickness;
                    this.wFactor = 8;
                }
            }
        }
    }

    private ArrayList<BoardDoc> boardDocList = new ArrayList<BoardDoc>(); //已收到的文档
    private BoardDoc currBoardDoc = null; //当前文档
    private boolean isStarted = false; //是否已收到画布初始化消息
    private int nextMsgId = 1; //下一条消息的编号
    private MessageCallback messageCallback = null;

    /**
     * Non-null while a pen-up decision is pending; canvasDownHandler and the task itself cancel
     * and clear it.
     */
    private Timer penTimer =  null;
    /**
     * True from a single-finger press until release; an added finger clears it.
     */
    private boolean mouseDown = false;
    private float currentMouseX = 0f;
    private float currentMouseY = 0f;
    private int gestureType = -1; // -1:初始化，1:一指，2:二指，3:三指，...
    /**
     * Two slots per finger: 2k holds finger k's down point and 2k+1 its latest point.
     */
    private Point[] gesturePt = new Point[20];// 手指所点的坐标

    private int caretZERO = 6; // 小鼠标容差范围
    private int ZERO = 16; // 大鼠标容差范围
    private boolean isCaretLocate = true; //光标是否定位
    /**
     * 1 after a drag starts or while strokes are being chained, ZERO otherwise.
     */
    private int logicZero = ZERO; // 当前的移动容差值
    private boolean isGestureFinish = false; //当前手势是否已完成判定

    /**
     * zoomDraw produces only 1 to 4; messages may set any value.
     */
    private float zoomRate = 1.0f; //画布缩放率
    /**
     * Pixel pan set by messages 104 to 106, reset by 114, and subtracted in drawGrid.
     */
    private int viewportOx = 0; //画布显示ox平移坐标
    private int viewportOy = 0; //画布显示oy平移坐标
    public int viewportW = BoardConst.defaultViewportW; //画布显示宽
    public int viewportH = BoardConst.defaultViewportH; //画布显示高
    /**
     * Pixel offset of the document origin inside the view, from the type-2 set-up.
     */
    private float viewportLeft = 0; //画幅起始x坐标
    private float viewportTop = 0; //画幅起始y坐标

    private Bitmap backgroundBitmap = null; //背景图
    private Canvas backgroundCanvas = null;
    private Bitmap displayBitmap = null; //前景图
    private Canvas displayCanvas = null; //前景的内存画布

    private Timer caretTimer = null; //钢笔窗口插入符的定时器
    private boolean isCaretShow = false; //插入符是否在显示
    private boolean bUpdateCaret = false;
    private int caretW = 2; //插入符宽
    /**
     * Starts at the pen window's default hint position until message 109 moves it.
     */
    private int caretOx = viewportW / 2 - 110; //插入符x
    private int caretOy = 10; //插入符y
    public boolean bScreenWrite= false; //是否处于直接书写状态
    private int cornerIndex = -1; //编辑角点的索引号
    /**
     * A 20-pixel square at the top-right; type-2 messages move it when the viewport width changes.
     */
    private Rect closeIconRect = new Rect(viewportW - 20, 0, viewportW, 20); //叉号区域
    private boolean erasePause = false;

    private int penWindowFlag = 0; //钢笔书写窗口的标志，0：关闭，1：开启
    /**
     * Armed while the document is visible so prompt flags are re-evaluated once after it is
     * hidden.
     */
    private boolean bResetPrompt = true;
    /**
     * True while the five-line operation prompt is on screen.
     */
    private boolean bOpPrompt = false;

    /**
     * drawGrid temporarily overwrites both while replaying strokes and restores them afterwards.
     */
    public float currThickness = 1; //笔宽度
    public int[] currColor = {0,0,0,255}; //笔颜色rgba

}
