package Basketball;

final class TeamStats
{
	TeamStats()
	{
		rating = 1;
		formation = new SeasonStats();
		nearest = new int[4];
		nearestDist = new int[4];
		shootoutHits = new boolean[5];
	}
	
	int rating;
	
	SeasonStats formation;
	
	int shootoutShots;
	
	
	int[] nearest;
	
	int freeThrows;
	
	int bonusThrows;
	
	int quarterFouls;
	
	
	int score;
	
	boolean[] shootoutHits;
	
	int[] nearestDist;
	
	// the player the user steers; -1 for a computer team, -2 for the user's team from a restart until it gets one again
	int controlledPlayer;
	
	// +1 or -1: the side of the court the team attacks
	int attackDir;
	
	int jumpCooldown;
	
	int icon;
}
