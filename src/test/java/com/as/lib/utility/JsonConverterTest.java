/*
 * Tests JsonConverter in both directions. toJson output for annotated objects, lists and maps is
 * checked by parsing it back. parse and parseMap get valid, truncated and non-JSON input,
 * parseObject and mapToObject fill plain classes, and the two date helpers are checked. The
 * fixture classes cover inheritance, date formats, default values, wrappers, arrays and nesting,
 * and one test drives the shared getInstance converter from four threads.
 */
package com.as.lib.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import com.as.lib.JsonField;

class JsonConverterTest
{
	/**
	 * GregorianCalendar counts months from 0, so this is 31 January 2024 at local midnight.
	 */
	private static final Date JAN_31 = new GregorianCalendar(2024, 0, 31).getTime();

	static class Base
	{
		@JsonField(name = "base_id")
		Integer id = 7;
	}

	static class Record extends Base
	{
		@JsonField(name = "full_name")
		String name = "a\"b\\c\n";
		@JsonField(name = "day")
		Date day = JAN_31;
		@JsonField(name = "iso_day", format = "yyyy/MM/dd")
		Date isoDay = JAN_31;
		@JsonField(name = "nick", defaultValue = "none")
		String nick;
		@JsonField(name = "scores")
		int[] scores = { 1, 2 };
		@JsonField(name = "tags")
		List<String> tags = List.of("x", "y");
		/**
		 * This field has no JsonField, so it is left out of the expected map.
		 */
		String hidden = "not written";
	}

	static class Mixed
	{
		@JsonField(name = "flag")
		Boolean flag = true;
		@JsonField(name = "ratio")
		Float ratio = 0.5f;
		@JsonField(name = "small")
		Short small = 3;
		@JsonField(name = "base")
		Base base = new Base();
		@JsonField(name = "bare")
		Item bare = new Item();
		@JsonField(name = "empty")
		List<String> empty = new ArrayList<>();
		@JsonField(name = "absent")
		List<String> absent;
	}

	/**
	 * Item and Order have no annotations, yet parseObject fills them by matching JSON keys to
	 * field names.
	 */
	static class Item
	{
		String sku;
		Integer qty;
	}

	static class Order
	{
		String id;
		Double total;
		Item first;
		List<Item> items;
		Item[] extras;
		String[] tags;
	}

	private final JsonConverter converter = JsonConverter.getInstance();

	@Test
	void toJsonWritesAnnotatedFields() throws Exception
	{
		Map<String, Object> json = converter.parseMap(converter.toJson(new Record()));
		// The null nick comes out as its defaultValue "none". day uses the default dd-MM-yyyy
		// pattern and iso_day its own. base_id shows that the inherited field is written, and 7
		// parses back as an Integer.
		assertEquals(Map.of("base_id", 7, "full_name", "a\"b\\c\n", "day", "31-01-2024", "iso_day", "2024/01/31",
				"nick", "none", "scores", List.of(1, 2), "tags", List.of("x", "y")), json);
	}

	@Test
	void toJsonWritesOtherWrappersNestedObjectsAndEmptyLists() throws Exception
	{
		// The float 0.5 parses back as a Double and the short as an Integer. The unannotated Item
		// becomes an empty object.
		HashMap<String, Object> expected = new HashMap<>(Map.of("flag", true, "ratio", 0.5, "small", 3,
				"base", Map.of("base_id", 7), "bare", Map.of(), "empty", List.of()));
		// Map.of refuses null values, so the null written for absent is added separately.
		expected.put("absent", null);
		assertEquals(expected, converter.parseMap(converter.toJson(new Mixed())));
	}

	@Test
	void toJsonFromManyThreadsAtOnce() throws Exception
	{
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<>();
		for (int year = 2001; year <= 2004; year++)
		{
			ArrayList<Object> list = new ArrayList<>(List.of(new ArrayList<>(List.of(new ArrayList<>(List.of(year)))),
					new GregorianCalendar(year, 0, 31).getTime()));
			// The expected text comes from a separate, fresh converter, so any output the shared
			// instance mixes up between threads shows up as a mismatch. result.get also rethrows
			// any exception a task hit.
			String expected = new JsonConverter().toJson(list);
			results.add(pool.submit(() -> {
				for (int i = 0; i < 5000; i++)
					if (!converter.toJson(list).equals(expected))
						return false;
				return true;
			}));
		}
		for (Future<Boolean> result : results)
			assertTrue(result.get());
		pool.shutdown();
	}

	@Test
	void toJsonOfListsAndMapsParsesBack() throws Exception
	{
		HashMap<String, Object> inner = new HashMap<>();
		inner.put("k", new ArrayList<>(List.of(4)));
		inner.put("none", null);
		ArrayList<Object> list = new ArrayList<>(List.of(new ArrayList<>(List.of(1, 2)), new ArrayList<>(List.of(3)), inner, "s\"q"));
		// List and map equality compare contents, so the parsed result need not use the same
		// classes.
		assertEquals(list, converter.parse(converter.toJson(list)));
		HashMap<String, Object> map = new HashMap<>(Map.of("list", list, "map", inner, "n", 5));
		assertEquals(map, converter.parse(converter.toJson(map)));
	}

	@Test
	void parseReadsObjectsAndArraysAndRefusesTheRest()
	{
		assertEquals(Map.of("a", 1, "b", List.of("x")), converter.parse(" {\"a\":1,\"b\":[\"x\"]}"));
		assertEquals(List.of(1, "x", Map.of()), converter.parse("[1,\"x\",{}]"));
		// Truncated input, plain text and null each give null instead of throwing, and parseMap
		// gives null for an array.
		assertNull(converter.parse("{\"a\":"));
		assertNull(converter.parse("plain text"));
		assertNull(converter.parse(null));
		assertNull(converter.parseMap("[1]"));
	}

	@Test
	void jsonToObjectFillsNestedObjectsListsAndArrays() throws Exception
	{
		// The unknown key is passed over and the second item has no qty. JSON arrays fill both the
		// List field and the array fields.
		Order order = converter.parseObject("{\"id\":\"o1\",\"total\":9.5,\"unknown\":1,\"first\":{\"sku\":\"f\",\"qty\":1},"
				+ "\"items\":[{\"sku\":\"a\",\"qty\":2},{\"sku\":\"b\"}],\"extras\":[{\"sku\":\"e\"}],\"tags\":[\"t1\",\"t2\"]}",
				Order.class);
		assertEquals("o1", order.id);
		assertEquals(9.5, order.total);
		assertEquals("f", order.first.sku);
		assertEquals(2, order.items.size());
		assertEquals(2, order.items.get(0).qty);
		assertEquals("b", order.items.get(1).sku);
		assertEquals("e", order.extras[0].sku);
		assertArrayEquals(new String[] { "t1", "t2" }, order.tags);
		// A null target class yields null.
		assertNull(converter.mapToObject(Map.of(), null));
	}

	@Test
	void formatsDates()
	{
		// formatDate writes slashes and formatSqlDate writes dashes.
		assertEquals("31/01/2024", JsonConverter.formatDate(JAN_31));
		assertEquals("31-01-2024", converter.formatSqlDate(java.sql.Date.valueOf("2024-01-31")));
	}
}
