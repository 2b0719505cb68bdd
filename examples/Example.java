import java.util.Date;
import java.util.List;

import com.as.lib.JsonField;
import com.as.lib.collections.AvlTreeMap;
import com.as.lib.utility.JsonConverter;

/**
 * Puts records into an AvlTreeMap, reads them back by id and by key, and turns an object into JSON
 * and back with JsonConverter. Run it as the README says.
 */
public class Example
{
	public static class Person
	{
		@JsonField(name = "name")
		public String name;
		@JsonField(name = "age")
		public Integer age;
		@JsonField(name = "tags")
		public List<String> tags;
		@JsonField(name = "joined", format = "yyyy-MM-dd")
		public Date joined;

		public Person()
		{
		}
	}

	public static void main(String[] args) throws Exception
	{
		AvlTreeMap<Integer, String, String> staff = new AvlTreeMap<>();
		staff.put(7, "ada", "Ada Lovelace");
		staff.put(3, "alan", "Alan Turing");
		staff.put(11, "grace", "Grace Hopper");
		System.out.println("map:          " + staff);
		System.out.println("getById(3):   " + staff.getById(3));
		System.out.println("get(\"grace\"): " + staff.get("grace"));

		Person person = new Person();
		person.name = "Ada \"Countess\" Lovelace";
		person.age = 36;
		person.tags = List.of("math", "engines");
		person.joined = new Date(0);
		JsonConverter converter = JsonConverter.getInstance();
		System.out.println("toJson:       " + converter.toJson(person));

		Person back = converter.jsonToObject("{\"name\":\"Alan\",\"age\":41,\"tags\":[\"logic\",\"codes\"]}", Person.class);
		System.out.println("jsonToObject: " + back.name + ", " + back.age + ", " + back.tags);
	}
}
