package com.as.lib.utility;

import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The type that JsonConverter.parseMap reads a JSON object as. The converter argument is not stored.
 */
final class MapTypeReference extends TypeReference<Map<String, Object>>
{
	public MapTypeReference(JsonConverter converter)
	{
		super();
	}
}
