package com.velvano.mobile.persistent.broadworks.cap.event;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.broadworks.cap.response.CAPResponse;
import com.velvano.mobile.platform.MobileApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles unRegister events. It acts only when the logged-out user id matches the session user.
 */
public class RegisterUpdate extends CAPResponse {

    public RegisterUpdate(int command, String user) {
        super(command, user);
    }

    public boolean isMe(String cmdType) {
        return "unRegister".equalsIgnoreCase(cmdType);
    }

    public CAPDataHandler getDataHandler() {
        return new CAPDataHandler() {

            String reason;

            String user;

            public void endElement(String url, String localName, String qname)
                throws SAXException {
                super.endElement(url, localName, qname);
                if ("commandData".equalsIgnoreCase(localName)) {

                    if (reason != null)
                        Utils.w("User " + user + " logout : "
                                               + reason);

                    // The event's id must be a prefix of the session user.
                    if (_user.indexOf(user)!=0)
                       return;

                    // Accepts an exact match, or the session user being the id followed by '@'.
                    // For id "1001", "1001" and "1001@host" match, but "10012@host" does not.
                    if ( _user.length()==user.length() || _user.charAt(user.length())=='@' ) {
	                    /* ForceLogoutD : Log out because the phones paired to the user ID differs from the configured phone name
	                     * ForceLogoutU : Log out due to a duplicate log in, either catastrophic failure or a partial failover has occurred and another user logged in
	                     * ForceLogoutL : Log out due to location update action fails
	                     * ForceLogoutC : Log out due to loss of connectivity
	                     * ForceLogoutR : Log out due to registration failure
	                     */
	                    if ("ForceLogoutD".equalsIgnoreCase(reason) ||
                                "ForceLogoutU".equalsIgnoreCase(reason) ||
                                "ForceLogoutL".equalsIgnoreCase(reason) ) {
                            // Reasons D, U and L schedule a relocate. Reasons C and R are handled
                            // as a connection break. Any other reason is only logged.
                            MobileApp.instance().getLogonHelper().addRelocateEvent(5);
	                    } else if ("ForceLogoutC".equalsIgnoreCase(reason)) {
                            MobileApp.instance().getLogonHelper().connectionBreak();
                        } else if ("ForceLogoutR".equalsIgnoreCase(reason)) {
                            MobileApp.instance().getLogonHelper().connectionBreak();
	                    } 
                    }
                }
            }

            public void startElement(String url, String localName,
                String qname, Attributes attrs) throws SAXException {
                super.startElement(url, localName, qname, attrs);
                if ("user".equalsIgnoreCase(localName)) {
                    // The reason and user id are attributes of the user element, so they are read
                    // when it opens.
                    reason = attrs.getValue("", "userLogoutReason");
                    user = attrs.getValue("", "id");
                }
            }
        };
    }

}
