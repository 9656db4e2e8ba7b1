/*
 * Turns an ESign signature instance into a Data object for the esigna XML signature format.
 * buildXMLSignDataFromEsignInstance gives the Data a random id. When the instance has a signature
 * image, it also fills in the page-size metadata and the signature box with its page as floating
 * data. It then calls setESignaXMLSignDataSourceData, which Base64-encodes the bytes of a
 * DataHandler into a SourceData. Failures in that helper come back as
 * ESignaXMLSignObjectException, which the builder catches and turns into a null result.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.xml.sign.object.BinaryBase64;
import com.valnomex.esigna.crypto.xml.sign.object.Data;
import com.valnomex.esigna.crypto.xml.sign.object.DataValue;
import com.valnomex.esigna.crypto.xml.sign.object.FloatingData;
import com.valnomex.esigna.crypto.xml.sign.object.MetaData;
import com.valnomex.esigna.crypto.xml.sign.object.SourceData;
import com.valnomex.esigna.crypto.xml.sign.object.exception.ESignaXMLSignObjectException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.activation.DataHandler;

public class ESignaXMLSignatureUtils {

	// ESignaXMLSignature namespace
	public static final String						NAMESPACE_URI											= "http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign";
	public static final String						NAMESPACE_PREFIX										= "esigna";

	// xades signature tag names 
	public static final String						SIGNATURES_ELEMENT										= "signatures";
	public static final String						SIGNATURE_ELEMENT										= "signature";
	public static final String						SIGNATURE_ID_ATTRIBUTE									= "id";
	public static final String						SIGNATURE_REFDATA_ATTRIBUTE								= "refData";
	public static final String						ID_SIGNATURE_PREFIX										= "SIGN-ID-";

	// xades DataID prefix
	public static final String						DATA_ID													= "DATA-ID-";
	/**
	 * Both prefixes are joined to UUID.randomUUID().toString(), which is 36 characters long, so
	 * every generated id is the prefix followed by a fresh 36-character UUID.
	 */
	public static final String						SOURCE_ID												= "SOURCE-ID-";

	// FloatingData fields name 
	public static final String						SIGNATURE_BOX_BOTTOM_X_FLOATING_DATA_FIELD_NAME			= "sigbox-bottomx";
	public static final String						SIGNATURE_BOX_BOTTOM_Y_FLOATING_DATA_FIELD_NAME			= "sigbox-bottomy";
	public static final String						SIGNATURE_BOX_TOP_X_FLOATING_DATA_FIELD_NAME				= "sigbox-topx";
	public static final String						SIGNATURE_BOX_TOP_Y_FLOATING_DATA_FIELD_NAME				= "sigbox-topy";
	public static final String						SIGNATURE_BOX_PAGE_FLOATING_DATA_FIELD_NAME					= "sigbox-page";

	// Metadata fields name 
	public static final String						DOCUMENT_SIZE_BOTTOM_X_METADATA_FIELD_NAME	= "documentsize-bottomx";
	public static final String						DOCUMENT_SIZE_BOTTOM_Y_METADATA_FIELD_NAME	= "documentsize-bottomy";
	public static final String						DOCUMENT_SIZE_TOP_W_METADATA_FIELD_NAME	= "documentsize-topw";
	public static final String						DOCUMENT_SIZE_TOP_H_METADATA_FIELD_NAME	= "documentsize-toph";

	private static final LogToolbox					log = LogToolbox.createLogInstance(ESignaXMLSignatureUtils.class.getName());

	/**
	 * Construye un objeto ESignaXMLSign.Data a partir de una instancia de firma
	 * @param sign
	 * @return
	 */
	public static Data buildXMLSignDataFromEsignInstance(ESign sign) {
		// Stays null, and null is returned, when sign is null. An exception after the Data is
		// created is logged and null is returned, so no partly filled Data comes back.
		Data esignaData = null;
		
		try {
			if (null != sign) {
				esignaData = new Data();
				// The id is drawn fresh on each call, so two calls with the same ESign return Data
				// objects with different ids.
				esignaData.setId(ESignaXMLSignatureUtils.DATA_ID + UUID.randomUUID().toString());
				
				// Without a signature image, the Data comes back carrying only its id, with no
				// metadata, floating data or source data.
				if ((null != sign.getSignatureImage())) {
					esignaData.setSignature(sign.getSignatureImage());
					
					MetaData metadata = new MetaData();
					List<DataValue> mdObjectsArray = new ArrayList<DataValue>();
					
					//Settings MetaData atributes
					Rectangle2D pdfSize = sign.getPdfDocumentSize();
					// A null page size still produces a MetaData, but one whose value list is
					// empty.
					if (null != pdfSize) {
						mdObjectsArray.add(new DataValue(ESignaXMLSignatureUtils.DOCUMENT_SIZE_BOTTOM_X_METADATA_FIELD_NAME, String.valueOf(pdfSize.getMinX())));
						mdObjectsArray.add(new DataValue(ESignaXMLSignatureUtils.DOCUMENT_SIZE_BOTTOM_Y_METADATA_FIELD_NAME, String.valueOf(pdfSize.getMinY())));
						mdObjectsArray.add(new DataValue(ESignaXMLSignatureUtils.DOCUMENT_SIZE_TOP_W_METADATA_FIELD_NAME, String.valueOf(pdfSize.getMaxX())));
						mdObjectsArray.add(new DataValue(ESignaXMLSignatureUtils.DOCUMENT_SIZE_TOP_H_METADATA_FIELD_NAME, String.valueOf(pdfSize.getMaxY())));
					}
					
					metadata.setMetaDataValue(mdObjectsArray);
					
					esignaData.setMetadata(metadata);
					
					//Settings FloatingData atributes				
					FloatingData fData = new FloatingData();
					
					// These wrapper values are unboxed by toString below, so a null coordinate or
					// page throws NullPointerException; the outer catch then makes the whole
					// method return null.
					Float bottomX = sign.getBottomXf();
					Float bottomY = sign.getBottomYf();
					Float topX = sign.getUpperXf();
					Float topY = sign.getUpperYf();
					Integer page = sign.getPageNumber();
					
					List<DataValue> floatingDataArray = new ArrayList<DataValue>();
					
					floatingDataArray.add(new DataValue(ESignaXMLSignatureUtils.SIGNATURE_BOX_BOTTOM_X_FLOATING_DATA_FIELD_NAME, bottomX.toString()));
					floatingDataArray.add(new DataValue(ESignaXMLSignatureUtils.SIGNATURE_BOX_BOTTOM_Y_FLOATING_DATA_FIELD_NAME, bottomY.toString()));
					floatingDataArray.add(new DataValue(ESignaXMLSignatureUtils.SIGNATURE_BOX_TOP_X_FLOATING_DATA_FIELD_NAME, topX.toString()));
					floatingDataArray.add(new DataValue(ESignaXMLSignatureUtils.SIGNATURE_BOX_TOP_Y_FLOATING_DATA_FIELD_NAME, topY.toString()));
					floatingDataArray.add(new DataValue(ESignaXMLSignatureUtils.SIGNATURE_BOX_PAGE_FLOATING_DATA_FIELD_NAME, page.toString()));
					
					fData.setFloatingDataValue(floatingDataArray);
					
					esignaData.setFloatingData(fData);
					
					//Settings ESignaXMLSignData atributes
					esignaData.setSourceData(ESignaXMLSignatureUtils.setESignaXMLSignDataSourceData(sign.getEsignaXmlData(), sign.getEsignaXmlDataUID()));
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al construir ESignaXML", e);
			esignaData = null;
		}
		
		return esignaData;
	}

	/**
	 * Construye un objeto SourceData a partir de un objeto DataHandler
	 * @param dh Flujo de bytes (DataHandler)
	 * @param suppliedPdfSourceDataId DataId a usar
	 * @return
	 * @throws ESignaXMLSignObjectException
	 */
	public static SourceData setESignaXMLSignDataSourceData(DataHandler dh,
			String suppliedPdfSourceDataId) throws ESignaXMLSignObjectException {
		BinaryBase64 binaryB64		= null;
		SourceData sourceData       = null;
		String sourceDataId 		= null;
		Base64Improved b64 			= null;
		byte[] by					= null;
		
		try {
			sourceData = new SourceData();
			
			binaryB64 = new BinaryBase64();
			// The id stays null unless a DataHandler is given.
			binaryB64.setId(null);
			
			// With a null DataHandler, the result is a SourceData whose BinaryBase64 has a null id
			// and no value set.
			if (null != dh){
				// A supplied id is used exactly as given, so the caller can keep an id it already
				// refers to elsewhere.
				if (null == suppliedPdfSourceDataId) {
					sourceDataId = ESignaXMLSignatureUtils.SOURCE_ID + UUID.randomUUID().toString();
				} else {
					sourceDataId = suppliedPdfSourceDataId;
				}
				binaryB64.setId(sourceDataId);
				
				b64 = new Base64Improved();				
				by = FileToolbox.DataHandlerToByteArray(dh);
				// The whole content of the handler is read into memory and encoded, and the
				// resulting bytes are turned into a String using the platform default charset.
				binaryB64.setValue(new String(b64.encodeToBase64(by)));
			}
			sourceData.setBinaryBase64(binaryB64);
		}catch(Exception e){
			log.errorWithTrace("Error durante el establecimiento del objeto SourceData ", e);
			// The error is both logged here and rethrown wrapped, so callers that also log it
			// record it twice.
			throw new ESignaXMLSignObjectException("Error durante el establecimiento del objeto SourceData ", e);
		}
		
		return sourceData;
	}

}
