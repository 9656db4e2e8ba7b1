package com.valnomex.esigna.crypto.xades;

import java.util.ArrayList;
import java.util.Date;

/**
 * Marca las clases que guardan el analisis de perfiles de una firma XAdES
 * (el documento de firma que guarda SignatureHolder).
 */
public interface SignatureDocument {

	ArrayList getRevocationValuesList();

	Date getSigningTime();

	String[] getPolicyIds();

	boolean isValid();

	String getProfile();

	String getSignatureType();

	String getCity();

	String getStateOrProvince();

	String getPostalCode();

	String getCountry();
}
