package com.velvano.mobile.persistent;

import com.velvano.mobile.model.helper.Utils;
import org.apache.commons.codec.binary.Base64;
import com.velvano.mobile.persistent.net.base.AmpPacket;
import com.velvano.mobile.persistent.net.base.ResponseQueue;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public abstract class HTTPProcessor implements ICompositedProcessor, Runnable {

	public static final int MAX_NUM_RECEIVER = 5;
	protected String _url; // cached
	protected String _server;
	protected int _port;
	protected String _user;
	protected String _pass;
	protected String _authorization;
	protected String _auth_type;
	protected String _cookie;

	protected transient boolean _stopping;
	protected transient boolean _broken;

	protected Thread _thread;
	protected MobileApp _app;
	protected ATransport _tp = null;
	protected ResponseQueue _responseQueue;
	protected Hashtable responseFactoryMap = new Hashtable(); // save commands
																// which no
																// response
																// arrived
	protected Hashtable responseFactoryMapAsyn = new Hashtable(); // save async
																	// commands
																	// which no
																	// response
																	// arrived
	protected Hashtable accumulableCommandMap = new Hashtable();
	protected String _protName;
	private volatile int receiverCount = MAX_NUM_RECEIVER;
	private Object countLocker = new Object();
	// async accumulable cmds resent on error since the last success
	private volatile int errorResends = 0;

	public HTTPProcessor(ATransport tp) {
		_tp = tp;
		_app = tp.app();
		_responseQueue = new ResponseQueue();
		_protName = "HTTP";
	}

	public boolean isConnectionBreak() {
		return _broken;
	}

	public String getConnectionUrl(String cmdUrl) {
		if (_url == null)
			_url = "http://" + _server + "/";
		return _app.resolveUrl(_url, cmdUrl);
	}

	protected static final int MIN_RESPONSE_ID = 0;

	protected abstract boolean forwardedUrl(String url);

	// called from the receiver thread
	protected AmpPacket recvRsp(int responseId) throws IOException {

		Integer respId = new Integer(responseId);
		boolean bSync = true;

		AmpPacket reqs = (AmpPacket) responseFactoryMap.get(respId);

		if (reqs == null || reqs.getType() == 2) {
			reqs = (AmpPacket) responseFactoryMapAsyn.get(respId);
			if (reqs == null || reqs.getType() == 2)
				return null;
			bSync = false;
		}
		// packet to read our response
		AmpPacket resp = new AmpPacket();
		resp.setType((short) 2);
		resp.setSequenceId(reqs.getSequenceId());
		resp.setResponseId(reqs.getResponseId());
		// extracting response id and required command bean as specified
		IMaxResponse response = ((MaxCommand) reqs.getData())
				.getResponseBean();
		resp.setData(response);
		HttpConnection hc = (HttpConnection) reqs.getConnection();
		resp.setConnection(hc);
		int rc = resp.readIn(); // read and populate response
		Utils.i(_protName + " RespCode " + rc + " for " + resp);

		String cookie = hc.getHeaderField("Set-Cookie");
		if (cookie != null) {
			if (cookie.indexOf(';') != -1)
				_cookie = cookie.substring(0, cookie.indexOf(';'));
			else
				_cookie = cookie;
		}

		if ((rc >= 200) && (rc < 300)) {
			errorResends = 0;
			if (bSync) {
				synchronized (responseFactoryMap) {
					responseFactoryMap.put(new Integer(resp.getResponseId()),
							resp);
					responseFactoryMap.notify();
				}
			} else {
				synchronized (responseFactoryMapAsyn) {
					responseFactoryMapAsyn.remove(new Integer(resp
							.getResponseId()));
					responseFactoryMapAsyn.notify();
				}

				synchronized (accumulableCommandMap) {
					// if this sent cmd was an Accumulable Command,
					// find the next accumulated cmd if possible to send

					AmpPacket pkt = (AmpPacket) accumulableCommandMap
							.get(new Integer(response.getCommandCode()));

					if (pkt != null) {
						IAccumulableCommand accCmd = (IAccumulableCommand) pkt
								.getData();

						if (accCmd != null && accCmd.canSendNow()) {
							sendCmd(pkt.getResponseId(),
									(MaxCommand) accCmd, false, false);
							if (accCmd.hasSentFinished()) {
								accumulableCommandMap.remove(new Integer(accCmd
										.getCommandId()));
							}
						}
					}
				}
			}
		} else {
			// 401 is returned if the request has not been applied
			// because it lacks valid authentication credentials for the
			// target resource.
			if (rc == 401) { // 401 unauthorized login
				String authrealm = hc.getHeaderField("WWW-Authenticate");

				if (_authorization == null
						|| (authrealm != null && _auth_type != null && !authrealm
								.toLowerCase().startsWith(
										_auth_type.toLowerCase()))) {
					// only retry when there is no authorization yet or the
					// server asks for a different scheme

					// ask for authorization
					if (authrealm != null)
						if (authrealm.toLowerCase().startsWith("basic ")) {
							_auth_type = "Basic ";
							String credentials = _user + ":" + _pass;
							_authorization = Base64.encodeBase64String(credentials
									.getBytes());
							_authorization = _authorization.trim();
						} else if (authrealm.toLowerCase().startsWith("digest ")) {
							_auth_type = "Digest ";
							_authorization = "";
						}

					if (_authorization != null) {
						// re-send
						sendCmd(reqs.getResponseId(),
								(MaxCommand) reqs.getData(), bSync,
								false);
						resp = null;
					}
				}
			} else if ((rc == 301 || // moved permanently
					rc == 307 || // temporary redirect
					rc == 302 || // moved temporarily
					rc == 303) // see other
					&& reqs.getOrderPreservId() < MAX_NUM_RECEIVER) {
				String url = hc.getHeaderField("Location");
				Utils.i(_protName + " command is forwarded to "
						+ url);
				if (forwardedUrl(url)) {
					// forwarding to a neighbour processor is not implemented
				}

				reqs.setOrderPreservId(reqs.getOrderPreservId() + 1);
				sendCmd(reqs.getResponseId(), (MaxCommand) reqs.getData(), bSync,
						false);
				resp = null;
			}

			if (resp != null) {
				if (response != null && !response.isResponseOK())
					Utils.w(response.getResponseMessage());

				// Hand the error response back: a sync cmd is woken up,
				// an async accumulable cmd is sent again
				if (bSync) {
					synchronized (responseFactoryMap) {
						responseFactoryMap.put(new Integer(resp
								.getResponseId()), resp);
						responseFactoryMap.notify();
					}
				} else if (!_stopping) // respond to the async cmd
				{
					AmpPacket pkt;
					synchronized (responseFactoryMapAsyn) {

						pkt = (AmpPacket) responseFactoryMapAsyn
								.remove(new Integer(resp.getResponseId()));
						responseFactoryMapAsyn.notify();
					}
					if (pkt != null && pkt.getData() != null
							&& pkt.getData() instanceof IAccumulableCommand
							&& canResendOnError()) {
						IAccumulableCommand accCmd = (IAccumulableCommand) pkt
								.getData();

						// resend at once as an async cmd, a few times at most
						accCmd.setMinAccumulativeTime(-1);
						sendCmd(pkt.getResponseId(),
								(MaxCommand) accCmd, false,
								false, false);
					}

					synchronized (accumulableCommandMap) {
						// if this sent cmd was an Accumulable Command,
						// find the next accumulated cmd if possible to send

						pkt = (AmpPacket) accumulableCommandMap
								.get(new Integer(response.getCommandCode()));

						if (pkt != null) {
							IAccumulableCommand accCmd = (IAccumulableCommand) pkt
									.getData();

							if (accCmd != null && accCmd.canSendNow()
									&& (pkt.getResponseId() != resp.getResponseId() || canResendOnError())) {
								sendCmd(pkt.getResponseId(),
										(MaxCommand) accCmd, false,
										false);
								if (accCmd.hasSentFinished()) {
									accumulableCommandMap
											.remove(new Integer(accCmd
													.getCommandId()));
								}
							}
						}
					}
				}

				resp = null;
			}
		}
		return resp;
	}

	public int sendCmd(int responseId, MaxCommand command, boolean bSync) {
		return sendCmd(responseId, command, bSync, true);
	}

	private int sendCmd(int responseId, MaxCommand command, boolean bSync, boolean allocThread) {
		return sendCmd(responseId, command, bSync, allocThread, true);
	}
	
	private int sendCmd(int responseId, MaxCommand command, boolean bSync, boolean allocThread, boolean appendToEnd) {
		if (command == null) {
			return -1;
		}

		// null until a receiver has been allocated
		Boolean started = null;
		try {
			if (!_tp.hasCommand(command.getCommandId())) {
				return -10000;
			}

			IMaxResponse response = command.getResponseBean();
			if (response == null) {
				return -1;
			}

			AmpPacket packet = new AmpPacket();
			packet.setType((short) 1);
			packet.setSequenceId(responseId);
			packet.setResponseId(responseId);
			packet.setData(command);
			HttpConnection c = null;

			if (!bSync && command instanceof IAccumulableCommand) {
				// If command is an accumulable command,
				// Find if there is prior accumulable cmd sent
				// and reuse the available connection.
				// If this command can merge,
				// then merge it into the prior command

				synchronized (accumulableCommandMap) {
					for (Enumeration e = accumulableCommandMap.elements(); e
							.hasMoreElements();) {
						IAccumulableCommand accCmd = null;
						AmpPacket pkt = (AmpPacket) e.nextElement();

						if (pkt != null) {
							accCmd = (IAccumulableCommand) pkt.getData();
						}

						if (accCmd == null) {
							continue;
						}

						if (pkt.getResponseId() != responseId) {
							// Ordinary accumulation
							if (accCmd.canMergeWith(command)) {
								// Merge

								// when not hasMergedFinished,
								// the 2nd merged accCmd has to
								// be stored for the 3rd accCmd to get merged
								if (!accCmd.merge(command, appendToEnd)) {
									accumulableCommandMap.put(new Integer(
											command.getCommandId()), packet);
								}

								if (appendToEnd)
									Utils.i(
													"Merge at the end : "
															+ packet);
								else
									Utils.i(
													"Merge in the front : "
															+ packet);
								return responseId;
							}
							continue;
						}

						if (pkt.getResponseId() == responseId) {
							// This connection has been merged and reused
							c = (HttpConnection) pkt.getConnection();
						}
						break;
					}

					// Not mergeable after comparing those cmd in Map w/ during
					// min-time-span
					if (!((IAccumulableCommand) command).canSendNow()) {
						// Send later
						accumulableCommandMap.put(
								new Integer(command.getCommandId()), packet);
						Utils.i(
										"Accumulate " + packet);
						return responseId;
					}
				}
			}

			if (c == null) {
				// open new connection
				c = (HttpConnection) _app.device().openConnection(getConnectionUrl(((IHTTPCommand)command).getUrlPath(_user)));
				c.setRequestMethod(((IHTTPCommand)command).getMethod());
				c.setRequestProperty("Accept", "application/xml");
				c.setRequestProperty("Accept-Language", "en-us,en;q=0.5");
				c.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.5");
				c.setRequestProperty("Keep-Alive", "300");
				c.setRequestProperty("Connection", "keep-alive");

				if (_cookie != null && _cookie.length() != 0) {
					c.setRequestProperty("Cookie", _cookie);
				}
	
				if (_authorization != null && _authorization.length() != 0) {
					c.setRequestProperty("Authorization", _auth_type + _authorization);
				} 
			}

			packet.setConnection(c);
			if (allocThread) {
				allocateThread(responseId);
			}

			started = Boolean.FALSE;
			
			// Register each command before it is sent into the queue. The order
			// here determines how the commands are placed in the queue
			//
			if (bSync) {
				synchronized (responseFactoryMap) {
					AmpPacket prev = (AmpPacket) responseFactoryMap.put(new Integer(responseId), packet);
					if (prev != null)
						packet.setOrderPreservId(prev.getOrderPreservId());
				}

			} else {
				synchronized (responseFactoryMapAsyn) {
					AmpPacket prev = (AmpPacket) responseFactoryMapAsyn.put(new Integer(responseId), packet);
					if (prev != null)
						packet.setOrderPreservId(prev.getOrderPreservId());

				}
			}

			// Put a request out
			int r = packet.writeOut();
			Utils.i(_protName + " command " + responseId + ":" + r
					+ " sent out : " + c.getRequestMethod() + " "
					+ c.getURL());
			

			if (!bSync && command instanceof IAccumulableCommand) {
				synchronized (accumulableCommandMap) {
					// The finished merged accumulable cmd will be never store
					if (!((IAccumulableCommand) command).hasSentFinished()) {
						accumulableCommandMap.put(
								new Integer(command.getCommandId()), packet);
						Utils.i(
										"Accumulate " + packet);
					}
				}
			}

			// Initiate a response receiver thread
			new Thread(_protName + "Receiver " + responseId) {
				public void run() {
					try {
						recvRsp(responseId);
					} catch (IOException e) {
						Utils.e("IOException when receive resp for "
								+ responseId, e);
					} catch (Exception e) {
						Utils.e("Exception when receive resp for "
								+ responseId, e);
					} finally {
						if (allocThread) {
							releaseThread(responseId);
						}
					}
				}
			}.start();

			started = Boolean.TRUE;
			if (bSync && _tp instanceof ICompositedTransport) {
				// let the composited transport track the sync response
				((ICompositedTransport) _tp).addResponseId(responseId);
			}
			return responseId;
		} catch (InterruptedException e) {
			Utils.w("waiting for allocateThread has been interrupted!");
			return -1;
		} catch (IOException e) {
			_broken = true;
			Utils.e(_protName + "Processor.send: IOException when send cmd: "
					+ command.getCommandId(), e);
			Utils.i("Set connection to break now");
			
			return -1;
		} finally {
			// release the receiver only if it was allocated but never started
			if (started == Boolean.FALSE && allocThread) {
				releaseThread(responseId);
			}
		}
	}

	private boolean canResendOnError() {
		synchronized (countLocker) {
			return ++errorResends <= MAX_NUM_RECEIVER;
		}
	}

	private void allocateThread(int responseId) throws InterruptedException {
		// Waiting for a free receiver
		synchronized (countLocker) {
			if (receiverCount == 0) {
				Utils.w("The number of concurrent requests reach to the limitation, wait...");
				countLocker.wait();
				Utils.w("Got a free requests!!!");
			}
			receiverCount--;
		}
	}

	private void releaseThread(int responseId) {
		synchronized (countLocker) {
			if (receiverCount < MAX_NUM_RECEIVER) {
				receiverCount++;
			}
			countLocker.notify();
		}
	}

	protected int id = MIN_RESPONSE_ID;

	public synchronized int nextId() {
		return ++id;
	}

	public int send(MaxCommand data) {
		int responseId = nextId();
		return sendCmd(responseId, data, true);
	}

	public int sendAsynCmd(MaxCommand data) {
		int responseId = nextId();
		return sendCmd(responseId, data, false);
	}

	// called from inside this thread
	protected synchronized void disconnect() {
		// close all connections
		synchronized (responseFactoryMap) {
			for (Enumeration en = responseFactoryMap.elements(); en
					.hasMoreElements();) {
				AmpPacket packet = (AmpPacket) en.nextElement();
				if (packet != null && packet.getType() == 1) {
					try {
						packet.getConnection().close();
					} catch (IOException e) {
						Utils.e(_protName
								+ "Processor.disconnect:", e);
					}
				}
			}
		}
		_broken = true;
		_cookie = null;
		_authorization = null;
		_url = null;
	}

	protected synchronized boolean connect() {
		_broken = false;
		Utils.i(_protName + "Processor.connect: Finish connect");
		return true;
	}

	public boolean start(String addr, int port, String user, String pass) {
		id = MIN_RESPONSE_ID;
		_stopping = false;
		_broken = false;
		if (addr.indexOf("://") >= 0) {
			_server = addr;
		} else {
			_server = addr;
		}

		_port = port;
		_user = user;
		_pass = pass;
		_url = null;
		errorResends = 0;
		_auth_type = "Basic ";
		String credentials = _user + ":" + _pass;
		_authorization = Base64.encodeBase64String(credentials.getBytes());
		_authorization = _authorization.trim();

		_cookie = null;

		_responseQueue.resetWaiting();
		accumulableCommandMap.clear();

		if (connect()) {
			responseFactoryMap.clear();
			responseFactoryMapAsyn.clear();

			_thread = new Thread(this, _protName + "Processor-" + _server + ":"
					+ String.valueOf(_port));
			_thread.start();
			// waiting for thread to start
			long tsStart = System.currentTimeMillis();
			do {
				if (System.currentTimeMillis() - tsStart >= 3000) {
					disconnect();
					return false;
				}
				sleepWait(10);

			} while (!_thread.isAlive());
			return true;
		}
		return false;
	}

	public void stop() {
		_stopping = true;
		disconnect();
		_responseQueue.stopWaiting();
	}

	public IoBean waitForResponse(int responseId) {
		return waitForResponse(responseId, 15000);
	}

	public IoBean waitForResponse(int responseId, long timeout) {
		AmpPacket packet = (AmpPacket) _responseQueue.poll(responseId, timeout);
		IoBean data;
		if (packet != null) {
			synchronized (responseFactoryMap) {
				responseFactoryMap
						.remove(new Integer(packet.getResponseId()));
			}
			data = packet.getData();
		} else {
			data = null;
		}
		return data;
	}

	/**
	 * 
	 * @return true if still continue
	 */
	protected boolean onIdle() {
		return true;
	}

	public void run() {
		Utils.i(_protName + "Processor.run() begin, Server:" + _server
				+ "," + _port);

		Vector vCommandsProcessing;
		Enumeration en;

		while (!_stopping) {
			if (!Thread.currentThread().equals(_thread)) {
				Utils.w(_protName
						+ "Processor.run() end because controling thread is not me!!!");
				return;
			}

			try {
				// go through response table and check any responses
				synchronized (responseFactoryMap) {
					responseFactoryMap.wait(100);
					for (en = responseFactoryMap.elements(); en
							.hasMoreElements();) {
						AmpPacket packet = (AmpPacket) en.nextElement();
						if (packet != null) {
							if (packet.getType() == 2) {
								_responseQueue.offer(packet);
							} else if (packet.getType() == 3) {
							}
						}
					}
				}

				// find next command to send if any
				vCommandsProcessing = new Vector();

				synchronized (responseFactoryMapAsyn) {
					for (en = responseFactoryMapAsyn.elements(); en
							.hasMoreElements();) {
						AmpPacket packet = (AmpPacket) en.nextElement();
						if (packet != null)
							vCommandsProcessing
									.addElement(new Integer(
											((MaxCommand) packet.getData())
													.getCommandId()));
					}
				}

				AmpPacket nextPacket = null;
				synchronized (accumulableCommandMap) {
					for (en = accumulableCommandMap.elements(); en
							.hasMoreElements();) {
						AmpPacket packet = (AmpPacket) en.nextElement();
						if (packet == null)
							continue;

						IAccumulableCommand cmd = (IAccumulableCommand) packet
								.getData();

						if (cmd.canSendNow()
								&& vCommandsProcessing
										.indexOf(new Integer(cmd.getCommandId())) == -1) {
							nextPacket = packet;
							break;
						}
					}
				}

				// send outside the lock, so waiting for a free receiver
				// does not block the receivers
				if (nextPacket != null) {
					IAccumulableCommand cmd = (IAccumulableCommand) nextPacket
							.getData();
					sendCmd(nextPacket.getResponseId(),
							(MaxCommand) cmd, false, true);

					// Do not keep the finished merged accCmd
					if (cmd.hasSentFinished()) {
						synchronized (accumulableCommandMap) {
							accumulableCommandMap.remove(new Integer(cmd
									.getCommandId()));
						}
					}
				}

			} catch (Exception e) {
				Utils.e(_protName + "Processor.run() Exception:",
						e);
				break;
			} // while loop exceptions

			if (_stopping) {
				Utils.w(_protName
						+ "Processor.run() stopping. Server:" + _server + "," + _port);
				break;
			} else if (_broken) {
				// something is broken or server returned some error or
				// whatever
				// end loop
				Utils.w(_protName
						+ "Processor.run() Connection broken. Server:" + _server
						+ "," + _port);
				break;
			} // if break flag

			if (onIdle() == false) {
				// onIdle reports it is time to exit from processor
				Utils.w(_protName + "Processor.run() onIdle want to exit");
				break;
			}

		} // thread loop

		// close all connections
		disconnect();
		_broken = true;
		Utils.i(_protName + "Processor.run() end, Server:"
				+ _server + "," + _port);
	} // run method

	protected void sleepWait(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			Utils.e("error when sleep!",e);
		}
	}

	public interface CommandCode extends com.velvano.mobile.persistent.CommandCode {
		public final static int REGISTER = 0x07D1;
		public final static int UNREGISTER = 0x07D3;
	}
} // class
