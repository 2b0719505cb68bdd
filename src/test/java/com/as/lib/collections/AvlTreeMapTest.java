/*
 * Tests AvlTreeMap, which ties each id to one key and a value. It covers lookups from either side,
 * refusal of conflicting or null ids and keys, rebinding, both kinds of removal, balance under
 * sorted and zig-zag changes, and Java serialization. Most tests start from the three-entry map
 * built by abc. The balance checks reach the private root by reflection and walk the TreeNode
 * fields left, right, height and entry.
 */
package com.as.lib.collections;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AvlTreeMapTest
{
	/**
	 * Id 2 goes in first, so 1 and 3 land on either side of it without a rotation;
	 * removeByIdDropsNodeAndValue relies on 2 being a root with two children.
	 */
	private static AvlTreeMap<Integer, String, String> abc()
	{
		AvlTreeMap<Integer, String, String> map = new AvlTreeMap<>();
		map.put(2, "b", "B");
		map.put(1, "a", "A");
		map.put(3, "c", "C");
		return map;
	}

	@Test
	void putAndLookUps()
	{
		AvlTreeMap<Integer, String, String> map = abc();
		assertEquals("A", map.getById(1));
		assertNull(map.getById(9));
		assertEquals("c", map.keyOf(3));
		assertEquals("B", map.get("b"));
		assertTrue(map.containsKey("a"));
		assertFalse(map.containsKey("z"));
		assertEquals(3, map.size());
		assertFalse(map.isEmpty());
		assertEquals(Set.of("A", "B", "C"), new HashSet<>(map.values()));
		assertEquals(Set.of("A", "B", "C"), new HashSet<>(map.valueList()));
		assertEquals(Set.of("a", "b", "c"), map.keySet());
		assertEquals("{[1, a]=A, [2, b]=B, [3, c]=C}", map.toString());
		assertEquals("{}", new AvlTreeMap<Integer, String, String>().toString());
	}

	@Test
	void putRefusesConflictsAndNulls()
	{
		AvlTreeMap<Integer, String, String> map = abc();
		// The same id with the same key just replaces the value. A new key for an existing id, or
		// an existing key for a new id, is a conflict.
		map.put(1, "a", "A2");
		assertEquals("A2", map.getById(1));
		assertThrows(KeyConflictException.class, () -> map.put(4, "a", "X"));
		assertThrows(KeyConflictException.class, () -> map.put(1, "z", "X"));
		assertThrows(NullPointerException.class, () -> map.put(null, "z", "X"));
		assertThrows(NullPointerException.class, () -> map.put(5, null, "X"));
		// None of the refused puts changed the map.
		assertEquals("{[1, a]=A2, [2, b]=B, [3, c]=C}", map.toString());
	}

	@Test
	void forcePutMovesIdToNewKey()
	{
		AvlTreeMap<Integer, String, String> map = abc();
		// Unlike put, forcePut lets id 1 drop key "a" and take "z", and the size stays 3.
		map.forcePut(1, "z", "Z");
		assertEquals("z", map.keyOf(1));
		assertEquals("Z", map.getById(1));
		assertFalse(map.containsKey("a"));
		assertEquals(3, map.size());
	}

	@Test
	void removeByIdDropsNodeAndValue()
	{
		AvlTreeMap<Integer, String, String> map = abc();
		assertEquals("B", map.removeById(2)); // the root, with two children
		assertNull(map.keyOf(2));
		assertFalse(map.containsKey("b"));
		assertEquals("A", map.getById(1));
		assertEquals("C", map.getById(3));
		assertNull(map.removeById(9));
		assertEquals(2, map.size());
	}

	@Test
	void removeKeyLeavesNodeAndPutRebindsIt()
	{
		AvlTreeMap<Integer, String, String> map = abc();
		// Removing by key returns the value but keeps the id's node and its old key, which
		// toString then leaves out. A later put on that id binds a fresh key without a conflict.
		assertEquals("C", map.remove("c"));
		assertNull(map.getById(3));
		assertEquals("c", map.keyOf(3));
		assertEquals("{[1, a]=A, [2, b]=B}", map.toString());
		map.put(3, "d", "D");
		assertEquals("D", map.getById(3));
		assertEquals("{[1, a]=A, [2, b]=B, [3, d]=D}", map.toString());
	}

	@Test
	void descendingIdsStayBalanced()
	{
		AvlTreeMap<Integer, String, String> map = new AvlTreeMap<>();
		// Ids arrive in strictly falling order, which an unbalanced tree would turn into a
		// 50000-long chain; both ends must still be found.
		for (int id = 50000; id > 0; id--)
			map.put(id, "k" + id, "v" + id);
		assertEquals("v1", map.getById(1));
		assertEquals("v50000", map.getById(50000));
	}

	// The real height of a subtree, after checking that each node records it and is balanced.
	private static int checkedHeight(TreeNode node)
	{
		// An empty subtree counts as -1, so a leaf must record height 0.
		if (node == null)
			return -1;
		int left = checkedHeight(node.left), right = checkedHeight(node.right);
		assertTrue(Math.abs(left - right) <= 1, "unbalanced at " + node.entry);
		assertEquals(Math.max(left, right) + 1, node.height, "height of " + node.entry);
		return node.height;
	}

	private static void assertBalanced(AvlTreeMap<Integer, String, String> map) throws Exception
	{
		Field root = AvlTreeMap.class.getDeclaredField("root");
		root.setAccessible(true);
		checkedHeight((TreeNode) root.get(map));
	}

	@Test
	void zigZagPutsAndRemovalsKeepTreeBalanced() throws Exception
	{
		// Each order inserts the middle id last, which calls for a double rotation.
		for (int[] ids : new int[][] { { 1, 3, 2 }, { 3, 1, 2 } })
		{
			AvlTreeMap<Integer, String, String> map = new AvlTreeMap<>();
			for (int id : ids)
				map.put(id, "k" + id, "v" + id);
			assertBalanced(map);
		}
		AvlTreeMap<Integer, String, String> map = new AvlTreeMap<>();
		for (int id = 1; id <= 10; id++)
			map.put(id, "k" + id, "v" + id);
		// Removing the six smallest ids keeps taking nodes from the left side, so balance is
		// checked after every removal.
		for (int id = 1; id <= 6; id++)
		{
			map.removeById(id);
			assertBalanced(map);
		}
		assertEquals("{[7, k7]=v7, [8, k8]=v8, [9, k9]=v9, [10, k10]=v10}", map.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	void serializedMapKeepsEntries() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The map goes through an in-memory ObjectOutputStream and back, so it and its contents
		// must be Serializable.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(abc());
		}
		AvlTreeMap<Integer, String, String> map;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			map = (AvlTreeMap<Integer, String, String>) in.readObject();
		}
		assertEquals("{[1, a]=A, [2, b]=B, [3, c]=C}", map.toString());
	}
}
