/*
 * Parses a small XML document and checks that findElementByPath walks element names from the root
 * and that parseElementList maps each matching child to its child elements' texts.
 */
package com.quabelia.multinet.core.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlUtilsTest {
	@Test
	public void readsListsAndPaths() throws Exception {
		String xml = "<data><items><item><id>1</id><name>A<b>x</b></name><id>2</id></item>"
				+ "<!-- c --><other><id>9</id></other><item><name>B</name></item></items></data>";
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		// The comment and the "other" element are skipped. In the first item the later id "2"
		// replaces "1", and name keeps only its own text "A", not that of the nested b.
		ArrayList list = XmlUtils.parseElementList(XmlUtils.findElementByPath(d, new String[] { "data", "items" }), "item");
		assertEquals(2, list.size());
		HashMap first = (HashMap) list.get(0);
		assertEquals("2", first.get("id"));
		assertEquals("A", first.get("name"));
		assertEquals("B", ((HashMap) list.get(1)).get("name"));
		assertNull(XmlUtils.findElementByPath(d, new String[] { "data", "missing" }));
		// Paths start at the root, so the nested "other" is not found.
		assertNull(XmlUtils.findElementByPath(d, new String[] { "other" }));
	}
}
