/*
 * An IOException subtype for stream errors, built with or without a detail message.
 */
package com.velvano.mobile.io;

import java.io.IOException;

public class DocIOException extends IOException{
    private static final long serialVersionUID = 1L;

    public DocIOException()
    {
        super();
    }

    public DocIOException(String detailMessage)
    {
        super(detailMessage);
    }

}
