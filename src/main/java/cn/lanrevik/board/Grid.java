/*
 * Builds one drawn element from a comma-split record: header fields first, then coordinate pairs,
 * all scaled by the current zoom. Only the origin also gets the viewport offset. A record may link
 * to a grid already in the same document by its grid number. When no link resolves, the element
 * parses its own path and its image or text payload.
 */
package cn.lanrevik.board;

import java.util.ArrayList;

public class Grid {

	public String imgData;
	public int type;  //53，图片 55，文本
	public int docId;
	public int gridIndex;   //grid 的编号
	public ArrayList<Point> ptList = new ArrayList<Point>();
	public Point org;    //左上角坐标
	public int textAngle;   //字的旋转角度
	public float fontSize;    //文字
	public float thickness;   //画笔的宽度
	public Grid sourGrid = null;    //图片或者橡皮檫相关联的画笔
	public int[] color = new int[4];  // r, g, b, a
	public String keyCode;     //55 文本
	
	public Grid(BoardDoc currDoc,String[] _gridValues,float currentScale,float viewportLeft,float viewportTop)
	{
		// Field 0 is skipped; fields 1 to 3 are type, document id and grid number, 4 and 5 the
		// origin, 6 the font size, and 7 the linked grid number or -1.
		int iIndex = 1;
		this.type = Integer.parseInt(_gridValues[iIndex++]);
		this.docId = Integer.parseInt(_gridValues[iIndex++]);
		this.gridIndex = Integer.parseInt(_gridValues[iIndex++]);
		this.org = new Point(Float.parseFloat(_gridValues[iIndex++])*currentScale+viewportLeft,Float.parseFloat(_gridValues[5])*currentScale+viewportTop);
		iIndex++;
		this.fontSize = Float.parseFloat(_gridValues[iIndex++])*currentScale;
		this.sourGrid = null;
		int setIndex = Integer.parseInt(_gridValues[iIndex++]);
		if (setIndex != -1)
		{
			// The backward search starts at the grid number found at position setIndex, clamped to
			// the last position; five grids with number 7 scan positions 4 down to 0, and an empty
			// list leaves sourGrid null.
			int maxIndex = 0;
			if (setIndex >= currDoc.gridList.size())
			{
				maxIndex = currDoc.gridList.size() - 1;
			}
			else
			{
				maxIndex = currDoc.gridList.get(setIndex).gridIndex;
				if (maxIndex >= currDoc.gridList.size())
				{
					maxIndex = currDoc.gridList.size() - 1;
				}
			}
			for(int i = maxIndex;i>=0;i--)
			{
				if (setIndex == currDoc.gridList.get(i).gridIndex)
				{
					this.sourGrid = currDoc.gridList.get(i);
					break;
				}
			}
		}
		this.color[0] = Integer.parseInt(_gridValues[iIndex++]);
	    this.color[1] = Integer.parseInt(_gridValues[iIndex++]);
	    this.color[2] = Integer.parseInt(_gridValues[iIndex++]);
	    this.color[3] = (int)Float.parseFloat(_gridValues[iIndex++]);
	    this.thickness = Float.parseFloat(_gridValues[iIndex++]);
	    
	    this.imgData = null;
        this.keyCode = "";
        this.textAngle = 0;
	    if (this.sourGrid == null)
	    {
	    	for(int i=iIndex;i<_gridValues.length;i = i+2)
		    {
		    	Point currPt = new Point(Float.parseFloat(_gridValues[i]),Float.parseFloat(_gridValues[i+1]));
		    	this.ptList.add(currPt);
		    	// A pair of -999 values ends the path; that marker stays in ptList unscaled, and
		    	// the fields after it hold the image or text payload.
		    	if (currPt.x != -999 || currPt.y != -999)
		    	{
		    	    currPt.setX(currPt.x * currentScale);
		    	    currPt.setY(currPt.y * currentScale);
		    	}
		    	else
		    	{
		    		if (this.type == 53)
		    		{
		    			// Image data can contain commas, so the remaining fields are rejoined with
		    			// commas.
		    			this.imgData = _gridValues[i+2];
		    			for(int j=i+3;j<_gridValues.length;j++)
		    			{
		    				this.imgData += "," + _gridValues[j];
		    			}
		    			break;
		    		}
		    		else if(this.type == 55)
		    		{
		    			this.keyCode = _gridValues[i + 2];
                        // These two characters stand in for comma and pipe inside the key field.
                        if ("¼".equals(this.keyCode))
                        {
                        	this.keyCode = ",";
                        }
                        if ("½".equals(this.keyCode))
                        {
                        	this.keyCode = "|";
                        }
                        this.textAngle = Integer.parseInt(_gridValues[i+3]);
                        break;
		    		}
		    	}
		    }
	    }
	    else
	    {
	    	Point currPt;
	    	// Linked grids keep points only for images, scaled and with no end marker; other
	    	// linked types get no points.
	    	if (this.type == 53)
	    	{
	    		for(int i=iIndex;i<_gridValues.length;i = i+2)
			    {
			    	currPt = new Point(Float.parseFloat(_gridValues[i])*currentScale,Float.parseFloat(_gridValues[i+1])*currentScale);
		    	    this.ptList.add(currPt);
			    }
	    	}
	    }

	}
}
