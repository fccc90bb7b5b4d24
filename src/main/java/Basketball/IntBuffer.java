/*
 * Pairs a fixed-size int array with a count that starts at zero.
 */
package Basketball;

final class IntBuffer
{    
	IntBuffer(int size)
	{
		count = 0;
		values = new int[size];
	}
	
	int count;
	
	int values[];
}
