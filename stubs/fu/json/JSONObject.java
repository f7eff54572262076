package fu.json;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the fu.json library, which no package registry serves: a small replacement written
 * from ServiceClient's calls. One member of a JSON object, its key and its value; an object value
 * holds its own members as nested objects, in document order.
 */
public class JSONObject {
	private final String key;
	private final Object value;			// String, Long, Double, Boolean, null or List<JSONObject>

	JSONObject(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public long getLongValue() throws IOException {
		if (value instanceof Long) return (Long) value;
		throw new IOException("JSON member " + key + " is no integer: " + value);
	}

	public double getDoubleValue() throws IOException {
		if (value instanceof Number) return ((Number) value).doubleValue();
		throw new IOException("JSON member " + key + " is no number: " + value);
	}

	public String getStringValue() throws IOException {
		if (value instanceof String) return (String) value;
		throw new IOException("JSON member " + key + " is no string: " + value);
	}

	public int getNestedCnt() {
		return value instanceof List ? ((List<?>) value).size() : 0;
	}

	public JSONObject getNestedObj(int i) {
		return (JSONObject) ((List<?>) value).get(i);
	}
}
