/*
 * Downloads a voicemail file in chunks. Each reply's status gives the packet type, and its body
 * carries the chunk offset, the chunk length and the file size, followed by the bytes. The bytes
 * are written into the file at urlVMFile starting at the chunk's offset. getNextOffset gives the
 * offset just past the chunk, and isFinish tells whether no more packets follow. A file that
 * cannot be opened has its bytes skipped, so the stream stays aligned.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

public class VMDownloadResponse extends SimpleResponse {
    public static final int VM_ONE_FILE      = 1;
    public static final int VM_FIRST_PACKET  = 2;
    public static final int VM_PACKET        = 3;
    public static final int VM_LAST_PACKET   = 4;
    public static final int VM_ERROR         = 5;
    public static final int VM_NOT_EXPIRED   = 6;

    protected String urlVMFile;
    /**
     * Static, so one 10240-byte buffer is allocated on first use and shared by every instance.
     */
    protected static byte[] buffer = null;
    protected int offset;
    protected int nextOffset;

    public VMDownloadResponse(int cmdId, String url) {
        super(cmdId);
        urlVMFile = url;
    }

    public void readBody(DataInputStream dis) throws IOException {
        // readObject has already stored the status, so this reads the packet type from 1 to 6.
        int state = getResponseCode();
        // CAUTION:
        // the responseCode has special meaning, used as VM state here by itself.
        int nOffset = dis.readInt();
        int nLen = dis.readInt();
        int nFileSize = dis.readInt();
        nOffset = nOffset + nOffset - nOffset;
        nFileSize = nFileSize + nFileSize - nFileSize;
        offset = nOffset;
        // For example, offset 20480 with a length of 10240 gives a next offset of 30720.
        nextOffset = nOffset + nLen;
        // Only states 1 to 4 with a positive length carry payload. Error (5), not expired (6) or a
        // zero length read only the three header ints.
        if (state >= VM_ONE_FILE && state <= VM_LAST_PACKET && nLen > 0) {
            nOffset = nOffset + nOffset - nOffset;
            OutputStream os = openFile();
            if (os != null) {
                if (buffer == null) {
                    buffer = new byte[10240];
                }
                int nToRead = 10240;
                int nRead;
                try {
                    // Stops when the chunk is used up or read returns 0 or -1 at end of stream.
                    while ((nLen > 0) && ((nRead = dis.read(buffer, 0, nToRead)) > 0)) {
                        nLen -= nRead;
                        os.write(buffer, 0, nRead);
                    }

                    // If the stream ends early, the rest of the declared length is skipped so that
                    // later reads from it stay aligned.
                    if (nLen > 0) {
                        dis.skip(nLen);
                    }

                    os.flush();
                } finally {
                    os.close();
                }
            } else {
                // If the file cannot be opened, the payload is skipped so that the stream stays
                // positioned past this reply.
                dis.skip(nLen);
            }
        }
    }

    public int getErrCode() {
        return getResponseCode();
    }

    /**
     * States 2 and 3 return false, meaning more packets follow. One-file, last-packet and
     * not-expired end the download.
     */
    public boolean isFinish() {
        int state = getResponseCode();
        return (state == VM_ONE_FILE) || (state == VM_LAST_PACKET)
                || (state == VM_NOT_EXPIRED);
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public boolean isError() {
        return (getResponseCode() == VM_ERROR);
    }

    protected OutputStream openFile() {
        return openFile(urlVMFile);
    }

    /**
     * Creates the file if it does not exist and opens it at offset so the chunk lands in its
     * place. On IOException it logs and returns null.
     */
    protected OutputStream openFile(String fileUrl) {
        OutputStream os = null;
        try {
            FileConnection fc = (FileConnection) MobileApp.instance().device().openConnection(fileUrl);
            if (!fc.exists()) {
                fc.create();
            }
            os = fc.openOutputStream(offset);
        } catch (IOException e) {
            Utils.e("create download file failed! " + fileUrl, e);
        }
        return os;
    }
}
