/*
 * Builds small XML fragments as strings, into a StringBuffer or onto a Writer, and reads
 * attributes back from DOM nodes. Elements carry their main value in a val attribute and, when
 * numbered, an id attribute. The int, byte and boolean appendChild overloads turn the value into
 * text with String.valueOf or "true"/"false" and delegate to the String overloads. Only the
 * StringBuffer and Writer appendChild overloads pass values through escapeAttr. The readers return
 * "" or 0 instead of null when a node, its attribute map or the attribute is missing.
 */
package com.velvano.mobile.model.helper;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLUtils {

	/**
	 * Attribute name written by the id-taking beginTag overloads and read by getIdFromNode.
	 */
	public static final String VELVANO_ID = "id";

	/**
	 * Name of the main value attribute written by every appendChild and read by the one-argument
	 * getAttFromNode.
	 */
	public static final String VELVANO_ATT0 = "val";

	public static String beginTag(String tag) {
		return "<" + tag + ">";
	}

	public static void beginTag(StringBuffer xml, String tag) {
		xml.append("<").append(tag).append(">");
	}

	public static void beginTag(Writer xml, String tag) throws IOException {
		xml.write("<");
		xml.write(tag);
		xml.write(">");
	}

	/**
	 * Example: beginTag("line", 5) yields <line id="5">.
	 */
	public static String beginTag(String tag, int id) {
		return "<" + tag + " " + VELVANO_ID + "=\"" + String.valueOf(id) + "\">";
	}

	public static void beginTag(StringBuffer xml, String tag, int id) {
		xml.append("<").append(tag).append(" " + VELVANO_ID + "=\"").append(String.valueOf(id)).append("\">");
	}

	public static String endTag(String tag) {
		return "</" + tag + ">";
	}

	public static void endTag(StringBuffer xml, String tag) {
		xml.append("</").append(tag).append(">");
	}

	public static void endTag(Writer xml, String tag) throws IOException {
		xml.write("</");
		xml.write(tag);
		xml.write(">");
	}

	/*
	 * Append an xml tag, the result is similar to: <tag val="tagValue"/>
	 */
	public static String appendChild(String tag, String tagValue) {
		// A null value yields an empty string, so the element is left out entirely.
		if ( tagValue != null )
			return "<" + tag  + " " + VELVANO_ATT0 + "=\"" + tagValue + "\"" + "/>";
		else
			return "";
	}

	/**
	 * Replaces the five XML special characters with entity references so a value cannot end the
	 * quoted attribute early; for example a"b&c becomes a&quot;b&amp;c. The buffer starts at the
	 * input length and grows when entities lengthen the text.
	 */
	private static String escapeAttr(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void appendChild(StringBuffer xml, String tag, String tagValue) {
		if ( tagValue != null ) {
			xml.append("<").append(tag).append(" " + VELVANO_ATT0 + "=\"").append(escapeAttr(tagValue)).append("\"").append("/>");
		}
	}

	public static void appendChild(Writer xml, String tag, String tagValue) throws IOException {
		if ( tagValue != null ) {
			xml.write("<");
			xml.write(tag);
			xml.write(" " + VELVANO_ATT0 + "=\"");
			xml.write(escapeAttr(tagValue));
			xml.write("\"");
			xml.write("/>");
		}
	}

	/**
	 * Unlike the three-argument Writer overload, this always writes the element. val and label are
	 * each left out when null or empty, and hide appears only when true. Example: tag x, value 5,
	 * label A, hide true writes <x val="5" label="A" hide="true" />.
	 */
	public static void appendChild(Writer xml, String tag, String tagValue, String label, boolean hide) throws IOException {
		xml.write("<");
		xml.write(tag);
		if ( tagValue != null && tagValue.length() > 0 ) {
			xml.write(" " + VELVANO_ATT0 + "=\"");
			xml.write(escapeAttr(tagValue));
			xml.write("\"");
		}
		if ( label != null && label.length() > 0 ) {
			xml.write(" label=\"");
			xml.write(escapeAttr(label));
			xml.write("\"");
		}
		if ( hide == true ) {
			xml.write(" hide=\"true\"");
		}
		xml.write(" />");
	}

	public static void appendChild(Writer xml, String tag, int tagValue) throws IOException {
		appendChild(xml, tag, String.valueOf(tagValue));
	}

	public static void appendChild(Writer xml, String tag, int tagValue, String label, boolean hide) throws IOException {
		appendChild(xml, tag, String.valueOf(tagValue), label, hide);
	}

	/*
	 * Appends attributes to the tag, value is the value of the main att
	 */
	public static String appendChild(String tag, String tagValue, String[] attNames, String[] attValues) {
		String sReturn = "<" + tag  + " " + VELVANO_ATT0 + "=\"" + tagValue + "\"" + " ";

		// attValues is read at the same index as attNames, so it must be at least as long.
		// Example: tag t, value 1, names {a}, values {b} gives <t val="1" a="b" />.
		for (int i = 0; i < attNames.length; i++)
			sReturn += attNames[i] + "=\"" + attValues[i] + "\"" + " ";

		sReturn += "/>";
		return sReturn;
	}

	public static String appendChild(String tag, int tagValue) {
		return appendChild(tag, String.valueOf(tagValue));
	}

	public static void appendChild(StringBuffer xml, String tag, int tagValue) {
		appendChild(xml, tag, String.valueOf(tagValue));
	}

	public static String appendChild(String tag, boolean is) {
		return appendChild(tag, is ? "true" : "false");
	}

	public static void appendChild(StringBuffer xml, String tag, boolean is) {
		appendChild(xml, tag, is ? "true" : "false");
	}

	public static String appendChild(String tag, byte tagValue) {
		return appendChild(tag, String.valueOf(tagValue));
	}

	public static void appendChild(StringBuffer xml, String tag, byte tagValue) {
		appendChild(xml, tag, String.valueOf(tagValue));
	}


	/*
	 * Returns the string value attached to the attribute val 
	 */
	public static String getAttFromNode(Node tag) {
		// Each missing step gives "" so callers need no null check: a null node, a node without an
		// attribute map (DOM returns null for non-element nodes), an absent attribute, or a null
		// value.
		if (tag == null)
			return "";
		NamedNodeMap attMap;
		Node att;
		attMap = tag.getAttributes();
		if (attMap == null)
			return "";
		att = attMap.getNamedItem(VELVANO_ATT0);
		if (att == null)
			return "";
		String strValue = att.getNodeValue();
		return strValue == null ? "" : strValue;
	}


	/*
	 * Returns the string value attached to the given attribute
	 */
	public static String getAttFromNode(Node tag, String attName) {
		if (tag == null)
			return "";
		NamedNodeMap attMap;
		Node att;
		attMap = tag.getAttributes();
		if (attMap == null)
			return "";
		att = attMap.getNamedItem(attName);
		if (att == null)
			return "";
		String strValue = att.getNodeValue();
		return strValue == null ? "" : strValue;
	}


	/*
	 * Returns the integer value of the id
	 */
	public static int getIdFromNode(Node tag) {
		if (tag == null)
			return 0;
		NamedNodeMap attMap;
		Node att;
		attMap = tag.getAttributes();
		if (attMap == null)
			return 0;
		att = attMap.getNamedItem(VELVANO_ID);
		if (att == null)
			return 0;
		String strValue = att.getNodeValue();
		// Non-numeric or signed ids fall back to 0, the same result as a missing id, so a returned
		// 0 cannot be told apart from absence.
		if (strValue == null || !isInteger(strValue))
			return 0;
		else
			return Integer.valueOf(strValue).intValue();
	}

	/*
	 * Returns the int representation of a string
	 */
	public static int getIntValue(String attVal, int _default) {
		// Example: "42" gives 42, while "-3", "" or null give _default because isInteger rejects
		// them.
		if (isInteger(attVal))
			return Integer.valueOf(attVal).intValue();
		return _default;
	}

	/*
	 * Returns true if a string is an integer
	 */
	public static boolean isInteger(String s) {
		// Accepts only 1 to 10 ASCII digits, with no sign, spaces or decimal point, so "007"
		// passes and "-1" fails.
		if (s == null || s.length() < 1 || s.length() > 10)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;

		return true;
	}

	public static boolean getBoolValue(String attVal, boolean defaultValue) {
		if (attVal == null)
			return defaultValue;
		// Any non-null text other than true, in any letter case, gives false rather than the
		// default; for example "yes" returns false.
		return attVal.equalsIgnoreCase("true");
	}

}
