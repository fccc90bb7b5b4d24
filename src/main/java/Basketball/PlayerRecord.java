package Basketball;

/**
 * One roster entry. Name and role are kept as strings, the
 * ratings as integers.
 */
final class PlayerRecord
{    
	PlayerRecord()
	{
		name = "";
		role = "";
		
		shirtNumber=0;
		dribbling=0;
		passing=0;
		age=0;
		agility=0;
		shooting=0;
		number=0;
		injuries=0;
		stamina=0;
		
		goingOff = false;
		comingOn = false;
	}
	
	String name;
	String role;
	
	int shirtNumber;
	int dribbling;
	int passing;
	int age;
	int agility;
	int shooting;
	int number;
	int injuries;
	int stamina;
	boolean goingOff;
	boolean comingOn;
}
