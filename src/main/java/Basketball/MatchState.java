package Basketball;

final class MatchState
{		
	MatchState(GameCanvas gamecanvas, boolean flag, int pointCount)
	{
		angle = 0;
		canvas = gamecanvas;
		size = pointCount;
		sourceX = new int[size];
		sourceY = new int[size];
		sourceZ = new int[size];
		lineStart = new int[size];
		lineEnd = new int[size];
		projectedX = new int[size];
		projectedY = new int[size];
		if(!flag)
		{
			return;
		}
	}
	
	/**
	 * Stores line i as the indices of its start and end points.
	 */
	final void setLine(int i, int start, int end)
	{
		lineStart[i] = start;
		lineEnd[i] = end;
	}
	
	/**
	 * Stores a 3-D source point at the given index.
	 */
	final void setPoint(int i, int x, int y, int z)
	{
		sourceX[i] = x;
		sourceY[i] = y;
		sourceZ[i] = z;
	}
	
	
	/**
	 * Projects every source point through the game canvas and
	 * stores the projected coordinates in projectedX and projectedY.
	 */
	final void update()
	{
		for(int j = 0; j < size; j++)
		{
			canvas.projectPoint(sourceX[j], sourceY[j], sourceZ[j], 0, 0, 0, 0, angle, 0);
			projectedX[j] = canvas.projectedX;
			projectedY[j] = canvas.projectedY;
		}
		
	}
	
	/**
	 * Rotation in degrees about the vertical (y) axis, passed to the projection.
	 */
	int angle;
	
	/**
	 * The canvas that performs the projection.
	 */
	private GameCanvas canvas;
	
	/**
	 * Number of points held in each array.
	 */
	int size = 0;
	
	int[] lineStart;
	
	int[] lineEnd;
	
	/**
	 * Projected X coordinates of the source points.
	 */
	int[] projectedX;
	
	int[] sourceX;
	
	/**
	 * Projected Y coordinates of the source points.
	 */
	int[] projectedY;
	
	int[] sourceY;
	
	int[] sourceZ;
}
