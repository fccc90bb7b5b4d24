package Basketball;

final class Tally
{
	Tally()
	{
		wins = 0;
		losses = 0;
		draws = 0;
		lo = 0;
		hi = 0;
	}
	
	
	int wins;
	
	int losses;
	
	int draws;
	
	int lo;
	
	int hi;
}
