/*
 * DOM helpers that walk only element children and skip text, comment and other node types.
 * parseElementList turns each matching child of a root into a map from its child tag names to
 * their direct text. findElementByPath descends from the document element, matching one tag name
 * per level. Both rely on firstChildElement and nextSiblingElement, which share toElement to skip
 * non-element nodes.
 */
package com.quabelia.multinet.core.a;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmlUtils {
    public static ArrayList parseElementList(Node dataRootElement, String elementName) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList();
        Element element = firstChildElement(dataRootElement);
        while (element != null) {
            // Children with other tag names are skipped; within one map a repeated child tag
            // overwrites the earlier entry, so the last value wins.
            if (element.getTagName().equals(elementName)) {
                HashMap hashMap = new HashMap();

                Element child = firstChildElement(element);
                while (child != null) {
                    hashMap.put(child.getTagName(), getTextContent(child));
                    child = nextSiblingElement(child);
                }

                arrayList.add(hashMap);
            }

            element = nextSiblingElement(element);
        }

        return arrayList;
    }

    public static Element findElementByPath(Document d, String[] p) {
        Element e = null;
        Element root = null;
        int l = p.length;
        if (l != 0)
            root = d.getDocumentElement();
        // An empty path, a document without a root element or a root tag that differs from p[0]
        // all leave e null, and null is returned.
        if ((root == null) || (root.getTagName().equals(p[0])))
            e = root;
        // Path {"a","b"} returns the first b child of root a, while {"a"} returns the root itself.
        for (int i = 1; (i < l) && (e != null); ++i) {
            e = firstChildElement(e);
            // Only the first child matching each tag is followed; a later sibling with the same
            // tag is never tried if the deeper path fails under the first.
            while ((e != null) && !e.getTagName().equals(p[i]))
                e = nextSiblingElement(e);
        }
        return e;
    }

    public static Element firstChildElement(Node n) {
        return toElement(n.getFirstChild());
    }

    public static Element nextSiblingElement(Node n) {
        return toElement(n.getNextSibling());
    }

    public static String getTextContent(Node n) {
        StringBuilder s = new StringBuilder();
        n = n.getFirstChild();
        while (n != null) {
            // Only direct text nodes count, so text inside nested elements and CDATA sections is
            // left out.
            if (n.getNodeType() == Node.TEXT_NODE)
                s.append(n.getNodeValue());
            n = n.getNextSibling();
        }
        return s.toString();
    }
    
    private static Element toElement(Node n) {
        // Walks forward through siblings until an element is found, or returns null when none
        // remains.
        while ((n != null) && (n.getNodeType() != Node.ELEMENT_NODE))
            n = n.getNextSibling();
        return (n != null) ? (Element) n : null;
    }
}
