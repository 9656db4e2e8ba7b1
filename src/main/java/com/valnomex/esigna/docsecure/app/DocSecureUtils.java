/*
 * Rewrites a Word document in place by loading it with docx4j and saving it back to the same path,
 * but only when its detected MIME type is one of the three DOCX-family types. Any failure is
 * logged, not thrown.
 */
package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.MimeToolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;

import org.docx4j.openpackaging.packages.OpcPackage;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class DocSecureUtils {
  
  static LogToolbox log = LogToolbox.createLogInstance(DocSecureUtils.class.getName());
  
  static String DOCX_MIME = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
  static String DOCX_AUX_MIME = "application/x-tika-ooxml";
  static String DOCX_AUX2_MIME = "application/zip";

  static String DOC_MIME = "application/msword";
  static String DOC_RTF_MIME = "text/rtf";
  static String DOC_AUX_MIME = "application/x-tika-msoffice";
  
  static String PDF_MIME = "application/pdf";
  static String PDF_AUX_MIME = "text/plain";
  public static void fixDocxDocument(String path) {
    DataHandler dh=null;
    InputStream is=null;
    try {
      dh = FileToolbox.FileToDataHandler(new File(path));
      is=dh.getInputStream();
      String mime = MimeToolbox.getMimeType(dh);
      // A null MIME type, or any other type such as text/rtf or application/pdf, skips the rewrite
      // without error.
      if (mime!=null) {
        if (mime.equals(DOCX_MIME) || mime.equals(DOCX_AUX_MIME) || mime.equals(DOCX_AUX2_MIME)) {
          OpcPackage opcPackage = OpcPackage.load(is);
          // The cast assumes the loaded package is a word-processing package; a zip of another
          // kind throws ClassCastException, which the catch below logs.
          WordprocessingMLPackage wordMLPackage = (WordprocessingMLPackage) opcPackage;
          wordMLPackage.save(new File(path));
        }
      }
    }
    catch(Throwable e) {
      log.errorWithTrace("Error intentando arreglar el docx corrupto", e);
    }
    finally {
      // The stream is closed even when loading or saving threw; a failure while closing is
      // ignored.
      try { if (is != null) is.close(); }catch(IOException e) {}
    }
  }
  
}
