package com.velvano.mobile.persistent;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.OutputConnection;

public interface IMaxCommand extends IoBean {

	/**
	 * HTTPProcessor keys accumulated commands by this id and checks it with the transport before
	 * sending.
	 */
	public int getCommandId();

    /**
     * A null bean makes sendCmd return -1 without sending.
     */
    public IMaxResponse getResponseBean();

  
    /** Write body to output stream
     * @param dos, output stream
     * @throws IOException
     */
    void writeBody(OutputStream dos) throws IOException;

    void writeBody(OutputConnection oc) throws IOException;
}
