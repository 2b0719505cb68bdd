package com.as.lib.collections;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AvlTreeMapTest
{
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
		map.put(1, "a", "A2");
		assertEquals("A2", map.getById(1));
		assertThrows(KeyConflictException.class, () -> map.put(4, "a", "X"));
		assertThrows(KeyConflictException.class, () -> map.put(1, "z", "X"));
		assertThrows(NullPointerException.class, () -> map.put(null, "z", "X"));
		assertThrows(NullPointerException.class, () -> map.put(5, null, "X"));
		assertEquals("{[1, a]=A2, [2, b]=B, [3, c]=C}", map.toString());
	}

	@Test
	void forcePutMovesIdToNewKey()
	{
		AvlTreeMap<Integer, String, String> map = abc();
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
		for (int id = 50000; id > 0; id--)
			map.put(id, "k" + id, "v" + id);
		assertEquals("v1", map.getById(1));
		assertEquals("v50000", map.getById(50000));
	}

	@Test
	@SuppressWarnings("unchecked")
	void serializedMapKeepsEntries() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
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
