package com.velvano.mobile.persistent;

public interface IProcessor {
	/**
	 * These values are negative so they cannot clash with request IDs, which AWSProcessor hands
	 * out from 101 upward.
	 */
	public static final int UNHANDLED_CMD  = -10000;
	public static final int LOCAL_CMD      = -10001;
	public static final int LOGON_WAITTIME = 30000;
	
	/**
	 * @return boolean flag of whether validate connection
	 */
	public boolean isConnectionBreak (); 
	
	/**
	 * Send the command sync
	 * 
	 * @param reqeust, containing valid command, extend from IMaxCommand
	 * @return int, reqeust ID, passed this ID to waitForResponse to receive response 
	 */
	public int     send (MaxCommand reqeust);
	
	/**
	 * Send the command async
	 * 
	 * @param rq, containing valid command, extend from IMaxCommand
	 * @return int, reqeust ID, passed this ID to waitForResponse to receive response 
	 */
	public int     sendAsynCmd (MaxCommand rq);
	
	/**
	 * Start up the protocol
	 * @param serverAddr, the address of server
	 * @param serverPort, the port of server
	 * @param userName, the name of user send to server
	 * @param password, the password of user send to server
	 * @return boolean
	 */
	public boolean start (String serverAddr, int serverPort, String userName, String password);
	
	/**
	 * Stop down the protocol
	 */
	public void    stop  ();
	
	/**
	 * wait for response,
	 * use this method switch async command to sync when necessary.
	 * @param requestId, ID of the command which defined.
	 * @return responseObject, containing response, extend from IoBean
	 */
	public IoBean  waitForResponse (int requestId);
	/**
	 * Same as waitForResponse with a caller-supplied timeout. AWSProcessor returns null when no
	 * sub-transport claims the request ID.
	 */
	public IoBean waitForResponse (int requestId, long timeOut);
}
