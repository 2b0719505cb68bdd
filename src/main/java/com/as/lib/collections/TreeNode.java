/*
 * A tree node with two children, an entry and a height, which starts at 0 for a leaf.
 */
package com.as.lib.collections;

import java.io.Serializable;

final class TreeNode implements Serializable
{
	
	TreeNode	left	= null;
	TreeNode	right	= null;
	int			height;
	
	NodeEntry	entry;

	public TreeNode(AvlTreeMap tree,NodeEntry entry)
	{
		this.entry = entry;
		this.height = 0;
	}
	
	
	
}
