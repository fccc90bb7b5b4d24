package Basketball;

final class MatchState
{		
	MatchState(GameCanvas gamecanvas, boolean flag, int i)
	{
		mode = 0;
		game = gamecanvas;
		size = i;
		sourceX = new int[size];
		sourceY = new int[size];
		sourceZ = new int[size];
		targetX = new int[size];
		targetY = new int[size];
		resultA = new int[size];
		resultB = new int[size];
		if(!flag)
		{
			return;
		}
	}
	
	/**
	 * __method__ setTarget
	 * Stores a 2-D target point at the given index.
	 */
	final void setTarget(int i, int j, int k)
	{
		targetX[i] = j;
		targetY[i] = k;
	}
	
	/**
	 * __method__ setSource
	 * Stores a 3-D source point at the given index.
	 */
	final void setSource(int i, int j, int k, int l)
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
			game.projectPoint(sourceX[j], sourceY[j], sourceZ[j], 0, 0, 0, 0, mode, 0);
			resultA[j] = game.projectedX;
			resultB[j] = game.projectedY;
		}
		
	}
	
	/**
	 * __variable__ mode
	 * Passed to the projection as its mode argument.
	 */
	int mode;
	
	/**
	 * __variable__ game
	 * The canvas that performs the projection.
	 */
	private GameCanvas game;
	
	/**
	 * __variable__ size
	 * Number of points held in each array.
	 */
	int size = 0;
	
	int[] targetX;
	
	int[] targetY;
	
	/**
	 * __variable__ resultA
	 * Projected X coordinates of the source points.
	 */
	int[] resultA;
	
	int[] sourceX;
	
	/**
	 * __variable__ resultB
	 * Projected Y coordinates of the source points.
	 */
	int[] resultB;
	
	int[] sourceY;
	
	int[] sourceZ;
}
