package Basketball;

final class IntBuffer
{    
	IntBuffer(int size)
	{
		index = 0;
		values = new int[size];
	}
	
	int index;
	
	int values[];
}
