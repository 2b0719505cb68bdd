package com.as.lib.utility;

import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The type that JsonConverter.parseList reads a JSON array as. The converter argument is not stored.
 */
final class ListTypeReference extends TypeReference<List<Object>>
{
	public ListTypeReference(JsonConverter converter)
	{
		super();
	}
}
