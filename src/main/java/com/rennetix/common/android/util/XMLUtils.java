package com.rennetix.common.android.util;

import com.rennetix.common.android.Log;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utilities class for general manipulation of XML.
 */
public class XMLUtils {
    /**
     * This will load an XML Document from a String
     * 
     * @param xmlString
     * @return the parsed Document, or null if it could not be parsed
     */
    public static Document loadXMLFromString(String xmlString) {
        Document rtrn;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace-aware parsing gives elements a namespace URI and local name instead of a
            // plain qualified name.
            documentBuilderFactory.setNamespaceAware(true);
            // keep external entities from being resolved where the parser supports it
            try {
                // Both features share one try, so if the first is rejected the second is never
                // attempted; parsing still goes ahead either way.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            rtrn = builder.parse(new ByteArrayInputStream(xmlString.getBytes()));

        } catch (Exception ioe) {
            // Any failure lands here and yields null rather than an exception, including a null
            // xmlString (NullPointerException from getBytes) and malformed XML.
            Log.e("Could not load XML.", ioe);
            rtrn = null;
        }
        return rtrn;
    }

    /**
     * Adds a new element with the specific element name and the given value
     * including a text node for the value.
     * 
     * @param doc
     * @param node
     * @param elName
     * @param elValue
     */
    public static void addSimpleElement(Document doc, Node node, String elName, String elValue) {
        // The element is created by doc, so node must belong to the same document; otherwise
        // appendChild throws a DOMException (WRONG_DOCUMENT_ERR).
        Element el = doc.createElement(elName);
        el.appendChild(doc.createTextNode(elValue));
        node.appendChild(el);
    }

    /**
     * Saves the given node to a String, with default Transformer properties.
     * 
     * @param xml
     *            The node to save as String
     * @return the String representation of the node
     */
    public static String saveXMLToString(Node xml) {
        return saveXMLToString(xml, null);
    }

    /**
     * Saves the given node to a String, with the given Transformer properties. Indenting
     * is turned on before user properties are set, so it can be overridden by the given tProps.
     * 
     * @param xml
     *            The node to save as String
     * @param tProps
     *            An optional 2D array whose first dimension is the key of the property,
     *            the second is the value of the property.
     * @return the String representation of the node
     */
    public static String saveXMLToString(Node xml, String[][] tProps) {
        String rtrn;

        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            // This is set before tProps is applied, so a tProps row for OutputKeys.INDENT
            // overrides it.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            if (tProps != null) {
                for (String[] prop : tProps) {
                    // Each row needs at least two entries, for example
                    // {{OutputKeys.OMIT_XML_DECLARATION, "yes"}}. A shorter row or an unsupported
                    // key throws, and only TransformerException is caught below.
                    transformer.setOutputProperty(prop[0], prop[1]);
                }
            }

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);

            DOMSource source = new DOMSource(xml);
            transformer.transform(source, result);

            rtrn = sw.toString();
        } catch (TransformerException te) {
            Log.e("Could not save XML to string.", te);
            // Failure returns an empty string, not null, unlike loadXMLFromString.
            rtrn = "";
        }

        return rtrn;
    }

    /**
     * Get the node at the given xpath.
     * 
     * @param xml
     * @param xpath
     * @return the element found, or null
     */
    public static Element getElementWithXPath(Node xml, String xpath) {
        Element element = null;
        try {
            XPath xp = XPathFactory.newInstance().newXPath();
            // NODE yields the first match in document order, or null if nothing matches. A match
            // that is not an Element, such as an attribute or text node, makes the cast throw
            // ClassCastException, which is not caught.
            element = (Element) xp.evaluate(xpath, xml, XPathConstants.NODE);
        } catch (XPathExpressionException xpee) {
            Log.e(xpee.getMessage(), xpee);
        }

        return element;
    }

    /**
     * Get the string value of the node at the specified xpath
     * 
     * @param xml
     * @param xpath
     * @return the string value, or null if the expression is invalid
     */
    public static String getStringValueOfNode(Node xml, String xpath) {
        String value = null;

        try {
            XPath xp = XPathFactory.newInstance().newXPath();
            // STRING yields "" when nothing matches, so null here only means the expression
            // failed.
            value = (String) xp.evaluate(xpath, xml, XPathConstants.STRING);
        } catch (XPathExpressionException xpee) {
            Log.e(xpee.getMessage(), xpee);
        }
        return value;
    }
}
