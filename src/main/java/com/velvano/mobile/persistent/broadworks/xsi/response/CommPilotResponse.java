/*
 * Reads four call-handling configurations from an XSI reply, one each for in office, out of
 * office, busy and unavailable. DataHandler keeps a backslash-joined path of the open elements in
 * mCurrentPath, adds a name at each start tag and removes it at each end tag. On each end tag it
 * writes the element's text into the configuration field whose path suffix matches. A good status
 * runs this parse, and any other status stores the body text as the response message.
 */
package com.velvano.mobile.persistent.broadworks.xsi.response;

import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress;

import java.io.IOException;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommPilotResponse extends XSIResponse{

    /**
     * Each configuration starts as the object returned by its mode's getExpress, cast to that
     * mode's type. The parse writes into these objects' fields, and the getters return these same
     * references.
     */
    private CommPilotExpress.AvailableInOffice mInOffice = (CommPilotExpress.AvailableInOffice) CommPilotExpress.AvailableInOffice.getExpress();
    private CommPilotExpress.AvailableOutOfOffice mOutOfOffice = (CommPilotExpress.AvailableOutOfOffice) CommPilotExpress.AvailableOutOfOffice.getExpress();
    private CommPilotExpress.Busy mBusy = (CommPilotExpress.Busy) CommPilotExpress.Busy.getExpress();
    private CommPilotExpress.Unavailable mUnavailable = (CommPilotExpress.Unavailable) CommPilotExpress.Unavailable.getExpress();

    /**
     * Java string concatenation turns the starting null into the text null, so after the root
     * start tag the path reads null\root. The matching uses only suffixes, so that prefix does not
     * matter. The field lives on the response, not the handler.
     */
    private String mCurrentPath = null;

    public CommPilotResponse(int commandCode) {
        super(commandCode);
    }

    public int readObject(InputConnection ic) throws IOException {
        responseCode = super.readObject(ic);
        if (isResponseOK())
        {
            this.parse(ic, new DataHandler());
        }
        else
        {
            this.responseMessage = this.getContent((ContentConnection)ic);
        }
        return this.responseCode;
    }

    /**
     * Returns values only for the elements the parse met; other fields keep whatever getExpress
     * supplied.
     */
    public CommPilotExpress.AvailableInOffice getInOfficeConfig()
    {
        return mInOffice;
    }

    public CommPilotExpress.AvailableOutOfOffice getOutOfOfficeConfig()
    {
        return mOutOfOffice;
    }

    public CommPilotExpress.Busy getBusyConfig()
    {
        return mBusy;
    }

    public CommPilotExpress.Unavailable getUnavailableConfig()
    {
        return mUnavailable;
    }

    class DataHandler extends DefaultHandler
    {
        StringBuffer value = new StringBuffer();

        public void characters(char  ch[], int start, int length) throws SAXException {
            value.append(ch, start, length);
        }

        private CommPilotExpress.RedirectionAction getRedirectionAction(String action)
        {
            // Forward, in any case, gives Forward; any other text, including an empty element,
            // gives TransferToVoiceMail.
            return action.equalsIgnoreCase("Forward") ? CommPilotExpress.RedirectionAction.Forward : CommPilotExpress.RedirectionAction.TransferToVoiceMail;
        }

        private CommPilotExpress.VoiceMailGreeting getVoiceMailGreeting(String greeting)
        {
            // Only No Answer, in any case, gives NoAnswer; any other text gives Unavailable.
            return greeting.equalsIgnoreCase("No Answer") ? CommPilotExpress.VoiceMailGreeting.NoAnswer : CommPilotExpress.VoiceMailGreeting.Unavailable;
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Matching the path suffix sends the same leaf name to different fields, such as
            // action under busySetting or under noAnswerSetting. The leading backslash keeps busy
            // from matching busySetting. The first matching branch wins, and unmatched elements
            // only shorten the path. Boolean fields are true only for the text true. Example:
            // root, availableInOffice, additionalPhoneNumberToRing gives
            // null\root\availableInOffice\additionalPhoneNumberToRing, so the first branch stores
            // its text.
            if (mCurrentPath.endsWith("\\availableInOffice\\additionalPhoneNumberToRing"))
                mInOffice.additionalPhoneNumberToRing = value.toString();
            else if (mCurrentPath.endsWith("\\availableInOffice\\busySetting\\action"))
                mInOffice.busySetting.action = getRedirectionAction(value.toString());
            else if (mCurrentPath.endsWith("\\availableInOffice\\busySetting\\forwardingPhoneNumber"))
                mInOffice.busySetting.forwardingPhoneNumber = value.toString();
            else if (mCurrentPath.endsWith("\\availableInOffice\\noAnswerSetting\\action"))
                mInOffice.noAnswerSetting.action = getRedirectionAction(value.toString());
            else if (mCurrentPath.endsWith("\\availableInOffice\\noAnswerSetting\\forwardingPhoneNumber"))
                mInOffice.noAnswerSetting.forwardingPhoneNumber = value.toString();
            else if (mCurrentPath.endsWith("\\availableOutOfOffice\\incomingCalls\\action"))
                mOutOfOffice.incomingCalls.action = getRedirectionAction(value.toString());
            else if (mCurrentPath.endsWith("\\availableOutOfOffice\\incomingCalls\\forwardingPhoneNumber"))
                mOutOfOffice.incomingCalls.forwardingPhoneNumber = value.toString();
            else if (mCurrentPath.endsWith("\\availableOutOfOffice\\incomingCallNotify\\sendEmail"))
                mOutOfOffice.incomingCallNotify.sendEmail = value.toString().equalsIgnoreCase("true");
            else if (mCurrentPath.endsWith("\\availableOutOfOffice\\incomingCallNotify\\emailAddress"))
                mOutOfOffice.incomingCallNotify.emailAddress = value.toString();
            else if (mCurrentPath.endsWith("\\busy\\incomingCalls\\sendCallsToVoiceMailExceptExcludedNumbers"))
                mBusy.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers = value.toString().equalsIgnoreCase("true");
            else if (mCurrentPath.endsWith("\\busy\\incomingCalls\\excludedPhoneNumber01"))
                mBusy.incomingCalls.excludedPhoneNumber01 = value.toString();
            else if (mCurrentPath.endsWith("\\busy\\incomingCalls\\excludedPhoneNumber02"))
                mBusy.incomingCalls.excludedPhoneNumber02 = value.toString();
            else if (mCurrentPath.endsWith("\\busy\\incomingCalls\\excludedPhoneNumber03"))
                mBusy.incomingCalls.excludedPhoneNumber03 = value.toString();
            else if (mCurrentPath.endsWith("\\busy\\incomingCalls\\forwardExcludedNumbersTo"))
                mBusy.incomingCalls.forwardExcludedNumbersTo = value.toString();
            else if (mCurrentPath.endsWith("\\busy\\voiceMailNotify\\sendEmail"))
                mBusy.voiceMailNotify.sendEmail = value.toString().equalsIgnoreCase("true");
            else if (mCurrentPath.endsWith("\\busy\\voiceMailNotify\\emailAddress"))
                mBusy.voiceMailNotify.emailAddress = value.toString();
            else if (mCurrentPath.endsWith("\\unavailable\\incomingCalls\\sendCallsToVoiceMailExceptExcludedNumbers"))
                mUnavailable.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers = value.toString().equalsIgnoreCase("true");
            else if (mCurrentPath.endsWith("\\unavailable\\incomingCalls\\excludedPhoneNumber01"))
                mUnavailable.incomingCalls.excludedPhoneNumber01 = value.toString();
            else if (mCurrentPath.endsWith("\\unavailable\\incomingCalls\\excludedPhoneNumber02"))
                mUnavailable.incomingCalls.excludedPhoneNumber02 = value.toString();
            else if (mCurrentPath.endsWith("\\unavailable\\incomingCalls\\excludedPhoneNumber03"))
                mUnavailable.incomingCalls.excludedPhoneNumber03 = value.toString();
            else if (mCurrentPath.endsWith("\\unavailable\\incomingCalls\\forwardExcludedNumbersTo"))
                mUnavailable.incomingCalls.forwardExcludedNumbersTo = value.toString();
            else if (mCurrentPath.endsWith("\\unavailable\\voiceMailGreeting"))
                mUnavailable.voiceMailGreeting = getVoiceMailGreeting(value.toString());
            // Cuts the path at the first backslash followed by the closing name. This drops that
            // element and everything after it, which gives the parent's path when the name occurs
            // only once along the path. For example, closing action turns null\root\busy\action
            // into null\root\busy.
            int  endIndex = mCurrentPath.indexOf("\\" + localName);
            mCurrentPath = mCurrentPath.substring(0, endIndex);
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (value.length() > 0)
            {
                value.delete(0, value.length());
            }
            // The buffer is cleared before the path grows, so a leaf's end tag sees only its own
            // text.
            mCurrentPath += "\\" + localName;
        }
    }
}
