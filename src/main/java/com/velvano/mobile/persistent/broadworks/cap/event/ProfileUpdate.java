/*
 * Parses a profileUpdate command and applies the reported CPE activity and voice-mail flags.
 * endElement records each child element's text, and the closing commandData element acts on what
 * was gathered. The CPE string is turned into an index into the activity table. That index is
 * stored for the app's own extension or, when monitoredUserUid is present, for the directory
 * extension of monitoredUserId. A voice-mail flag change on the app's own line, outside an initial
 * update, schedules a voice-mail download after 30000 ms.
 */
package com.velvano.mobile.persistent.broadworks.cap.event;

import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.broadworks.cap.response.CAPResponse;
import com.velvano.mobile.platform.MobileApp;

import org.xml.sax.SAXException;

public class ProfileUpdate  extends CAPResponse {
    
	public ProfileUpdate(int commandCode, String user) {
        super(commandCode, user);
    }
    
    public CAPDataHandler getDataHandler() {
        return new CAPDataHandler() {
            
            String monitoredUserId;
            String monitoredUserUid;
            String cpe;
            // Set by the mere presence of an initialUpdate element; its text is not read.
            boolean initialUpdate = false;
            boolean hasVMMessages = false;
            boolean messagesChanged = false;

            {
                monitoredUserId = _user;
            }

            public void endElement(String url, String localName, String qname)
            throws SAXException {
                super.endElement(url, localName, qname);
                if ("monitoredUserId".equalsIgnoreCase(localName))
                    monitoredUserId = value.toString();
                else if ("cpe".equalsIgnoreCase(localName))
                    cpe = value.toString();
                else if ("monitoredUserUid".equalsIgnoreCase(localName))
                    monitoredUserUid = value.toString();
                else if ("initialUpdate".equalsIgnoreCase(localName))
                    initialUpdate = true;
                else if (("hasVMMessages".equalsIgnoreCase(localName)) ) {
                	// Both voice-mail elements OR into one flag, so "false" followed by "True"
                	// from the third-party element still gives true. Either element marks the
                	// messages as changed.
                	hasVMMessages =  value.toString().equalsIgnoreCase("True") || hasVMMessages;
                	messagesChanged = true;
                } else if (("hasThirdPartyVMMessages".equalsIgnoreCase(localName)) ) {
                	hasVMMessages = value.toString().equalsIgnoreCase("True") || hasVMMessages;
                	messagesChanged = true;
                } else if ("commandData".equalsIgnoreCase(localName)) {
                       if (cpe != null) {
                           Utils.i("User " + monitoredUserId
                               + " CPE is " + cpe);

                            Object[] activities = ActivityTable.getActivityTable();
                            if (activities != null) {

                                // A CPE not found in the table leaves index 0.
                                int activityIdx = 0;
                                for (int i=0; i<activities.length; i++) {
                                    if (activities[i].equals(cpe)) {
                                        activityIdx = i;
                                        break;
                                    }
                                }

                                // No monitoredUserUid means the update is for the app's own
                                // extension, and the index is stored both on it and in the
                                // configuration manager.
                                if (monitoredUserUid == null) {
                                    MobileApp.instance().myExt().setActivity(activityIdx);

                                    MobileApp.instance().getConfigurationManager().setActivity(activityIdx);
                                }
                                else {
                                    Extension ext =  MobileApp.instance().getDirectoryManager().getExtension(monitoredUserId);
                                    // An unknown monitoredUserId is skipped. Otherwise the
                                    // favorite list and the message monitor learn of the new
                                    // activity.
                                    if (ext != null) {
                                        ext.setActivity(activityIdx);
                                        MobileApp.instance().getFavoriteManager().setExtActivity(ext.getExtNumber(),
                                                                                                 ext.getActivity());
                                        MobileApp.instance().getMsgMonitor().sendLineInfoEvent(0,
                                                                                               ext.getCLID());
                                    }
                                }
                            }
                     }

                       // The initial update is excluded. Whether messages exist changes only the
                       // log text, since both branches schedule the same download.
                       if ( messagesChanged && monitoredUserUid==null &&  !initialUpdate) {
                    	   if ( hasVMMessages ) {
                               Utils.i("I have new voice messages, update after 30 seconds.");                    		   
                    	   }
                    	   else {
                               Utils.i("I have not new voice messages, update after 30 seconds.");                    		   
                    	   }
                    	   MobileApp.instance().getVoiceMailManager().startDownloadHelper(true, 30000);
                       }
                }

            }
        };
    }

    /**
     * True only for "profileUpdate", in any letter case.
     */
    public boolean isMe(String cmdType) {
        return "profileUpdate".equalsIgnoreCase(cmdType);
    }

}
