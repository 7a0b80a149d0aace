/*
 * Conversation thread that is itself an InstantMessage. It keeps the messages for one uid in a
 * Vector and remembers the last one added or left after a removal. Time, address, memo and
 * sent-state queries are forwarded to that message, so a thread can be shown the same way as a
 * single message.
 */
package com.velvano.mobile.model.bean;

import java.util.Vector;

public class InstantMessageGroup extends InstantMessage {
    private Vector messageList = new Vector();
    private InstantMessage lastMessage;
    public InstantMessageGroup(String uid) {
        super(uid);
        // Placeholder so the forwarding getters have a target before any message is added.
        lastMessage=new InstantMessage(uid);
    }
    public InstantMessageGroup(InstantMessage firstMessage) {
        super(firstMessage.getUID());
        // The thread's uid is taken from firstMessage, which also becomes lastMessage, so no
        // placeholder is needed.
        this.addMessage(firstMessage);
    }
    public int getMessageCount() {
        return messageList.size();
    }
    /**
     * Clears the caller's Vector, then copies into it while holding the list's lock; Vector's own
     * methods lock the same object.
     */
    public void getMessageList(Vector list) {
        list.removeAllElements();
        synchronized(messageList) {
            for (int i=0; i<messageList.size(); i++)
                list.addElement(messageList.elementAt(i));
        }
    }
    public void addMessage(InstantMessage message) {
        messageList.addElement(message);
        lastMessage = message;
    }
    public void removeMessage(int index) {
        messageList.removeElementAt(index);
        // If the list becomes empty, lastMessage keeps pointing at the removed message.
        if (messageList.size() > 0) {
            final InstantMessage message = (InstantMessage) messageList.lastElement();
            lastMessage = message;
        }
    }
    public String getTimeString() {
        return lastMessage.getTimeString();
    }
    public int getReceiveTime() {
        return lastMessage.getReceiveTime();
    }
    public String getAddress() {
        return lastMessage.getAddress();
    }
    public String getMemo() {
        return lastMessage.getMemo();
    }
    public boolean isSent() {
        // A message the local user did not write always counts as sent; one they wrote counts only
        // once isSent is true.
        return (!lastMessage.getSendByMe() || lastMessage.isSent());
    }
}
