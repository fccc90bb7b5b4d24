/*
 * Holds an x, y position, its velocity and a color, all starting at zero.
 */
package Basketball;

final class Tally
{
	Tally()
	{
		x = 0;
		y = 0;
		velX = 0;
		velY = 0;
		color = 0;
	}
	
	
	int x;
	
	int y;
	
	int velX;
	
	int velY;
	
	int color;
}
