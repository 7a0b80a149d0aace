/*
 * Cuts a continuous byte stream into single SOAP envelopes for a parser. Bytes before
 * "<soap:Envelope" are skipped, and later bytes pass through until "</soap:Envelope>" matches. The
 * read after that returns -1 and resets the state for the next envelope. posi carries how far the
 * current tag has matched across read calls, so a tag split between chunks is still found.
 */
package com.velvano.mobile.persistent.mobility;

import com.velvano.mobile.io.FilterInputStream;
import com.velvano.mobile.model.helper.Utils;

import java.io.IOException;
import java.io.InputStream;

public class AMPInputStream extends FilterInputStream
{
	private static final byte[] TAG_XML_DOCUMENT_BEGIN = "<soap:Envelope".getBytes();
	private static final byte[] TAG_MOBILITY_DOCUMENT_END = "</soap:Envelope>".getBytes();
	
	private boolean docStarted;
	private boolean docEnded;
	private int posi;
	private byte[] byteone = new byte[1];
	private String content;
	
	public AMPInputStream(InputStream in) 
	{
		super(in);
		clear();
	}

	/**
	 * Keeping the underlying stream open lets a parser close this wrapper after one envelope
	 * without ending the connection.
	 */
	public void close() throws IOException
	{
		// Leaves the underlying stream open.
	}

	public int read() throws IOException
	{
        int res = read(byteone, 0, 1);
        if (res > 0) 
        	return byteone[0] & 0xFF;
        
        return res;
	}

	public int read(byte[] b) throws IOException 
	{
        return read(b, 0, b.length);
	}
	
    public int read(byte[] b, int offset, int length) throws IOException
    {
    	int res;
        if (docStarted && docEnded) {
        	clear();
        	res = -1;
        }
        else {
	        	// Capping each read at what remains of the 16-byte end tag keeps bytes after it in
	        	// the underlying stream; once 6 end-tag bytes have matched, at most 10 more are
	        	// read.
	        	if (length > TAG_MOBILITY_DOCUMENT_END.length - posi)
	        		length = TAG_MOBILITY_DOCUMENT_END.length - posi;
	        	
	            int count = super.read(b, offset, length);
	            if (count > 0) {
	            	boolean started = docStarted;
	            	int index = match(b, offset, count);
	        		
	        		// No tag byte has matched yet, so the chunk is discarded and reading starts
	        		// over.
	        		if (!docStarted && posi == 0)
	        			res = read(b, offset, length);
	        		else {
	        			// When the begin tag starts inside this chunk, bytes before it are shifted
	        			// out: chunk "xx<soap" gives index 2, so the 5 bytes from "<" are
	        			// returned.
	        			if (!started && (posi > 0 || docStarted) && index > offset) {
	        				count -= (index - offset);
	            			for (int i = 0; i < count; ++i)
	            				b[offset + i] = b[index + i];
	        			}
	        			
	        			res = count;
	        		}
	            }
	            else {
	            	// The end of the underlying stream is thrown rather than returned, so it
	            	// cannot be mistaken for the end of one envelope.
	            	if (count == -1) {
	            		Utils.i("MaxMobile end of the AMP stream, last content is: " + content);
	            		throw new IOException("end of the AMP stream");
	            	}
	            	else
	            		res = count;
	            }
        }

        return res;
    }

    private void clear()
    {
    	docStarted = false;
    	docEnded = false;
    	posi = 0;
    }
    
    /**
     * Looks for the begin tag until it fully matches, then resets posi and looks for the end tag;
     * returns where a full or partial match starts, or -1.
     */
    private int match(byte[] b, int offset, int length) 
    {
    	int index;
    	
        if (!docStarted) {
    		index = search(b, offset, length, TAG_XML_DOCUMENT_BEGIN);
    		if (index >= 0 && posi == TAG_XML_DOCUMENT_BEGIN.length) {
    			docStarted = true;
    			posi = 0;
    		}
        }
    	else {
    		index = search(b, offset, length, TAG_MOBILITY_DOCUMENT_END);
    		if (index >= 0 && posi == TAG_MOBILITY_DOCUMENT_END.length)
    			docEnded = true;
    	}
        
    	return index;
    }
    
    /**
     * Tries each start position, comparing from the current posi; a match that runs off the
     * buffer's end still returns its start and leaves posi at the matched length, so a chunk
     * ending in "</soap" leaves posi 6.
     */
    private int search(byte[] b, int offset, int length, byte[] sample) 
    {
    	for (; length > 0; ++offset, --length) {
    		int pos = posi;
    		boolean mismatch = false;
    		for (int i = offset; pos != sample.length && i != offset + length; ++i, ++pos) {
    			if (b[i] != sample[pos]) {
    				posi = 0;
    				mismatch = true;
    				break;
    			}
    		}

    		if (mismatch)
    			continue;  // to the next begin position
    		
    		posi = pos;
    		return offset;
    	}
    	
    	return -1;
    }
}
