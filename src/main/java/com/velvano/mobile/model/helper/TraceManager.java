package com.velvano.mobile.model.helper;

import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.DecimalFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * Double-buffered trace writer. log fills one Vector, and past 50 entries the buffers swap while a
 * WorkerThread appends the full one to the daily file.
 */
public class TraceManager {
	
	private String traceName = new String("AltiTrace");
	
	/**
	 * Create TraceManager object.
	 * 
	 * @param app
	 *            the MobileApp that needs this trace manager.
	 */	
	public TraceManager(MobileApp app) 
	{
		_app = app;
		mUseBufferA = true;
		mBufferA = new Vector();
		mBufferB = new Vector();
		mFlushing = false;
	}
	
	/**
	 * Create TraceManager object.
	 * 
	 * @param app
	 *            the MobileApp that needs this trace manager.
	 * @param traceName   
	 *            Trace file's name  
	 */		
	public TraceManager(MobileApp app, String traceName) 
	{
		_app = app;
		this.traceName = traceName;
		mUseBufferA = true;
		mBufferA = new Vector();
		mBufferB = new Vector();
		mFlushing = false;
	}
	
	MobileApp _app;
	
	MobileApp app() {
		return _app;
	}
	
	private transient boolean mUseBufferA;
	private Vector mBufferA;
	private Vector mBufferB;
	private transient boolean mFlushing;
	
	/**
	 * log the trace
	 * 
	 * @param type
	 *            the trace type: INFO, WARN or ERROR
	 * @param msg
	 *            trace message
	 * @param e
	 *            the exception: appended to the trace only if it's not null.
	 */
	public void log(String type, Object msg, Throwable e) {
		// Line format is "MM-dd HH:mm:ss.SSS  TYPE [thread] msg", ending in CRLF.
		String trace = getCurTime() + "  " + type + " " + "[" 
							+ Thread.currentThread().getName() + "] "+ (msg != null ? msg.toString() : "null");
		
		if (e != null)
			trace = trace + ", exception: " + e;
		trace = trace + "\r\n";
		boolean bWriteFile = false;
		Vector activeBuffer;
		if(mUseBufferA) {
			activeBuffer = mBufferA;
		}
		else {
			activeBuffer = mBufferB;			
		}
		synchronized(activeBuffer) {
			activeBuffer.addElement(trace);
			// The 51st entry triggers the swap. While a flush is running, entries keep going into
			// the same buffer until a later log call finds mFlushing cleared.
			if(activeBuffer.size() > 50) {		
				if(!mFlushing) {
					// swap buffer			
					mUseBufferA = !mUseBufferA;
					mFlushing = true;
					bWriteFile = true;
				}
			}
		}
		if(bWriteFile) {
			new WorkerThread().start();
		}
	}
	
	/**
	 * return the current timestamp.
	 * 
	 * @return current timestamp
	 */
	private String getCurTime() {
		Calendar now = Calendar.getInstance();
		DecimalFormat df2 = new DecimalFormat("00");
		DecimalFormat df3 = new DecimalFormat("000");
		StringBuffer curTime = new StringBuffer(18);
		curTime = df2.format(now.get(Calendar.MONTH) + 1, curTime);
		curTime.append("-");
		curTime = df2.format(now.get(Calendar.DAY_OF_MONTH), curTime);
		curTime.append(" ");
		curTime = df2.format(now.get(Calendar.HOUR_OF_DAY), curTime);
		curTime.append(":");
		curTime = df2.format(now.get(Calendar.MINUTE), curTime);
		curTime.append(":");
		curTime = df2.format(now.get(Calendar.SECOND), curTime);
		curTime.append(".");
		curTime = df3.format(now.get(Calendar.MILLISECOND), curTime);
			
		return curTime.toString();
	}
	
	/**
	 * stop trace manager.
	 */	
	public void close() {
		if(!mFlushing) {
			// swap buffer			
			mUseBufferA = !mUseBufferA;

			// After the swap, the inactive buffer is the one to write. It is flushed only if it
			// holds entries.
			Vector activeBuffer = mUseBufferA ? mBufferB : mBufferA;
			if(activeBuffer.size() > 0)
			{
				mFlushing = true;
				new WorkerThread().start();	
			}
		}
	}

    private class WorkerThread extends Thread {
		WorkerThread() {
		}

		@Override
		public void run() {
			TraceManager.this.writeTraceToFile();
		}
	}
    
    /**
	 * Return the date two days ago as yyyyMMdd, used to find old trace files. 
	 * 
	 * @return the date of the threshold
	 */	    
    private String getTimeThreshold() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.DATE, now.get(Calendar.DATE)-2);
		DecimalFormat df2 = new DecimalFormat("00");
		DecimalFormat df4 = new DecimalFormat("0000");
		StringBuffer bf = new StringBuffer(8);
		bf = df4.format(now.get(Calendar.YEAR), bf);
		bf = df2.format(now.get(Calendar.MONTH) + 1, bf);
		bf = df2.format(now.get(Calendar.DAY_OF_MONTH), bf);

		return bf.toString();
	}
	
	/**
	 * check whether the file is old.
	 * 
	 * @param fn
	 *            the name of trace file.
	 * @param timeThreshold
	 *            the threshold of time used to decide which file should delete
	 * @return true if it's old, false otherwise.
	 */	
	private boolean isOldTraceFile(String fn, String timeThreshold) {
		// Only names of the form traceName + 8 date digits + ".txt" count, which is traceName
		// length + 12. The string comparison works because yyyyMMdd is fixed width. Files strictly
		// older than the threshold are deleted, so today's and the two previous days' files are
		// kept.
		boolean oldTrace = false;
		// AltiTrace YYYYMMDD.txt, ex. AltiTrace20120320.txt
		if (fn.length() != traceName.length() + 12) {
			return oldTrace;
		}

		if (!fn.endsWith(".txt")) {
			return oldTrace;
		}

		if (!fn.startsWith(traceName)) {
			return oldTrace;
		}

		String date = fn.substring(traceName.length(), traceName.length() + 8);
		oldTrace = timeThreshold.compareTo(date) > 0;
		return oldTrace;
	}
	
	/**
	 * write traces to the trace file.
	 */
	public void writeTraceToFile() {
		if(app().device() == null)
			return;
		// Writes the inactive buffer, which log no longer appends to.
		Vector flushBuffer = mUseBufferA ? mBufferB : mBufferA;

		OutputStreamWriter fileWriter = null;			
		try  {
			String root = app().device().getSDCardPath();
			FileConnection velvanoRoot = (FileConnection)app().device().openConnection(root);
			if(!velvanoRoot.exists())
				velvanoRoot.mkdir();

			String timeThreshold = getTimeThreshold();			
			Enumeration e = velvanoRoot.list();
			while (e != null && e.hasMoreElements()) {
	            String fn = (String)e.nextElement();		    
	            if (isOldTraceFile(fn, timeThreshold)) {	
					FileConnection f = (FileConnection)app().device().openConnection(root+"/"+fn);
					f.delete();
		        }
			}
						
			velvanoRoot.close();
			FileConnection traceFile = (FileConnection)app().device().openConnection(root+"/"+getTraceFileName());
			if(!traceFile.exists())
				traceFile.create();
			// Opening at the current size appends to the day's file.
			OutputStream os = traceFile.openOutputStream(traceFile.fileSize());
						
			fileWriter = new OutputStreamWriter(os);
			while(flushBuffer.size() > 0) 
			{
				fileWriter.write((String)flushBuffer.firstElement());
				flushBuffer.removeElementAt(0);
			}
			fileWriter.close();
			traceFile.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// On an IOException the pending entries are dropped. Clearing mFlushing lets the next swap
		// start another flush.
		flushBuffer.removeAllElements();
		mFlushing = false;
	}
	
	/**
	 * Get the trace file name.
	*/   
	private String getTraceFileName() {
		// One file per day, named traceName + yyyyMMdd + ".txt".
		Calendar now = Calendar.getInstance();
		DecimalFormat df2 = new DecimalFormat("00");
		DecimalFormat df4 = new DecimalFormat("0000");
		StringBuffer bf = new StringBuffer(8);
		bf = df4.format(now.get(Calendar.YEAR), bf);
		bf = df2.format(now.get(Calendar.MONTH) + 1, bf);
		bf = df2.format(now.get(Calendar.DAY_OF_MONTH), bf);

		return traceName + bf.toString() + ".txt";
	}
	
}
