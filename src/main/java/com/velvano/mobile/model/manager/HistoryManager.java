/*
 * Keeps an in-memory call history in step with a server log, in a Vector that also serves as the
 * lock for changes to it. updateCallHistory downloads a log using the stored cookie, sorts it by
 * start time, folds runs with the same number and direction into one counted entry, and appends
 * the result, capping the history at 100. When no cookie is held, the current entries are deleted
 * first. monitorMissedCall polls that update and compares the last entry before and after.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CallHistory;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.net.bean.command.GetCallLogCommand;
import com.velvano.mobile.persistent.net.bean.response.GetCallLogResponse;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.Collections;
import com.velvano.mobile.util.Comparator;

import java.util.Vector;

public class HistoryManager implements IDBManager {

	// global
	private MobileApp _app;

	// data
	protected Vector callHistory;
	/**
	 * Starts true; cleared when an update begins and by clear().
	 */
	protected boolean mOutDate;

	/**
	 * Holds a String, an Integer or any object a response returns; getCookie renders only the
	 * first two.
	 */
	protected Object cookie;

	// //////////////////////////////////////////////////////////////////////////////
	// life cycle
	// //////////////////////////////////////////////////////////////////////////////
	public HistoryManager(MobileApp app) {

		_app = app;
		callHistory = new Vector();
		mOutDate = true;
		cookie = null;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// share funcs
	// //////////////////////////////////////////////////////////////////////////////
	public MobileApp app() {

		return _app;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// HistoryManager
	// //////////////////////////////////////////////////////////////////////////////
	public void updateCallHistory() {

		Utils.i("Start to update call history");

		mOutDate = false;
		boolean whole = cookie == null; // asked without a cookie, the server sends its whole log
		// On null nothing more happens, so no event is sent, though mOutDate is already false.
		Vector v = downloadCallHistory();

		if (v != null) {
			Collections.sort(v, new CallHistoryComparator());

			// merge consecutive call log with call count
			CallHistory lastCall = null;
			int i = 0;
			// Example: [A out t1, A out t2, B in t3] becomes [A out count+1 start t2, B in t3]; i
			// stays put after a removal since the next entry shifts into slot i.
			while (i < v.size()) {

				CallHistory callHistory = (CallHistory) v.elementAt(i);

				if (lastCall != null) {

					if (lastCall.getNumber().equals(callHistory.getNumber())
							&& lastCall.getCallDirection() == callHistory
									.getCallDirection()) {

						lastCall.setCallCount(lastCall.getCallCount() + 1);
						lastCall.setStartTime(callHistory.getStartTime());

						v.removeElementAt(i);

						continue;
					}
				}

				lastCall = callHistory;
				++i;
			}

			synchronized (callHistory) {

				// the whole log takes the place of the history
				while (whole && callHistory.size() > 0) {

					// delete drops every entry with that id, so each pass shrinks the Vector.
					delete(((CallHistory) callHistory.lastElement()).getId());
				}

				// check boundary case & update the first entry
				if (callHistory.size() > 0 && v.size() > 0) {

					CallHistory lastCallHistory = (CallHistory) callHistory
							.lastElement();
					CallHistory firstCallHistory = (CallHistory) v
							.firstElement();

					// Unlike the merge above, this one ignores case and adds the whole folded
					// count; it edits the existing last entry in place.
					if (firstCallHistory.getNumber().equalsIgnoreCase(
							lastCallHistory.getNumber())
							&& firstCallHistory.getCallDirection() == lastCallHistory
									.getCallDirection()) {

						lastCallHistory.setCallCount(lastCallHistory
								.getCallCount()
								+ firstCallHistory.getCallCount());

						lastCallHistory.setStartTime(firstCallHistory
								.getStartTime());

						updateHistory(lastCallHistory);
						v.removeElementAt(0);
					}
				}

				for (i = 0; i < v.size(); ++i) {

					CallHistory callHistory = (CallHistory) v.elementAt(i);
					addHistory(callHistory);
				}
			}

			_app.getMsgMonitor().sendCallHistoryEvent();

			Utils.i("Finish updating call history");
		}
	}

	protected void updateHistory(CallHistory callHistory) {

	}

	/**
	 * At exactly 100 entries the earliest appended one, at index 0, is deleted by id first,
	 * keeping the size at 100.
	 */
	protected void addHistory(CallHistory callHistory) {

		if (this.callHistory.size() == 100) {

			CallHistory last = (CallHistory) this.callHistory.elementAt(0);
			int id = last.getId();

			delete(id);
		}

		this.callHistory.addElement(callHistory);
	}

	//
	// for IDBManager
	public String getTableName() {

		return "CallHistory";
	}

	/**
	 * Only CallHistory instances are kept, appended without the 100-entry check.
	 */
	public void addEntry(NumberInfo ni) {

		if (ni instanceof CallHistory) {

			callHistory.addElement(ni);
		}
	}

	public void setCookie(String cookie, boolean updateDB) {

		this.cookie = cookie;
	}

	/**
	 * Example: Integer 42 gives "42"; null or any other type gives null.
	 */
	public String getCookie() {

		String retCookie = null;

		if (cookie instanceof String) {

			retCookie = (String) cookie;
		} else if (cookie instanceof Integer) {

			retCookie = ((Integer) cookie).toString();
		}

		return retCookie;
	}

	//
	// private
	private Vector downloadCallHistory() {

		// Returns null when sending or waiting fails, an empty Vector when the transport gives no
		// command, else the response's history.
		IProcessor processor = app().processor();
		Vector ret = null;

		// send get call log command
		GetCallLogCommand cmd = (GetCallLogCommand) app().transport()
				.newCommand(40);

		if (cmd != null) {

			cmd.setData(cookie);

			int rspId = processor.send(cmd);
			if (rspId > 0) {

				GetCallLogResponse rsp = (GetCallLogResponse) processor
						.waitForResponse(rspId, 60 * 1000L);

				if (rsp != null && rsp.getCallHistory() != null) {

					// The cookie advances only when the reply carries a history; a null reply
					// cookie keeps the stored one.
					Object c = rsp.getCookie();

					if (c != null) {

						if (c instanceof String) {

							setCookie((String) c, true);
						} else {

							cookie = c;
						}
					}

					ret = rsp.getCallHistory();
				} else {

					Utils.i("Failed to get response for downloadCallHistory");
				}
			} else {

				Utils.i("Failed to send downloadCallHistory");
			}
		} else {

			ret = new Vector();
		}

		return ret;
	}

	/**
	 * An extension match wins; contacts are searched only when none is found.
	 */
	private void setNumberInfo(Vector v) {

		for (int i = 0; i < v.size(); ++i) {

			CallHistory callHistory = (CallHistory) v.elementAt(i);
			Extension ext = _app.getDirectoryManager().getExtensionByNumber(
					callHistory.getNumber());

			if (ext != null) {

				callHistory.setNumType2Extension();
				callHistory.setExtType(ext.getType());
				callHistory.setFirstName(ext.getFirstName());
				callHistory.setLastName(ext.getLastName());
			} else {

				Contact contact = _app.getDirectoryManager()
						.getContactByNumber(callHistory.getNumber());
				if (contact != null) {

					callHistory.setNumberType(contact.getNumberType());
					callHistory.setFirstName(contact.getName());
					callHistory.setContactId(contact.getId());
				}
			}
		}
	}

	/**
	 * Clears list, then copies last to first, so the latest appended entry comes first.
	 */
	public void getHistories(Vector list) {

		list.removeAllElements();

		synchronized (callHistory) {

			for (int i = callHistory.size() - 1; i >= 0; --i) {

				list.addElement(callHistory.elementAt(i));
			}
		}
	}

	/**
	 * Dropping the cookie makes the next update fetch the whole log.
	 */
	public void clear() {

		synchronized (callHistory) {

			callHistory.removeAllElements();
			cookie = null;
			mOutDate = false;
		}
	}

	/**
	 * After a removal index stays, since the next entry shifts into it.
	 */
	public void delete(int id) {

		synchronized (callHistory) {

			int index = 0;

			while (index < callHistory.size()) {

				CallHistory callHistory = (CallHistory) this.callHistory
						.elementAt(index);
				if (callHistory.getId() == id) {

					this.callHistory.removeElementAt(index);
				} else {

					index++;
				}
			}
		}
	}

	public boolean isOutDate() {

		return mOutDate;
	}

	public void setOutDate(boolean value) {

		mOutDate = value;
	}

	/**
	 * Polls up to 10 times, 3 seconds apart. The first new last entry ends polling, returning
	 * whether its direction is 8; a grown count on the same entry returns true only for direction
	 * 8.
	 */
	public boolean monitorMissedCall() {

		boolean ret = false;

		for (int i = 0; i < 10; ++i) {

			// an empty history has no last row yet: any new last row is the change
			CallHistory oldLastHistory2 = callHistory.isEmpty() ? new CallHistory(-1)
					: (CallHistory) callHistory.elementAt(callHistory.size() - 1);
			// A copy, because the boundary merge edits the last entry in place, so the same object
			// would never show a changed count.
			CallHistory oldLastHistory = new CallHistory(oldLastHistory2
					.getId());
			oldLastHistory.setCallCount(oldLastHistory2.getCallCount());

			updateCallHistory();

			CallHistory newLastHistory = callHistory.isEmpty() ? oldLastHistory
					: (CallHistory) callHistory.elementAt(callHistory.size() - 1);

			// call direction 8 marks a missed call
			if (newLastHistory.getId() != oldLastHistory.getId()) {

				ret = (newLastHistory.getCallDirection() == 8);
				break;
			} else if (newLastHistory.getCallCount() != oldLastHistory
					.getCallCount()) {

				if (newLastHistory.getCallDirection() == 8) {

					ret = true;
					break;
				}
			}

			try {

				// Also sleeps after the tenth poll.
				Thread.sleep(3 * 1000);
			} catch (InterruptedException ee) {

				Utils.e(ee.toString(), ee);
			}
		}

		return ret;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// inner class
	// //////////////////////////////////////////////////////////////////////////////
	public class CallHistoryComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {

			return compare((CallHistory) obj1, (CallHistory) obj2);
		}

		public int compare(CallHistory obj1, CallHistory obj2) {

			int ret = 0;

			if (obj1 != null && obj2 != null) {

				// Ascending: start times 100 and 250 give -150; a null side counts as equal.
				ret = obj1.getStartTime() - obj2.getStartTime();
			}

			return ret;
		}
	}
}
