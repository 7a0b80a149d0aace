package com.velvano.mobile.persistent.mobility.response;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the children of an AMP response or event: the text of each element by its
 * local name, and each &lt;Argument name="k"&gt; or &lt;Category name="k"&gt; by its name.
 * Inside an &lt;Entry&gt; they go to the entry's own tables, handed to entry() at its end.
 */
public class AMPDataHandler extends DefaultHandler {
	protected StringBuffer value = new StringBuffer();
	protected Hashtable fields = new Hashtable();
	protected Hashtable arguments = new Hashtable();
	protected Hashtable entryFields;
	protected Hashtable entryArguments;
	private String _name;

	public void characters(char[] ch, int start, int length) throws SAXException {
		value.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		value.delete(0, value.length());
		_name = attributes.getValue("", "name");
		if ("Entry".equals(localName)) {
			entryFields = new Hashtable();
			entryArguments = new Hashtable();
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String text = value.toString().trim();
		value.delete(0, value.length());
		if ("Entry".equals(localName)) {
			entry(entryFields, entryArguments);
			entryFields = entryArguments = null;
		}
		else if (_name != null)
			(entryArguments != null ? entryArguments : arguments).put(_name, text);
		else
			(entryFields != null ? entryFields : fields).put(localName, text);
		_name = null;
	}

	public void endDocument() throws SAXException {
		done();
	}

	/** Called at the end of each &lt;Entry&gt;. */
	protected void entry(Hashtable entryFields, Hashtable entryArguments) {
	}

	/** Called when the response element has been read. */
	protected void done() {
	}

	public static String get(Hashtable table, String name) {
		Object value = table.get(name);
		return value == null ? "" : value.toString();
	}

	public String getField(String name) {
		return get(fields, name);
	}

	public String getArgument(String name) {
		return (String)arguments.get(name);
	}

	public int getCode() {
		String code = get(fields, "ResponseCode");
		return code.length() == 0 ? 0 : Integer.parseInt(code);
	}

	public String getMessage() {
		return (String)fields.get("ResponseMessage");
	}
}
