package com.as.lib.utility;

import com.as.lib.JsonField;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonConverter
{
    private SimpleDateFormat dateFormat 	= null;
    private int depth;
    private static JsonConverter instance;
    
    /**
     * To Get Stand-Alone Instance of JsonConverter Class
     *
     * @return JsonConverter
     */
    public static JsonConverter getInstance() 
    {
	// The single instance carries depth and dateFormat, which every caller of getInstance shares,
	// so toJson and formatSqlDate are synchronized.
	if (instance == null) {
	    instance = new JsonConverter();
	}
	return instance;
    }    
    
    /**
     * make Json From Object 
     *
     * @param object Object
     * @return String 
     * @throws IllegalAccessException
     */
    @SuppressWarnings("unchecked")
    public final synchronized String toJson(Object object) throws IllegalAccessException 
    {
	// depth sets the indentation of nested lists and maps. It is reset so each call starts
	// unindented.
	depth = 0;
	// Only ArrayList and Map get the indented layout. Other lists and objects go through
	// valueToJson.
	if(object instanceof ArrayList)
	{
		return listToJson((ArrayList<Object>)object);    	
	}
	else if(object instanceof Map<?, ?>)
	{
		return mapToJson((Map<String, Object>)object);
	}
	else
	{
    	    return valueToJson(object);
	}
    }
    
    
   /**
    * Convert Object to Json
    * 
    * @param object 
    * @return String
    * @throws IllegalAccessException 
    */
    private String valueToJson(Object object) throws IllegalAccessException
    {
    	StringBuilder builder = new StringBuilder();
    		
    	if(object == null) return "null";    		
    	Class<?> mainClz;
    	if ((mainClz = object.getClass()).isArray())
    	{
    		// An array gives its elements comma-separated without brackets, so the caller adds
    		// them. Null elements are skipped, and the trailing comma becomes a space: {1,2} gives
    		// "1,2 ".
    		int arrLength = Array.getLength(object);
    	    
    	    for (int i = 0; i < arrLength; i++) 
    	    {
    	    	Object value;
    	    	if((value = Array.get(object, i)) != null)
    	    	{
    	    	    builder.append(valueToJson(value));
    	    	    builder.append(",");
    	    	}
    	    }
    	    if (builder.length() > 0)
    	    	builder.setCharAt(builder.length()-1, ' ');
    	    return builder.toString();
    	}
    	else if(List.class.isAssignableFrom(mainClz))
    	{
    	    List<?> list;
    	    // An empty list yields no text, as an empty array does. Elements are handled as for arrays.
    	    if((list = (List<?>) object) != null && list.size() > 0)
    	    {
	    		for (int i = 0; i < list.size(); i++) 
	    		{
	    			Object value;
	    			if((value = list.get(i)) != null)
	    			{
	    	    		builder.append(valueToJson(value));
	    	    		builder.append(",");
	    			}
	    		}
	    		if (builder.length() > 0)
	    			builder.setCharAt(builder.length()-1, ' ');
	    		return builder.toString();
    	    }
    	    else
    	    {
    	    	return "";
    	    }
    	}
    	else if(mainClz.isAssignableFrom(String.class) || mainClz == Character.class)
    	{
    	    builder.append("\"");
    	    builder.append(escapeJson(object.toString()));
    	    builder.append("\"");
    	    return builder.toString();    	  
    	}
    	else if((mainClz.isPrimitive() && mainClz != void.class) || mainClz == Double.class || mainClz == Float.class || mainClz == Long.class || mainClz == Integer.class || mainClz == Short.class || mainClz == Byte.class || mainClz == Boolean.class || mainClz == String.class)
    	{
    	    builder.append(object);
    	    return builder.toString();
    	}
    	else
    	{
	        // Walks the class and each superclass, writing only fields marked @JsonField under the
	        // annotation's name.
	        Class<?> tempClz = mainClz;
	        	builder.append("{");
	        do
	        {	 
	        	for (Field field : tempClz.getDeclaredFields()) 
	        	{
	        		JsonField jsonAnnotation;
	        		if (field.isAnnotationPresent(JsonField.class)) 
	        		{
	        			jsonAnnotation = field.getAnnotation(JsonField.class);
	        			
	        			// Opens private fields for reading and closes them again after each field.
	        			field.setAccessible(true);
	        			
	        			builder.append("\"");
	        			builder.append(jsonAnnotation.name());
	        			builder.append("\"");
	        			builder.append(":");
	        			
	        			// Array and List fields that hold a value get brackets here because
	        			// valueToJson writes only their elements.
	        			if(field.get(object) != null && (field.getType().isArray() || List.class.isAssignableFrom(field.getType())))
	        			{
	        				builder.append("[");
	        				builder.append(valueToJson(field.get(object)));
	        				builder.append("]");
	        				builder.append(",");
	        			}
	        			else
	        			{
	            			builder.append(formatValue(field.get(object),jsonAnnotation.format(),jsonAnnotation.defaultValue()));
	        				builder.append(",");
	        			}
        
	        			field.setAccessible(false);
	        		}
	        		
	        	}
	        } while((tempClz = tempClz.getSuperclass()) != null);
	        
	        // The last comma, if any field was written, becomes a space before the closing brace.
	        if (builder.length() > 1)
	        	builder.setCharAt(builder.length()-1, ' ');
	    	builder.append("}");
        }
    	
    	return builder.toString();
    }  
    

   /**
    * Prepare Json For Object of Type ArrayList
    *
    * @param objectList List<Object>
    * @return Json String
    * @throws IllegalAccessException
    */
    @SuppressWarnings("unchecked")
    private String listToJson(ArrayList<Object> objectList) throws IllegalAccessException
    {
		StringBuilder builder = new StringBuilder();
		// A nested list starts on a new line, indented two spaces per depth level.
		builder.append((depth != 0) ? "\n":"");
		for (int i = 0; i < depth; i++) 
		{
			builder.append("  ");
		}
		// depth rises before the children are written and falls after, so the two changes must
		// stay paired.
		depth++;
		builder.append("[");
		
		boolean isAtStart = true;
		
		// A comma goes before every item except the first. Null items are skipped.
		for (int i = 0; i < objectList.size(); i++) 
		{
			Object object;
			if((object = objectList.get(i)) != null)
			{
				builder.append(isAtStart?"":",");
				isAtStart = false;
				if(object instanceof ArrayList<?>)
				{
					builder.append(listToJson((ArrayList<Object>) object));
				}
				else if(object instanceof HashMap<?, ?>)
				{
					builder.append(mapToJson((Map<String, Object>) object));
				}
				else
				{			
					builder.append(formatValue(object, null,null));
				}
			}
		}
		builder.append("\n");
		depth--;
		for (int i = 0; i < depth; i++) 
		{
			builder.append("  ");
		}
		builder.append("]");
		return builder.toString();
	}
	
    
    /**
     * Prepare Json For Object of Type HashMap
     *
     * @param objectMap Map<String,Object> 
     * @return Json String
     * @throws IllegalAccessException
     */ 
    @SuppressWarnings("unchecked")
    private String mapToJson(Map<String,Object> objectMap) throws IllegalAccessException
    {
		StringBuilder builder = new StringBuilder();
		builder.append((depth != 0) ? "\n":"");
		for (int i = 0; i < depth; i++) 
		{
			builder.append("  ");
		}
		
		depth++;
	
		builder.append("{");
		builder.append("\n");
	
		boolean isAtStart = true;
	
		for (Map.Entry<String,Object> entry : objectMap.entrySet())
		{
			
			if(!isAtStart) 
			{
				builder.append(",");
				builder.append("\n");
			}
			isAtStart = false;
			
			String key = entry.getKey();
			Object value = entry.getValue();
			
			// Entries sit one level deeper than the brace: at depth 1 that is four spaces.
			for (int i = 0; i < depth + 1; i++) 
			{
				builder.append("  ");
			}
			
			builder.append("\"");
			builder.append(key);
			builder.append("\"");
			builder.append(":");
	
			if(value != null)
			{
				if(value instanceof ArrayList<?>)
				{
					builder.append(listToJson((ArrayList<Object>) value));	
				}
				else if(value instanceof HashMap<?, ?>)
				{
					builder.append(mapToJson((Map<String,Object>)value));	    
				}
				else
				{
					builder.append(formatValue(value, null, null));
				}
			}
			else
			{
				builder.append("null");
			}
		}
		
			builder.append("\n");
			depth--;
			
			for (int i = 0; i < depth; i++) 
			{
				builder.append("  ");
			}
			
			builder.append("}");
	
			return builder.toString();
    }
    
    /**
     * Parse the Json String to Object 
     * 
     * @param json Json String 
     * @return Object
     */
    public final Object parse(String json)
    {
    	// The first non-blank character decides the kind. Anything else, including null, returns
    	// null.
    	if(trimOrEmpty(json).startsWith("{"))
    	{ 
    		return parseMap(json);
    	}
    	else if(trimOrEmpty(json).startsWith("["))
    	{	
    		return parseList(json);	
    	}
    	return null;
    }
  
    /**
     * Parse a List in a Json String 
     * 
     * @param json Json String 
     * @return List<Object>
     */
    private List<Object> parseList(String json)
    {
    	// Any parse failure is swallowed, and null is returned.
    	try
    	{
		    ObjectMapper mapper = new ObjectMapper();
		    return mapper.readValue(json, new TypeReference<List<Object>>() {});
    	}
		catch(Exception e)
		{
			return null;
		}
    }
    
    /**
     * Parse Json to Map<String,Object>
     * 
     * @param json Json String 
     * @return Map<String,Object>
     */
    public final Map<String,Object> parseMap(String json)
    {
    	try
    	{
	    	ObjectMapper mapper = new ObjectMapper();
	    	return mapper.readValue(json, new TypeReference<Map<String, Object>>() {});
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }
    
    
    /**
     * Trim of the String Or Return empty String
     * 
     * @param line String
     * @return String
     */
    private static String trimOrEmpty(String line)
    {
    	if(line == null) {
    		return "";
    	}
    	return line.trim();
    }
    
    
    /**
     * Get default {@link SimpleDateFormat} 
     * 
     * @return {@link SimpleDateFormat}
     */
    private SimpleDateFormat defaultDateFormat()
    {
	// Created once and reused with the pattern day-month-year separated by dashes.
	if(dateFormat == null)
	    dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	return dateFormat;
    }
    
    
    
    public static String formatDate(Date date)
    {
    	// Uses slashes and a fresh formatter on every call, unlike the dashed default format.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    	return dateFormat.format(date);
    }
  
    public final synchronized String formatSqlDate(java.sql.Date sqlDate)
    {
    	return defaultDateFormat().format(sqlDate);
    }
    
    
    /**
     * Map Key Value Pair in a Map to the Object Specified by (CLASS)
     * 
     * @param <T>
     * @param objMap
     * @param clz
     * @return T An Object of the specified class
     * @throws Exception 
     */
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public final <T> T mapToObject(Map<String,Object> objMap,Class<T> clz) throws Exception 
    { 
    	 if(clz == null) 
    	 {   
    		return null;
    	 }
    	 
    	 // The target class needs an accessible no-argument constructor.
    	 T object = clz.newInstance();
    	 Object value;
    	 
    	 for(var entry : objMap.entrySet())
    	 {
    		String	name 	= entry.getKey(); 
 	    	 
    		// For a nested map, the field's declared type is cast to Class and used as the target
    		// type.
    		if((value = entry.getValue()) instanceof Map<?, ?> )
    		{
    			ReflectionHelper.prepare();
    			ReflectionHelper.setValue(object, name, mapToObject((Map<String,Object>)value,(Class)ReflectionHelper.getFieldType(object,name)));
    		}    		
    		else if(value instanceof List) 
    		{	
    			ReflectionHelper.prepare();
    			
    			List<?> list = (List<?>)value;  
    			
    			Object field;  
    			// The field's declared type gives the target type: a Class, or else a
    			// ParameterizedType. An array type gets a new array the size of the list.
    			if((field = ReflectionHelper.getFieldType(object, name)) != null) // null where no field has that name
    			{
	    	    	 Class<?> fieldType;
		    		 if(field instanceof Class<?>) 
		    		 {
		    		    fieldType = (Class<?>) field;
		    		 }    		 
				    	 
		    		 else
		    		 {
	    	    	   fieldType = field.getClass();	
		    		 }
    				 

    				 Object[] fieldArray = null;
    				 List<Object> fieldList = null;
    				 
    				 if(fieldType.isArray()) 
    				 {
    					 fieldArray = (Object[])Array.newInstance(fieldType.getComponentType(), list.size());
    				 } 
					 
			    	 for (int i = 0,limit = list.size();i<limit;i++)
		    		 {		   	
			    			var item = list.get(i);	    	    	  
			    			// Only Map or String items are converted. Null items and items of
			    			// other types are left out.
			    			if(item instanceof Map<?,?> || item instanceof String)
			    			{
		    					if(fieldType.isArray())
		    					{
		    						fieldArray[i] = item instanceof String ? item : mapToObject(((Map<String, Object>) item),fieldType.getComponentType());
		    					}
								else if(field instanceof ParameterizedType)
		    					{
									ParameterizedType paramType;
		    						Class<?> actualClass = (Class<?>) (paramType = (ParameterizedType)field).getActualTypeArguments()[0];
				    	    	 
									// The collection is created once, on the first item. A plain
									// List gets an ArrayList, and any other List type is built
									// through its no-argument constructor.
									if(fieldList == null && List.class.isAssignableFrom((Class<?>)paramType.getRawType()))
						    		 {	
										if (((Class<?>)paramType.getRawType()).getName().equals(List.class.getName()))
										{
											fieldList 	 = new ArrayList<>();    		    	  					    		   		   	 
										}
										else 
											{
												fieldList = (List<Object>) ((Class<?>)paramType.getRawType()).newInstance();
											}
						    		 }  					      	    	     			    	    	     		     
					    	    	 
					    	    	   
								    	if(item instanceof Map<?, ?>)
				    					{
									    		fieldList.add(mapToObject(((Map<String, Object>) item),actualClass));
				    					}
				    					else if(item instanceof String)
				    					{
				    						fieldList.add(item);
				    					}
				    					else{
				    						throw new Exception("Unimplement json Convert Class");
				    					}
		    					 }     	    		    
			    	    }    		    	    	  	    	
	    	    	
			    	 }
	    	    	  // Sets an array when the target was an array. Otherwise it sets the
	    	    	  // collected list, which stays null if no item matched.
	    	    	  field =(fieldArray != null ? fieldArray : fieldList);
    			} 
    			else
    			{
    				// No field has that name, so setValue passes it over.
    				field = null;
    			}
    			
    			ReflectionHelper.setValue(object,name,field);
    		}
    		else
    		{
    			ReflectionHelper.prepare();
    			ReflectionHelper.setValue(object,name,value);
    		}		
    	}
    		return object;
    	}
    
  
   /**
    * String to custom Object 
    * 
    * @param <T> 
    * @param json
    * @param clz
    * @return T
    * @throws Exception
    */
	public final <T> T jsonToObject(String json, Class<T> clz) throws Exception
   	{
	   	return mapToObject(parseMap(json), clz);
   	}
	
	
	public final <T> T parseObject(String json, Class<T> clz) throws Exception
	{
		return jsonToObject(json, clz);
	}
    

    

	/**
	 * Backslashes are doubled first so the backslashes added by later replacements are not doubled
	 * again. For example, a"b becomes a\"b.
	 */
	private static Object escapeJson(Object object)
	{	
		Class<? extends Object> clz = object.getClass();
	    if (clz.isAssignableFrom(String.class))
	    {	    	
	    	String value = object.toString();    
			value = value.replace("\\", "\\\\");
			value = value.replace("\"", "\\\"");
			value = value.replace("\b", "\\b");
			value = value.replace("\f", "\\f");
			value = value.replace("\n", "\\n");
			value = value.replace("\r", "\\r");
			value = value.replace("\t", "\\t");
			return value;
		}   
	    return object;
	}
	
    /**
     * Format a value to its String representation
     * 
     * @param object
     * @param format
     * @param defaultValue
     * @return String 
     * @throws IllegalAccessException
     */
    private String formatValue(Object object,String format,Object defaultValue) throws IllegalAccessException
    {
		StringBuilder buffer = new StringBuilder();
			
		if(object == null) 
		{	
			// A null value is replaced by a non-empty annotation default, which is formatted with
			// the same format and no further default.
			if(defaultValue != null && !defaultValue.equals("")) 
			{
				buffer.append(formatValue(defaultValue, format, null));
			}
			else
				buffer.append("null");
		}
		else if(object instanceof String) 
		{
			buffer.append("\"");
			
			buffer.append(escapeJson(object));
			buffer.append("\"");
		}
		else if((object instanceof BigDecimal) || (object instanceof Double) || (object instanceof Long) || (object instanceof Integer))
		{
			buffer.append(object);
		}
		else if(object instanceof java.util.Date)
		{
			buffer.append("\"");
			buffer.append(formatDateWith(format, (Date) object));
			buffer.append("\"");
		}
		else if(object instanceof java.sql.Date )
		{
			buffer.append("\"");
			buffer.append(formatDateWith(format,(java.sql.Date)object));
			buffer.append("\"");
		}
	    else if(!(object instanceof Class<?> || object instanceof Collection<?> || object instanceof Map<?, ?> || object.getClass().isArray())) 
	    {
	    	// A nested object and the other wrapper types are written by valueToJson. It writes a
	    	// collection, map or array without its brackets, so those are not sent to it.
	    	buffer.append(valueToJson(object));
	    }
	    else
	    {
	    	System.out.println("Json Convert Object Data Type Not Implemented yet" + object);
	    }
	    
	    return buffer.toString();	
	}
	
    private String formatDateWith(String format,Date date) 
    {
    	// An explicit format builds a new formatter on each call. Otherwise the shared default is
    	// used.
    	if (format !=null) 
    	{
    		return new SimpleDateFormat(format).format(date);
    	}
    	else 
    	{
    		return this.defaultDateFormat().format(date);
    	}
    }
}
