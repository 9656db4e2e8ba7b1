/*
 * Converts DER bytes into Bouncy Castle ASN.1 objects and walks those objects to pull out plain
 * Java values such as strings, byte arrays, integers, dates and CMS attributes. parseDer and
 * parseWrappedDer produce the ASN1Primitive, and extractValues, extractString and extractDates
 * then descend through sequences, sets and tagged objects. Failure handling differs by method:
 * parseDer and toAttribute rethrow unchecked through sneakyThrow, parseWrappedDer returns null,
 * and extractString and extractDates log and return what they have. The logger is the only shared
 * state.
 */
package com.valnomex.esigna.io;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.Time;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Código para manejar ficheros y estructurar objetos de tipo DER.
 */
public class DerUtils {
    private static final EsignaLogger LOG = EsignaLogger.getLogger2(DerUtils.class.getName());

    /**
     * Extrae los valores de un objeto de tipo DER (secuencias, conjuntos, identificadores,
     * cadenas, enteros y objetos etiquetados).
     * 
     * @param derObject
     *            Objeto de tipo DER
     * @return Valores extraídos; <code>null</code> si el tipo no se reconoce
     */
    public static Vector extractValues(ASN1Primitive derObject) {
        // Stays null for null input or an unrecognised type, and in recursion such null children
        // are skipped, so callers must check for null.
        Vector result = null;
        if (derObject != null) {
            if (derObject instanceof DERSequence) {
                Vector retorno = new Vector();
                ASN1Primitive derObject2 = null;
                Enumeration e = ((DERSequence) derObject).getObjects();

                while (e.hasMoreElements()) {
                    // Each element is cast to ASN1Primitive; a ClassCastException here is not
                    // caught and reaches the caller.
                    derObject2 = (ASN1Primitive) e.nextElement();
                    Vector valores = extractValues(derObject2);
                    if (valores != null) {
                        retorno.addAll(valores);
                    }
                }

                result = retorno;
            } else if (derObject instanceof DERSet) {
                Vector retorno = new Vector();
                ASN1Primitive nuevoDER = null;
                Enumeration objetos = ((DERSet) derObject).getObjects();
                while (objetos.hasMoreElements()) {
                    nuevoDER = (ASN1Primitive) objetos.nextElement();
                    Vector valores = extractValues(nuevoDER);
                    if (valores != null) {
                        retorno.addAll(valores);
                    }
                }

                result = retorno;
            } else if (derObject instanceof DERObjectIdentifier) {
                DERObjectIdentifier objId = (DERObjectIdentifier) derObject;
                Vector retorno = new Vector();
                retorno.add(objId.getId());
                result = retorno;
            } else if (derObject instanceof DEROctetString) {
                Vector retorno = new Vector();
                DEROctetString printableStr = (DEROctetString) derObject;
                // OCTET STRING and IA5String both add the raw byte[], PrintableString adds a
                // String and INTEGER a BigInteger, so the vector mixes element types and callers
                // must test each element's class.
                retorno.add(printableStr.getOctets());
                result = retorno;
            } else if (derObject instanceof DERIA5String) {
                Vector retorno = new Vector();
                DERIA5String printableStr = (DERIA5String) derObject;
                retorno.add(printableStr.getOctets());
                result = retorno;
            } else if (derObject instanceof DERPrintableString) {
                Vector retorno = new Vector();
                DERPrintableString printableStr = (DERPrintableString) derObject;
                retorno.add(printableStr.getString());
                result = retorno;
            } else if (derObject instanceof DERInteger) {
                Vector retorno = new Vector();
                DERInteger intObj = (DERInteger) derObject;
                retorno.add(intObj.getValue());
                result = retorno;
            } else if (derObject instanceof DERTaggedObject) {
                DERTaggedObject dertaggedObj = (DERTaggedObject) derObject;
                // An explicit, non-empty tag is simply unwrapped and its inner object processed.
                if (dertaggedObj.isExplicit() && !dertaggedObj.isEmpty()) {
                    ASN1Primitive nestedObj = dertaggedObj.getObject();
                    result = extractValues(nestedObj);
                } else {
                    try {
                        // Otherwise the content is first tried as an OCTET STRING; the cast
                        // failing is the normal signal to fall back to the recursive branch below.
                        DEROctetString octObj2 = (DEROctetString) dertaggedObj.getObject();
                        byte[] output = octObj2.getOctets();
                        Vector retorno = new Vector();
                        retorno.add(output);
                        result = retorno;
                    } catch (Exception ex) {
                        // El contenido no es un OCTET STRING: se procesa recursivamente
                        ASN1Primitive nestedObj2 = dertaggedObj.getObject();
                        result = extractValues(nestedObj2);
                    }
                }

            }
        }

        return result;
    }

    /**
     * Lee un OCTET STRING y crea un objeto DER a partir de su contenido.
     * 
     * @param der
     *            Datos en bruto
     * @return Objeto DER contenido; <code>null</code> si no se puede leer
     */
    public static ASN1Primitive parseWrappedDer(byte[] der) {
        ASN1Primitive result = null;
        if (der != null) {
            try {
                // Two passes: the outer object must be an OCTET STRING, and its contents are
                // parsed again as DER. A non-octet outer object or unreadable contents are caught
                // and give null.
                final ASN1InputStream derSeq2 = new ASN1InputStream(new ByteArrayInputStream(der));
                ASN1OctetString derSeqU = (ASN1OctetString) derSeq2.readObject();

                byte[] uObjBytes = derSeqU.getOctets();
                final ASN1InputStream derSeq = new ASN1InputStream(new ByteArrayInputStream(
                        uObjBytes));
                result = derSeq.readObject();
            } catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Crea un objeto de tipo DER a partir de un vector de bytes.
     * 
     * @param datain
     *            Datos en bruto
     * @return Objeto DER
     */
    public static ASN1Primitive parseDer(byte[] datain) {
        ASN1Primitive derObject = null;

        try {
            if (datain != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(datain);
                ASN1InputStream ais = new ASN1InputStream(bais);
                // Only the first object is read, so trailing bytes are ignored; null input returns
                // null without error, while malformed input becomes an EsignFormatterException
                // thrown unchecked.
                derObject = ais.readObject();
                ais.close();
            }
        } catch (Exception e) {
            throw sneakyThrow(new EsignFormatterException("Error al crear el objeto DER", e));
        }

        return derObject;
    }

    /**
     * Extrae un String de un objeto de tipo DERSequence o DLSequence.
     * 
     * @param derValueObj
     *            Objeto de tipo DER
     * @return Última cadena encontrada; cadena vacía si no hay ninguna
     */
    public static String extractString(ASN1Primitive derValueObj) {
        // Only ASN1String children directly inside the sequence count, nested ones are not
        // searched, and the last one wins: SEQUENCE { OID, UTF8String "a", PrintableString "b" }
        // gives "b". Any other input type, or no string child, returns "".
        String result = "";
        ASN1Primitive derObject;

        try {
            if (derValueObj instanceof DERSequence) {
                Enumeration seqEnum = ((DERSequence) derValueObj).getObjects();
                while (seqEnum.hasMoreElements()) {
                    derObject = (ASN1Primitive) seqEnum.nextElement();

                    if (derObject instanceof ASN1String) {
                        result = ((ASN1String) derObject).getString();
                    }
                }
            } else if (derValueObj instanceof DLSequence) {
                // Same scan as the DERSequence branch, applied to the definite-length sequence
                // class, which the first instanceof test does not match.
                Enumeration setEnum = ((DLSequence) derValueObj).getObjects();
                while (setEnum.hasMoreElements()) {
                    derObject = (ASN1Primitive) setEnum.nextElement();

                    if (derObject instanceof ASN1String) {
                        result = ((ASN1String) derObject).getString();
                    }
                }
            }
        } catch (Exception e) {
            LOG.error2("", e);
        }

        return result;
    }

    /**
     * Convierte una secuencia DER en un atributo de tipo CMS.
     * 
     * @param derObject
     *            Objeto de tipo DER
     * @return Atributo CMS
     */
    public static Attribute toAttribute(DERSequence derObject) {
        try {
            // Attribute.getInstance expects a sequence of an OID followed by a set of values; any
            // failure is rethrown unchecked as a plain Exception keeping the message and cause.
            return Attribute.getInstance(derObject);
        } catch (Exception e) {
            throw sneakyThrow(new Exception(e.getMessage(), e));
        }
    }

    /**
     * Extrae un tipo Date de DER, concretamente el DERUTCTime o el DERGeneralizedTime que
     * corresponda.
     * 
     * @param derObject
     *            Objeto de tipo DER
     */
    public static List<Date> extractDates(ASN1Primitive derObject) {
        // Null input returns null; a non-null object of an unhandled type returns an empty list;
        // UTCTime and GeneralizedTime each contribute one date.
        List<java.util.Date> dates = null;

        try {
            if (derObject != null) {
                dates = new ArrayList<java.util.Date>();
                if (derObject instanceof DERUTCTime) {
                    Time time = Time.getInstance((DERUTCTime) derObject);
                    dates.add(time.getDate());
                } else if (derObject instanceof DERGeneralizedTime) {
                    Time time = Time.getInstance((DERGeneralizedTime) derObject);
                    dates.add(time.getDate());
                } else if (derObject instanceof DERSet) {
                    // Sets and sequences flatten recursively, keeping dates in encounter order;
                    // each recursive call catches its own errors and returns what it gathered so
                    // far.
                    Enumeration objs = ((DERSet) derObject).getObjects();
                    while (objs.hasMoreElements()) {
                        ASN1Primitive nextObj = (ASN1Primitive) objs.nextElement();
                        dates.addAll(extractDates(nextObj));
                    }
                } else if (derObject instanceof DERSequence) {
                    Enumeration objs = ((DERSequence) derObject).getObjects();
                    while (objs.hasMoreElements()) {
                        ASN1Primitive nextObj = (ASN1Primitive) objs.nextElement();
                        dates.addAll(extractDates(nextObj));
                    }
                } else {
                    LOG.debug("[getDateFromDERObject] Error objeto de tipo DER desconocido");
                }
            } else {
                LOG.debug("[getDateFromDERObject] Error derObject nulo");
            }
        } catch (Exception e) {
            // An exception stops the scan at this level, and the dates collected before it are
            // still returned.
            LOG.error2("[getDateFromDERObject] Error recuperando fecha de objeto DER", e);
        }

        return dates;
    }

    /**
     * Lanza la excepción indicada sin necesidad de declararla.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, is thrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so the compiler
        // treats the branch as ending; the method never returns normally.
        throw (T) thrown;
    }

}
