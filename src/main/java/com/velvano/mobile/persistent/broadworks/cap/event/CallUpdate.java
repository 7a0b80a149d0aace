/*
 * Parses a callUpdate command with a SAX handler and turns it into call events for the call
 * manager. startElement reads callId and extTrackingId from the call element's attributes, and
 * endElement stores each child element's text. The closing commandData element then dispatches
 * using whatever was gathered. When no monitoredUserUid element appeared, the update is handled as
 * the app's own line: state "1" becomes a ring or ring-back event, any other state becomes a line
 * state change, and states "5" and "6" also drop the call.
 */
package com.velvano.mobile.persistent.broadworks.cap.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.broadworks.cap.response.CAPResponse;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.platform.MobileApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CallUpdate extends CAPResponse {

    public CallUpdate(int command, String user) {
      super(command, user);
    }

    /**
     * Builds a new handler on each call, so the gathered fields last for one parse only.
     */
    public CAPDataHandler getDataHandler() {
        return new CAPDataHandler() {

            String monitoredUserId;

            String monitoredUserUid;

            String appearance;

            String personality;

            String state;

            String callId;

            String remoteNumber;

            String remoteName;

            String extTrackingId;

            {
              // Defaults to _user so the log line names someone even when the message has no
              // monitoredUserId element.
              monitoredUserId = _user;
            }
            
            public void endElement(String url, String localName, String qname)
                throws SAXException {
                super.endElement(url, localName, qname);
                // Each field keeps the text of the last element of that name, and dispatch reads
                // them only when commandData closes, so commandData has to close after its
                // children.
                if ("monitoredUserId".equalsIgnoreCase(localName))
                    monitoredUserId = value.toString();
                else if ("monitoredUserUid".equalsIgnoreCase(localName))
                    monitoredUserUid = value.toString();
                else if ("appearance".equalsIgnoreCase(localName))
                    appearance = value.toString();
                else if ("personality".equalsIgnoreCase(localName))
                    personality = value.toString();
                else if ("state".equalsIgnoreCase(localName))
                    state = value.toString();
                else if ("remoteNumber".equalsIgnoreCase(localName))
                    remoteNumber = value.toString();
                else if ("remoteName".equalsIgnoreCase(localName))
                    remoteName = value.toString();
                else if ("commandData".equalsIgnoreCase(localName)) {

                    // Logging is skipped when there is no state, but the dispatch below still
                    // runs.
                    if (state != null)
                        Utils.i("User " + monitoredUserId
                                           + " state is " + state
                                           + " on call (personality="
                                           + personality + " appearance="
                                           + appearance + ") " + callId
                                           + " (" + extTrackingId + ") to "
                                           + remoteNumber + "("
                                           + remoteName + ")");

                    // A present monitoredUserUid marks another user's line, and this handler
                    // raises events only for the app's own line.
                    if ( monitoredUserUid==null ){

                       // State "1" maps to RING in convertState, and here it is reported as a ring
                       // event instead of a line state change.
                       if ( !state.equals("1") ){

                          LineStChgEvent event   = new LineStChgEvent();
                          event.setOwner(MobileApp.instance().myExt().getCLID());
                          event.setCallId(callId);
                          // For example, state "2" becomes CONNECTED.
                          event.setLineState(convertState(state));
                          event.setOther(new CLID(null, remoteNumber, remoteName));

                          MobileApp.instance().getCallManager().onEventStateChange(event);
                        

                          // Codes "5" and "6" both map to DISCONNECT, so after the state change
                          // the call is also dropped by its id.
                          if (state.equals("5") || state.equals("6")) {
                             CallDropEvent cdevent  = new CallDropEvent();
                             cdevent.setCallId(callId);
                             MobileApp.instance().getCallManager().onEventCallDrop(cdevent);
                          }
                       }
                       else {
                          // Personality "1" makes the app's own CLID the caller and the remote
                          // party the callee, and ring-back is signalled. Any other personality
                          // makes the remote party the caller, and an incoming ring is signalled.
                          if ( personality.equals("1") ) {
                              RingEvent event = new RingEvent();
                              event.setCallId(callId);
                              event.setCaller(MobileApp.instance().myExt().getCLID());
                              event.setCallee(new CLID(null,remoteNumber,remoteName));
                              MobileApp.instance().getCallManager().onEventRingBack(event);
                          }
                          else {
                              RingEvent event = new RingEvent();
                              event.setCallId(callId);
                              event.setCallee(MobileApp.instance().myExt().getCLID());
                              event.setCaller(new CLID(null,remoteNumber,remoteName));
                              MobileApp.instance().getCallManager().onEventRing(event);
                          }
                       }
                    }
                }
            }

            public void startElement(String url, String localName,
                    String qname, Attributes attrs) throws SAXException {
                super.startElement(url, localName, qname, attrs);
                // The call element carries its ids as attributes rather than child text, so they
                // are read when the element starts.
                if ("call".equalsIgnoreCase(localName)){
                    callId        = attrs.getValue("", "callId");
                    extTrackingId = attrs.getValue("", "extTrackingId");
                }
            }
        }
        ;
    }

    /**
     * True only for the "callUpdate" command type, in any letter case.
     */
    public boolean isMe(String cmdType) {
        return "callUpdate".equalsIgnoreCase(cmdType);
    }

    /**
     * Reads only the first character, so "2" and "25" both give CONNECTED. A character from 0 to 7
     * picks a state, and anything else gives UNKNOWN.
     */
    public int convertState(String state) {
        int rc = CallState.UNKNOWN.getValue();

        switch (state.charAt(0)) {
          case '0' :
              rc = CallState.OFFHOOK.getValue();
            break;
          case '1' :
              rc = CallState.RING.getValue();
            break;
          case '2' :
              rc = CallState.CONNECTED.getValue();
            break;
          case '3' :
              rc = CallState.HOLD.getValue();
            break;
          case '4' :
              rc = CallState.MUSICONHOLD.getValue();
            break;
          case '5' :
              rc= CallState.DISCONNECT.getValue();
            break;
          case '6' :
              rc = CallState.DISCONNECT.getValue();
            break;
          case '7' :
              rc = CallState.BUSY.getValue();
            break;
          default :
              rc = CallState.UNKNOWN.getValue();
        }
        return rc;
    }

}
