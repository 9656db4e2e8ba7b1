/*
 * Bridges to native routines that restore a document window, test whether a document or the
 * application is open, and pause or resume a watcher. The `String` constructor loads that library
 * from the given path with `System.load`. The native methods need the library loaded first.
 */
package com.valnomex.esigna.docsecure.gui;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.app.DocWatch;
import com.valnomex.esigna.docsecure.app.DocsecureManager;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfig;

import java.io.File;

public class CSWrapper {

	String uuid;
	String rutadoc;
	private static LogToolbox log = LogToolbox.createLogInstance("com.valnomex.esigna.docsecure.gui.CSWrapper");
	public CSWrapper() {

	}
	
	public CSWrapper(String path) {
		System.load(path);
	}
	
	public int restoreWindow(String path) {
		try {
					
			// The file name loses its directory and its last extension, so "docs/abc.docx" becomes
			// "abc". A name with no '.' makes `substring(0, -1)` throw, which returns -2.
			String name = path.substring(path.lastIndexOf(File.separator)+1);
			name = name.substring(0, name.lastIndexOf('.'));
			log.debug("Restauramos: " + name);
				return restore(name);
		}
		catch (Exception e) {
			return -2;
		}
	}

	private native int restore(String name);
	
	public String getDocumentPath(String watch_path) {
		String path = null;
		String ext = null;
		DocsecureManager dsm = null;
		DocWatch dw = null;
		try {
			dsm = new DocsecureManager();
			// For a DOWNLOAD watch, the result is the client folder plus `iddocversion` and the
			// extension of the watched document's path, so id "123" with "x/report.pdf" gives
			// "<client>/123.pdf". Other operations return the client folder unchanged, and any
			// exception returns null.
			dw = DocsecureManager.parseWatch(watch_path);
			ext = dw.getDocpath();
			path = DocsecureManager.getClientPath();
			if(dw != null && dw.getOperation().toUpperCase().trim().compareTo(DocWatch.DOWNLOAD) == 0 && watch_path != null && !watch_path.equals("")) {
				ext = ext.substring(ext.lastIndexOf('.')+1);				
				path = path.concat(File.separator).concat(dw.getiddocversion()).concat(".").concat(ext);
			}
		}
		catch (Exception e) {
			path = null;
		}
		finally {
			watch_path = null;
			dsm = null;
			dw = null;
			ext = null;
		}
		return path;
	}
	
	public Boolean checkIsOpenDocument(String value) 
	{
		Boolean res = false;
		int estado = 0;
		
		try 
		{
			// Only a native result of 1 means the document is open; any other value, or an
			// exception, gives false.
			estado = testHello(value);
			log.debug("Del wrapper checkIsOpenDocument llega: "+estado);			
		} 
		catch (Exception e) 
		{
			log.errorWithTrace("Error comprobando si esta abierto el documento "+value, e);				
		}
		
		if(estado == 1) 
			res = true;
		else
			res = false;
		
		return res;				
	}
	
	private native int testHello(String value);
	
	public void abrirDocument(String path) {		
	}
	
	public int checkOpen() {
		EdsConfig properties = null;
		try {
			// Returns 1 only when the stored configuration exists and its open-document flag is
			// set; a missing configuration or any exception gives 0.
			properties = DocsecureManager.getDerbyProperties();				
			if(properties!=null){
				if(properties.getOpenDoc())
					return 1;			
				else
					return 0;	
			}
		} catch (DAOSysException e) {
			return 0;
		}catch(Exception e)
		{
			return 0;
		}
		finally
		{
			properties=null;
		}
		return 0;
	}
	
	public Boolean checkWindowOpen()
	{		
		Boolean res = false;
		int estado = 0;
		
		try 
		{
			// As with `testHello`, only 1 counts as open.
			estado = isOpen();
			log.error("Del wrapper llega: "+estado);			
		} 
		catch (Exception e) 
		{
			log.errorWithTrace("Error comprobando si esta abierta la aplicacion", e);				
		}
		
		if(estado == 1){					
			res = true;
		}
		else
		{
			res = false;
		}
		
		return res;				
	}
	
	private native int isOpen();
	
	public void setWatcherSleep()
	{
		sleepWatcher();
	}
	
	private native void sleepWatcher();
	
	public void setWatcherWakeUp()
	{
		wakeUpWatcher();
	}
	
	private native void wakeUpWatcher();
}
