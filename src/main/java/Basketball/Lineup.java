/*
 * Holds two twelve-entry integer arrays, one for each roster.
 */
package Basketball;

final class Lineup
{
	int[] firstRoster;
	int[] secondRoster;
	
	Lineup()
	{
		firstRoster = new int[12];
		secondRoster = new int[12];
	}
}
