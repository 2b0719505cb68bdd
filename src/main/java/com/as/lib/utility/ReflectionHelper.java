package com.as.lib.utility;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Field access by name for JsonConverter.mapToObject. setValue opens the field it writes, and
 * prepare closes it again before the next access.
 */
final class ReflectionHelper
{
	// Per thread, so one thread's prepare never closes a field that another is about to set.
	private static final ThreadLocal<Field> opened = new ThreadLocal<>();

	/**
	 * Closes the field that the last setValue opened. Calling it again does nothing.
	 */
	static void prepare()
	{
		if (opened.get() != null)
		{
			opened.get().setAccessible(false);
			opened.remove();
		}
	}

	/**
	 * The declared generic type of the named field, or null where the class has no such field.
	 */
	static Type getFieldType(Object object, String name)
	{
		Field field;
		return (field = findField(object.getClass(), name)) != null ? field.getGenericType() : null;
	}

	/**
	 * Sets the named field, private ones too. A name that no field has is passed over.
	 */
	static void setValue(Object object, String name, Object value) throws IllegalAccessException
	{
		Field field;
		if ((field = findField(object.getClass(), name)) != null)
		{
			field.setAccessible(true);
			opened.set(field);
			field.set(object, value);
		}
	}

	// Looks in the class and then in each superclass.
	private static Field findField(Class<?> clz, String name)
	{
		for (; clz != null; clz = clz.getSuperclass())
		{
			for (Field field : clz.getDeclaredFields())
			{
				if (field.getName().equals(name))
					return field;
			}
		}
		return null;
	}
}
