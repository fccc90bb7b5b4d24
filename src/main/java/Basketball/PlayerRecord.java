package Basketball;

/**
 * __class__ PlayerRecord
 * One roster entry. Name and role are kept as strings, the
 * ratings as integers.
 */
final class PlayerRecord
{    
	PlayerRecord()
	{
		name = "";
		role = "";
		
		defense=0;
		dribbling=0;
		passing=0;
		age=0;
		agility=0;
		shooting=0;
		number=0;
		rebounding=0;
		stamina=0;
		
		starter = false;
		benched = false;
	}
	
	String name;
	String role;
	
	int defense;
	int dribbling;
	int passing;
	int age;
	int agility;
	int shooting;
	int number;
	int rebounding;
	int stamina;
	boolean starter;
	boolean benched;
}
