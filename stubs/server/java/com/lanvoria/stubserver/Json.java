package com.lanvoria.stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Minimal JSON for the stand-in server: parses to Map/List/String/Number/Boolean, writes them back. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		return new Json(text).value();
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.charAt(i);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			while (next() != '}') {
				String k = (String) value();
				next();
				i++; // ':'
				m.put(k, value());
				if (next() == ',') {
					i++;
				}
			}
			i++;
			return m;
		} else if (c == '[') {
			ArrayList<Object> l = new ArrayList<Object>();
			i++;
			while (next() != ']') {
				l.add(value());
				if (next() == ',') {
					i++;
				}
			}
			i++;
			return l;
		} else if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i++; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if (c == 'n' || c == 't' || c == 'r') {
						c = c == 'n' ? '\n' : c == 't' ? '\t' : '\r';
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		int st = i;
		while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String w = s.substring(st, i);
		if (w.equals("true") || w.equals("false")) {
			return Boolean.valueOf(w);
		} else if (w.equals("null")) {
			return null;
		}
		return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') {
					b.append(',');
				}
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object v : (Collection<?>) o) {
				if (b.charAt(b.length() - 1) != '[') {
					b.append(',');
				}
				write(v, b);
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(o); // numbers, booleans, null
		}
	}
}
