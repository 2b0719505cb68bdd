/*
 * Keeps two linked indexes: a HashMap from key to value, and an AVL tree of ids in which each node
 * names the key for its id. Lookups by id walk the tree to find the key and then read the HashMap;
 * lookups by key use the HashMap alone. The tree is ordered in reverse, with larger ids in a
 * node's left subtree and smaller ids in its right, and insert, deleteNode and findKey all follow
 * that direction. put and forcePut update both indexes, while remove(key) touches only the
 * HashMap, so an id whose key is no longer mapped counts as absent in containsId and toString.
 */
package com.as.lib.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public final class AvlTreeMap<I extends Serializable & Comparable<? super I>, K, V> implements Serializable
{

    private HashMap<K, V>		map			= null;
    private TreeNode			root		= null;
    /**
     * Initial HashMap capacity used by the no-argument constructor.
     */
    private static int			defaultCapacity	= 16;

    public AvlTreeMap()
    {
	this(defaultCapacity);
    }

    private AvlTreeMap(int capacity)
    {
	map = new HashMap<>(capacity);
    }

    public final void put(I id, K key, V value)
    {
	checkArgs(id, key);
	// A key that is already mapped is rejected when the id has no live key; an id whose key is
	// still mapped goes on to insert, which checks for a changed key.
	if (map.containsKey(key) && !containsId(id))
	    throw new KeyConflictException("Id Changed with Same Key");
	// insert runs before map.put, so a conflict thrown from insert leaves the HashMap unchanged.
	root = insert(id, key, value,root,false);
	map.put(key, value);
    }

    public final void forcePut(I id, K key, V value)
    {
	checkArgs(id, key);
	// With force, an id already bound to another mapped key drops that key from the HashMap and
	// takes the new one.
	root = insert(id, key, value,root,true);
	
	map.put(key, value);
    }

    private static void checkArgs(Serializable id, Object key)
    {
	if (id == null)
	    throw new NullPointerException("Id cannot be Null");
	if (key == null)
	    throw new NullPointerException("Key can't be Null");
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private TreeNode insert(Serializable id, Object key,Object value, TreeNode node, boolean force)
    {
	if (node == null)
	{
	    node = new TreeNode(this, new NodeEntry(this, id, key));
	}
	else if (((Comparable) node.entry.id).compareTo(id) < 0)
	{
	    // When the node's id is below the new id, the new id goes left, so larger ids end up on
	    // the left.
	    node.left = insert(id, key, value, node.left,force);
	    // Example, put ids 1, 2, 3: 2 goes left of 1 and 3 goes left of 2. Back at 1, the left
	    // height is 1 and the right is -1, a difference of 2. Since 2 is below 3 this is
	    // Left-Left, so 1 rotates right under 2, leaving 3 on 2's left and 1 on its right.
	    if (height(node.left) - height(node.right) == 2) 
	    {
		if (((Comparable) node.left.entry.id).compareTo(id) < 0) // Left-Left case
		    node = rotateRight(node);
		else // Left-Right case
		{
		    node.left = rotateLeft(node.left);
		    node = rotateRight(node);
		}
	    }
	}
	else if (((Comparable) node.entry.id).compareTo(id) > 0)
	{
	    node.right = insert(id, key, value, node.right,force);
	    if (height(node.right) - height(node.left) == 2) 
	    {
		if (((Comparable) node.right.entry.id).compareTo(id) > 0) // Right-Right case
		    node = rotateLeft(node);
		else // Right-Left case
		{
		    node.right = rotateRight(node.right);
		    node = rotateLeft(node);
		}
	    }
	}
	else if (((Comparable) node.entry.id).compareTo(id) == 0)
	{
	    // A different key conflicts only while the old key is still mapped; a key dropped by
	    // remove(key) can be replaced freely.
	    if (!node.entry.key.equals(key) && map.containsKey(node.entry.key))
	    {
		if(!force)
		{
		    throw new KeyConflictException("Key Changed with Same Id");
		}
		else
		{
		    // The old key's value leaves the HashMap, and the caller's map.put adds the new one.
		    map.remove(node.entry.key);
		}		
	    }
	    // An old key that is no longer mapped holds nothing, so the node takes the new key.
	    node.entry.key = key;

	    return node;	 // Avoid updating heights for duplicate IDs
	}

	// A node's height is one more than its taller child, with a null child counting as -1, so a
	// leaf stays at 0.
	node.height = Math.max(height(node.left), height(node.right)) + 1;

	return node;
    }

    private TreeNode rotateRight(TreeNode node)
    {
	TreeNode newRoot = node.left;
	node.left = newRoot.right;
	newRoot.right = node;
	// node is now newRoot's child, so its height must be set before newRoot's.
	node.height = Math.max(height(node.left), height(node.right)) + 1;
	newRoot.height = Math.max(height(newRoot.left), height(newRoot.right)) + 1;
	return newRoot;
    }

    private TreeNode rotateLeft(TreeNode node)
    {
	TreeNode newRoot = node.right;
	node.right = newRoot.left;
	newRoot.left = node;
	// node is now newRoot's child, so its height must be set before newRoot's.
	node.height = Math.max(height(node.left), height(node.right)) + 1;
	newRoot.height = Math.max(height(newRoot.left), height(newRoot.right)) + 1;
	return newRoot;
    }

    public final V getById(I id)
    {
	// An unknown id gives a null key, and checkArgs keeps null keys out of the map, so the result
	// is then null.
	return map.get(keyOf(id));
    }

    public final V get(K key)
    {
	return map.get(key);
    }

    @SuppressWarnings("unchecked")
    public final K keyOf(I id)
    {
	return (K) findKey(id,root);
    }

    public final boolean containsKey(K key)
    {
	return map.containsKey(key);
    }

    private boolean containsId(I id)
    {
	K key;
	// True only when the tree holds the id and its key is still in the HashMap.
	if ((key = keyOf(id)) != null)
	{
	    if (containsKey(key))
		return true;
	}
	return false;
    }

    public final int size()
    {
	return map.size();
    }

    public final boolean isEmpty()
    {
	return map.isEmpty();
    }

    public final Collection<V> values()
    {
	return map.values();
    }

    public final Vector<V> valueList()
    {
	Collection<V> values;
	if ((values = values()) != null)
	    return new Vector<>(values);
	return null;
    }
 
    public final Set<K> keySet()
    {
	return map.keySet();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Set  collectIds(TreeNode node, Set ids)
    {	
	// Visits every node and keeps only ids whose key is still mapped.
	if (node != null)
	{
	    collectIds(node.left, ids);
	    var id = node.entry.id;
	    
	    if(containsId((I)id))
	    {
		ids.add(id);
	    }
	    collectIds(node.right, ids);
	}
	return ids;
    }

    private TreeNode findMin(TreeNode node)
    {
	// Under the reversed order, the leftmost node holds the subtree's largest id; node must be
	// non-null.
	while (node.left != null)
	    node = node.left;
	return node;
    }

    public final V removeById(I id)
    {
	Object key;
	// An id whose key was removed by remove(key) still finds that key here, so its node is deleted
	// and map.remove returns null.
	if ((key = keyOf(id)) != null)
	{
	    root = deleteNode(id, root);
	    return map.remove(key);
	}
	return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private TreeNode deleteNode(Serializable id,TreeNode node)
    {
	if (node == null)
	    return null;

	if (((Comparable) node.entry.id).compareTo(id) < 0)
	    node.left = deleteNode(id, node.left);
	else if (((Comparable) node.entry.id).compareTo(id) > 0)
	    node.right = deleteNode(id, node.right);
	else
	{
	    if (node.left != null && node.right != null) // Node with two children
	    {
		// The right subtree holds the smaller ids, and its leftmost node holds the largest of
		// them, so that entry can take this node's place without breaking the order. Its old node
		// is then deleted from the right subtree.
		TreeNode successor = findMin(node.right);
		node.entry = successor.entry;
		node.right = deleteNode(successor.entry.id, node.right);
	    }
	    else
		// Node with one or no children
		node = (node.left != null) ? node.left : (node.right != null) ? node.right : null;
	}
	// A removed leaf leaves nothing to rebalance.
	if (node == null)
	    return null;

	// On the way back up, heights are recomputed and the taller side is rotated down.
	node.height = Math.max(height(node.left), height(node.right)) + 1;
	if (height(node.left) - height(node.right) == 2)
	{
	    // The rotation is chosen by comparing grandchild heights, since the removed id says
	    // nothing about which grandchild is taller; when they are equal, a single rotation is
	    // used.
	    if (height(node.left.right) > height(node.left.left)) // Left-Right case
		node.left = rotateLeft(node.left);
	    node = rotateRight(node);
	}
	else if (height(node.right) - height(node.left) == 2)
	{
	    if (height(node.right.left) > height(node.right.right)) // Right-Left case
		node.right = rotateRight(node.right);
	    node = rotateLeft(node);
	}
	return node;
    }

    public final V remove(K key)
    {
	// Only the HashMap entry goes; the id's node stays in the tree, and containsId, getById and
	// toString then treat that id as absent.
	return map.remove(key);
    }

    
    // Walks the tree to the node with the given id and returns its key
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Object findKey(Serializable id,TreeNode node)
    {
	while(node != null)
	{
	    NodeEntry entry;
	    if(((Comparable) (entry = node.entry).id).compareTo(id) == 0) return entry.key;
	    // The search follows the same reversed direction as insert.
	    if(((Comparable) entry.id).compareTo(id) < 0) node = node.left;
	    else if (((Comparable) entry.id).compareTo(id) > 0) node = node.right;
	}
	return null;
    }
    
   
    private static int height(TreeNode x)
    {
	return x == null ? -1 : x.height;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final String toString()
    {
	StringBuilder builder = new StringBuilder();
	builder.append("{");
	// Ids are collected into a HashSet, so the output order follows the set, not the tree.
	collectIds(root, new HashSet<>()).stream().forEach((id)->{
	    builder.append("[").append(id).append(", ").append(keyOf((I)id)).append("]=").append(getById((I)id)).append(", ");
	});
	
	// Drops the trailing ", " when at least one pair was written; "{" alone has length 1.
	if(builder.length()>1){
	    builder.setLength(builder.length()-2);
	    }
	builder.append("}");
	return builder.toString();
    }
}
