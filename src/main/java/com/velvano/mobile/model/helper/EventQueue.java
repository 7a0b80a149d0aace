/*
 * Passes objects between threads through a first-in, first-out Vector guarded by its own monitor:
 * addEvent appends and wakes waiters, waitEvent takes the head, init empties it, and purgeEvent
 * removes every equal copy.
 */
package com.velvano.mobile.model.helper;

import java.util.Vector;

public class EventQueue
{
	private Vector mEventQ = new Vector();

	public void addEvent(Object evt)
	{
		synchronized (mEventQ)
		{
			mEventQ.addElement(evt);
			mEventQ.notifyAll();
		}
	}

	public void purgeEvent(Object evt)
	{
		synchronized (mEventQ)
		{
			while (mEventQ.removeElement(evt)) ;
		}
	}

	public Object waitEvent()
	{
		return waitEvent(3000L);
	}

	/**
	 * Waits at most once, so it returns null if the queue is still empty after the timeout; an
	 * interrupt is swallowed and also gives null.
	 */
	public Object waitEvent(long timeout)
	{
		Object evt = null;
		synchronized (mEventQ)
		{
			try
			{
				if (mEventQ.size() > 0) // Get it first
				{
					evt = mEventQ.elementAt(0);
					mEventQ.removeElementAt(0);
				}
				if (evt == null)
				{
					mEventQ.wait(timeout);
					if (mEventQ.size() > 0) // Get it first
					{
						evt = mEventQ.elementAt(0);
						mEventQ.removeElementAt(0);
					}
				}
			}
			catch (Exception ignore)
			{}
			;
		}
		return evt;
	}


	public void init()
	{
		synchronized (mEventQ)
		{
			mEventQ.removeAllElements();
		}
	}
}
