/*
 * Describes one straight segment by its endpoints, its length and its direction in degrees, and
 * computes the length and angle once, in the constructor.
 */
package cn.lanrevik.board;

public class PenStroke
{
    public float x1;              //定义了Asegment的起点横坐标
    public float y1;              //定义了Asegment的起点纵坐标
    public float x2;              //定义了Asegment的终点横坐标
    public float y2;              //定义了Asegment的终点纵坐标
    /**
     * Range is (-180, 180]. It is 0 when the segment is shorter than 1 pixel.
     */
    public float angle;			//线断线段所在的直线与水平线的夹角 角度值（正值向上旋转，负值向下旋转）
    public float len;                //线段的长度

    public PenStroke(float x1, float y1, float x2, float y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.angle = 0;
        float delx = x2 - x1;
        float dely = y2 - y1;
        this.len = (float) Math.sqrt(delx * delx + dely * dely);
        if (len >= 1)                                   //若线段长度不足1像素，则严格来说无须处理
        {
            // When the horizontal change is below 1 pixel the segment is treated as vertical,
            // which avoids dividing by a tiny delx.
            if (Math.abs(delx) < 1)                           //垂直线
            {
                if (dely >= 0)
                {
                    this.angle = 90.0f;
                }
                else
                {
                    this.angle = -90.0f;
                }
            }
            else
            {
                // atan of |dely|/|delx| gives a base angle from 0 to 90, which the quadrant checks
                // then adjust. For example, (0,0)→(10,10) gives 45, (0,0)→(-10,10) gives 135, and
                // (0,0)→(-10,-10) gives -135.
                this.angle = (float) Math.toDegrees(Math.atan(Math.abs(dely) / Math.abs(delx)));
                if (delx > 0)               //第一、四象限
                {                             //负值表示向下旋转。正值表示向上旋转
                    if (dely < 0)
                        this.angle = -this.angle;
                }
                else                          //第二、三象限
                {
                    if (dely >= 0)
                        this.angle = 180 - this.angle;
                    else
                        this.angle = this.angle - 180.0f;
                }
            }
        }
    }
}
