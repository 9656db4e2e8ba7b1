package com.valnomex.esigna.batchServer.business;

import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchEFcontractFileProcessor;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchKScontractFileProcessor;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchPKCS7FileProcessor;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchSignedPDFFileProcessor;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchUBLInvoiceFileProcessor;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchXMLDSigFileProcessor;
import com.valnomex.esigna.batchServer.business.fileProcessors.BatchXMLInvoiceFileProcessor;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A factory to use abstract processors defined on DataFilesAPI
 * 
 */
public class BatchFileProcessorFactory extends FileProcessorFactory {

	/**
	 * Returns a representation of an existing file in the local file system
	 * 
	 * @param path
	 *            The physical path to the file over local system
	 * @return A BatchFileProcessor instance for interact with the file
	 */
	public static synchronized BatchFileProcessor getBatchFileProcessor(String path) throws FileNotFoundException {
		BatchFileProcessor rtn = null;
		// The charset detected from the file is held in the static ByteArray.userCharset while the
		// candidates are built. It is shared by every caller, so the finally block below resets
		// it.
		try {
			// Set Global Charset
			ByteArray.userCharset = ByteArray.getCharset(path);

			if (rtn == null) {
				// try KScontract: kept only when it recognises the file, like every other
				// candidate
				rtn = new BatchKScontractFileProcessor(path);
				rtn.initializeData();
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}

			// Candidates are tried in a fixed order. One is kept only if getFileProcessor accepts
			// it for this path; otherwise rtn goes back to null and the next candidate runs.
			if (rtn == null) {
				// try XMLDSIG
				rtn = new BatchXMLDSigFileProcessor(path);
				rtn.initializeData();
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try PKCS7
				rtn = new BatchPKCS7FileProcessor(path);
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try Signed PDF
				rtn = new BatchSignedPDFFileProcessor(path);
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try UBL
				rtn = new BatchUBLInvoiceFileProcessor(path);
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try EFcontract
				rtn = new BatchEFcontractFileProcessor(path);
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try XMLInvoice
				rtn = new BatchXMLInvoiceFileProcessor(path);
				if (getFileProcessor(path, rtn) == null) {
					rtn = null;
				}
			}
		} catch (Exception ex) {
			// Any exception while probing ends detection at once and returns null. The remaining
			// formats are not tried.
			ex.printStackTrace();
			rtn = null;
		} finally {
			// Runs on every exit, including failures, so the charset set above never outlives this
			// call.
			ByteArray.userCharset = "";
		}
		return rtn;
	}

	/**
	 * Returns a local file representation of an input stream
	 * 
	 * @param is
	 *            The InputStream with the file data
	 * @return A BatchFileProcessor instance for interact with the file
	 */
	public static BatchFileProcessor getBatchFileProcessor(InputStream is) throws FileNotFoundException {
		// Only UBL, XMLInvoice and EFcontract are probed from a stream. Unlike the path overload,
		// exceptions from the candidates propagate to the caller.
		BatchFileProcessor rtn = null;
		try {
			if (rtn == null) {
				// try UBL
				rtn = new BatchUBLInvoiceFileProcessor(is);
				rtn.initializeData();
				if (getFileProcessor(is, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try XMLInvoice
				rtn = new BatchXMLInvoiceFileProcessor(is);
				if (getFileProcessor(is, rtn) == null) {
					rtn = null;
				}
			}

			if (rtn == null) {
				// try EFcontract
				rtn = new BatchEFcontractFileProcessor(is);
				if (getFileProcessor(is, rtn) == null) {
					rtn = null;
				}
			}

			return rtn;
		} finally {
			// The return value is already evaluated at this point, so clearing rtn here does not
			// change what the caller receives.
			rtn = null;
		}
	}

}
