package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.persistent.IMaxResponse;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A response to an AMP command: the processor hands it the child elements of the
 * response element whose sequenceId matches the command.
 */
public interface IAMPResponse extends IMaxResponse {

	public boolean isMe(String commandType);

	public DefaultHandler getDataHandler();
}
