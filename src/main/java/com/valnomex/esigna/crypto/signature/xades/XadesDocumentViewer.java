/*
 * Reads a XAdES signature, given as a file name or as bytes, through an xmlXPathManager built once
 * in the constructor. It reports the signing time and the original file name and extension, taken
 * from the first DataObjectFormat Description. It also extracts enveloped content: the first
 * SignedInfo Reference whose "#id" URI matches a Signature Object is located, and that Object's
 * Base64 text is decoded in chunks. The decoded bytes go to a caller stream, a byte array, or a
 * file whose path createDestinationFile chooses. Several interface methods return fixed values or
 * throw UnsupportedOperationException.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.signature.ESignDocumentViewer;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.activation.DataHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

public class XadesDocumentViewer implements ESignDocumentViewer {
   private static final LogToolbox logger = LogToolbox.createLogInstance(XadesDocumentViewer.class.getName());

   /**
    * Cached by extractOriginalFileInfo; when both this field and originalExtension are empty, the
    * getters run extraction again.
    */
   private String originalFileName = "";
   private String originalExtension = "";
   protected byte[] mstrData = null;
   protected String mstrFilename = "";
   protected String mstrTmpPath = "";
   /**
    * When non-empty, createDestinationFile uses this as the complete output file path instead of
    * building a path under the temp directory.
    */
   protected String mDestinationPath = "";

   /**
    * Every lookup in this class goes through this parsed view of the signature.
    */
   private xmlXPathManager xPathManager;

   private NodeList referenceNodes;

   public XadesDocumentViewer(String filename) throws Exception {
      mstrFilename = filename;
      // The default output directory is the JVM temp directory from java.io.tmpdir.
      mstrTmpPath = System.getProperty("java.io.tmpdir");

      xPathManager = new xmlXPathManager(this.mstrFilename);
   }

   public XadesDocumentViewer(byte[] data) throws Exception {
      mstrData = data;
      mstrTmpPath = System.getProperty("java.io.tmpdir");

      xPathManager = new xmlXPathManager(data);
   }

   public void setTempFilePath(String strPath) {
      mDestinationPath = strPath;
   }

   public void setApplyTransforms(boolean transforms) {
   }

   /**
    * Reads the first SigningTime at the QualifyingProperties path and parses it in the XML Schema
    * date-time format; any exception, such as one from a missing or malformed value, yields null.
    */
   public Date getSigningTime() {
      Date signingTime = null;

      try {
         String strdatetime = xPathManager.getFirstValue
                 ("QualifyingProperties/SignedProperties/SignedSignatureProperties/SigningTime");

         signingTime = AppFormatter.getDatetime(strdatetime, AppFormatter.DATETIME_FORMAT_XML_SCHEME, false);
      }catch (Exception e){
         signingTime = null;
      }

      return signingTime;
   }


   private void extractOriginalFileInfo() {
      try {
         this.originalFileName = "";
         this.originalExtension = "";
         String[] formatDescription = null;

         // Only the first Description found is used.
         formatDescription = xPathManager.getAllValues("DataObjectFormat", "Description");

         if (formatDescription != null && formatDescription.length > 0) {
            this.originalFileName = FileToolbox.getFileName(formatDescription[0]);
            this.originalExtension = FileToolbox.getFileExtension(formatDescription[0]);

            // For example, "pdf" has no extension and is shorter than 4 characters, so it is
            // treated as the extension and the name is cleared.
            if (this.originalExtension.equals("")) {
               if (this.originalFileName.length() < 4) {
                  this.originalExtension = this.originalFileName;
                  this.originalFileName = "";
               }
            }

            // For example, a name of length 4 with an extension of length 3 leaves the name empty.
            if (this.originalFileName.length() == this.originalExtension.length() + 1) {
               this.originalFileName = "";
            }
         }
      } catch (Exception e) {
         this.originalFileName = "";
         this.originalExtension = "";
      }
   }

   public String getOriginalFileName() {
      // Extraction runs again on every call for as long as both cached fields stay empty.
      if (this.originalExtension.equals("") && this.originalFileName.equals("")) {
         this.originalFileName = "";
         extractOriginalFileInfo();
      }

      return this.originalFileName;
   }

   public String getOriginalExtension() {
      if (this.originalExtension.equals("") && this.originalFileName.equals("")) {
         this.originalExtension = "";
         extractOriginalFileInfo();
      }

      return this.originalExtension;
   }

   public boolean hasXsltTransformation() {
      return false;
   }

   protected String createDestinationFile() throws IOException {
      File fileOutput = null;

      String originalFileName;

      if (!mDestinationPath.equals("")) {
         // The destination path also replaces mstrTmpPath, and it is itself the path that is
         // returned.
         mstrTmpPath = mDestinationPath;
         fileOutput = new File(mstrTmpPath);
         FileToolbox.createPathDirs(mstrTmpPath);
      } else {
         originalFileName = getOriginalFileName();

         if (originalFileName.equals("")) {
            String originalExtension = getOriginalExtension();

            if (originalExtension.equals("")) {
               // With neither a name nor an extension, File.createTempFile creates a file named
               // esig, a generated part and ".tmp" in the temp directory.
               originalExtension = "tmp";
            }

            if (!isPlainFileName(originalExtension)) {
               throw new IOException("Invalid file extension: " + originalExtension);
            }

            fileOutput = File.createTempFile("esig", "." + originalExtension, new File(mstrTmpPath));
         } else {
            if (!isPlainFileName(originalFileName)) {
               throw new IOException("Invalid file name: " + originalFileName);
            }

            // For example, the Description "report.pdf" produces report.pdf in the temp directory;
            // unlike the temp-file branch, this does not create the file.
            fileOutput = new File(this.mstrTmpPath, originalFileName);
         }
      }

      return fileOutput.getAbsolutePath();
   }

   /**
    * Rejects a name containing a slash or backslash, a name equal to "." or "..", and any name
    * that File.getName would shorten, so the file stays directly in the chosen directory.
    */
   private static boolean isPlainFileName(String name) {
      return name.indexOf('/') < 0 && name.indexOf('\\') < 0
              && !name.equals(".") && !name.equals("..")
              && new File(name).getName().equals(name);
   }

   public void decodeSignedFiles(OutputStream outstream) {
      try {
         String value = "";

         referenceNodes = xPathManager.findNL("//SignedInfo/Reference");

         Node curObject = null;

         if (referenceNodes.getLength() > 0) {
            for (int i = 0; i < referenceNodes.getLength(); i++) {
               Node currentNode = referenceNodes.item(i);
               // A reference without a URI attribute makes getNamedItem return null, which throws
               // here; the catch below logs it and nothing is written.
               value = currentNode.getAttributes().getNamedItem("URI").getNodeValue();

               if (value != null) {
                  // Only same-document references are followed: "#obj1" becomes "obj1", while
                  // empty and external URIs are skipped.
                  if (value.isEmpty() || value.charAt(0) != '#') {
                     continue;
                  }

                  value = value.substring(1);
               }

               // The loop stops at the first reference that resolves to an Object, so at most one
               // Object is decoded.
               curObject = xPathManager.find("//Signature//Object[@Id='" + value + "']");

               if (curObject != null) {
                  Node idNode = currentNode.getAttributes().getNamedItem("Id");
                  value = idNode != null ? idNode.getNodeValue() : null;

                  break;
               }
            }
         }

         if (curObject != null) // Entiendo que solo debe haber un dato signado, entonces se usa el getFirstChild
         {
            // The MIME decoder ignores characters outside the Base64 alphabet, such as carriage
            // returns left after the newlines are stripped.
            Base64.Decoder decoder = Base64.getMimeDecoder();
            int buflen;
            int tamanio;

            if (curObject.hasChildNodes()) {
               buflen = curObject.getFirstChild().getNodeValue().replaceAll("\n", "").length();
            } else {
               buflen = 0;
            }

            // The chunk size of 524288 characters is a multiple of 4, so each full chunk ends on a
            // complete Base64 group.
            if (buflen < 524288) {
               tamanio = buflen;
            } else {
               tamanio = 524288;
            }

            int i = 0;

            while (i < buflen) {
               outstream.write(decoder.decode(curObject.getFirstChild().getNodeValue().
                       replaceAll("\n", "").substring(i, i + tamanio)));
               outstream.flush();

               // For example, with buflen 1,200,000 the chunks are 0 to 524288, 524288 to 1048576,
               // and then 151424 characters, after which i reaches 1572864 and the loop ends.
               if ((buflen - (i + 524288)) > 524288) {
                  tamanio = 524288;
               } else {
                  tamanio = (buflen - (i + 524288));
               }

               i += 524288;
            }

            // On success the caller's stream is closed here, including when buflen is 0.
            outstream.close();
         }
      } catch (Exception e) {
         // Errors are logged and not rethrown, so callers cannot tell from this method whether
         // decoding succeeded.
         logger.errorWithTrace("", e);
      }
   }

   public byte[] decodeSignedFiletoBytes() {
      byte[] bytesdecodedfile = null;

      try {
         ByteArrayOutputStream outstream = new ByteArrayOutputStream();
         // Decoding failures are logged inside decodeSignedFiles, so they show up here as an empty
         // or partial array rather than null.
         decodeSignedFiles(outstream);
         bytesdecodedfile = outstream.toByteArray();

      } catch (Exception e) {
         logger.errorWithTrace("", e);
         bytesdecodedfile = null;
      }

      return bytesdecodedfile;
   }

   public String decodeSignedFiles() {
      String fileName = "";

      OutputStream outstream = null;

      try {
         fileName = createDestinationFile();

         outstream = new FileOutputStream(fileName);

         decodeSignedFiles(outstream);

      } catch (Exception e) {
         logger.errorWithTrace("", e);
         // An empty string signals that the path could not be built or the stream could not be
         // opened.
         fileName = "";
      } finally {
         // The stream is closed in finally as well, which covers failures before decodeSignedFiles
         // closes it itself.
         if (outstream != null) {
            try {
               outstream.close();
            } catch (IOException e) {
               logger.errorWithTrace("", e);
            }
         }
      }

      return fileName;
   }

   public void analizeElement(Node curElement) throws Exception {
   }

   public String[] getResolvedReferences() {
	  
      return null;
   }

   public boolean[] getResolvedReferenceStatus() {
	   return null;
   }

   @Override
   public String decodeSignedFiles(String rutaArchivo) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public DataHandler decodeSignedFiletoDataHandler() {
      throw new UnsupportedOperationException("Not supported yet.");
   }
}
