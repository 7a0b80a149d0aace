/*
 * Buffers writes and forwards only the bytes from "<?xml" through "</BroadsoftDocument>", dropping
 * bytes outside a document. write(byte[], int, int) uses match and search, with position holding a
 * partial tag match across calls, and collects document bytes in a 1024-byte buffer. On the end
 * tag it writes and flushes the underlying stream, resets, and reprocesses any bytes left in the
 * call. flush and close do nothing, so output reaches the stream only at a document end.
 */
package com.velvano.mobile.persistent.broadworks.cap;

import com.velvano.mobile.io.FilterOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class CAPOutputStream extends FilterOutputStream {
	boolean docStarted;
	boolean docEnded;
	int position;
	byte[] singleByte = new byte[1];
	private static int BUFF_LEN=1024;
	byte[] buff = new byte[BUFF_LEN];
	int size =0;

	public CAPOutputStream (OutputStream os)
	{
		super(os);
		clear();
	}

	private void clear()
	{
		docStarted = false;
		docEnded = false;
		position = 0;
	}
	private int match (byte[] b, int off, int len)
	{
		int res ;
		if (! docStarted) {
			res = search(b, off, len, CAPProcessor.TAG_XML_DOCUMENT_BEGIN);
			if (res>=0 && position==CAPProcessor.TAG_XML_DOCUMENT_BEGIN.length){
				docStarted = true;
				position = 0;
			}
		}
		else
		{
			res = search(b, off, len, CAPProcessor.TAG_BROADSOFT_DOCUMENT_END);
			if (res>=0 && position==CAPProcessor.TAG_BROADSOFT_DOCUMENT_END.length){
				docEnded = true;
			}

		}
		return res;
	}

	private int search (byte[] b, int off, int len, byte[] tag)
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
	@Override
	public void close()
		throws IOException
	{

	}

	@Override
	public void flush()
		throws IOException
	{

	}

	@Override
	public void write (byte[] b, int off, int len)
			throws IOException
	{
		int end=-1;

		if (docStarted &&  docEnded ) {
			clear();
			return;
		}
		int oldpos = position;
		int start;
		if (docStarted) {
			start=off;
		}
		else {
			start = match (b, off, len);
		}
		if ( docStarted  && !docEnded ) {
			oldpos = position;
			end = match (b, off, len);
		}
		if (start>=0) {
			if (end==-1) {
				end = off+len;
			}
			else
			{
				// Moves end from the start of the end tag to just past the tag bytes matched in
				// this call, e.g. a tag starting at 10 with 20 bytes matched gives 30.
				end += position-oldpos;
			}
			// Empties the buffer first when this chunk would overflow it, which keeps the bytes in
			// order; a chunk larger than the whole buffer is then written straight through.
			if (end - start + size > BUFF_LEN)
			{
				flushBuff();
			}

			if (end - start > BUFF_LEN)
			{
				super.write(b,start,end - start );
			}
			else
			{
				for (int i=start;i<end;i++) {
					buff[size++] = b[i];
				}
			}

			if (docEnded) {
				flushBuff();
				super.flush();
				clear();
				if (end < off+len) {
					// Bytes after the end tag are processed as a fresh write, so a following
					// document in the same chunk is kept.
					this.write (b, end, off+len-end);
				}
			}

		}
	}

	private void flushBuff ()
			throws IOException
	{
		if (size > 0)
		{
			super.write (buff,0,size);
			size = 0;
		}
	}

	@Override
	public void write (byte[] b)
		throws IOException
	{
		if (b != null)
			write (b, 0, b.length);
	}

	@Override
	public void write (int b)
		throws IOException
	{
		singleByte[0] = (byte) b;
		write (singleByte);
	}

}
