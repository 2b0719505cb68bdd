/*
 * Holds a node's id and current key; both fields are changed in place by insert and deleteNode.
 */
package com.as.lib.collections;

import java.io.Serializable;

final class NodeEntry implements Serializable
{
	Serializable	id;
	Object	key;

	public NodeEntry(AvlTreeMap tree,Serializable id, Object key)
	{
		this.id = id;
		this.key = key;
		
	}

	@Override
	public final String toString()
	{
		return "Node [id=" + id + ", Key=" + key + "]";
	}

	
	
	
}
