/*
 * Holds one mail attachment's file name, content type, bytes and filter key, and writes the bytes
 * into a directory. saveAttachment builds the target path from the stored name and refuses any
 * path that resolves outside the directory. It then creates missing parent folders and asks
 * checkExist for a name not yet taken, so an existing file is never overwritten.
 */
package com.valnomex.esigna.signer.gui.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Contiene los datos de un attachment, pensado para el eSignaMailRecover 
 * (MailRecover)
 */
public class Attachment {

	private String FileName;

	private String ContentType;

	private  byte[] content;
	
	private static String REN_STRING=" - Copia";
	
	private String filterKey;
	

	public void setContentType(String ContentType) {
		this.ContentType = ContentType;
	}

	public void setFileName(String FileName) {
		this.FileName = FileName;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileName() {
		return FileName;
	}

	public String getContentType() {
		return ContentType;
	}
	
	public void  setFilterKey(String filterKey){
		this.filterKey=filterKey;
	}

	public String getFilterKey() {
		return filterKey;
	}

	public boolean saveAttachment(String dirpath) {
		FileOutputStream fos=null;
		boolean rtn=false;
		try {
			String fpath = dirpath + File.separator + FileName;

			// Canonical paths resolve ".." and links, so a name such as "../x" is rejected here
			// and the method returns false.
			if (!isInsideDir(new File(dirpath + File.separator), new File(fpath))) {
				return false;
			}

			new File(fpath).getParentFile().mkdirs();
			
			fos = new FileOutputStream(checkExist(fpath, fpath, 0));

			fos.write(content);
			rtn=true;
			fos.close();
			fos=null;
		} catch (Exception Ex) {
			Ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rtn;

	}
	
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /data2 from passing a startsWith test
		// against /data.
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Recurses until a free name is found. If a.pdf exists, it tries "a - Copia.pdf" next, then "a
	 * - Copia (2).pdf", "(3)" and so on, with basepath keeping the " - Copia" stem. A name without
	 * a dot gets no extension, and an exception returns an empty string.
	 */
	private String checkExist(String filepath, String basepath, int count){
		 String renPath="";
		 File ftorename=new File(filepath);
		 String[] fnamesplit;
		 String path, extension =".";
		 String bpath;
		 
		 try{
			if(ftorename.exists()){
				 bpath=basepath;
				 fnamesplit=ftorename.getName().split("\\.", -1);
				 extension = fnamesplit.length > 1 ? extension + fnamesplit[fnamesplit.length-1] : "";
				 path=filepath.substring(0, filepath.length()-extension.length());
				 if(count==0){
					 renPath=path + Attachment.REN_STRING + extension;
					 bpath=path + Attachment.REN_STRING;
					 count++;
				 }else {
					 renPath = bpath + " (" + String.valueOf(count) + ")" + extension;
				 }
				 renPath=checkExist(renPath, bpath, count+1);
			}else {
				renPath = filepath;
			}
			
		} catch(Exception Ex){
			Ex.printStackTrace();
		}
		
		return renPath;
	}

}
