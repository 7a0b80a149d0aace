/*
 * Builds an AddToFavorites request that lists contacts as Entry elements inside a Contacts
 * element. The contacts come either from one ID/Address pair given to setData(String, String) or
 * from a Vector of CLID objects given to setData(Vector), and the Vector takes precedence when
 * set. writeObject(OutputStream) calls its own envelope writer with this instance. That writer
 * emits the SOAP envelope, the optional session and the sequence id from getCommandData, then one
 * Entry per contact.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.AddToFavoritesResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

/**
 * Command that tells the server to add the given contact to Favorites.
 */
public class AddToFavoritesCommand extends AmpCommand implements IAMPCommand {

	 	/**
	 	 * When non-null, each element is cast to CLID while writing, so elements of another type
	 	 * fail with ClassCastException.
	 	 */
	 	private Vector          _users = null;
	    private String          _Id;
	    private String          _Address;
	    private AMPCommandData  _commandData = new AMPCommandData();

	    public AddToFavoritesCommand() {

	        super(36);
	    }
	    
	    /**
	     * Sets the contact details
	     * @param ID Contact Id
	     * @param Address contact address
	     */
	    public void setData(String ID, String Address) {
	        
	        _Id = ID;
	        _Address = Address;
	    }
	    /**
	     * Sets the users' information to add to Favorites
	     * @param users Vector of contacts
	     */   
	    public void setData(Vector users) {
	        
	    	// Only the reference is kept, so edits to the Vector before writeObject change what is
	    	// sent.
	    	_users = users;
	    }
	    
		@Override
		public AMPCommandData getCommandData() {
			return _commandData;
		}
	   
		
	    @Override
		public String getCommandName() {
	        
	        return "AddToFavorites";
		}
		@Override
		public void writeParameters( Writer writer )
									throws IOException {
		    
			// writeParameter skips null or empty values, so either element may be absent.
			AMPCommandUtil.writeParameter( writer, "ID", _Id );
			AMPCommandUtil.writeParameter( writer, "Address", _Address );
		}
		
		@Override
		public IMaxResponse getResponseBean() {
			return new AddToFavoritesResponse( getCommandId() );
		}
		
		@Override
		public int writeObject( OutputStream dos )
							throws IOException {
			
				// Passes this instance as the command, so the envelope values and contact fields
				// come from the same object.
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
		// The session is already checked non-empty, so the element is always written here with its
		// value escaped.
		AMPCommandUtil.writeParameter( w, AMPCommandUtil.NS_MOBILITY_ALIAS + ":Session", session );
	}

	String commandName = command.getCommandName();
	w.write( "<" + AMPCommandUtil.NS_MOBILITY_ALIAS + ":" + commandName + " sequenceId=\"" + command.getCommandData().getSequenceId() + "\" version=\"" + AMPCommandUtil.AMP_VERSION + "\">" );
	w.write( "<Contacts>" );
	CLID c;
	// With no Vector, a single Entry is written inline from _Id and _Address; either one is left
	// out when null or empty.
	if(_users == null)
	{
		w.write( "<Entry>" );
		AMPCommandUtil.writeParameter( w, "ID", _Id );
		AMPCommandUtil.writeParameter( w, "Address", _Address );
		w.write( "</Entry>" );
	}
	else for(int i=0; i<_users.size();++i)
	{
		// Each element must be a CLID with a non-null user id, since toString is called on it
		// directly. An empty Vector produces an empty Contacts element.
		c = (CLID)_users.elementAt(i);
		w.write( "<Entry>" );
		AMPCommandUtil.writeParameter( w, "ID",  c.getUserId().toString());
		AMPCommandUtil.writeParameter( w, "Address", c.getAddress() );
		w.write( "</Entry>" );
		// Flushing after each Entry pushes completed entries into dos before the closing tags are
		// written.
		w.flush();
	}
    w.write( "</Contacts>" );
	w.write( "</" + AMPCommandUtil.NS_MOBILITY_ALIAS + ":" + commandName + ">" );
	w.write( "</SOAP-ENV:Body>" );
	w.write( "</SOAP-ENV:Envelope>" );
	// Final flush sends the closing tags; the stream itself is left open.
	w.flush();
}

/**
 * Creates a UTF-8 writer over dos; an encoding failure is logged and rethrown.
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
