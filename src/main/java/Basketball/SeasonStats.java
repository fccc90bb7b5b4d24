package Basketball;

final class SeasonStats
{
	SeasonStats()
	{
		homeScores = new int[12];
		awayScores = new int[12];
	}
	
	int[] homeScores;
	
	int[] awayScores;
}
