package com.velvano.mobile.persistent.net.base;

import java.util.Vector;

public class ResponseQueue {
	private Vector list = new Vector();

	private transient boolean waiting = true;

	public void clear() {
		this.list.removeAllElements();
	}

	/**
	 * Adds the packet unless it is already queued; a queued packet with the
	 * same response id is replaced. Wakes up all waiting threads.
	 */
	public boolean offer(AmpPacket packet) {
		synchronized (list) {
			boolean add = true;
			for (int i = 0; i < list.size(); i++) {
				AmpPacket exists = (AmpPacket) list.elementAt(i);
				// The same object is ignored. An older packet with the same response id is
				// removed, and the new one is appended at the end.
				if (packet == exists) {
					add = false;
					break;
				} else if (packet.getResponseId() == exists.getResponseId()) {
					list.removeElementAt(i);
					break;
				}
			}
			if (add)
				list.addElement(packet);
			// Wakes every poller so each can check for its own id.
			this.list.notifyAll();
			return true;
		}
	}

	/**
	 * Waits up to timeout ms for the packet with the given response id and
	 * removes it from the queue; returns null on timeout or when waiting stops.
	 */
	public AmpPacket poll(int responseId, long timeout) {
		AmpPacket ampPacket = null;
		synchronized (list) {
			// stopWaiting() does not notify, so a thread already blocked in wait() returns only at
			// its timeout or on the next offer.
			while (this.waiting) {
				boolean foundResponse = false;
				int queueSize = list.size();
				for (int i = 0; i < list.size(); i++) {
					AmpPacket packet = (AmpPacket) list.elementAt(i);
					if (packet.getResponseId() != responseId)
						continue;

					foundResponse = true;
					list.removeElementAt(i);
					ampPacket = packet;
					queueSize = list.size();
					break;
				}
				// Passes the wakeup on when other packets remain, so another poller gets to check
				// them.
				if (queueSize > 0) {
					list.notify();
				}
				if (foundResponse)
					break;
				if (!this.waiting)
					break;

				try {
					long begin = System.currentTimeMillis();
					this.list.wait(timeout);
					long now = System.currentTimeMillis();
					// Example: timeout 15000 with a wait of 4000 ms leaves 11000. A timeout of 0
					// waits until notified, then ends.
					timeout = timeout - (now-begin);//adjust timeout
					if (timeout <= 0) {
						break;
					}
				} catch (InterruptedException e) {
					break;
				}
			}
			return ampPacket;
		}
	}

	public boolean isEmpty() {
		return this.list.isEmpty();
	}

	public boolean isWaiting() {
		return this.waiting;
	}

	public void resetWaiting() {
		waiting = true;
	}

	public void stopWaiting() {
		this.waiting = false;
	}
}
