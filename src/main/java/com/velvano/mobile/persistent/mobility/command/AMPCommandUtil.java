package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.mobility.AMPProcessor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A repository class for useful utility methods
 */
public class AMPCommandUtil {

	private static final String UTF8 = "UTF-8";
	public static final String NS_SOAP 			= "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NS_SOAP_ALIAS	= "soap";	
	public static final String NS_MOBILITY  	= "http://schemas.velvano.com/mobility/";
	public static final String NS_MOBILITY_ALIAS = "amp";
	public static final String AMP_VERSION = "1.0";	
    
    /**
     * Generates the XML data for an AMP command.
     * 
     * @param command the command object
     * @param dos     the outputstream
     * @throws IOException
     */
	public static void writeObject( IAMPCommand command, OutputStream dos )
								throws IOException {
	    
		// The writer is UTF-8 and is flushed but never closed here, so the stream stays open for
		// the caller.
		Writer w = getWriter( dos );
		w.write( "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + NS_SOAP + "\" xmlns:" + NS_MOBILITY_ALIAS + "=\"" + NS_MOBILITY + "\">" );
		w.write( "<SOAP-ENV:Body>" );
		
		// Session goes inside Body, before the command element. When it is null or empty, no
		// Session element is written at all.
		String session = command.getCommandData().getSession();
		if(session != null && session.length() > 0)
		{
			w.write( "<" + NS_MOBILITY_ALIAS + ":Session>" );
			w.write( escapeXml( session ) );
			w.write( "</" + NS_MOBILITY_ALIAS + ":Session>" );
		}
		
		String commandName = command.getCommandName();
		// The command name goes into the tag as is, without escaping, so it must be a valid XML
		// element name.
		w.write( "<" + NS_MOBILITY_ALIAS + ":" + commandName + " sequenceId=\"" + command.getCommandData().getSequenceId() + "\" version=\"" + AMPCommandUtil.AMP_VERSION + "\">" );
		// Parameters must be written between the opening and closing command tags, so this call
		// has to stay in this position.
		command.writeParameters( w );
		w.write( "</" + NS_MOBILITY_ALIAS + ":" + commandName + ">" );
		w.write( "</SOAP-ENV:Body>" );
		w.write( "</SOAP-ENV:Envelope>" );
		w.flush();
	}

	/**
	 * Generates the XML data for the given parameters.
	 * 
	 * @param w     the writer object
	 * @param name  the parameter name
	 * @param value the parameter value
	 * @throws IOException
	 */
	public static void writeParameter( Writer w, String name, String value )
			                            throws IOException {
	    
	    // Null and empty values produce no element, so optional parameters can be passed straight
	    // in without a check.
	    if ( value == null || value.length() == 0 ) {
	        return;
	    }
	    
		w.write( "<" + name + ">" );
		w.write( escapeXml( value ) );
		w.write( "</" + name + ">" );
	}

	/**
	 * Replaces the five XML special characters, so a<b&c becomes a&lt;b&amp;c. A null value
	 * throws, so callers must check for null first.
	 */
	static String escapeXml( String value ) {
		StringBuffer sb = new StringBuffer( value.length() );
		for ( int i = 0; i < value.length(); i++ ) {
			char ch = value.charAt( i );
			switch ( ch ) {
				case '&':  sb.append( "&amp;" );  break;
				case '<':  sb.append( "&lt;" );   break;
				case '>':  sb.append( "&gt;" );   break;
				case '"':  sb.append( "&quot;" ); break;
				case '\'': sb.append( "&apos;" ); break;
				default:   sb.append( ch );
			}
		}
		return sb.toString();
	}

    /**
     * Compares a given SOAP namespace to the SOAP namespace defined by this API
     * 
     * @param namespace
     * @param name
     * @param accept
     * @return true if equals
     */
    public static boolean soapNameEquals(String namespace, String name, String accept) {
        // A namespace-aware parser gives the namespace URI, which is compared here. Otherwise the
        // raw name must be the alias, one separator, then the local name: soap:Body is 4 + 1 + 4 =
        // 9 characters.
        if( AMPProcessor.isSAXNamespaceAware() ) {
            if(NS_SOAP.equals(namespace) && accept.equals(name)) {
                return true;
            }
        } else if ( name.length() == NS_SOAP_ALIAS.length() + accept.length() + 1 ) {
            if ( name.startsWith( NS_SOAP_ALIAS ) && name.endsWith( accept ) ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Compares a given MOBILITY namespace to the MOBILITY namespace defined by this API
     * 
     * @param namespace
     * @param name
     * @param accept
     * @return true if equals
     */
    public static boolean mobilityNameEquals(String namespace, String name, String accept) {
        // Same rule as soapNameEquals, but with the amp alias. For example, amp:Session must be 3
        // + 1 + 7 = 11 characters long.
        if( AMPProcessor.isSAXNamespaceAware() ) {
            if(NS_MOBILITY.equals(namespace) && accept.equals(name)) {
                return true;
            }
        } else if ( name.length() == NS_MOBILITY_ALIAS.length() + accept.length() + 1 ) {
            if ( name.startsWith( NS_MOBILITY_ALIAS ) && name.endsWith( accept ) ) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Java requires UTF-8 support, so the catch branch only logs the error and rethrows it.
	 */
	private static Writer getWriter( OutputStream dos )
										throws UnsupportedEncodingException {
		
		try {
			return new OutputStreamWriter( dos, UTF8 );
		} catch ( UnsupportedEncodingException e ) {
			Utils.e( "Unexpected error! ", e );
			throw e;
		}
	}

}
