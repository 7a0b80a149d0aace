package com.velvano.mobile.android.platform;

import android.os.Environment;

import com.velvano.mobile.model.helper.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.IllegalModeException;

/** 
 * FileConnection implementation backed by java.io.File.
 * 
 */
public class AndroidFileConnection implements FileConnection
{
	/**
	 * Prefix that marks a path as external storage; the constructor strips it and resolves the
	 * rest under the platform external storage directory.
	 */
	protected static final String ExternalFolder = "/sdcard/";
	
	// access modes: 1 = read, 2 = write, 3 = read/write
	protected File _file = null;
	/**
	 * Starts as read/write; the string constructor keeps this default when it is given mode 0.
	 */
	protected int _mode = 3;
	/**
	 * Set by the first stream that opens and cleared by close; isOpen reports it.
	 */
	private boolean _opened = false;
	private boolean _external = false;
	/**
	 * Cached streams: repeated open calls return the same object until close.
	 */
	protected InputStream _is = null;
	protected FileOutputStream _os = null;
	
	 /**
     * Obtains an AndroidFileConnection to the file being referenced 
     * @param file file to use as the connection
     * @param mode access mode
     */
	public AndroidFileConnection(File file, int mode) {
		// Unlike the string constructor, this stores mode 0 as given, and mode 0 then fails both
		// stream mode checks.
		_file = file;
		_mode = mode;
	}
	
    /**
     * Obtains an AndroidFileConnection to the file being referenced 
     * @param name file location
     * @param mode access mode
     */
    public AndroidFileConnection (String name, int mode) throws IOException {
        // urls must always start with:
    	// file:///path/to/target
    	if( !name.startsWith("file://") ) {
        	throw new IllegalArgumentException("Wrong Protocol: "+name);
        }
    	
    	URI uri = URI.create(name);
    	
        String scheme = uri.getScheme();
        if (scheme != null && scheme.equalsIgnoreCase("file")) {
        	// Mode 0 means "not given" and leaves the read/write default.
        	if( mode != 0 )
        		_mode = mode;
        	
            String path = uri.getPath();
            if( path.startsWith(ExternalFolder)) {
            	String state = Environment.getExternalStorageState(); 
            	// Any state other than mounted, such as removed or read-only, fails here, and the
            	// state string goes into the message.
            	if(state.compareToIgnoreCase(Environment.MEDIA_MOUNTED) != 0) {
            		throw new FileNotFoundException("SD card "+state);
            	}
            	
            	File externalRoot = Environment.getExternalStorageDirectory();
            	if( externalRoot == null ) {
            		throw new FileNotFoundException("External Root Directory is null!");
            	}
            	// The write check is made on the storage root, not on the target file.
            	if( (_mode == 2 || _mode == 3) 
            			&& !externalRoot.canWrite() ) {
            		throw new FileNotFoundException("External Root Directory cannot be written!");
            	}
            	
            	// getting filename
            	int idx = path.indexOf(ExternalFolder);
            	// For /sdcard/docs/a.txt, idx is 0 and last_idx is 8, so docs/a.txt is resolved
            	// under the external root.
            	int last_idx = idx + ExternalFolder.length();
            	
            	_file = new File(externalRoot, path.substring(last_idx) );
            	_external = true;
            } else {
            	// Other paths are used as written.
            	_file = new File(uri.getPath());
            	_external = false;
            }
        } else {
            throw new IllegalArgumentException("Wrong Scheme: "+name);
        }
    }
    
	@Override
	public long availableSize() {
		return 0;
	}

	@Override
	public boolean canRead() {
		return _file.canRead();
	}

	@Override
	public boolean canWrite() {
		return _file.canWrite();
	}

	@Override
	public void close() throws IOException {
		// After close there is no file reference left, so the instance cannot be used for file
		// operations again.
		_opened = false;
		_file = null;
		if( _is != null ) {
			_is.close();
			_is = null;
		}
		if( _os != null ) {
			_os.close();
			_os = null;
		}
	}

	@Override
	public void create() throws IOException {
		// An existing file is left untouched; only a failed creation of a missing file raises an
		// error.
		if( !_file.exists() ) {
			if( !_file.createNewFile() ) {
				Utils.w("Failed to create file "+_file.getPath());
				throw new IOException("Failed to create file");
			}
		}
	}

	@Override
	public void delete() throws IOException {
		_file.delete();
	}

	@Override
	public long directorySize(boolean arg0) throws IOException {
		return 0;
	}

	@Override
	public boolean exists() {
		return _file.exists();
	}

	@Override
	public long fileSize() throws IOException {
		return _file.length();
	}

	@Override
	public String getName() {
		return _file.getName();
	}

	@Override
	public String getPath() {
		// Returns the parent directory, not the full path; getName supplies the last segment.
		return _file.getParent();
	}

	@Override
	public String getURL() {
		// Built from the resolved file, so for external files it shows the real storage directory
		// instead of the /sdcard/ form.
		return _file.toURI().toString();
	}

	@Override
	public boolean isDirectory() {
		return _file.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return _file.isHidden();
	}

	@Override
	public boolean isOpen() {
		return _opened;
	}

	@Override
	public long lastModified() {
		return _file.lastModified();
	}

	@Override
	public Enumeration list() throws IOException {
		Enumeration ret = null;
		String[] all = _file.list();
		// File.list gives null when the target is not a directory or cannot be read, and that null
		// is passed on unchanged.
		if( all == null ) {
			ret = null;
		} else {
			Vector v = new Vector(all.length);
			for(int i=0;i<all.length;i++)
				v.add(all[i]);
			ret = v.elements();
		}
		return ret;
	}

	@Override
	public Enumeration list(String arg0, boolean arg1) throws IOException {
		return null;
	}

	@Override
	public void mkdir() throws IOException {
		_file.mkdir();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if( _is == null ) {
			// The mode is checked before existence, so a write-only connection fails with
			// IllegalModeException even when the file is missing.
			if( _mode != 1 && _mode != 3 ) {
				throw new IllegalModeException("File opened for WRITE ONLY: "+_file.getPath());
			}
			
			if( !_file.exists() ) {
				throw new FileNotFoundException("File not exists "+_file.getPath());
			}
			
			// _opened is set only after the stream exists, so a failed open leaves the state
			// unchanged.
			_is = new FileInputStream(_file);
			_opened = true;
		}
		
		return _is;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return openOutputStream(0);
	}

	@Override
	public OutputStream openOutputStream(long offset) throws IOException {
		// Once a stream is cached, later calls return it and ignore the new offset.
		if( _os == null ) {
			if( _mode != 2 && _mode != 3 ) {
				throw new IllegalModeException("File opened for READ ONLY: "+_file.getPath());
			}
			
			if ( offset < 0)
			{
			    throw new IllegalArgumentException(
			        "offset less than 0: " + offset);
			}
			
			// The file must already exist; call create first.
			if( !_file.exists() ) {
				throw new FileNotFoundException(_file.getPath());
			}
			if( offset > 0 ) {
				// A "rw" RandomAccessFile does not truncate. With offset 10 on a 100-byte file,
				// writing 5 bytes changes bytes 10 to 14 and keeps the rest.
				final RandomAccessFile raf = new RandomAccessFile(_file, "rw");
				raf.seek(offset);
				// The stream shares the RandomAccessFile's descriptor, so closing it also closes
				// the RandomAccessFile.
				_os = new FileOutputStream(raf.getFD()) {
					@Override
					public void close() throws IOException {
						super.close();
						raf.close();
					}
				};
			} else {
				// Offset 0 truncates the existing file to zero length before writing.
				_os = new FileOutputStream(_file, false);
			}
			_opened = true;
		}
		
		return _os;
	}

	@Override
	public void rename(String name) throws IOException {
		// Renames within the same directory, so name is a plain file name.
		File newFile = new File(_file.getParentFile(), name);
		if( !_file.renameTo(newFile) ) {
			throw new IOException("Failed to rename file");
		}
		// The connection follows the new file only after the rename succeeds.
		_file = newFile;
	}

	@Override
	public void setFileConnection(String arg0) throws IOException {
	}

	@Override
	public void setHidden(boolean arg0) throws IOException {
	}

	@Override
	public void setReadable(boolean arg0) throws IOException {
	}

	@Override
	public void setWritable(boolean arg0) throws IOException {
	}

	@Override
	public long totalSize() {
		return 0;
	}

	@Override
	public void truncate(long arg0) throws IOException {
	}

	@Override
	public long usedSize() {
		return 0;
	}

}
