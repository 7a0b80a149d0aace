/*
 * Parses a sessionUpdate command into conference or line-state events. startElement opens a list
 * of callIn ids at each conference element and adds to it for every callIn element. endElement
 * records monitoredUserId, monitoredUserUid and offHook text. When commandData closes, the app's
 * own line (no monitoredUserUid) gets a conference event with its state and participants. Another
 * user's line instead gets an in-use or idle state that is passed to the favorite manager.
 */
package com.velvano.mobile.persistent.broadworks.cap.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.broadworks.cap.response.CAPResponse;
import com.velvano.mobile.persistent.net.bean.event.LineConfStEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.platform.MobileApp;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SessionUpdate extends CAPResponse {
  public SessionUpdate(int commandCode, String user) {
    super(commandCode, user);
  }

  public CAPDataHandler getDataHandler() {
    return new CAPDataHandler() {

      String confState;

      String monitoredUserId;

      String monitoredUserUid;

      Boolean offhook;

      Vector  confCallInIds;
 
      {
        // Defaults to _user for logging, and for the other CLID when the message omits
        // monitoredUserId.
        monitoredUserId = _user;
      }

      public void endElement(String url, String localName, String qname)
      throws SAXException {
        super.endElement(url, localName, qname);
        // For offHook, any text other than "True", ignoring case, gives false.
        if ("monitoredUserId".equalsIgnoreCase(localName))
          monitoredUserId = value.toString();
        else if ("monitoredUserUid".equalsIgnoreCase(localName))
          monitoredUserUid = value.toString();
        else if ("offHook".equalsIgnoreCase(localName))
          offhook =
          new Boolean(value.toString().equalsIgnoreCase("True"));

        else if ("commandData".equalsIgnoreCase(localName)) {
          if (offhook != null)
            Utils.i("User " + monitoredUserId
                + " offhook is " + offhook);

          if (confState != null)
              Utils.i("User " + monitoredUserId
                        + " confState is " + confState);

          if (monitoredUserUid == null) {
              if (confState!=null){
                 LineConfStEvent event = new LineConfStEvent();

                 // Released, Active and Held map to DISCONNECT, CONFERENCING and HOLD_CONFERENCE.
                 // The id list is non-null here because confState is only set together with it.
                 if ( confState.equalsIgnoreCase("Released") ) {
                    event.setState(CallState.DISCONNECT.getValue());
                 }
                 else if ( confState.equalsIgnoreCase("Active") ) {
                    event.setState(CallState.CONFERENCING.getValue());
                 }
                 else if ( confState.equalsIgnoreCase("Held") ) {
                    event.setState(CallState.HOLD_CONFERENCE.getValue());
                 }

                 for(int i=0; i<confCallInIds.size(); i++){
                    event.addParticipant((String)confCallInIds.elementAt(i));
                 }

                 MobileApp.instance().getCallManager().onEventConference(event);
              }
          }
          else {
             if (offhook != null) {
                 LineStChgEvent event = new LineStChgEvent();
                 event.setOwner(new CLID(monitoredUserUid));
                 event.setLineState( offhook.booleanValue() ? CallState.INUSE.getValue(): CallState.IDLE.getValue());
                 event.setOther(new CLID(monitoredUserId));
                 // The state event goes on to the message monitor only when the favorite manager
                 // returns true and the screen is on.
                 if (MobileApp.instance().getFavoriteManager().onEventStateChange(event)){
                     if (!(MobileApp.instance().device().isScreenOff()))
                          MobileApp.instance().getMsgMonitor().sendFavoriteStateEvent(event.getOwner(), event.getLineState());
	             }
	         }
          }
        }
      }

      public void startElement(String url, String localName,
          String qname, Attributes attrs) throws SAXException {
        super.startElement(url, localName, qname, attrs);
        if ("conference".equalsIgnoreCase(localName)){
           confState = attrs.getValue("", "conferenceState");
           // Each conference element starts a fresh participant list, so ids from an earlier
           // conference are dropped.
           confCallInIds = new Vector();
        }
        else if ("callIn".equalsIgnoreCase(localName)) {
           // callIn elements seen before any conference element are ignored.
           if (confCallInIds!=null)
              confCallInIds.addElement(attrs.getValue("", "callInId"));
        }
      }
    }
    ;
  }

  /**
   * True only for "sessionUpdate", in any letter case.
   */
  public boolean isMe(String cmdType) {
    return "sessionUpdate".equalsIgnoreCase(cmdType);
  }

}
