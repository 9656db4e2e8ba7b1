package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.Serializable;

import javax.activation.DataHandler;

/**
 * Serializable holder for an embedded file. The content is kept as a base64 string, so it
 * serializes as a single field.
 */
public class PdfAttachment implements Serializable {

    /* Fichero adjunto almacenado en base64 */
    private String base64Data;

    /* Nombre del fichero adjunto */
    private String name;

    /* Descripcion del fichero adjunto */
    private String description;

    private static final LogToolbox logger = LogToolbox.createLogInstance(PdfAttachment.class.getName());

    /**
     * Recupera los datos del adjunto como DataHandler.
     * 
     * @return los datos del adjunto o null si no hay datos o no se pueden recuperar
     */
    public DataHandler getData() {
	DataHandler dataHandler;

	dataHandler = null;

	try {
	    // The data is decoded on each call, so every call returns a new DataHandler.
	    if (base64Data != null) {
		dataHandler = FileToolbox.byteArrayToDataHandler(Conversions.base64ToBytes(base64Data));
	    }
	} catch (Exception e) {
	    logger.errorWithTrace("Error al recuperar datos del adjunto pdf", e);
	}

	return dataHandler;
    }

    public void setData(DataHandler dataHandler) {
	try {
	    // A null argument or a failed read leaves any earlier data in place.
	    if (dataHandler != null) {
		byte[] data;
		data = FileToolbox.DataHandlerToByteArray(dataHandler);
		storeBase64Data(data);
	    }
	} catch (Exception e) {
	    logger.errorWithTrace("Error al recuperar datos del adjunto pdf", e);
	}
    }

    public void setData(byte[] data) {
	storeBase64Data(data);
    }

    public void setData(String base64Data) {
	// Stored as given without checking. Invalid base64 shows up later as null from getData and
	// toByteArray.
	this.base64Data = base64Data;
    }

    private void storeBase64Data(byte[] data) {
	try {
	    if (data != null) {
		base64Data = Conversions.bytesToBase64(data);
	    }
	} catch (Exception e) {
	    logger.errorWithTrace("Error al establecer data del adjunto pdf", e);
	}
    }

    /**
     * @return the name
     */
    public String getName() {
	return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
	this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
	return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
	this.description = description;
    }

    /**
     * Devuelve los datos del adjunto decodificados de base64.
     * 
     * @return los datos del adjunto o null si no hay datos o no se pueden decodificar
     */
    public byte[] toByteArray() {
	byte[] byteArray = null;
	try {
	    if (base64Data != null) {
		byteArray = Conversions.base64ToBytes(base64Data);
	    }
	} catch (Exception e) {
	    logger.errorWithTrace("Error al recuperar datos del attachment", e);
	}
	return byteArray;
    }

    public static PdfAttachment getInstance(File file, String name, String description) {
	PdfAttachment instance = null;
	try {
	    // Returns null for a null or missing file. If reading the file fails, an instance may
	    // still be returned without data.
	    if (file != null && file.exists()) {
		instance = new PdfAttachment();
		instance.setData(FileToolbox.FileToDataHandler(file));
		instance.setName(name);
		instance.setDescription(description);
	    }
	} catch (Exception e) {
	    logger.errorWithTrace("Error al crear attachment", e);
	}
	return instance;
    }

}
