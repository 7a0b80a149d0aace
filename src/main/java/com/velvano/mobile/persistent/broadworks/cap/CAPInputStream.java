/*
 * Filters a byte stream into one document per read sequence. Bytes before "<?xml" are dropped, and
 * after "</BroadsoftDocument>" the next read returns -1 and resets the state for the next
 * document. Every read goes through read(byte[], int, int), which calls match and then search. The
 * field position carries a partial tag match across reads, so a tag split between two reads is
 * still found.
 */
package com.velvano.mobile.persistent.broadworks.cap;

import com.velvano.mobile.io.FilterInputStream;

import java.io.IOException;
import java.io.InputStream;

public class CAPInputStream extends FilterInputStream {
	boolean docStarted;
	boolean docEnded;
	int position;
	byte[] singleByte = new byte[1];


	public CAPInputStream (InputStream in)
	{
		super(in);
		clear();
	}

	@Override
	public void close ()
		throws IOException
	{
		// Intentionally leaves the underlying stream open.
	}

	@Override
	public int read ()
		throws IOException
	{
		int res = read (singleByte, 0, 1) ;
		// Masks to 0–255 so that byte 0xFF is not mistaken for -1; a result of 0 or -1 passes
		// through unchanged.
		res = res > 0 ? singleByte[0] & 0xFF : res;

		return res;
	}

	@Override
	public int read (byte[] b)
		throws IOException
	{
		return this.read (b, 0, b.length);
	}

	@Override
	public int read (byte[] b, int off, int len)
		throws IOException
	{
		int res;
		if (docStarted &&  docEnded ) {
			clear();
			res = -1;
		}
		else{
			// Caps the request at the bytes still needed to finish the end tag, e.g. 20 with no
			// partial match or 5 after 15 have matched, so no byte after the tag is consumed.
			if (len > CAPProcessor.TAG_BROADSOFT_DOCUMENT_END.length - position) {
				len = CAPProcessor.TAG_BROADSOFT_DOCUMENT_END.length - position ;
			}

			try{
				res = super.read(b, off, len );
			}catch(IOException e) {
				throw new CAPIOException(e.toString());
			}
			if (res>0){
				boolean started = docStarted;
				int index = match(b, off, res);
				// When no part of the begin tag has been seen, these bytes are discarded by
				// reading again into the same place.
				if ( !docStarted && position == 0 )
					res = this.read (b, off, len) ;
				else if( ! started && ( position > 0 || docStarted ) && index > off )
				{
					// Shifts the bytes from the tag start down to off and drops the leading ones,
					// e.g. 10 bytes read with "<?xml" at off+4 leaves 6.
					res = ( res - ( index - off ) );
					for (int i = 0 ; i < res ; i++ )
						b [ off + i ] = b [ index + i ];
				}
			}
			else if (res == -1)
			{
				// The end of the underlying stream is reported as an error; -1 is returned only
				// after a full document.
				throw new CAPIOException ("end of the CAP stream");
			}
		}

		return res;
	}

	private void clear()
	{
		docStarted = false;
		docEnded = false;
		position = 0;
	}

	private int match (byte[] b, int off, int len) {
		int res ;
		if (! docStarted) {
			res = search(b, off, len, CAPProcessor.TAG_XML_DOCUMENT_BEGIN);
			if (res>=0 && position==CAPProcessor.TAG_XML_DOCUMENT_BEGIN.length){
				docStarted = true;
				position = 0;
			}
		}
		else {
			res = search(b, off, len, CAPProcessor.TAG_BROADSOFT_DOCUMENT_END);
			if (res>=0 && position==CAPProcessor.TAG_BROADSOFT_DOCUMENT_END.length){
				docEnded = true;
			}

		}

		return res;
	}


	/**
	 * Returns the first offset where tag matches fully, or matches up to the buffer end, and
	 * stores the matched count in position. A partial count left by an earlier call is tried as a
	 * continuation only at the first offset. If nothing matches, it returns -1 and leaves position
	 * at 0.
	 */
	private int search(byte[] b, int off, int len, byte[] tag)
	{
		while (len > 0){
			int pos2 = position;
			int i = off;
			do {
				// a full match, or a partial match running to the end of the buffer
				if (pos2==tag.length || i==off+len) {
					position = pos2;
					return off;
				}
				if (b[i++]!=tag[pos2]) {
					break;
				}
				pos2++;
			}while (true);

			off++;
			len--;
			position = 0;

		}
		return -1;
	}

}
