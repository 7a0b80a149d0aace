/*
 * Keeps the local list of voice mails in step with the server, saves it to an XML file in the user
 * profile and drives the new-message notification. updateVoiceMail fetches the server list through
 * downloadVMList, which blocks for up to 30 seconds. It then merges that list into vmList: entry
 * types are updated, vanished entries are deleted along with their audio files, new ones are
 * appended and the list is sorted. Finally checkNewVM recounts new messages. Most changes lock on
 * vmList and set isModified, which saveVMList clears. getVoicemails and notifications stay off
 * until the first successful update sets isSynWithServ, and subclasses decide how notifications
 * are shown or removed.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.helper.VMDownloadHelper;
import com.velvano.mobile.model.helper.XMLUtils;
import com.velvano.mobile.persistent.IForwardedCommand;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.net.bean.command.VMDeleteCommand;
import com.velvano.mobile.persistent.net.bean.command.VMForwardCommand;
import com.velvano.mobile.persistent.net.bean.command.VMGetListCommand;
import com.velvano.mobile.persistent.net.bean.command.VMHeardCommand;
import com.velvano.mobile.persistent.net.bean.response.VMListResponse;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.Collections;
import com.velvano.mobile.util.Comparator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AVoiceMailManager implements IVoiceMailManager, IDBManager {
	private MobileApp _app;

	// this flag is only used for checking to see if the data is out of date
	// with the server
	private boolean isOutofDate;
	/**
	 * Passed to the download helper on every start; clear() resets it to null.
	 */
	protected Object clientId;
	/**
	 * Shared list and the monitor for every synchronized block below; loadVMList replaces the
	 * whole object with the parsed list.
	 */
	protected Vector vmList;
	/**
	 * Set by any change to the list or its entries and cleared only by saveVMList or setModified,
	 * so it also carries changes from earlier calls.
	 */
	protected boolean isModified;
	/**
	 * 1024 * 1024 * 100 = 104,857,600 bytes, exposed through getMaxStorage.
	 */
	protected final static long maxStorage = 1024L * 1024L * 100L;
	protected final static String VM_FILE_NAME = "AltiVM.xml";
	/**
	 * Element names shared by genXMLString when writing and the SAX handler in loadVMList when
	 * reading.
	 */
	protected final static String VM_ITEM = "vm";
	protected final static String VM_ROOT = "vmList";

	protected final static int MWI_NOTIFICATION = 1;

	/**
	 * Makes loadVMList read the file only once until clear() resets it.
	 */
	protected boolean isLoaded;
	/**
	 * Becomes true after the first successful updateVoiceMail; gates getVoicemails and
	 * sendNewVmNotify.
	 */
	protected boolean isSynWithServ;

	protected VMDownloadHelper vmDownloadHelp;

	protected AVoiceMailManager(MobileApp app) {
		_app = app;
		isOutofDate = true;
		clientId = null;
		vmList = new Vector(); // this should be empty before load vm list from local storage
		isLoaded = false;
		isSynWithServ = false;
		vmDownloadHelp = new VMDownloadHelper(app);
	}

	protected MobileApp app() {
		return _app;
	}
	
	/**
	 * Returns to the pre-load state, so the next loadVMList rereads the file and getVoicemails
	 * yields nothing until the next server sync; isModified is left as it is.
	 */
	public void clear() {
		this.vmList.removeAllElements();
		this.isLoaded = false;
		this.isSynWithServ = false;
		isOutofDate = true;
		clientId = null;
	}

	public void setOutofDate(boolean val) {
		isOutofDate = val;
	}

	public boolean isOutofDate() {
		return isOutofDate;
	}

	public void setClientId(Object val) {
		clientId = val;
	}

	public int getLogonResult() {
		return vmDownloadHelp.getLogonResult();
	}

	/**
	 * Empties the caller's vector and refills it with only the downloaded entries, in list order,
	 * then returns that same vector; it stays empty before the first sync.
	 */
	public Vector getVoicemails(Vector copyList) {
		copyList.removeAllElements();
		VoiceMail vm;

		if (isSynWithServ) {
			synchronized (vmList) {
				for (int i = 0; i < vmList.size(); i++) {
					vm = (VoiceMail) vmList.elementAt(i);
					if (vm.isDownloaded()) {
						copyList.addElement(vm);
					}
				}
			}
		}

		return copyList;
	}

	public synchronized void stopDownloadHelper() {
		vmDownloadHelp.stop();
		// mark the data as out of date once the download helper is stopped
		setOutofDate(true);
	}
	
	@Override
	public synchronized void startDownloadHelper(boolean bUpdateVMList) {
		startDownloadHelper(bUpdateVMList, 0);
	}

	/**
	 * Does nothing unless visual voicemail is enabled. Without a list refresh, the helper starts
	 * only if some entry is neither downloaded nor over its retry limit. With a refresh, retry
	 * counts are reset first, so entries that hit the limit are tried again.
	 */
	public synchronized void startDownloadHelper(boolean bUpdateVMList, long delay) {
		if (app().getSettings().isUseVisualVoicemail() && (null != vmList)) {
			if (!bUpdateVMList) {
				boolean bHaveFilesToDownload = false;
				synchronized (vmList) {
					VoiceMail vm;
					for (int i = 0; i < vmList.size(); i++) {
						vm = (VoiceMail) vmList.elementAt(i);
						if (!vm.isDownloaded() && !vm.isDownloadTooManyTimes()) {
							bHaveFilesToDownload = true;
							break;
						}
					}
					if (!bHaveFilesToDownload) {
						return;
					}
				}
			} else {
				// reset download times for all voice mails when the list is updated
				resetDownloadTimes();
			}

			vmDownloadHelp.start(clientId, bUpdateVMList, delay);
		}
	}

	/**
	 * Both hooks are called inside the vmList lock by updateVoiceMail and are protected so
	 * subclasses can override them.
	 */
	protected void removeVM(int pos, VoiceMail vm) {
		vmList.removeElementAt(pos);
	}

	protected void addVM(VoiceMail vm) {
		vmList.addElement(vm);
	}

	@Override
	public boolean updateVoiceMail() {
		// Returns false when there is no list or the server fetch fails, and true after a merge,
		// even if nothing changed.
		boolean result = false;
		if (vmList == null) {
			return result;
		}
		Utils.i("Begin updateVoiceMail");
		Vector newVmList = downloadVMList();

		if (newVmList == null) {
			Utils.e("No voice mail downloaded from Server", null);
			return result;
		}

		VoiceMail vm;
		VoiceMail newVM;
		VoiceMail curVM;
		String newName;

		// Prefixes each server file name with the id and swaps spaces for underscores before
		// comparing, e.g. id 12 and "msg 1" become "12_msg_1".
		for (int i = 0; i < newVmList.size(); i++) {
			vm = (VoiceMail) newVmList.elementAt(i);
			newName = vm.getFileName();
			newName = newName.replace(' ', '_');
			newName = vm.getId() + "_" + newName;
			vm.setFileName(newName);
		}

		synchronized (vmList) {
			Utils.i("Begin loop in updateVoiceMail");
			boolean bFound;
			// The index advances only when the entry is kept, because removeVM shifts later
			// elements down. Matched server entries are removed from newVmList, so after this loop
			// it holds only entries unknown locally.
			for (int i = 0; i < vmList.size();) {
				bFound = false;
				curVM = (VoiceMail) vmList.elementAt(i);
				for (int j = 0; j < newVmList.size(); j++) {
					newVM = (VoiceMail) newVmList.elementAt(j);
					if (curVM.equals(newVM)) {
						// the local VM is still on the server
						if (curVM.getVmType() != newVM.getVmType()) {
							// vm flag has been changed
							curVM.setVmType(newVM.getVmType());
							isModified = true;
						}
						newVmList.removeElement(newVM);
						bFound = true;
						break;
					}
				}
				if (!bFound) {
					vm = (VoiceMail) vmList.elementAt(i);
					// delete this vm from hard drive
					app().device().deleteFile(
							app().device().getSDCardPath() + "/"
									+ vm.getFileName()
									+ app().getSupportedMediaFile());
					app().device().deleteLocalFile(
							vm.getFileName() + app().getSupportedMediaFile());
					removeVM(i, vm);
					isModified = true;
				} else {
					i++;
				}
			}

			if (newVmList.size() > 0) {
				for (int i = 0; i < newVmList.size(); i++) {
					vm = (VoiceMail) newVmList.elementAt(i);
					addVM(vm);
					isModified = true;
				}
			}

			// verify all Voice Mail records with number type "TBD"
			for (int i = 0; i < vmList.size(); i++) {
				vm = (VoiceMail)vmList.elementAt(i);
				// Only entries still typed TBD are checked, and a true result from
				// verifyNumberInfo counts as a change.
				if(vm.isNumberTypeTBD() && app().getDirectoryManager().verifyNumberInfo(vm)) {
					isModified = true;
				}
			}

			// Sorted by time through VoiceMailComparator, see below.
			Collections.sort(vmList, new VoiceMailComparator());
			Utils.i("End loop in updateVoiceMail");
		}

		result = true;

		if (!isSynWithServ) {
			isSynWithServ = true;
		}

		// Sends the message whenever isModified is set, which may also reflect earlier unsaved
		// changes rather than this merge.
		if (isModified) {
			app().getMsgMonitor().sendVoiceMailMessage();
		}

		// Recounts new messages without ringing.
		checkNewVM(false);
		return result;
	}

	/**
	 * Only entries that are not yet downloaded get their retry count reset.
	 */
	public void resetDownloadTimes() {
		VoiceMail vm;

		synchronized (vmList) {
			for (int i = 0; i < vmList.size(); i++) {
				vm = (VoiceMail) vmList.elementAt(i);
				if (!vm.isDownloaded()) {
					vm.resetDownloadCount();
				}
			}
		}
	}

	/**
	 * Returns a new vector using the same test as startDownloadHelper: not downloaded and not over
	 * the retry limit.
	 */
	public Vector getVMListToBeDownloaded() {
		Vector downloadList = new Vector();
		VoiceMail vm;

		synchronized (vmList) {
			for (int i = 0; i < vmList.size(); i++) {
				vm = (VoiceMail) vmList.elementAt(i);
				if (!vm.isDownloaded() && !vm.isDownloadTooManyTimes()) {
					downloadList.addElement(vm);
				}
			}
		}

		return downloadList;
	}

	/**
	 * delete the selected voice mail
	 * 
	 * @param delVm
	 */
	public boolean deleteVoiceMail(VoiceMail delVm) {
		// Acts on the first entry equal to delVm. It sends the delete command, deletes the local
		// audio files and then removes the entry. If no entry matches or no command can be
		// created, it returns false and nothing local changes.
		boolean bFound = false;
		VoiceMail vm;

		synchronized (vmList) {
			for (int i = 0; i < vmList.size(); i++) {
				vm = (VoiceMail) vmList.elementAt(i);
				if (vm.equals(delVm)) {
					VMDeleteCommand cmd = (VMDeleteCommand) app().transport()
							.newCommand(29);
					if (cmd == null) {
						return false;
					}
					cmd.setData(vm.getId(), vm.getFileName());
					IProcessor processor;
					// A forwarded command carries its own processor; other commands go through the
					// app's processor. The other send paths use the same rule.
					if (cmd instanceof IForwardedCommand) {
						processor = ((IForwardedCommand) cmd).getProcessor();
					} else {
						processor = app().processor();
					}
					processor.send(cmd);

					// delete this vm from hard drive
					app().device().deleteFile(
							app().device().getSDCardPath() + "/"
									+ vm.getFileName()
									+ app().getSupportedMediaFile());
					app().device().deleteLocalFile(
							vm.getFileName() + app().getSupportedMediaFile());
					vmList.removeElement(vm);
					isModified = true;
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				return false;
			}
		}

		checkNewVM(false);
		return true;
	}

	@Override
	public void setDownloaded(VoiceMail downloadVM) {
		// Marks the matching list entry as downloaded. Only if IsNewVM() is true on the passed
		// object does it recount with ring set and send the voice mail message.
		boolean bFound = false;
		VoiceMail vm;

		synchronized (vmList) {
			for (int i = 0; i < vmList.size(); i++) {
				vm = (VoiceMail) vmList.elementAt(i);
				if (vm.equals(downloadVM)) {
					vm.setDownloaded(true);
					isModified = true;
					bFound = true;
					break;
				}
			}
		}
		if (bFound) {
			if (downloadVM.IsNewVM()) {
				checkNewVM(true);
				app().getMsgMonitor().sendVoiceMailMessage();
			}
		}
	}

	public void setHeard(VoiceMail vm) {
		// The heard command is sent asynchronously only when one could be created, but the local
		// type is changed and flagged either way.
		synchronized (vmList) {
			VMHeardCommand command = (VMHeardCommand) app().transport()
					.newCommand(41);
			if (command != null) {
				command.setData(vm.getId(), vm.getFileName());
				if (command instanceof IForwardedCommand) {
					((IForwardedCommand) command).getProcessor().sendAsynCmd(
							command);
				} else {
					app().processor().sendAsynCmd(command);
				}
			}
			vm.setVmType(8);
			isModified = true;
		}
		checkNewVM(false);
	}

	/**
	 * Counts only downloaded entries of type 1 or 2; e.g. three type-1 entries with one downloaded
	 * gives 1. A positive count after sync shows the notification, anything else removes it.
	 */
	private void checkNewVM(boolean ring) {
		VoiceMail vm;
		int newVmCount = 0;

		synchronized (vmList) {
			for (int i = 0; i < vmList.size(); i++) {
				vm = (VoiceMail) vmList.elementAt(i);
				// types 1 and 2 are new voice mails
				if (vm.getVmType() == 1
						|| vm.getVmType() == 2) {
					if (vm.isDownloaded()) {
						newVmCount++;
					}
				}
			}
		}

		if (newVmCount > 0 && isSynWithServ) {
			sendNewVmNotify(newVmCount, ring);
		} else {
			removeNewVmNotify();
		}
	}
	
	protected abstract void sendNewVmNotify(int count, boolean ring);
	public abstract void removeNewVmNotify();

	/**
	 * get voice mail list from server
	 */
	private Vector downloadVMList() {
		// Marked out of date first, so every failure path leaves it true; it is cleared only after
		// a usable response.
		setOutofDate(true);
		IProcessor processor = app().processor();
		int commandId = -1;

		// Create request and response
		VMGetListCommand command = (VMGetListCommand) app().transport()
				.newCommand(4);
		if (command == null) {
			return null;
		}

		// send the request
		if (command instanceof IForwardedCommand) {
			processor = ((IForwardedCommand) command).getProcessor();
		}

		// A non-positive command id counts as a send failure.
		commandId = processor.send(command);
		if (commandId <= 0) {
			Utils.i("Failed to send GetVMListCommand");
			return null;
		}

		// wait for response 30 seconds
		VMListResponse response = (VMListResponse) processor.waitForResponse(
				commandId, 30000);
		if (response == null) {
			Utils.i("Failed to get response for GetVMListCommand");
			return null;
		} else if (!response.isResponseOK()) {
			Utils.i("VMGetList responsecode: " + response.getResponseCode());
			return null;
		} else if (response.getResponseCode() == 202) {			
			Utils.w("VMGateway has not get the vm yet, try again 5 seconds later.");
			stopDownloadHelper();
			startDownloadHelper(true, 5000);
			return null;
		}

		setOutofDate(false);
		return response.getList();
	}

	public boolean forwardVoiceMail(int vmId, String vmFileName, Vector extList) {
		// Rejects a null or empty file name and an empty extension list before any command is
		// built.
		if (vmFileName == null || vmFileName.length() <= 0
				|| extList.size() <= 0) {
			// invalid parameters
			return false;
		}
		VMForwardCommand cmd = (VMForwardCommand) app().transport()
				.newCommand(37);
		if (cmd == null) {
			return false;
		}
		// Uses the display name from the CLID, or the UID when that is null or empty.
		String senderName = app().myExt().getCLID().getDisplay();
		if (senderName == null || senderName.length() == 0) {
			senderName = app().myExt().getUID();
		}
		cmd.setData(vmId, vmFileName, senderName, extList);

		if (cmd instanceof IForwardedCommand) {
			((IForwardedCommand) cmd).getProcessor().sendAsynCmd(cmd);
		} else {
			app().processor().sendAsynCmd(cmd);
		}

		// True means the command was queued asynchronously, not that the forward succeeded.
		return true;
	}

	public void saveVMList() {		
		// The XML is built under the vmList lock before any file work, and isModified is cleared
		// before writing whatever the outcome.
		String xml = genXMLString();
		isModified = false;
		try {
			FileConnection fc;
			OutputStreamWriter writer;
			fc = (FileConnection) app().device().openConnection(
					"file://" + app().device().getUserProfilePath() + VM_FILE_NAME);
			// An existing file is deleted and recreated so its old contents are replaced as a
			// whole.
			if (fc.exists())
				fc.delete();

			fc.create();
			writer = new OutputStreamWriter(fc.openOutputStream());
			writer.write(xml);
			writer.flush();
			writer.close();
			fc.close();
		} catch (IOException e) {
			Utils.e(e.getMessage(), e);
		}
	}

	/**
	 * Writes one vm element per entry, keyed by id, with its fields as children; any exception is
	 * logged and the empty string is returned.
	 */
	private String genXMLString() {
		String result = "";
		VoiceMail vm;

		StringBuffer xmlBuffer;
		String xml;
		synchronized (vmList) {
			try {
				xmlBuffer = new StringBuffer();

				XMLUtils.beginTag(xmlBuffer, VM_ROOT);

				// add all vm in the list
				for (int i = 0; i < vmList.size(); i++) {
					vm = (VoiceMail) vmList.elementAt(i);

					XMLUtils.beginTag(xmlBuffer, VM_ITEM, vm.getId());
					XMLUtils.appendChild(xmlBuffer, "AddrType",
							vm.getNumberType());
					XMLUtils.appendChild(xmlBuffer, "Address", vm.getNumber());
					XMLUtils.appendChild(xmlBuffer, "FirstName", vm
							.getFirstName());
					XMLUtils.appendChild(xmlBuffer, "LastName", vm
							.getLastName());

					XMLUtils.appendChild(xmlBuffer, "vmFileName", vm
							.getFileName());
					XMLUtils.appendChild(xmlBuffer, "vmType", vm.getVmType());

					XMLUtils.appendChild(xmlBuffer, "vmRate", vm.getRate());
					XMLUtils.appendChild(xmlBuffer, "vmDuration", vm
							.getDuration());
					XMLUtils.appendChild(xmlBuffer, "vmDurationSec", vm
							.getDurationSeconds());
					XMLUtils.appendChild(xmlBuffer, "vmTime", vm.getTime());

					XMLUtils.appendChild(xmlBuffer, "Downloaded", vm
							.isDownloaded());
					XMLUtils.appendChild(xmlBuffer, "confidential", vm
							.getVMConfidential());

					XMLUtils.endTag(xmlBuffer, VM_ITEM);

					// With more than 5 entries and a first chunk of 208 characters, 10 entries
					// give a capacity of (208 - 8) * 10 = 2000.
					if (i == 0) {
						if (vmList.size() > 5) {
							// preallocate the buffer based on the size of the first item
							xml = xmlBuffer.toString();
							xmlBuffer = new StringBuffer((xml.length() - 8)
									* (vmList.size()));
							xmlBuffer.append(xml);
						}
					}
				}

				XMLUtils.endTag(xmlBuffer, VM_ROOT);
				return xmlBuffer.toString();
			} catch (Exception e) {
				Utils.e(e.getMessage(), e);
			}
		}
		return result;
	}

	public int loadVMList() {
		// On IOException the current list is kept but isLoaded is still set, so the file is not
		// read again until clear(); the result is the list size.
		if (!isLoaded) {
			InputStream is;
			try {
				is = app().device().openUrlInput(
						"file://" + app().device().getUserProfilePath()
								+ VM_FILE_NAME);
				vmList = loadVMList(is);
				is.close();
			} catch (IOException e) {
				Utils.e(e.getMessage(), e);
			}
			if (vmList == null) {
				vmList = new Vector();
			}
			isLoaded = true;
		}
		return vmList.size();
	}

	private Vector loadVMList(InputStream is) {
		// Each field is read from the element's "val" attribute and the id from "id"; one entry is
		// filled in across elements and added when its vm element closes. A parse error is logged
		// and the entries read so far are returned.
		final Vector oldVmList = new Vector();

		Utils.i("Start loadVMList");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(is,
					new DefaultHandler() {
						VoiceMail entry = null;

						@Override
						public void startElement(String uri,
								String localName, String qName,
								Attributes attributes) throws SAXException {
							super.startElement(uri, localName, qName,
									attributes);
							String tagValue = attributes.getValue("", "val");
							String tagId = attributes.getValue("", "id");

							// Names are matched case-insensitively on the local name, which the
							// namespace-aware factory fills in.
							if (localName.equalsIgnoreCase(VM_ITEM)) {
								// new item, instantiate a global
								// entry variable for future usages
								if (tagId != null && tagId.length() > 0) {
									entry = new VoiceMail(Integer
											.parseInt(tagId));
								}
							} else if (localName.equalsIgnoreCase("AddrType")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setNumberType(XMLUtils
											.getIntValue(tagValue, 0));
								}
							} else if (localName.equalsIgnoreCase("Address")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setNumber(tagValue);
								}
							} else if (localName
									.equalsIgnoreCase("FirstName")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setFirstName(tagValue);
								}
							} else if (localName.equalsIgnoreCase("LastName")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setLastName(tagValue);
								}
							} else if (localName
									.equalsIgnoreCase("vmFileName")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setFileName(tagValue);
								}
							} else if (localName.equalsIgnoreCase("Memo")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setMemo(tagValue);
								}
							} else if (localName.equalsIgnoreCase("vmType")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry
											.setVmType(Byte
													.parseByte(tagValue));
								}
							} else if (localName.equalsIgnoreCase("vmRate")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setRate(Integer.parseInt(tagValue));
								}
							} else if (localName
									.equalsIgnoreCase("vmDuration")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setDuration(Integer
											.parseInt(tagValue));
								}
							} else if (localName
									.equalsIgnoreCase("vmDurationSec")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry.setDurationSeconds(Integer
											.parseInt(tagValue));
								}
							} else if (localName.equalsIgnoreCase("vmTime")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry
											.setTime(Integer
													.parseInt(tagValue));
								}
							} else if (localName
									.equalsIgnoreCase("Downloaded")) {
								if (tagValue != null && tagValue.length() > 0) {
									// "true" in any letter case gives true; any other value gives
									// false.
									entry.setDownloaded(tagValue.toLowerCase()
											.equals("true"));
								}
							} else if (localName
									.equalsIgnoreCase("confidential")) {
								if (tagValue != null && tagValue.length() > 0) {
									entry
											.setVMConfidential(tagValue
													.toLowerCase().equals(
															"true"));
								}
							}
						}

						@Override
						public void endElement(String uri, String localName,
								String qName) throws SAXException {
							super.endElement(uri, localName, qName);

							if (localName.equalsIgnoreCase(VM_ITEM)) {
								// insert the global entry to the vector
								oldVmList.addElement(entry);
							}
						}
					});

		} catch (Exception e) {
			Utils.e("loadVMList " + e.getMessage(), e);
		}

		Utils.i("End loadVMList");
		return oldVmList;
	}

	public static long getMaxStorage() {
		return maxStorage;
	}

	public boolean isModified() {
		return isModified;
	}

	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	@Override
	public String getTableName() {
		return "VoiceMail";
	}

	@Override
	public void addEntry(NumberInfo entry) {
		if(entry instanceof VoiceMail) {
			if(vmList == null) {
				vmList = new Vector();
			}
			vmList.addElement(entry);
		}
	}

	@Override
	public void setCookie(String cookie, boolean toDB) {
	}
	
	public String getCookie() {
		return null;
	}

	/**
	 * Returns vm2's time minus vm1's, so the result is positive when vm2 is later, e.g. 200 - 100
	 * = 100; either one being null compares as equal.
	 */
	public class VoiceMailComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compare((VoiceMail) o1, (VoiceMail) o2);
		}

		public int compare(VoiceMail vm1, VoiceMail vm2) {
			return (vm1 == null || vm2 == null) ? 0 : (vm2.getTime() - vm1
					.getTime());
		}
	}
}
