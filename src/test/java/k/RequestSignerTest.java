/*
 * Checks buildSignedParams, which appends the parameters to the base URL as a query. The query
 * keeps empty values, adds client-type=android and swaps the caller's sig for a fresh one. The
 * test rebuilds the signature itself: it takes key and value pairs sorted by key, leaves out sig
 * and the empty parameter, appends the secret and hashes the result with MD5.
 */
package k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class RequestSignerTest {
	@Test
	public void sigIsTheMd5OfTheSortedNonEmptyParamsAndTheSecret() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", "42");
		p.put("empty", "");
		p.put("sig", "old");
		String url = RequestSigner.buildSignedParams("http://localhost/api", p, "s3cret");

		assertTrue(url.startsWith("http://localhost/api?"));
		// A TreeMap sorts by key, so iterating it gives the sorted order the signature expects;
		// each value is URL-decoded.
		Map<String, String> q = new TreeMap<String, String>();
		for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] a = kv.split("=", 2);
			q.put(a[0], URLDecoder.decode(a[1], "UTF-8"));
		}
		String sig = q.remove("sig");
		// The empty parameter appears in the query but is removed here, so it plays no part in the
		// signed string.
		assertEquals("", q.remove("empty"));
		assertEquals("42", q.get("uid"));
		assertEquals("android", q.get("client-type"));
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			s.append(e.getKey()).append(e.getValue());
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(s.append("s3cret").toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			// Two lowercase hex digits per byte, so the 16 bytes of an MD5 digest give 32
			// characters.
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), sig);
		// s already ends with the secret after the append above, so md5Hex hashes the same string.
		assertEquals(hex.toString(), RequestSigner.md5Hex(s.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
