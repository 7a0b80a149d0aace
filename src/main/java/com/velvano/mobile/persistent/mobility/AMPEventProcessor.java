/*
 * Orders incoming events by sequence id and dispatches them. triggerEvent first inserts the new
 * event through queueEvent, which keeps the queue ascending by sequence id. It then dispatches
 * every queued event in that order and advances the expected sequence counter once per dispatch.
 */
package com.velvano.mobile.persistent.mobility;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.mobility.event.AMPEventListener;

import java.util.Vector;

public class AMPEventProcessor
{
	private static final int EVENT_TIMEOUT = 5000;
	private Vector _eventQueue = new Vector();
	private int _expectedSequenceId = -1;

	public void triggerEvent(AMPEventListener event)
	{
		// The first event seen seeds the counter with its own sequence id; -1 marks that none has
		// arrived yet.
		if (_expectedSequenceId < 0)
			_expectedSequenceId = event.getSequenceId();

		queueEvent(event);
		
		Vector deleteQueue = new Vector();
		for (int i = 0; i < _eventQueue.size(); ++i) {
			AMPEventListener e = (AMPEventListener)_eventQueue.elementAt(i);
			Utils.i("Handle event: " + e.toString());
			e.dispatchEvent();
			++_expectedSequenceId;
			
			deleteQueue.addElement(new Integer(i));
		}
		
		for (int i = 0; i < deleteQueue.size(); ++i) {
			int index = ((Integer)deleteQueue.elementAt(i)).intValue();
			_eventQueue.removeElementAt(index);
		}
	}
	
	/**
	 * Inserts before the first entry with a larger id, so equal ids keep arrival order: queue
	 * 3,5,7 plus a new 5 gives 3,5,5,7.
	 */
	private void queueEvent(AMPEventListener event)
	{
		for (int i = 0; i < _eventQueue.size(); ++i) {
			AMPEventListener e = (AMPEventListener)_eventQueue.elementAt(i);
			if (e.getSequenceId() > event.getSequenceId()) {
				_eventQueue.insertElementAt(event, i);
				return;
			}
		}
		
		_eventQueue.addElement(event);
	}
}
