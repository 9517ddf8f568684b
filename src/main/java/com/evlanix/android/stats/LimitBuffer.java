/*
 * Collects items into a fixed-size array and returns a copy of all of them when the array fills,
 * restarting from slot 0.
 */
package com.evlanix.android.stats;

public class LimitBuffer{

    Object[] buffer;
    int pointer = 0;
    
    public LimitBuffer(int limit)
    {
    	buffer = new Object[limit];
    }
    
    public Object[] add(Object data)
    {
    	Object res[] = null;
    	int limit = buffer.length;
    	buffer[pointer++] = data;
    	// When pointer reaches limit (the 5th add for a limit of 5), a copy is returned. Slots are
    	// not cleared, only overwritten later.
    	if(pointer >= limit)
    	{
    		res = buffer.clone();
    		pointer = 0;
    	}
    	return res;
    }
    
    public Object[] flush()
    {
    	pointer = 0;
    	return buffer.clone();
    }
    
    public Object[] getBufferData()
    {
    	return buffer.clone();
    }
}
