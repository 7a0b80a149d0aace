/*
 * Downloads a voice-mail audio body to a temporary file beside the target path. It then either
 * decodes that file as WAV into the target or, for formats WaveFile does not accept, renames the
 * temporary file to the target name. Status checking is delegated to an AVMResponse, and the
 * finished flag records that the file step completed, which isFinish combines with the status
 * code. Problems come back as codes: 415 for wrong content or decode failures, 504 for transfer
 * failures.
 */
package com.velvano.mobile.persistent.aws.vmp.response;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.wav.WaveFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

public class VMDownloadResponse extends com.velvano.mobile.persistent.net.bean.response.VMDownloadResponse {
	private AVMResponse avmResp;
	private String tempFile;
	private boolean finished = false;

	public VMDownloadResponse(int cmdId, String urlVMFile) {
		super(cmdId, urlVMFile);
		avmResp = new AVMResponse(cmdId);
		// The temporary file is the target path plus ".tmp", so it sits in the same directory and
		// can later be renamed onto the target name.
		tempFile = urlVMFile + ".tmp";
	}

	public int readObject(InputConnection ic) throws IOException {
		responseCode = avmResp.readObject(ic);
		if (!isResponseOK()) {
			return responseCode;
		}

		if (ic instanceof HttpConnection) {
			HttpConnection hc = (HttpConnection) ic;
			if (hc.getType().indexOf("audio/") == -1) {
				Utils.w("the response of command " + getCommandCode() + " is not audio : " + hc.getType());
				return HttpConnection.HTTP_UNSUPPORTED_TYPE;
			}
			InputStream dis = hc.openInputStream();
			try {
				OutputStream os = openFile(tempFile);
				if (os != null) {
					if (buffer == null) {
						buffer = new byte[10 * 1024];
					}

					int nRead;
					// A length of -1 means unknown; the loop then reads full 10 KB chunks until
					// the stream ends.
					long nLeft = hc.getLength();
					Utils.i("Download VM: " + urlVMFile);
					Utils.i("VM total lengh: " + nLeft);

					while (nLeft == -1 || nLeft > 0) {
						// With a known length only the remaining bytes are requested; for 25000
						// bytes the reads are 10240, 10240, then 4520.
						nRead = dis.read(buffer, 0, (nLeft <= 10 * 1024 && nLeft != -1) ? (int) nLeft : 10 * 1024);
						if (nRead > 0) {
							if (nLeft != -1) {
								nLeft -= nRead;
							}
							os.write(buffer, 0, nRead);
						}
						else {
							// A read of 0 or -1 before a known length is used up means the body
							// was cut short, reported as 504.
							if (nLeft != -1) {
								dis.skip(nLeft);
								os.close();
								Utils.w("VM download incomplete, bytes missing: " + nLeft);
								return 504;
							}
							break;
						}
					}
					
					os.flush();
					os.close();
				}
			}
			catch (Throwable e) {
				Utils.e("AVM download vm failed! ", e);
				return 504;
			}
			finally {
				dis.close();
			}

			DataInputStream inputStream = null;
			DataOutputStream outputStream = null;
			FileConnection inputFile = null;

			try {
				inputFile = (FileConnection) MobileApp.instance().device().openConnection(tempFile);
				inputStream = inputFile.openDataInputStream();

				WaveFile waveFile = new WaveFile();
				boolean isSupportedFormat = waveFile.parse(inputStream);

				if (!isSupportedFormat) {
					inputStream.close();
					inputStream = null;

					// simply download other audio format files
					deleteFile(urlVMFile);

					// rename takes a bare name within the same directory, so only the last path
					// segment of the target is passed; the target was deleted first so that name
					// is free.
					int index = urlVMFile.lastIndexOf('/');
					String newName = urlVMFile.substring(index + 1);
					inputFile.rename(newName);
					inputFile.close();
					// Clearing inputFile keeps the finally block from deleting the renamed file,
					// which is now the result.
					inputFile = null;
					
					finished = true;
				}
				else {
					// decode the wave data into the target file
					outputStream = new DataOutputStream(openFile());
					waveFile.decode(outputStream);
					finished = true;
				}

			}
			catch (IOException e) {
				Utils.e("Decode VM failed!", e);
				return HttpConnection.HTTP_UNSUPPORTED_TYPE;
			}
			finally {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				// In the WAV branch inputFile still points at the temporary file, so it is deleted
				// once decoding has written the target.
				if (inputFile != null)
					inputFile.delete();
			}
		}
		else {
			Utils.w("the connection of command " + getCommandCode() + " is not ContentConnection");
			return HttpConnection.HTTP_UNSUPPORTED_TYPE;
		}
		return responseCode;
	}

	public boolean isResponseOK() {
		// 304 Not Modified is accepted in addition to any 2xx code.
		return avmResp.isResponseOK() || (responseCode == HttpConnection.HTTP_NOT_MODIFIED);
	}
	
	public boolean isFinish() {
		// Completion needs both a 200 or 304 status and the finished flag set after the file step;
		// other 2xx codes do not count.
		int respCode = getResponseCode();
		return (respCode == HttpConnection.HTTP_OK || respCode == HttpConnection.HTTP_NOT_MODIFIED) && finished;
	}

	public boolean isError() {
		return !isFinish();
	}

	private void deleteFile(String filePath) throws IOException {
		FileConnection fc = (FileConnection) MobileApp.instance().device().openConnection(filePath);
		if (fc.exists()) fc.delete();
		fc.close();
	}

}
