package com.velvano.mobile.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one document at a time from the wrapped stream, skipping bytes before the begin tag and
 * stopping after the end tag. close() leaves the wrapped stream open for the next document.
 */
public class DocInputStream extends FilterInputStream {
	
	public DocInputStream(InputStream is) {	
		super(is);
		clear();
	}
	
	public DocInputStream(InputStream is, byte[] begin, byte[] end) {	
		super(is);
		clear();
		setTag(begin, end);
	}
	
	public DocInputStream setTag(byte[] begin, byte[] end){
		docBeginTag = begin;
		docEndTag = end;
		return this;
	}
	

	@Override
	public void close()
		throws IOException {
	 
	}

	byte[] byteone = new byte[1];
	@Override
	public int read()
	throws IOException {
		int res =  read(byteone, 0, 1);
		// Masks to 0..255 so a 0xFF byte is not mistaken for -1.
		return res > 0?(byteone[0] & 0xFF):res;
	}
	
	@Override
	public int read(byte[] b)
	throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int offset, int length)
	throws IOException {
		// After the end tag has been returned, reports end of document once and resets, so the
		// next read looks for a new begin tag.
		if (docStarted && docEnded) {
			clear();
			return -1;
		}
		
		// Caps each read at the end-tag bytes still unmatched, so nothing past the end tag is
		// taken from the wrapped stream.
		if (length > docEndTag.length - posi) {
			length = docEndTag.length - posi;
		}
		
		int count = super.read(b, offset, length);
		if (count > 0) {
			boolean started = docStarted;
			int index = match(b, offset, count);
			// No part of the begin tag seen, so these bytes are dropped and reading continues.
			if (!docStarted && posi == 0) {
				return read(b, offset, length);
			} else if (!started && (posi > 0 || docStarted) && index > offset) {
				count -= (index - offset);
				for (int i=0; i<count; i++) {
					b[offset + i] = b[index + i];
				}
			}
		} else if (count == -1) {
			throw new DocIOException("end of the doc");
		}
		return count;
	}

	boolean docStarted;
	boolean docEnded;
	byte[] docBeginTag;
	byte[] docEndTag;
	/**
	 * Count of tag bytes matched so far, carried across reads so a tag split between chunks is
	 * still found.
	 */
	int posi;
	
	private void clear(){
		docStarted = false;
		docEnded = false;
		posi = 0;
	}
	
	private int match(byte[] b, int start, int length){
		int index;
		if (!docStarted) {
			index = search(b, start, length, docBeginTag);
			if (index >= 0 && posi == docBeginTag.length) {
				docStarted = true;
				posi = 0;
			}
		} else {
			index = search(b, start, length, docEndTag);
			if (index >= 0 && posi == docEndTag.length) {
				docEnded = true;
			}
		}
		return index;
	}
	
	/**
	 * Returns where sample matches, continuing from posi, either fully or up to the chunk end, or
	 * -1 if it never does. Leaves posi at the matched length.
	 */
	private int search(byte[] b, int start, int length, byte[] sample){
	         	
		while(true) {
	        if(length <= 0){
	            return -1;
	        }
	        int buffPos = start;
			int samplePos = posi;
			while (samplePos != sample.length && buffPos != start+length) {
				if (b[buffPos] != sample[samplePos]) {
					posi=0;
				    start++;
				    length--;
				    break;
				}
				buffPos++;
				samplePos++;
			}
			if (samplePos == sample.length || buffPos == start+length) {
				posi = samplePos;
				return start;
			}
		}
	}
}
