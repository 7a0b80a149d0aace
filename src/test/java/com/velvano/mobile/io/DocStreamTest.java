package com.velvano.mobile.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The document framing that CAP uses on its TCP connection. */
public class DocStreamTest {
	private static final byte[] BEGIN = "<?xml".getBytes();
	private static final byte[] END = "</BroadsoftDocument>".getBytes();

	private static String readDoc(DocInputStream in) throws IOException {
		ByteArrayOutputStream doc = new ByteArrayOutputStream();
		byte[] b = new byte[7];
		int n;
		while ((n = in.read(b, 0, b.length)) > 0) doc.write(b, 0, n);
		return doc.toString();
	}

	@Test
	public void splitsTwoBackToBackDocuments() throws IOException {
		String one = "<?xml version=\"1.0\"?><BroadsoftDocument><a>1</a></BroadsoftDocument>";
		String two = "<?xml version=\"1.0\"?><BroadsoftDocument><b>2</b></BroadsoftDocument>";
		DocInputStream in = new DocInputStream(new ByteArrayInputStream(("\n" + one + two).getBytes()), BEGIN, END);
		assertEquals(one, readDoc(in));
		assertEquals(0, in.available());
		assertEquals(two, readDoc(in));
	}

	@Test
	public void writesAWholeDocumentAndDropsWhatLiesOutside() throws IOException {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		DocOutputStream out = new DocOutputStream(wire, BEGIN, END);
		String doc = "<?xml version=\"1.0\"?><BroadsoftDocument><c>3</c></BroadsoftDocument>";
		out.write(("junk" + doc).getBytes());
		assertEquals(doc, wire.toString());
	}
}
