/*
 * Reads one extension record with command code 36, decoded with the same layout as the entries in
 * ExtensionListResponse.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.Extension;

import java.io.DataInputStream;
import java.io.IOException;

public class GetLineInfoResponse extends SimpleResponse {
    
    private Extension ext = null;    

    public GetLineInfoResponse() {
        super(36);
    }

    public void readBody(DataInputStream dataInputStream) throws IOException {
        ext = ExtensionListResponse.readExtension(dataInputStream);
    }
    
    public Extension getExtension() {
        return ext;
    }
}
