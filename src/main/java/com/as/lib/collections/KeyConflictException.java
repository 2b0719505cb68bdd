package com.as.lib.collections;

/**
 * Thrown by AvlTreeMap.put when an id or a key is already bound to another one.
 */
public class KeyConflictException extends RuntimeException
{
	public KeyConflictException(String message)
	{
		super(message);
	}
}
