/*
 * Picks one signature from a list of SignatureInfoObject entries as the target of a
 * countersignature. The filter type, set at construction or through the setters, selects the rule:
 * latest signing time, earliest signing time, or earliest among signatures whose certificate
 * encoding equals the stored certificate. A null or unknown type falls back to the latest-time
 * rule. Exceptions are logged, not propagated.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.SignatureInfoObject;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CounterSignatureFilter {

    private static final LogToolbox log = LogToolbox.createLogInstance(CounterSignatureFilter.class.getName());

    /**
     * Matched against filterType with equals, so a caller may pass an equal string instead of
     * these fields.
     */
    public static String TIME_LAST_SIGN = "TIME_LAST_SIGN";
    public static String TIME_FIRST_SIGN = "TIME_FIRST_SIGN";
    public static String CERT_MATCH_SIGN = "CERT_MATCH_SIGN";

    private String filterType;
    /**
     * Only read by the CERT_MATCH_SIGN rule; the no-argument constructor leaves it null, which
     * makes that rule throw inside its try block for a non-empty list and return null.
     */
    private X509Certificate x509Certificate;

    public CounterSignatureFilter(){
        this.filterType = CounterSignatureFilter.TIME_LAST_SIGN;
        this.x509Certificate = null;
    }

    public CounterSignatureFilter(String tipoFiltro, X509Certificate x509){
        this.filterType = tipoFiltro;
        this.x509Certificate = x509;
    }

    public String getFilterType() {
        return filterType;
    }
    public void setFilterType(String tipoFiltro) {
        this.filterType = tipoFiltro;
    }
    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }
    public void setX509Certificate(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public SignatureInfoObject getCounterSignatureId(List<SignatureInfoObject> listSigInfo){
        SignatureInfoObject signatureInfoObject = null;
        try{
            // A null type and an unrecognised type both end up using the latest-time rule.
            if(this.filterType!=null){
                if(this.filterType.equals(TIME_LAST_SIGN)){
                    log.debug("Filtro "+TIME_LAST_SIGN );
                    signatureInfoObject = findLastSignature(listSigInfo);
                } else if(this.filterType.equals(TIME_FIRST_SIGN)){
                    log.debug("Filtro "+TIME_FIRST_SIGN );
                    signatureInfoObject =  findFirstSignature(listSigInfo);
                } else if (this.filterType.equals(CERT_MATCH_SIGN)){
                    log.debug("Filtro "+CERT_MATCH_SIGN );
                    signatureInfoObject =  findFirstSignatureByCertificate(listSigInfo,this.x509Certificate);
                } else {
                    log.debug("Por defecto ... "+TIME_LAST_SIGN );
                    signatureInfoObject = findLastSignature(listSigInfo);
                }

            }else{
                signatureInfoObject = findLastSignature(listSigInfo);
            }
        }catch(Exception ex){
            log.errorWithTrace("Error al obtener el identificador de la firma a contrafirmar ", ex);
        }

        return signatureInfoObject;
    }

    /**
     * Linear scan that moves to an entry only when its signing time is strictly later, so ties
     * keep the earlier list position; for times 10:00, 12:00, 12:00 it returns the second entry.
     * An empty list gives null. A null list gives null after logging. A null signing time throws
     * partway through, and the best entry found before the failure is returned.
     */
    private static SignatureInfoObject findLastSignature(List<SignatureInfoObject> listSigInfo){
        SignatureInfoObject signatureInfoObject = null;
        Date timeLast = null;
        try{
            if(!listSigInfo.isEmpty()){
                timeLast = listSigInfo.get(0).getSigningTime();
                signatureInfoObject = listSigInfo.get(0);
                for(int i = 1; i < listSigInfo.size(); i++) {
                    if(timeLast.before(listSigInfo.get(i).getSigningTime())){
                        timeLast = listSigInfo.get(i).getSigningTime();
                        signatureInfoObject = listSigInfo.get(i);
                    }
                }
            }
        }catch(Exception ex){
            log.errorWithTrace("Error al obtener la última firma a contrafirmar ", ex);
        }

        return signatureInfoObject;
    }

    /**
     * Mirror of findLastSignature using after, so the earliest time wins and ties keep the first
     * position; for 12:00, 10:00, 10:00 it returns the second entry. On an exception partway
     * through, it returns the best entry found before the failure.
     */
    private static SignatureInfoObject findFirstSignature(List<SignatureInfoObject> listSigInfo){
        SignatureInfoObject signatureInfoObject = null;
        Date timeFirst = null;
        try{
            if(!listSigInfo.isEmpty()){
                timeFirst = listSigInfo.get(0).getSigningTime();
                signatureInfoObject = listSigInfo.get(0);
                for(int i = 1; i < listSigInfo.size(); i++) {
                    if(timeFirst.after(listSigInfo.get(i).getSigningTime())){
                        timeFirst = listSigInfo.get(i).getSigningTime();
                        signatureInfoObject = listSigInfo.get(i);
                    }
                }
            }
        }catch(Exception ex){
            log.errorWithTrace("Error al obtener la primera firma a contrafirmar ", ex);
        }

        return signatureInfoObject;
    }

    private static SignatureInfoObject findFirstSignatureByCertificate(List<SignatureInfoObject> listSigInfo, X509Certificate signerX509Certificate){
        SignatureInfoObject signatureInfoObject = null;
        Date timeFirst = null;
        List<SignatureInfoObject> listSigInfoByCertificate;
        SignatureInfoObject sigInfo;
        try{
            if(!listSigInfo.isEmpty()){
                listSigInfoByCertificate = new ArrayList<SignatureInfoObject>();
                for(Iterator iterSigInfo = listSigInfo.iterator(); iterSigInfo.hasNext(); ) {
                    sigInfo = (SignatureInfoObject)iterSigInfo.next();
                    // Certificates match only when their full encodings are byte-for-byte equal,
                    // so two certificates that differ in any field do not match even if they share
                    // a key.
                    if(Arrays.equals(sigInfo.getCertificate().getEncoded(), signerX509Certificate.getEncoded())){
                        listSigInfoByCertificate.add(sigInfo);
                    }
                }
                // When no signature uses the certificate the result stays null; otherwise the
                // earliest matching signing time wins, with the first position kept on ties.
                if(!listSigInfoByCertificate.isEmpty()){
                    timeFirst = listSigInfoByCertificate.get(0).getSigningTime();
                    signatureInfoObject = listSigInfoByCertificate.get(0);
                    for(int i = 1; i < listSigInfoByCertificate.size(); i++) {
                        if(timeFirst.after(listSigInfoByCertificate.get(i).getSigningTime())){
                            timeFirst = listSigInfoByCertificate.get(i).getSigningTime();
                            signatureInfoObject = listSigInfoByCertificate.get(i);
                        }
                    }
                }
            }
        }catch(Exception ex){
            log.errorWithTrace("Error al obtener la primera firma del certificado a contrafirmar ", ex);
        }

        return signatureInfoObject;
    }
}
