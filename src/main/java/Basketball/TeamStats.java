package Basketball;

final class TeamStats
{
	TeamStats()
	{
		rating = 1;
		formation = new SeasonStats();
		shots = new int[4];
		stats = new int[4];
		injured = new boolean[5];
	}
	
	int rating;
	
	SeasonStats formation;
	
	int minutes;
	
	
	int[] shots;
	
	int steals;
	
	int blocks;
	
	int turnovers;
	
	
	int fouls;
	
	boolean[] injured;
	
	int[] stats;
	
	int assists;
	
	int rebounds;
	
	int points;
	
	int position;
}
