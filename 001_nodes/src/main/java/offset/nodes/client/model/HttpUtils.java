/*
 * String helpers for the query part of a URL: append a name=value pair, drop pairs by name, or
 * read pairs into a map. None of them encodes or decodes values.
 */
package offset.nodes.client.model;

import java.net.MalformedURLException;
import java.util.HashMap;

public class HttpUtils {

	/**
	 * Uses '?' for the first parameter and '&' after that: adding a=1 to "x" gives "x?a=1", then
	 * adding b=2 gives "x?a=1&b=2".
	 */
	public static String addParameter(String url, String name, String value) {
		if (url.indexOf("?") >= 0) {
			url = url + "&" + name + "=" + value;
		} else {
			url = url + "?" + name + "=" + value;
		}
		return url;
	}

	public static String removeParameter(String value, String name) throws MalformedURLException {
		int queryStart = value.indexOf("?");
		if (queryStart < 0) {
			return value;
		}
		String query = value.substring(queryStart+1);
		String[] parameters = query.split("&");
		StringBuffer buf = new StringBuffer(value.substring(0, queryStart+1));
		for (int i=0;i<parameters.length;i++) {
			// Drops each pair whose text starts with name: removing "a" from "x?a=1&b=2" gives
			// "x?b=2", and removing every pair leaves "x?".
			if (!parameters[i].startsWith(name)) {
				buf.append(parameters[i]);
				buf.append("&");
			}
		}
		String ret = buf.toString();
		if (ret.endsWith("&")) {
			ret = ret.substring(0, ret.length()-1);
		}
		return ret;
	}

	public static HashMap<String, String> getParameters(String value) {
		HashMap<String, String> ret = new HashMap<String, String>();
		int startQuery = value.indexOf("?");
		if (startQuery < 0) {
			return ret;
		}
		String query = value.substring(startQuery+1);
		String[] parameterPairs = query.split("&");
		for (String parameterPair: parameterPairs) {
			String[] parameterParts = parameterPair.split("=");
			// Pairs without exactly one '=', such as "a", "a=" or "a=b=c", are skipped; a repeated
			// name keeps its last value.
			if (parameterParts.length == 2) {
				ret.put(parameterParts[0], parameterParts[1]);
			}
		}
		return ret;
	}

	public static void main(String[] args) {
		System.out.println(getParameters("xxx?aa=aa&bb=bb"));
	}
}
