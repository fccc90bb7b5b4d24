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
	
	int controlledPlayer;
	
	int attackDir;
	
	int jumpCooldown;
	
	int icon;
}
