package fu.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the fu.json library, which no package registry serves: a small replacement written
 * from ServiceClient's calls. Parses JSON text whose top level is an object and hands out its
 * members one by one, in document order. Text that is not JSON throws an IOException.
 */
public class ReadJSON {
	private final String text;
	private int pos = 0;
	private final List<JSONObject> members;
	private int next = 0;

	public ReadJSON(String text) throws IOException {
		this.text = text;
		skipSpace();
		if (!peek('{')) throw error("expected {");
		members = readList('}');
		skipSpace();
		if (pos < text.length()) throw error("text after the end");
	}

	/** The next member of the top-level object, or null after the last. */
	public JSONObject nextObject() {
		return next < members.size() ? members.get(next++) : null;
	}

	/** The members of an object, or with ']' the elements of an array (keyed null), after its opening bracket. */
	private List<JSONObject> readList(char close) throws IOException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		pos++;
		skipSpace();
		if (peek(close)) {
			pos++;
			return list;
		}
		while (true) {
			String key = null;
			if (close == '}') {
				skipSpace();
				if (!peek('"')) throw error("expected a key");
				key = readString();
				skipSpace();
				expect(':');
			}
			list.add(new JSONObject(key, readValue()));
			skipSpace();
			if (peek(close)) {
				pos++;
				return list;
			}
			expect(',');
		}
	}

	private Object readValue() throws IOException {
		skipSpace();
		if (peek('{')) return readList('}');
		if (peek('[')) return readList(']');
		if (peek('"')) return readString();
		for (String word : new String[] {"true", "false", "null"}) {
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		return readNumber();
	}

	private String readString() throws IOException {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			if (pos >= text.length()) throw error("unterminated string");
			char c = text.charAt(pos++);
			if (c == '"') return sb.toString();
			if (c < 0x20) throw error("control character in string");
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) throw error("unterminated string");
			char e = text.charAt(pos++);
			int i = "\"\\/bfnrt".indexOf(e);
			if (i >= 0) {
				sb.append("\"\\/\b\f\n\r\t".charAt(i));
			} else if (e == 'u' && pos + 4 <= text.length()) {
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException exc) {
					throw error("bad \\u escape");
				}
				pos += 4;
			} else {
				throw error("bad escape \\" + e);
			}
		}
	}

	private Object readNumber() throws IOException {
		int start = pos;
		boolean integer = true;
		if (peek('-')) pos++;
		if (peek('0')) pos++;
		else if (!digits()) throw error("expected a value");
		if (peek('.')) {
			pos++;
			integer = false;
			if (!digits()) throw error("expected digits after .");
		}
		if (peek('e') || peek('E')) {
			pos++;
			integer = false;
			if (peek('+') || peek('-')) pos++;
			if (!digits()) throw error("expected digits in exponent");
		}
		String s = text.substring(start, pos);
		if (integer) {
			try {
				return Long.valueOf(s);
			} catch (NumberFormatException exc) {
				// too long for a long: taken as a double
			}
		}
		return Double.valueOf(s);
	}

	private boolean digits() {
		int start = pos;
		while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') pos++;
		return pos > start;
	}

	private boolean peek(char c) {
		return pos < text.length() && text.charAt(pos) == c;
	}

	private void expect(char c) throws IOException {
		if (!peek(c)) throw error("expected " + c);
		pos++;
	}

	private void skipSpace() {
		while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) pos++;
	}

	private IOException error(String what) {
		return new IOException("Not JSON at " + pos + ": " + what);
	}
}
