/*
 * Keeps one socket session to the server. start connects, sends a keep-alive without awaiting its
 * reply, and launches a reader thread that runs run. That thread parses packets through
 * EntryHelper and queues responses in responseQueue, where waitForResponse finds them by the id
 * that send returned. socket, is, os and mSocketBreak are shared by caller threads and the reader.
 * When the reader exits while it is still the current thread, it closes everything and reports the
 * broken connection to the logon helper.
 */
package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.IoBean;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.net.bean.command.KeepAliveCommand;
import com.velvano.mobile.persistent.net.bean.event.CallDropEvent;
import com.velvano.mobile.persistent.net.bean.event.LineActivityEvent;
import com.velvano.mobile.persistent.net.bean.event.LineInfoEvent;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.persistent.net.bean.event.NewVMEvent;
import com.velvano.mobile.persistent.net.bean.event.RelocateEvent;
import com.velvano.mobile.persistent.net.bean.event.RingBackEvent;
import com.velvano.mobile.persistent.net.bean.event.RingEvent;
import com.velvano.mobile.persistent.net.bean.event.SysConfigChgEvent;
import com.velvano.mobile.persistent.net.bean.event.VoiceRecordEvent;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class AmpProcessor implements IProcessor, Runnable {
	private MobileApp app;
	protected StreamConnection socket = null;
	protected OutputStream os = null;
	protected InputStream is = null;
	private Thread thread;
	private String server;
	private int port;

	protected ResponseQueue responseQueue;

	private AmpEventProcessor eventProcessor;

	/**
	 * One listener instance is registered per event code.
	 */
	public AmpProcessor(MobileApp app) {
		this.app = app;
		responseQueue = new ResponseQueue();
        eventProcessor = new AmpEventProcessor();

		eventProcessor.addListener(5003, new LineStChgEvent());
	    eventProcessor.addListener(5007, new CallDropEvent());
	    eventProcessor.addListener(5001, new RingEvent());
	    eventProcessor.addListener(5002, new RingBackEvent());
	    eventProcessor.addListener(4002, new NewVMEvent());
	    eventProcessor.addListener(4005, new LineInfoEvent());
	    eventProcessor.addListener(5018, new SysConfigChgEvent());
	    eventProcessor.addListener(5040, new VoiceRecordEvent());
	    eventProcessor.addListener(4003, new RelocateEvent());
	    eventProcessor.addListener(4006, new LineActivityEvent());
	}

	public void run() {
		Utils.i("AmpProcessor.run() begin, Server:"+this.server+","+this.port);
		// The loop ends when disconnect clears the socket, on any read exception, or after a read
		// once a failed send has set mSocketBreak.
		while (socket != null) {
			AmpPacket packet = null;
			try {
				// The input stream is opened once and kept in is, so disconnect can close it.
				if (is == null)
					is = socket.openInputStream();
				packet = EntryHelper.readPacket(is, eventProcessor);
				if (packet != null) {
					// Events and awaited responses come back non-null and reset the keep-alive
					// counter; a response with no synchronous waiter comes back as null and does
					// not.
					app.getLogonHelper().resetKACount();
					if (packet.getType() == AmpPacket.TYPE_RESPONSE) {
						this.responseQueue.offer(packet);
					}
				}
			} catch (IOException e) {
				Utils.e("AmpProcessor.run() Socket IOException:", e);
                break;
			} catch (Exception e) {
				Utils.e("AmpProcessor.run() Socket Exception:", e);
                break;
			}
            //if disconnect socket by myself
            if (this.mSocketBreak) {
				Utils.w("AmpProcessor.run() Socket break. Server:"+server +","+port);
                break;
            }
		}
        //if this is still the running thread, then mark connection break
        if (this.thread!=null && this.thread.equals(Thread.currentThread())) {
            disconnect();
            mSocketBreak = true;
            app.getLogonHelper().connectionBreak();
        } else {
            Utils.i("AmpProcessor running thread is not me.");
        }
		Utils.i("AmpProcessor.run() end, Server:"+this.server+","+this.port);
	}

	/**
	 * Sends a keep-alive that expects a reply and waits up to 10 seconds; the returned bean is not
	 * used, and a negative id from send skips the wait.
	 */
	void sendHeartBeatPacket() {
		KeepAliveCommand cmd = (KeepAliveCommand) this.app.transport()
				.newCommand(100);
		int nRet = this.send(cmd);
		if( nRet >= 0)
			this.waitForResponse( nRet, 10*1000L );
	}

	private boolean mSocketBreak;
	public boolean isConnectionBreak() {
		return mSocketBreak;
	}

	public boolean start(String addr, int port, String currentUserName,
			String sessionKey) {
		//var reset
        this.mSocketBreak = false;
		this.server = addr;
        // Port 0 becomes 10080; connect ignores the port when addr already contains a colon.
        this.port = (port == 0) ? 10080 : port;
		// Undoes the stopWaiting left by an earlier disconnect; otherwise every poll would return
		// null at once.
		this.responseQueue.resetWaiting();
		//connect
		if (this.connect() == false)
			return false;

		//send keep-alive
		KeepAliveCommand cmd = (KeepAliveCommand) this.app.transport()
				.newCommand(100);
		// This runs before the reader exists, and its reply goes to the asynchronous map, where it
		// is only logged. writeCommand also returns -1 when the command has no response bean,
		// which counts as failure here.
		int nRet = this.sendAsynCmd(cmd);
        //negative nRet means failure
		if (nRet < 0) {
            this.disconnect();
			return false;
        }

		//start thread
		thread = new Thread(this);
		thread.start();

		// Checks every 10 ms whether the reader thread is alive; after 3000 ms without that, the
		// connection is closed and start fails.
		long tsStart = System.currentTimeMillis();
		while (true) {
			if (System.currentTimeMillis() - tsStart >= 3000) {
				this.disconnect();
				return false;
			}
			this.sleepWait(10);
			if (thread.isAlive()) {
				return true;
			}
		}
	}

    public void setUserSession(String userName, String sessionKey) {
    }

    public void stop() {
		// Clearing thread first makes the exiting reader skip its own disconnect and break
		// notification.
		this.thread = null;
		this.disconnect();
	}

	protected boolean connect() {
		try {
            mSocketBreak = false;
			String connUrl = "socket://" + this.server;
            if (this.server.indexOf(':')==-1)
                connUrl += ":" + this.port;
			socket = (StreamConnection) this.app.device().openConnection(
					connUrl);
			Utils.i("AmpProcessor.connect: Finish socket.connect");
			return true;
		} catch (Throwable e) {
            Utils.e("AmpProcessor.connect: Exception:", e);
		}
		return false;
	}

	/**
	 * Synchronized so that two threads do not close the streams at the same time. stopWaiting
	 * makes polls give up the next time they check the flag.
	 */
	protected synchronized void disconnect() {
		try {
			if (this.socket != null) {
				this.responseQueue.stopWaiting();
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				socket.close();
			}
		} catch (IOException e) {
			Utils.e("AmpProcessor.disconnect:", e);
		}
		is = null;
		os = null;
		socket = null;
	}

	// sendout this command to AS MAX Server
	// function : To output request parameter with stream to Amp Server
	public int send(MaxCommand data) {
		if (this.socket == null)
			return -1;
		try {
			synchronized (socket)
			{
				if( this.socket==null )//avoid NPE
					return -1;
				if (os == null)
					os = socket.openOutputStream();
				// Returns the response id to give waitForResponse, or -1 when the command has no
				// response bean.
				return EntryHelper.writeCommand(os, (AmpCommand)data,true);//true-need response
			}
		} catch (IOException e) {
			// Flags the break so that the reader loop ends after its current read returns.
			mSocketBreak = true;
			Utils.e("AmpProcessor.send: IOException when send cmd: " + data.getCommandId(), e);
			Utils.i("Set connection to break now");
		}
		return -1;
	}
	// sendout this command to AS MAX Server which we do not need its response!
	public int sendAsynCmd(MaxCommand data) {
		if (this.socket == null)
			return -1;

		try {
			synchronized (socket) {
				if (this.socket == null) //avoid NPE!
					return -1;
				if (os == null)
					os = socket.openOutputStream();
				//false-no need responses
				return EntryHelper
						.writeCommand(os, (AmpCommand) data, false);
			}
		} catch (IOException e) {
			Utils.e("AmpProcessor.send: IOException when send cmd: "
					+ data.getCommandId(), e);
		}
		return -1;
	}

	// call this to wait for a fixed 15s waiting time
	public IoBean waitForResponse(int responseId) {
		return waitForResponse(responseId, 1000 * 15);
	}

	// call this to wait for a given waiting time
	public IoBean waitForResponse(int responseId, long timeout) {
		// Returns null on timeout, on interruption, or once disconnect has stopped waiting.
		AmpPacket packet = this.responseQueue.poll(responseId, timeout);
		if (packet != null) {
			return packet.getData();
		}
		return null;
	}




    //-----------------------------------------------------------------
    //	Amp help method
    //-----------------------------------------------------------------

    protected void sleepWait(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
            Utils.e("error when sleep!",e);
        }
	}





    //-----------------------------------------------------------------
    //	AMP Local error define
    //-----------------------------------------------------------------
	public static final int ERR_AS_INVALID_ASCMD 		= 3002;
	public static final int ERR_AS_INVALID_PWD 			= 3004;
	public static final int ERR_AS_INVALID_STATE 		= 3005;
	public static final int ERR_AS_INVALID_APPID 		= 3006;
	public static final int ERR_AS_NO_PRIVILEGE 		= 3056;
	public static final int ERR_AS_MOBILECHANNEL_NOTFOUND = 3131;
    public static final int ERR_AS_NO_MAXMOBILE_LICENSE = 3077;

}
