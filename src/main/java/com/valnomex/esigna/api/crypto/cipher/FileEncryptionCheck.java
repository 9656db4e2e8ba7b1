/*
 * Runs an encryption round trip on one file: it reads the input file into memory, gives it and a
 * PKCS12 keystore to eSignaEncryption to get the encrypted text, and writes that text to a second
 * file. It then reads that file back and passes its bytes, with the same keystore, to a fresh
 * eSignaEncryption through initDecrypt. Failures are logged, not thrown.
 */
package com.valnomex.esigna.api.crypto.cipher;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileEncryptionCheck {
	
	private static final LogToolbox logger = LogToolbox
			.createLogInstance(FileEncryptionCheck.class.getName());
    
    static void runRoundTrip() {
        FileInputStream fis = null;
        try {
        	eSignaEncryption test = new eSignaEncryption();
        	
            CryptoUtils.registerBCProvider();

        	String dire = "C:\\certificado\\ee17cc4ab5ee41a1b0b7ada4d.p12";
			String pas = "<keystore-password>";
			test.setRep("PKCS12");

            byte[] data;
            fis = new FileInputStream("C:\\tmp\\det.txt");
            // The buffer is sized from available() and filled by one read call, so the file is
            // taken in as a single array.
            data = new byte[fis.available()];
            fis.read(data);
            
            test.setData(data);
            
            // The keystore is set after setRep and setData, and the encrypted text is requested
            // only once both are in place.
            test.setKeystore(dire, pas);
            String datosCifrados = test.getEncryptedData();
            FileOutputStream fileout = null;
			try {
				byte[] dataAsByteArray = datosCifrados.getBytes();
				fileout = new FileOutputStream("C:\\tmp\\nuevo.cipher");
				fileout.write(dataAsByteArray);
			} catch (Exception e) {
				logger.errorWithTrace( "Unable to create 'aEnc.xml'.", e);
				// Returning here skips the decryption half, but both finally blocks still close
				// their streams.
				return;
			} finally {
				if (fileout != null) {
					fileout.close();
				}
			}
           
			FileInputStream fis2 = null;
            try {
            	byte[] data2;
                fis2 = new FileInputStream("C:\\tmp\\nuevo.cipher");
                data2 = new byte[fis2.available()];
                fis2.read(data2);

            	eSignaEncryption test2 = new eSignaEncryption();

            	test2.setData(data2);
            
            	
            	// Decryption uses the same keystore type, path and password as encryption.
            	test2.initDecrypt("PKCS12", dire, pas);

            	logger.debug( "OK.");
			} catch (Throwable e) {
				logger.errorWithTrace( "Unable to create 'aDesEnc.xml'.", new Exception(e));
			} finally {
				if (fis2 != null) {
					fis2.close();
				}
			}
        } catch (Throwable ex) {
        	logger.debug( "Unable to read the input XML file.", ex);
        } finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.errorWithTrace("[encriptacion2] Error cerrando manejador.", e);
				}
			}
        }
    }
}
