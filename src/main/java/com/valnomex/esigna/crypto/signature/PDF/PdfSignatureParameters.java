package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parámetros propios del formato pdf para realizar una firma electrónica.
 */

public class PdfSignatureParameters implements Serializable {

	public static final String COMPANYREG_FIELD = "marca";
	
    public static final String SIGNER_FIELD = "signer";
    
    public static final String SIGNER_TITLE_FIELD = "signertitle";
    
    public static final String ORGANIZATION_FIELD = "organization";
    
    public static final String CERTSERIAL_FIELD = "certserial";
    
    public static final String ISSUER_FIELD = "issuer";
    
    public static final String DATE_FIELD = "date";
    
    public static final String REASON_FIELD = "reason";
    
    public static final String LOCATION_FIELD = "location";
    
    public static final String CONTACT_FIELD = "contact";

    public static final String TITLE_FIELD = "title";
    
    /**
     * Same values as the ESign constants. The setter for the certification level accepts any
     * Integer and does not check it against these.
     */
    public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_NOT_CERTIFIED                       = ESign.PDF_SIGNATURE_CERTIFICATION_LEVEL_NOT_CERTIFIED;
    public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_NO_CHANGES_ALLOWED        = ESign.PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_NO_CHANGES_ALLOWED;
    public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_FORM_FILLING               = ESign.PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_FORM_FILLING;
    public static final Integer PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_FORM_FILLING_AND_ANNOTATIONS = ESign.PDF_SIGNATURE_CERTIFICATION_LEVEL_CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
    
    /************************************************/
    /* IMPRIMIR CAMPOS DEL CAJETÍN DE FIRMA PDF     */
    /************************************************/
    private Map<String, Boolean> boxFields = null;
    
    /************************************************/
    /* TITULO DEL CAJETIN EN PDF                    */
    /************************************************/
    private String pdfBoxCustomTitle;
    
    /**
     * Field titles are printed in the signature box unless this is set to false.
     */
    private boolean pdfBoxFieldTitles = true;

    /************************************************/
    /* LISTA CAMPOS PERSONALIZADOS                  */
    /************************************************/
    private Map<String, String> customFields = null;
    
    private boolean onlyCustomFields = false;

    /************************************************/
    /* FIRMA PDF DICCIONARIO                        */
    /************************************************/
    private String pdfDictionaryAttributeReason;

    private String pdfDictionaryAttributeLocation;

    private String pdfDictionaryAttributeContact;
    
    private List<CustomPdfAnnotation> customSignatureAnnotations;

    private List<PdfAttachment> pdfAttachmentList;
    
    private boolean pdfImageWidgetOnly = false;

    /**
     * Null means no custom metadata entry is configured.
     */
    private PdfCustomMetaData pdfCustomMetaData = null;
    
    /**
     * Signatures are not certified unless a level is set explicitly.
     */
    private Integer pdfSignatureCertificationLevel = ESign.PDF_SIGNATURE_CERTIFICATION_LEVEL_NOT_CERTIFIED;
    
    private SignatureAppearanceInfo signatureAppearanceInfo;

    /***********************************************/
    /* VALORES PERSONALIZADOS DEL CAJETÍN DE FIRMA */
    /**********************************************/
    private Map<String, String> customBoxValues = null;
    
    private static final LogToolbox logger = LogToolbox.createLogInstance(PdfSignatureParameters.class.getName());
	
    /**
     * IMPRIMIR O NO CAMPOS DEL CAJETÍN DE FIRMA PDF
     * @param boxFields Map<String, Boolean> Mapa con campos para imprimir o no.
     */
	public void setBoxFields(Map<String, Boolean> boxFields) {
		// Merges the entries into the map built by earlier calls rather than replacing it. Keys
		// set earlier stay unless they are overwritten.
		try {
			// The map is created on first use, so getBoxFields returns null until this setter has
			// been called.
			if (this.boxFields == null) {
				this.boxFields = new HashMap<String, Boolean>();
			}
			if (boxFields != null) {
				for (Map.Entry<String, Boolean> entry: boxFields.entrySet()) {
					this.boxFields.put(entry.getKey(), entry.getValue());
				}
			} else {
				// A null argument throws away every entry set so far and replaces the map with the
				// PDFFormatter defaults. This is logged as an error.
				this.boxFields = PDFFormatter.buildDefaultBoxFieldParameters();
				logger.error("boxFields nulo, establecemos valores por defecto del cajetin");
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al crear", e);
		}
	}

	public Map<String, Boolean> getBoxFields() {
		return boxFields;
	}
	
	/**
	 * Indica si debe incluir los titulos de cada campo al imprimir los campos en el
	 * cajetin de firma
	 * @param pdfBoxFieldTitles boolean
	 */
	public void setPdfBoxFieldTitles(boolean pdfBoxFieldTitles) {
		this.pdfBoxFieldTitles = pdfBoxFieldTitles;
	}

	public boolean isPdfBoxFieldTitles() {
		return pdfBoxFieldTitles;
	}
	
	/**
	 * Nombre del titulo del cajetin de firma
	 * @param pdfBoxCustomTitle String
	 */
	public void setPdfBoxCustomTitle(String pdfBoxCustomTitle) {
        this.pdfBoxCustomTitle = pdfBoxCustomTitle;
    }

    public String getPdfBoxCustomTitle() {
        return pdfBoxCustomTitle;
    }
    
    /**
	 * Map<String, String> Mapa con campos personalizados .
	 * 
	 * @param  customFields  String key, String value con campos personalizados (solo los que se utilicen)
	 */
	public void setCustomFields(Map<String, String> customFields) {
		// Stores the caller's map itself. setBoxFields and setCustomBoxValues instead copy the
		// entries into a map of their own.
		this.customFields = customFields;
	}

	public Map<String, String> getCustomFields() {
		return customFields;
	}

	
	public void setPdfDictionaryAttributeReason(String pdfDictionaryAttributeReason) {
		this.pdfDictionaryAttributeReason = pdfDictionaryAttributeReason;
	}

	public String getPdfDictionaryAttributeReason() {
		return pdfDictionaryAttributeReason;
	}

	public void setPdfDictionaryAttributeContact(String pdfDictionaryAttributeContact) {
		this.pdfDictionaryAttributeContact = pdfDictionaryAttributeContact;
	}

	public String getPdfDictionaryAttributeContact() {
		return pdfDictionaryAttributeContact;
	}

	public void setPdfDictionaryAttributeLocation(String pdfDictionaryAttributeLocation) {
		this.pdfDictionaryAttributeLocation = pdfDictionaryAttributeLocation;
	}

	public String getPdfDictionaryAttributeLocation() {
		return pdfDictionaryAttributeLocation;
	}

    /**
     * Configuración de campos para anotaciones opcionales de usuario (focuses, etc)
     * @param customSignatureAnnotations List<CustomPdfAnnotation> lista de anotaciones para un pdf
     */
    public void setCustomSignatureAnnotations(List<CustomPdfAnnotation> customSignatureAnnotations) {
        this.customSignatureAnnotations = customSignatureAnnotations;
    }
	
    public List<CustomPdfAnnotation> getCustomSignatureAnnotations() {
        return customSignatureAnnotations;
    }

   /**
    * Indica si el pdf solo tendrá campos y anotaciones del usuario. En este caso se omite el cajetín o cualquier otro atributo
    * @return boolean
    */
	public boolean isOnlyCustomFields() {
		return onlyCustomFields;
	}

	/**
	 * Indicar si el pdf solo tendrá campos y anotaciones del usuario. En este caso se omite el cajetín o cualquier otro atributo
	 * @param onlyCustomFields boolean
	 */
	public void setOnlyCustomFields(boolean onlyCustomFields) {
		this.onlyCustomFields = onlyCustomFields;
	}

    public void setPdfImageWidgetOnly(boolean pdfImageWidgetOnly) {
        this.pdfImageWidgetOnly = pdfImageWidgetOnly;
    }

    public boolean isPdfImageWidgetOnly() {
        return pdfImageWidgetOnly;
    }

    public void setPdfCustomMetaData(PdfCustomMetaData pdfCustomMetaData) {
        this.pdfCustomMetaData = pdfCustomMetaData;
    }

    public PdfCustomMetaData getPdfCustomMetaData() {
        return pdfCustomMetaData;
    }
    
    /**
     * Campo para indicar el nivel de certificación de la firma.
     * @param pdfSignatureCertificationLevel
     */
    public void setPdfSignatureCertificationLevel(Integer pdfSignatureCertificationLevel) {
    	this.pdfSignatureCertificationLevel = pdfSignatureCertificationLevel;
    }
    
    public Integer getPdfSignatureCertificationLevel() {
    	return pdfSignatureCertificationLevel;
    }

	public void setPdfAttachmentList(List<PdfAttachment> pdfAttachmentList) {
		this.pdfAttachmentList = pdfAttachmentList;
	}

	public List<PdfAttachment> getPdfAttachmentList() {
		return pdfAttachmentList;
	}

	public void setSignatureAppearanceInfo(SignatureAppearanceInfo signatureAppearanceInfo) {
		this.signatureAppearanceInfo = signatureAppearanceInfo;
	}

	public SignatureAppearanceInfo getSignatureAppearanceInfo() {
		return signatureAppearanceInfo;
	}
	
	/**
	 * Map<String, String> Mapa con valores personalizados del cajetín pdf.
	 * @param customBoxValues Map key, String value
	 */
	public void setCustomBoxValues(Map<String, String> customBoxValues) {
		// Merges the entries into the existing map. Earlier values are never cleared, and a null
		// argument still leaves an empty, non-null map behind.
		try {
			if (this.customBoxValues == null) {
				this.customBoxValues = new HashMap<String, String>();
			}
			if (customBoxValues != null) {
				for (Map.Entry<String, String> entry: customBoxValues.entrySet()) {
					this.customBoxValues.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al crear valores de los campos del cajetin de firma pdf", e);
		}
	}

	public Map<String, String> getCustomBoxValues() {
		return customBoxValues;
	}

}
