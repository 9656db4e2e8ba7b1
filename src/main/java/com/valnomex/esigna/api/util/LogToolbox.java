/*
 * Wraps a commons-logging Log so that messages carry the caller's location and, optionally,
 * request context. The fatal, error, warn, info and debug methods walk the current thread's stack
 * through whoIsMyDaddy. Debug does so only when debug output is enabled. The frame found gives a
 * "[metodo: ...] [linea: ...]" prefix, or "[eSigna]" when there is none. getExtendedInfoContent
 * then appends data from the thread's RequestInfo. The createLogInstance factories use the same
 * stack walk to name the logger after the calling class. logApp variants write at the custom
 * APPLICATION level when the backing logger is Log4J, and otherwise fall back to info.
 */
package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.logging.XLevel;
import com.valnomex.esigna.api.web.model.RequestInfo;
import com.valnomex.esigna.api.web.model.ThreadRequestInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;

public class LogToolbox implements Serializable{

	/**
	 * Backing logger, chosen by name at construction; all output and level checks go through it.
	 */
	private Log log;
	/**
	 * When true, each message that builds a suffix gets the request-context text from the thread's
	 * RequestInfo; it can be changed later through setExtendedInfo.
	 */
	private boolean extendedInfo;
	
	/**
	 * Logger name used when no class name is supplied or when the caller's frame cannot be found.
	 */
	private static final String DEFAULT_CLASS = "com.valnomex.esigna";
	private static final boolean DEFAULT_EXTENDED_INFO = true;
	
	public LogToolbox() {
		this.extendedInfo = LogToolbox.DEFAULT_EXTENDED_INFO;
		this.log = LogFactory.getLog(LogToolbox.DEFAULT_CLASS);
	}
	
	public LogToolbox(boolean extendedInfo) {
		this.extendedInfo = extendedInfo;
		this.log = LogFactory.getLog(LogToolbox.DEFAULT_CLASS);
	}
	
	public LogToolbox(String clazz) {
		this.extendedInfo = LogToolbox.DEFAULT_EXTENDED_INFO;
		this.log = LogFactory.getLog(clazz);
	}
	
	public LogToolbox(String clazz, boolean extendedInfo) {
		this.extendedInfo = extendedInfo;
		this.log = LogFactory.getLog(clazz);
	}
	
	/**
	 * Retorna un LogToolbox con el nombre de la clase desde donde se le invoca
	 */
	public static LogToolbox createLogInstance() {
		// whoIsMyDaddy is called directly from here, so the frame it returns belongs to the class
		// that invoked createLogInstance, and that class name becomes the logger name.
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		LogToolbox result = null;
		if (daddy != null) {
			result = new LogToolbox(daddy.getClassName());
		}
		else {
			// No caller frame is available, so the shared default logger name is used.
			result = new LogToolbox(LogToolbox.DEFAULT_CLASS);
		}
		return result;
	}
	
	/**
	 * Returns the frame three levels below the top of the stack: element 0 is
	 * Thread.getStackTrace, 1 is this method, 2 is the LogToolbox method that asked, and 3 is
	 * whoever called that method. The depth is fixed, so the real caller is reported only when the
	 * public method calls whoIsMyDaddy directly; any intermediate helper shifts the result by one
	 * frame. Returns null for stacks shorter than four entries.
	 */
	private static StackTraceElement whoIsMyDaddy() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StackTraceElement res = null;
		if (elements.length >= 4 && elements[3] != null) {
			res = elements[3];
		}
		return res;
	}
	
	/**
	 * Retorna un LogToolbox con el nombre de la clase desde donde se le invoca (por quien la usa)
	 */
	public static LogToolbox createLogInstance(boolean extendedInfo) {
		// Same stack lookup as the no-argument factory, but the caller also chooses the
		// extended-info flag.
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		LogToolbox result = null;
		if (daddy != null) {
			result = new LogToolbox(daddy.getClassName(),extendedInfo);
		}
		else {
			result = new LogToolbox(LogToolbox.DEFAULT_CLASS,extendedInfo);
		}
		return result;
	}
	
	/**
	 * Skips the stack walk and names the logger explicitly.
	 */
	public static LogToolbox createLogInstance(String clazz) {
		return new LogToolbox(clazz);
	}
	
	public static LogToolbox createLogInstance(String clazz, boolean extendedInfo) {
		return new LogToolbox(clazz,extendedInfo);
	}
	
	/**********
	 * Logging
	 *********/
	
	public void logApp(Object object) {
		try {
			// Only a Log4J-backed logger can take the custom APPLICATION level; that path writes
			// the raw object without the [eSigna APPLICATION] prefix or the request-context
			// suffix.
			if (this.log instanceof Log4JLogger) {
				((Log4JLogger)this.log).getLogger().log(XLevel.APPLICATION,object);
			}
			else {
				this.log.info("[eSigna APPLICATION]"+this.getExtendedInfoContent()+" - "+object);
			}
		}
		catch (Exception e) {
			// Any exception on the path above is retried as a plain info message, so the
			// application entry is still written.
			this.log.info("[eSigna APPLICATION]"+this.getExtendedInfoContent()+" - "+object);
		}
	}
	
	public void fatal(Object object) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.fatal("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object);
		}
		else {
			// Without a caller frame only the fixed [eSigna] tag precedes the context and message.
			this.log.fatal("[eSigna]"+this.getExtendedInfoContent()+" - "+object);
		}
	}
	
	public void error(Object object) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.error("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object);
		}
		else {
			this.log.error("[eSigna]"+this.getExtendedInfoContent()+" - "+object);
		}
	}
	
	public void warn(Object object) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.warn("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object);
		}
		else {
			this.log.warn("[eSigna]"+this.getExtendedInfoContent()+" - "+object);
		}
	}
	
	public void info(Object object) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.info("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object);
		}
		else {
			this.log.info("[eSigna]"+this.getExtendedInfoContent()+" - "+object);
		}
	}
	
	public void debug(Object object) {
		// Checked before the stack walk and string building, so disabled debug output costs only
		// this test.
		if (this.log.isDebugEnabled()) {
			StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
			if (daddy != null) {
				this.log.debug("[metodo: "+daddy.getMethodName()+"] "
						+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object);
			}
			else {
				this.log.debug("[eSigna]"+this.getExtendedInfoContent()+" - "+object);
			}
		}
	}
	
	public void debug(Object object, boolean print) {
		// The print flag lets a caller silence one particular debug statement even while debug
		// output is enabled.
		if (this.log.isDebugEnabled() && print) {
			StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
			if (daddy != null) {
				this.log.debug("[metodo: "+daddy.getMethodName()+"] "
						+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object);
			}
			else {
				this.log.debug("[eSigna]"+this.getExtendedInfoContent()+" - "+object);
			}
		}
	}
	
	/******************
	 * Logging con motivo
	 ******************/
	public void logApp(Object object, Throwable t) {
		try {
			// The throwable is reduced to its class name and message in a {Motivo: ...} suffix, so
			// no stack trace reaches the log on either path.
			if (this.log instanceof Log4JLogger) {
				((Log4JLogger)this.log).getLogger().log(XLevel.APPLICATION,object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
			}
			else {
				this.log.info("[eSigna APPLICATION]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
			}
		}
		catch (Exception e) {
			this.log.info("[eSigna APPLICATION]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
		}
	}
	
	public void fatal(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			// With a caller frame the throwable goes to the logger, which prints its trace; the
			// fallback branch only appends class and message in a {Motivo: ...} suffix.
			this.log.fatal("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.fatal("[eSigna]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
		}
	}
	
	public void error(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.error("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.error("[eSigna]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
		}
	}
	
	public void warn(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.warn("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.warn("[eSigna]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
		}
	}
	
	public void info(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.info("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.info("[eSigna]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
		}
	}
	
	public void debug(Object object, Throwable t) {
		if (this.log.isDebugEnabled()) {
			StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
			if (daddy != null) {
				this.log.debug("[metodo: "+daddy.getMethodName()+"] "
						+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
			}
			else {
				this.log.debug("[eSigna]"+this.getExtendedInfoContent()+" - "+object+" {Motivo: ["+t.getClass().getName()+"] "+t.getMessage()+"}");
			}
		}
	}
	
	/******************
	 * Logging conTrace
	 ******************/
	
	public void logAppWithTrace(Object object, Throwable t) {
		try {
			// Unlike logApp(Object, Throwable), the throwable is passed through so the backend
			// prints its full trace.
			if (this.log instanceof Log4JLogger) {
				((Log4JLogger)this.log).getLogger().log(XLevel.APPLICATION,object,t);
			}
			else {
				// Delegates to infoWithTrace, whose own stack lookup then reports logAppWithTrace
				// as the caller frame rather than the code that called it.
				this.infoWithTrace("[eSigna APPLICATION]"+this.getExtendedInfoContent()+" - "+object,t);
			}
		}
		catch (Exception e) {
			this.infoWithTrace("[eSigna APPLICATION]"+this.getExtendedInfoContent()+" - "+object,t);
		}
	}
	
	/**
	 * Both branches pass the throwable to the logger, so the trace is printed whether or not a
	 * caller frame was found.
	 */
	public void fatalWithTrace(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.fatal("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.fatal("[eSigna]"+this.getExtendedInfoContent()+" - "+object,t);
		}
	}
	
	public void errorWithTrace(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.error("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.error("[eSigna]"+this.getExtendedInfoContent()+" - "+object,t);
		}
	}
	
	public void warnWithTrace(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.warn("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.warn("[eSigna]"+this.getExtendedInfoContent()+" - "+object,t);
		}
	}
	
	public void infoWithTrace(Object object, Throwable t) {
		StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
		if (daddy != null) {
			this.log.info("[metodo: "+daddy.getMethodName()+"] "
					+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
		}
		else {
			this.log.info("[eSigna]"+this.getExtendedInfoContent()+" - "+object,t);
		}
	}
	
	public void debugWithTrace(Object object, Throwable t) {
		if (this.log.isDebugEnabled()) {
			StackTraceElement daddy = LogToolbox.whoIsMyDaddy();
			if (daddy != null) {
				this.log.debug("[metodo: "+daddy.getMethodName()+"] "
						+	   "[linea: "+String.valueOf(daddy.getLineNumber())+"]"+getExtendedInfoContent()+" - "+object,t);
			}
			else {
				this.log.debug("[eSigna]"+this.getExtendedInfoContent()+" - "+object,t);
			}
		}
	}
	
	/*********
	 * "Flags"
	 *********/
	
	public boolean isFatalEnabled() {
		// Level checks delegate straight to the backing logger, letting callers skip building
		// expensive messages.
		return this.log.isFatalEnabled();
	}
	
	public boolean isErrorEnabled() {
		return this.log.isErrorEnabled();
	}
	
	public boolean isWarnEnabled() {
		return this.log.isWarnEnabled();
	}
	
	public boolean isInfoEnabled() {
		return this.log.isInfoEnabled();
	}

	public boolean isDebugEnabled() {
		return this.log.isDebugEnabled();
	}
	
	public void setExtendedInfo(boolean extendedInfo) {
		this.extendedInfo = extendedInfo;
	}
	
	public boolean isExtendedInfo() {
		return extendedInfo;
	}
	
	/**
	 * Builds the request-context suffix from the thread's RequestInfo: each present field becomes
	 * "name: value", joined by " / ", and the whole is wrapped as " {...}" with a leading space.
	 * For example, idOrganization 5, idUser 7 and url /doc give " {idOrganization: 5 / idUser: 7 /
	 * url: /doc}". Returns an empty string if there is no RequestInfo, it is empty, every field is
	 * null or blank, or reading it throws.
	 */
	private String generateExtendedInfoContent(){
		String rtn = null;
		RequestInfo ri = null;
		
		try {
			ri = ThreadRequestInfoManager.getRequestInfo();

			if(ri != null && !ri.isEmpty()){
				rtn = "";
				// Id fields are only null-checked and rendered with toString; the string fields
				// below are also skipped when empty.
				if(ri.getIdOrganization() != null){
					// The separator is added only once a field precedes it, so the first present
					// field gets none.
					if(!rtn.equals("")) rtn = rtn.concat(" / ");
					rtn = rtn.concat("idOrganization: ").concat(ri.getIdOrganization().toString());
				}
				if(ri.getIdUser() != null){
					if(!rtn.equals("")) rtn = rtn.concat(" / ");
					rtn = rtn.concat("idUser: ").concat(ri.getIdUser().toString());
				}
				if(ri.getUserClass() != null && !ri.getUserClass().equals("")){
					if(!rtn.equals("")) rtn = rtn.concat(" / ");
					rtn = rtn.concat("userClass: ").concat(ri.getUserClass());
				}
				if(ri.getIdService() != null && !ri.getIdService().equals("")){
					if(!rtn.equals("")) rtn = rtn.concat(" / ");
					rtn = rtn.concat("idService: ").concat(ri.getIdService());
				}
				if(ri.getIdView() != null && !ri.getIdView().equals("")){
					if(!rtn.equals("")) rtn = rtn.concat(" / ");
					rtn = rtn.concat("idView: ").concat(ri.getIdView());
				}
				if(ri.getUrl() != null && !ri.getUrl().equals("")){
					if(!rtn.equals("")) rtn = rtn.concat(" / ");
					rtn = rtn.concat("url: ").concat(ri.getUrl());
				}
				
				if(!rtn.equals("")) rtn = " {".concat(rtn).concat("}");
			}
			else rtn = "";

		}
		catch (Exception e) {
			// A failure while reading request context must not stop the log call, so it degrades
			// to no suffix.
			rtn   = ""; 
		}
		finally{
			ri  = null;
		}
		
		return rtn;
	}
	
	private String getExtendedInfoContent(){
		String rtn = null;
		
		// When disabled, the thread's RequestInfo is never consulted.
		if(this.extendedInfo) rtn = this.generateExtendedInfoContent();
		else rtn = "";
		
		return rtn;
	}
	
	/**
	 * Renders a throwable's printed stack trace as a string; returns null for a null argument or
	 * if rendering throws.
	 */
	public static String getStackTrace(Throwable t){
		String          rtn  = null;
		ByteArrayOutputStream   baos = null;
		PrintWriter     pw   = null;
		
		try{
			
			if(t == null) 					throw new Exception("Parámetro incorrecto.");
			
			baos = new ByteArrayOutputStream();
			pw = new PrintWriter(baos);
			t.printStackTrace(pw);
			// The PrintWriter buffers characters, so it must be flushed before the byte array is
			// read or the text could be incomplete.
			pw.flush();
			baos.flush();
			
			// Bytes are decoded with the platform default charset.
			rtn = baos.toString();
			
			pw.close();
			baos.close();
		}
		catch(Exception e){
			rtn = null;
		}
		finally{
			baos = null;
			pw   = null; 
		}
		
		return rtn;
	}

}
