/*
 * Holds a document's numeric id and the ordered list of grids it owns.
 */
package cn.lanrevik.board;

import java.util.ArrayList;

public class BoardDoc {

	public int Id;
	public ArrayList<Grid> gridList = null;
	public BoardDoc(int currId)
	{
		this.Id = currId;
		this.gridList = new ArrayList<Grid>();
	}
	
}
