package com.ralnevio.v4.leapp;

import java.util.HashMap;
import java.util.Map;

public class LeappUrlParser {
	private static final String SCHEME = "leapp://";

	public static boolean isLeappInfo(String leappInfo) {
		return leappInfo != null && leappInfo.startsWith(SCHEME);
	}

	/** The query's "k=v" pairs, values as written (still URL-encoded). */
	public static Map<String, String> parse(String leappInfo) {
		Map<String, String> map = new HashMap<String, String>();
		// leappInfo must not be null. Only the first '?' starts the query, and the scheme is not
		// checked here.
		int query = leappInfo.indexOf('?');
		if (query >= 0) {
			for (String pair : leappInfo.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or with an empty key are dropped; for a repeated key, the last
				// value wins.
				if (eq > 0) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}
}
