package Basketball;

final class MatchState
{		
	MatchState(GameCanvas gamecanvas, boolean flag, int i)
	{
		angle = 0;
		canvas = gamecanvas;
		size = i;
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
	 * __method__ setTarget
	 * Stores a 2-D target point at the given index.
	 */
	final void setLine(int i, int j, int k)
	{
		lineStart[i] = j;
		lineEnd[i] = k;
	}
	
	/**
	 * __method__ setSource
	 * Stores a 3-D source point at the given index.
	 */
	final void setPoint(int i, int j, int k, int l)
	{
		sourceX[i] = j;
		sourceY[i] = k;
		sourceZ[i] = l;
	}
	
	
	/**
	 * __method__ update
	 * Projects every source point through the game canvas and
	 * stores the projected coordinates in resultA and resultB.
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
	 * __variable__ mode
	 * Passed to the projection as its mode argument.
	 */
	int angle;
	
	/**
	 * __variable__ game
	 * The canvas that performs the projection.
	 */
	private GameCanvas canvas;
	
	/**
	 * __variable__ size
	 * Number of points held in each array.
	 */
	int size = 0;
	
	int[] lineStart;
	
	int[] lineEnd;
	
	/**
	 * __variable__ resultA
	 * Projected X coordinates of the source points.
	 */
	int[] projectedX;
	
	int[] sourceX;
	
	/**
	 * __variable__ resultB
	 * Projected Y coordinates of the source points.
	 */
	int[] projectedY;
	
	int[] sourceY;
	
	int[] sourceZ;
}
