package game.utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * A parsed XML document (DOM) that answers XPath queries.
 */
public class XML {
	private final Document document;

	private XML(Document document) {
		this.document = document;
	}

	/**
	 * @throws IllegalArgumentException if the stream cannot be read or parsed
	 */
	public static XML valueOf(InputStream in) {
		try {
			// Every parse failure, checked or not, becomes IllegalArgumentException with the
			// original cause kept.
			return new XML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		} catch (Exception e) {
			throw new IllegalArgumentException("XML could not be parsed", e);
		}
	}

	/**
	 * @param xpath path evaluated against the document, e.g. "Root/Child"
	 */
	public NodeList getNodes(String xpath) {
		try {
			// Evaluated from the document node, so "Root/Child" starts at the root element; no
			// match yields an empty NodeList, not null.
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("invalid xpath " + xpath, e);
		}
	}
}
