/*
 * Passes on only the bytes framed by a begin tag and an end tag, and drops everything before a
 * begin tag. write scans each chunk through match and search, and posi carries a partial tag match
 * across calls. Framed bytes collect in a 1024-byte buffer that goes downstream once the end tag
 * completes. close and flush are empty.
 */
package com.velvano.mobile.io;

import java.io.IOException;
import java.io.OutputStream;

public class DocOutputStream extends FilterOutputStream{
	private static int BUFF_LEN = 1024;
	
	public DocOutputStream(OutputStream os) {	
		super(os);
		clear();
	}
	
	public DocOutputStream(OutputStream os, byte[] begin, byte[] end) {	
		super(os);
		clear();
		setTag(begin, end);
	}
	
	public DocOutputStream setTag(byte[] begin, byte[] end){
		docBeginTag = begin;
		docEndTag = end;
		return this;
	}
	
	@Override
	public void close()
	throws IOException {
	}
	
	@Override
	public void flush()
	throws IOException {
	}

	byte[] byteone = new byte[1];
	@Override
	public void write(int oneByte)
	throws IOException {
		byteone[0] = (byte)oneByte;
		
		write(byteone);
	}
	
	@Override
	public void write(byte[] buffer)
	throws IOException {
		if (buffer != null) {
			write(buffer, 0, buffer.length);
		}
	}
	
	
	byte[] buff = new byte[BUFF_LEN];
	int size = 0;
	@Override
	public void write(byte[] b, int offset, int length)
	throws IOException {
		
		if (docStarted && docEnded) {
			clear();
		} else {
			int start = docStarted? offset:match(b, offset, length);
			int oldpos = posi;
			int end = (docStarted && !docEnded)? match(b, offset, length):-1;
			
			if (start >= 0) {
				if (end == -1) {
					end = offset + length;
				} else {
					// oldpos is the end-tag progress carried in from earlier chunks, so posi -
					// oldpos counts the tag bytes in this chunk; a 4-byte tag found at index 5
					// with oldpos 0 gives end 9, keeping the tag.
					end += (posi - oldpos);
				}
				
				// A span that would overflow the buffer empties it first: 900 buffered plus 200
				// new bytes exceeds 1024, so the 900 go out before the copy.
				if (end-start + size > BUFF_LEN) {
					flushBuff();
				}
				
				if (end-start>BUFF_LEN) {
					super.write(b, start, end-start);
				} else {
					for (int i = start; i < end; i++) {
						buff[size++] = b[i];
					}
				}
				
				if (docEnded) {
					flushBuff();
					super.flush();
					clear();
					if (end < offset + length) {
						// Bytes after the end tag are scanned again from a cleared state, so one
						// chunk can hold several documents.
						write(b, end, offset + length - end);
					}
				}
			}
		}
	}
	
	private void flushBuff()
	throws IOException {
		if (size > 0) {
			super.write(buff, 0, size);
			size = 0;
		}
	}

	
	boolean docStarted;
	boolean docEnded;
	byte[] docBeginTag;
	byte[] docEndTag;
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
	 * Returns where a tag match starts, whether it is complete or runs off the chunk end with posi
	 * holding the bytes matched so far, or -1; a mismatch resets posi and retries one byte later.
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
