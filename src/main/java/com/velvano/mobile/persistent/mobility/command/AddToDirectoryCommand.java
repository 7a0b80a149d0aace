/*
 * Builds an AddToDirectory request that lists contacts as Entry elements inside a Contacts
 * element. The contacts come either from a single ID/Address pair given to setData(String, String)
 * or from a Vector of CLID objects given to setData(Vector). When the Vector is set it wins, and
 * the single pair is ignored. writeObject(OutputStream) routes to its own envelope writer, which
 * produces the same SOAP envelope as AMPCommandUtil, taking the session and sequence id from
 * getCommandData.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.AddToDirectoryResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

/**
 * Command that tells the server to add the given contact to My Directory.
 */
public class AddToDirectoryCommand extends AmpCommand implements IAMPCommand {

    /**
     * When non-null, every element is cast to CLID during serialization, so elements of any other
     * type fail with ClassCastException.
     */
    private Vector          _users = null;
    private String          _Id;
    private String          _Address;
    private AMPCommandData  _commandData = new AMPCommandData();

    public AddToDirectoryCommand() {

        super(33);
    }
    
    /**
     * Sets the contact details
     * @param ID Contact Id
     * @param Address user address
     */
    public void setData(String ID, String Address) {
        
        _Id = ID;
        _Address = Address;
    }
    /**
     * Sets the users' information to add to the directory
     * @param users Vector of users
     */   
    public void setData(Vector users) {
        
    	// Only the reference is stored, so changes to the Vector before writeObject runs are
    	// reflected in the request.
    	_users = users;
    }
    
	@Override
	public AMPCommandData getCommandData() {
		return _commandData;
	}
   
	
    @Override
	public String getCommandName() {
        
        return "AddToDirectory";
	}
	@Override
	public void writeParameters( Writer writer )
								throws IOException {
	    
		// writeParameter skips null or empty values, so a missing ID or Address simply leaves that
		// element out of the Entry.
		AMPCommandUtil.writeParameter( writer, "ID", _Id );
		AMPCommandUtil.writeParameter( writer, "Address", _Address );
	}
	
	@Override
	public IMaxResponse getResponseBean() {
		return new AddToDirectoryResponse( getCommandId() );
	}
	
    	
	@Override
	public int writeObject( OutputStream dos )
						                    throws IOException {
		
		// Delegates to the two-argument overload, which reads _users, _Id and _Address from this
		// instance rather than from its command argument.
		writeObject(this,dos);
		return 0;
	}
	/**
	 * Builds the command XML
	 * 
	 * @param command command to send to the server
	 * @param dos
	 * @throws IOException
	 */
	public void writeObject( IAMPCommand command, OutputStream dos )
	throws IOException {
	Writer w = getWriter( dos );
	w.write( "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + AMPCommandUtil.NS_SOAP + "\" xmlns:" + AMPCommandUtil.NS_MOBILITY_ALIAS + "=\"" + AMPCommandUtil.NS_MOBILITY + "\">" );
	w.write( "<SOAP-ENV:Body>" );

	String session = command.getCommandData().getSession();
	if(session != null && session.length() > 0)
	{
		// The session is known non-empty here, so writeParameter always writes the amp:Session
		// element and escapes its value.
		AMPCommandUtil.writeParameter( w, AMPCommandUtil.NS_MOBILITY_ALIAS + ":Session", session );
	}

	String commandName = command.getCommandName();
	w.write( "<" + AMPCommandUtil.NS_MOBILITY_ALIAS + ":" + commandName + " sequenceId=\"" + command.getCommandData().getSequenceId() + "\" version=\"" + AMPCommandUtil.AMP_VERSION + "\">" );
	w.write( "<Contacts>" );
	CLID c;
	// With no Vector, exactly one Entry is built from the single pair through writeParameters.
	if(_users == null)
	{
		w.write( "<Entry>" );
		writeParameters( w );
		w.write( "</Entry>" );
	}
	// Skipped when _users is null. An empty Vector yields an empty Contacts element, and two CLIDs
	// give two Entry elements in Vector order.
	for(int i=0; _users != null && i<_users.size();++i)
	{
		c = (CLID)_users.elementAt(i);
		w.write( "<Entry>" );
		// A null user id becomes null, which writeParameter drops, so that Entry may carry only an
		// Address.
		AMPCommandUtil.writeParameter( w, "ID",  c.getUserId() == null ? null : c.getUserId().toString());
		AMPCommandUtil.writeParameter( w, "Address", c.getAddress() );
		w.write( "</Entry>" );
	}
    w.write( "</Contacts>" );
	w.write( "</" + AMPCommandUtil.NS_MOBILITY_ALIAS + ":" + commandName + ">" );
	w.write( "</SOAP-ENV:Body>" );
	w.write( "</SOAP-ENV:Envelope>" );
	// Flushing pushes buffered characters into dos; the writer is not closed, so the stream stays
	// open for the caller.
	w.flush();
}

/**
 * Wraps the stream in a UTF-8 writer; an encoding failure is logged and then rethrown, so callers
 * still see the exception.
 */
private static Writer getWriter( OutputStream dos )
throws UnsupportedEncodingException {
	
	try {
		return new OutputStreamWriter( dos,"UTF-8" );
	} catch ( UnsupportedEncodingException e ) {
		Utils.e( "Unexpected error! ", e );
		throw e;
	}
}   
}
