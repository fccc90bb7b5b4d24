/*
 * Holds two parallel twelve-entry int arrays, spotX and spotY, zeroed on construction.
 */
package Basketball;

final class SeasonStats
{
	SeasonStats()
	{
		spotX = new int[12];
		spotY = new int[12];
	}
	
	int[] spotX;
	
	int[] spotY;
}
