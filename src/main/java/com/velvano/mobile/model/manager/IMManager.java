/*
 * Keeps instant messages grouped per address, tracks which addresses have unread incoming
 * messages, sends outgoing ones on a background thread and stores the history in IMHistory.xml
 * under the user profile path. Groups sit in mSortedIMGroupList and unread addresses in
 * mNewIMGroupList, each locked on itself; code that needs both takes the group list first.
 * Typically load runs first, then SendIM or addMessage add messages, readNewIM clears unread
 * flags, and saveIMlist rewrites the whole file.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.InstantMessage;
import com.velvano.mobile.model.bean.InstantMessageGroup;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.helper.XMLUtils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.command.SendIMCommand;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.Collections;
import com.velvano.mobile.util.Comparator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IMManager
{
	/**
	 * Delivery results kept in each message's status and saved in the Status tag; a missing tag
	 * loads as 0, which is STATUS_SUCCESS.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_UNAVAILIBLE = 1;
	public static final int STATUS_TIMOUT = 2;
	public static final int STATUS_OTHERFAILURE = 3;
	public static final String NOT_DELIVERED = " (Not Delivered)";
	private MobileApp _app;

	protected Vector mSortedIMGroupList;
	/**
	 * Address strings, not groups, of conversations with unread incoming messages.
	 */
	protected Vector mNewIMGroupList;
	private boolean isIMAutoAnswer = true;


	public boolean getIMAutoAnswerFlag()
	{
		return isIMAutoAnswer;
	}

	public void setIMAutoAnswerFlag(boolean autoAnswerFlag)
	{
		this.isIMAutoAnswer = autoAnswerFlag;
	}

	public IMManager(MobileApp app)
	{
		_app = app;

		mSortedIMGroupList = new Vector();
		mNewIMGroupList = new Vector();
	}

	public MobileApp app()
	{
		return _app;
	}

	// ---------------- Send message ----------------
	public void SendIM(String recipient, String message)
	{
		// The address is lowercased so one recipient always lands in one group, and the time is
		// whole seconds since the epoch (1,700,000,000,123 ms gives 1,700,000,000). addMessage
		// skips saving because SendIMThread saves once the final status is known.
		InstantMessage im = new InstantMessage("");
		im.setAddress(recipient.toLowerCase());
		im.setMemo(message);
		im.SetSendByMe(true);
		im.setReceiveTime((int) (Calendar.getInstance().getTime().getTime() / 1000));
		addMessage(im, false);
		app().getMsgMonitor().sendIMArrivedEvent(
				recipient.toLowerCase());
		new SendIMThread(im).start();
	}

	/**
	 * Files the message into the group whose address matches exactly, or into a new group, then
	 * re-sorts. Each incoming message flags its address unread and rings addIMNotification; sent
	 * messages never clear the flag. The file is written only when save is true.
	 */
	public void addMessage(InstantMessage message, boolean save)
	{
		synchronized(mSortedIMGroupList)
		{
			InstantMessageGroup imgroup;
			boolean findIMGroup = false;
			// Find InstantMessageGroup based on address
			for (int i = 0; i < mSortedIMGroupList.size(); i++)
			{
				imgroup = (InstantMessageGroup) mSortedIMGroupList.elementAt(i);
				if (imgroup.getAddress().equals(message.getAddress()))
				{
					imgroup.addMessage(message);
					findIMGroup = true;
					break;
				}
			}

			// if couldn't find InstantMessageGroup, create one for the InstantMessage
			if (!findIMGroup)
			{
				imgroup = new InstantMessageGroup(message);
				mSortedIMGroupList.addElement(imgroup);
			}

			Collections.sort(mSortedIMGroupList, new IMGroupComparator());
		}

		synchronized(mNewIMGroupList)
		{
			// mark incoming message's group as new and notify
			if (!message.getSendByMe())
			{
				if (!mNewIMGroupList.contains(message.getAddress()))
				{
					mNewIMGroupList.addElement(message.getAddress());
				}
				addIMNotification(true);
			}
		}

		if (save)
		{
			saveIMlist();
		}
	}

	/**
	 * The notification is refreshed without ring, and the file saved, only if the address was
	 * actually flagged and save is true, so repeat calls do nothing.
	 */
	public void readNewIM(String address, boolean save)
	{
		boolean needSave = false;
		synchronized(mNewIMGroupList)
		{
			if (mNewIMGroupList.removeElement(address))
			{
				updateIMNotification(false);
				needSave = save;
			}
		}

		if (needSave)
		{
			saveIMlist();
		}
	}

	/**
	 * With one unread address left after a read, addIMNotification is called; with none left,
	 * removeIMNotification. readNewIM calls it under the unread-list lock.
	 */
	private void updateIMNotification(boolean ring)
	{
		if (mNewIMGroupList.size() > 0)
		{
			addIMNotification(ring);
		} else
		{
			removeIMNotification();
		}
	}

	/**
	 * No-op here; it and addIMNotification are called whenever the unread set changes, for a
	 * subclass to override.
	 */
	public void removeIMNotification()
	{
	}

	protected void addIMNotification(boolean ring)
	{
	}

	public boolean getHasNewIM(String address)
	{
		synchronized(mNewIMGroupList)
		{
			return mNewIMGroupList.contains(address);
		}
	}

	/**
	 * Clears the caller's vector and copies group references into it, so the caller can iterate
	 * without the lock while the groups stay shared.
	 */
	public void getIMList(Vector list)
	{
		list.removeAllElements();

		synchronized(mSortedIMGroupList)
		{
			for(int i=0; i<mSortedIMGroupList.size(); i++)
			{
				list.addElement(mSortedIMGroupList.elementAt(i));
			}
		}
	}

	public InstantMessageGroup getIMGroup(String address)
	{
		synchronized(mSortedIMGroupList)
		{
			InstantMessageGroup imgroup;
			for (int i = 0; i < mSortedIMGroupList.size(); i++)
			{
				imgroup = (InstantMessageGroup) mSortedIMGroupList.elementAt(i);
				if (imgroup.getAddress().equals(address))
				{
					return imgroup;
				}
			}
			
			return null;
		}
	}

	/**
	 * index is a position in the group's message list. An emptied group is dropped and its unread
	 * flag cleared without saving, since the file is saved once at the end; this keeps the
	 * group-then-unread lock order.
	 */
	public void removeIM(InstantMessageGroup imgroup, int index)
	{
		synchronized(mSortedIMGroupList)
		{
			imgroup.removeMessage(index);

			if (imgroup.getMessageCount() <= 0)
			{
				// Remove the empty imgroup
				mSortedIMGroupList.removeElement(imgroup);

				// Remove NewIMGroup
				readNewIM(imgroup.getAddress(), false);
			}
		}
		saveIMlist();
	}

	/**
	 * Removes the first matching group only; the file is rewritten even when nothing matched.
	 */
	public void removeIMGroup(String address)
	{
		synchronized(mSortedIMGroupList)
		{
			InstantMessageGroup imgroup;
			for (int i = 0; i < mSortedIMGroupList.size(); i++)
			{
				imgroup = (InstantMessageGroup) mSortedIMGroupList.elementAt(i);
				if (imgroup.getAddress().equals(address))
				{
					mSortedIMGroupList.removeElementAt(i);

					// Remove NewIMGroup
					readNewIM(imgroup.getAddress(), false);
					break;
				}
			}
		}
		
		saveIMlist(); 
	}

	public void clear()
	{
		synchronized(mSortedIMGroupList)
		{
			mSortedIMGroupList.removeAllElements();
		}
		
		synchronized(mNewIMGroupList)
		{
			mNewIMGroupList.removeAllElements();
		}
	}
	

	/**
	 * If opening or reading the file fails, the error is logged and both lists stay empty. A
	 * ringing notification follows when any loaded group is flagged unread.
	 */
	public void load()
	{
		clear();
		
		try
		{
			InputStream is = app().device().openUrlInput("file://" + app().device().getUserProfilePath() + 
					"IMHistory.xml");
					
			synchronized(mSortedIMGroupList)
			{
				synchronized(mNewIMGroupList)
				{
					loadIMList(is);
				}
			}
			is.close();
		} catch (IOException e)
		{
			Utils.e(e.getMessage(), e);
		}
		
		if(mNewIMGroupList.size()>0)
		{
			addIMNotification(true);
		}
	}

	/**
	 * Each root child is a group whose children are Address, New and Entry elements. An entry
	 * copies the address read so far, so an Entry before Address gets an empty one. Missing Time
	 * or Status read as 0, missing SendByMe as false, and every loaded message counts as sent.
	 * Groups keep file order unsorted, the order saveIMlist wrote; an exception keeps the groups
	 * already added.
	 */
	private synchronized void loadIMList(InputStream is) {
		Utils.i("loading instant message");

		try {
			Document xmldoc = app().buildDOM(is);

			if ( xmldoc == null) return;
			Element root = xmldoc.getDocumentElement();
			NodeList nodeIMList = root.getChildNodes();

			InstantMessageGroup imgroup;
			for (int i = 0; i < nodeIMList.getLength(); i++) {
				Node nodeIMGroup = nodeIMList.item(i);
				NodeList nodeIMGroupProps = nodeIMGroup.getChildNodes();

				imgroup = new InstantMessageGroup("");

				boolean hasNewIM = false;
				String address = "";
				for (int j = 0; j < nodeIMGroupProps.getLength(); j++) {
					Node nodeProp = nodeIMGroupProps.item(j);
					String tagName = nodeProp.getNodeName();
					String tagValue = XMLUtils.getAttFromNode(nodeProp);

					if (tagName.equals("Address")) {
						address = tagValue;
					} else if (tagName.equals("New")) {
						hasNewIM = XMLUtils.getBoolValue(tagValue, false);
					} else if (tagName.equals("Entry")) {
						NodeList nodeIMProps = nodeProp.getChildNodes();
						InstantMessage message = new InstantMessage("");

						message.setAddress(address);

						for (int k = 0; k < nodeIMProps.getLength(); k++) {
							Node nodeIMProp = nodeIMProps.item(k);
							String IMTagName = nodeIMProp.getNodeName();
							String IMTagValue = XMLUtils.getAttFromNode(nodeIMProp);
							if (IMTagName.equals("Context")) {
								if (nodeIMProp.getFirstChild() != null){
									message.setMemo(nodeIMProp.getFirstChild().getNodeValue());
								}
								else{
									message.setMemo("");
								}
							} else if (IMTagName.equals("Time")) {
								message.setReceiveTime(XMLUtils.getIntValue(
										IMTagValue, 0));
							} else if (IMTagName.equals("SendByMe")) {
								message.SetSendByMe(XMLUtils.getBoolValue(
										IMTagValue, false));
							} else if (IMTagName.equals("Status")) {
								message.setStatus(XMLUtils.getIntValue(
										IMTagValue, 0));
							}
						}

						message.setIsSent(true);
						imgroup.addMessage(message);
					}
				}

				// Add new IM Group
				mSortedIMGroupList.addElement(imgroup);

				if (hasNewIM) {
					mNewIMGroupList.addElement(imgroup.getAddress());
				}
			}
		} catch (Exception e) {
			Utils.e("load instant message: " + e.getMessage(), e);
		}

		Utils.i("load " + mSortedIMGroupList.size() + " conversations");
	}

	/**
	 * Builds the XML under both locks, then writes outside them. Being synchronized on the
	 * manager, like loadIMList, it keeps a save from SendIMThread and one from the UI from
	 * interleaving. Deleting first makes the new text replace the old file entirely.
	 */
	private synchronized void saveIMlist() 
	{
		String xml = "";
		
		
		synchronized(mSortedIMGroupList)
		{
			synchronized(mNewIMGroupList)
			{
				xml = genXMLString();
			}
		}
		
		try
		{
			FileConnection fc = (FileConnection) app().device().openConnection("file://" + 
					app().device().getUserProfilePath() + "IMHistory.xml");
			
			if(fc.exists()) 
			{
				fc.delete();
			}
			
			fc.create();
			OutputStreamWriter writer = new OutputStreamWriter(fc.openOutputStream());
			writer.write(xml);
			writer.close();
			fc.close();
			
			Utils.i("saveIMlist finished!");
		} catch (IOException e) 
		{
			Utils.e("saveIMlist: " + e.getMessage(), e);
			
			Utils.i(xml);
		}
	}
	
	/**
	 * Writes groups in sorted order with address, unread flag and one Entry per message, the
	 * layout loadIMList reads. Callers hold both locks; any exception yields an empty string.
	 */
	private String genXMLString()
	{   
		try
		{
			StringBuffer xmlBuffer = new StringBuffer();
			XMLUtils.beginTag(xmlBuffer, ROOT);
			for(int i=0; i<mSortedIMGroupList.size(); i++)			
			{
				InstantMessageGroup imgroup = (InstantMessageGroup)mSortedIMGroupList.elementAt(i);
				XMLUtils.beginTag(xmlBuffer, GROUP);
				XMLUtils.appendChild(xmlBuffer, "Address", imgroup.getAddress());
				XMLUtils.appendChild(xmlBuffer, "New", mNewIMGroupList.contains(imgroup.getAddress()));
				
				Vector imList = new Vector();
				imgroup.getMessageList(imList);
				for(int j=0; j<imList.size(); j++)
				{
					InstantMessage im = (InstantMessage)imList.elementAt(j);
					
					XMLUtils.beginTag(xmlBuffer, ITEM);
					// CDATA keeps characters such as < and & in message text unescaped.
					xmlBuffer.append("<Context><![CDATA[");
					xmlBuffer.append(im.getMemo());
					xmlBuffer.append("]]></Context>");
					
					XMLUtils.appendChild(xmlBuffer, "Time", im.getReceiveTime());
					XMLUtils.appendChild(xmlBuffer, "SendByMe", im.getSendByMe());
					XMLUtils.appendChild(xmlBuffer, "Status", im.getStatus());
					
					XMLUtils.endTag(xmlBuffer, ITEM);
				}
				
				XMLUtils.endTag(xmlBuffer, GROUP);
			}
			XMLUtils.endTag(xmlBuffer, ROOT);
			
			return xmlBuffer.toString();
		}
		catch(Exception e)
		{
			Utils.e(e.getMessage(), e);
			return "";
		}
	}
	
	private class SendIMThread extends Thread{

		InstantMessage message;
		public SendIMThread (InstantMessage message)
		{
			super("SendIM");
			this.message = message;
		}
		public void run() {
			
			SendIMCommand mSendIMCommand = (SendIMCommand) app().transport().newCommand(
					72);
			mSendIMCommand.setData(message.getAddress(), message.getMemo());
			int responseId = app().processor()
					.send(mSendIMCommand);
			// Blocks up to 60000 ms for the reply. No reply gives STATUS_TIMOUT, an OK reply
			// STATUS_SUCCESS, code -480 STATUS_UNAVAILIBLE and -406 STATUS_OTHERFAILURE; other
			// failing codes leave the status unchanged. The message object is the one held in its
			// group.
			IMaxResponse response = (IMaxResponse) app().processor()
					.waitForResponse(responseId,
							60000L);
			if (response != null && response.isResponseOK()) {
			
				message.setStatus(STATUS_SUCCESS);
			} 
			else if (response == null)
			{
				Utils.i("Send SendIMCommand failed! response code: Null");
				message.setStatus(STATUS_TIMOUT);
			}else {
				Utils.i("Send SendIMCommand failed! response code: "
					+ Integer.toString(response.getResponseCode()));
				if (response.getResponseCode() == -480)
				{
					message.setStatus(STATUS_UNAVAILIBLE);
				}
				else if(response.getResponseCode() == -406)
				{
					message.setStatus(STATUS_OTHERFAILURE);
				}
			}
			// Marked sent whatever the outcome; views are then notified and the final status
			// saved.
			message.setIsSent(true);
			app().getMsgMonitor().sendIMArrivedEvent(message.getAddress().toLowerCase());
			saveIMlist();
		}
	}
	

	/**
	 * Largest getReceiveTime first: for times 100 and 200, compare(g100, g200) returns 200 - 100 =
	 * 100, so g200 sorts ahead. A null on either side compares equal.
	 */
	public class IMGroupComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			return compare((InstantMessageGroup) o1, (InstantMessageGroup) o2);
		}

		public int compare(InstantMessageGroup c1, InstantMessageGroup c2)
		{
			if (c1 == null || c2 == null)
			{
				return 0;
			}

			return c2.getReceiveTime() - c1.getReceiveTime();
		}
	}
	
	/**
	 * loadIMList ignores the root and group tag names but matches "Entry" literally, so ITEM must
	 * keep that value.
	 */
	private static final String ROOT = "InstantMessage";
	private static final String GROUP = "Group";
	private static final String ITEM = "Entry";
}
