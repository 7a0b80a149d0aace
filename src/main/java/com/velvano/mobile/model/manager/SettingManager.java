/*
 * Loads settings by layering Config.xml files onto one Settings object and writes them back as
 * XML. load() applies the bundled defaults, then the service provider's copy, then the app home
 * copy, stopping once the DBVersion read so far is above 1. Each SAX pass overwrites only the keys
 * its file contains. save() writes the same fields through genXMLString using the shared element
 * names.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.helper.XMLUtils;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;

import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingManager {
	public static final String APP_VERSION="1.0.0.0";
	public static final int DB_VERSION=2;
	
	private static final String CFG_ROOT="Config";
	private static final String CFG_DB_VERSION="DBVersion";
	private static final String CFG_APP_VERSION="AppVersion";
	private static final String CFG_SIGNED_IN="SignedIn";

	private static final String CFG_FILE_NAME="Config.xml";
	
	MobileApp _app;  
	public SettingManager(MobileApp app) {
		_app = app;
	}
	
	public MobileApp app() {
		return _app;
	}
	
	
	public Settings load() {
		Settings cfg = new Settings();
		// read default settings from resource file
		try {
			InputStream is = app().resources().getResourceAsStream(CFG_FILE_NAME);
			if (is != null) {
				loadConfig(is, cfg);
				is.close();
			}
		} catch (IOException e) {
			Utils.e(e.getMessage(), e);
		}

		// read settings from the service provider's folder
		try {
			// The provider folder name comes from the Settings just filled by the defaults, so the
			// bundled file must be read first.
			InputStream is = app().device().openUrlInput(
					"file://"+ app().device().getAppHomePath() + cfg.getServiceProvider() + "/" + CFG_FILE_NAME);
			if (is != null) {
				loadConfig(is, cfg);
				is.close();
			}
			// This check also sees a DBVersion set by the defaults: a default of 2 ends the search
			// here even without a provider file, while 1 moves on.
			if (cfg.getDbVersion() > 1) {
				// version correct, continue
				return cfg;
			}
		} catch (IOException e) {
			Utils.e(e.getMessage(), e);
        }
		
		// fall back to the settings file in the app home folder
		try {
			InputStream is = app().device().openUrlInput("file://"+ 
					app().device().getAppHomePath() + CFG_FILE_NAME);
			if (is != null) {
				loadConfig(is, cfg);
				is.close();
			}
			if (cfg.getDbVersion() > 1) {
				// version correct, continue
				return cfg;
			}
		} catch (IOException e) {
			Utils.e(e.getMessage(), e);
        }

		// all failed, load the default
		try {
			// Reached when no file gave a version above 1 or every read threw; defaults are
			// applied again over the other files and the result is returned whatever its version.
			InputStream is = app().resources().getResourceAsStream(CFG_FILE_NAME);
			if (is != null) {
				loadConfig(is, cfg);
				is.close();
			}
		} catch (IOException e) {
			Utils.e(e.getMessage(), e);
		}
		return cfg;
	}
	
	public void save(Settings cfg) {
		try {
			FileConnection fc;  
			fc = (FileConnection) app().device().openConnection("file://"+ app().device().getAppHomePath() + cfg.getServiceProvider() + "/");
			if (!fc.exists()) {
				fc.mkdir();  
			}
			fc.close();
			
			// Any existing file is deleted and recreated so the new XML replaces it instead of
			// overwriting only its start.
			fc = (FileConnection) app().device().openConnection("file://"+ app().device().getAppHomePath() + CFG_FILE_NAME);
			if(fc.exists())
				fc.delete();
			fc.create();
				
			genXMLString(cfg, fc.openOutputStream());
			
			fc.close();
		} catch (IOException e) {
			Utils.e(e.getMessage(), e);
		}

	}
	
	private Settings loadConfig(InputStream is, final Settings cfg) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which the handler matches on,
			// and attributes are looked up under the empty namespace.
			spf.setNamespaceAware(true);
		    SAXParser sp = spf.newSAXParser();

		    DefaultHandler handler = new DefaultHandler(){
		    	// never resolve external entities
		    	@Override
		    	public InputSource resolveEntity(String publicId, String systemId)
		    			throws IOException, SAXException {
		    		return new InputSource(new StringReader(""));
		    	}

		    	@Override
		    	public void startElement(String uri,
						String localName,
						String qName,
						Attributes attributes)
						throws SAXException{
		    		super.startElement(uri, localName, qName, attributes);
		    		
		    		String strValue = attributes.getValue("", "value");
		    		if (strValue == null) strValue = attributes.getValue("", "val");
		    			
		    		String label = attributes.getValue("", "label");
		    		String hidden = attributes.getValue("", "hide");
		    		
		    		if (localName.equalsIgnoreCase(CFG_DB_VERSION)) {
		    			// A missing or empty value leaves the stored DB version unchanged, as it
		    			// does for the next two keys.
		    			if(strValue!=null && strValue.length()>0)
		    				cfg.setDbVersion(XMLUtils.getIntValue(strValue, DB_VERSION));
		    		} else if (localName.equalsIgnoreCase(CFG_APP_VERSION)) {
		    			if(strValue!=null && strValue.length()>0)
		    				cfg.setAppVersion(strValue);
		    		} else if (localName.equalsIgnoreCase(CFG_SIGNED_IN)) {
		    			if (strValue!=null && strValue.length()>0)
		    				cfg.setSignedIn("true".equalsIgnoreCase(strValue));
					} else
						cfg.set(localName, strValue, label, hidden);
		    	}
		    };
			
		    sp.parse(is, handler);

        } catch(Exception e){
            // A parse error is only logged; keys applied before the error stay in cfg.
            Utils.e("loadConfig " + e.getMessage(), e);
        } 
        
		return cfg;
	}

	private void genXMLString(Settings cfg, OutputStream os) throws IOException {
		Writer xml = new OutputStreamWriter(os, "UTF-8");
		
		xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		XMLUtils.beginTag(xml,CFG_ROOT);
				
		XMLUtils.appendChild(xml,CFG_DB_VERSION,cfg.getDbVersion());
		XMLUtils.appendChild(xml,CFG_APP_VERSION,cfg.getAppVersion());
		XMLUtils.appendChild(xml,CFG_SIGNED_IN,cfg.isSignedIn()? "true" : "false");
		
		cfg.genXMLString(xml);
		
		XMLUtils.endTag(xml,CFG_ROOT);
				
		// The writer buffers encoded characters, so it must be flushed before the stream is closed
		// or the end of the file is lost.
		xml.flush();
		os.close();
	}

}
