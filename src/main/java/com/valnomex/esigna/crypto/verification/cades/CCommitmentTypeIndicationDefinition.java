package com.valnomex.esigna.crypto.verification.cades;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.ades.CommitmentTypeIndicationDefinitionInt;

import java.util.ArrayList;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * PROPOSITO: Esta clase contiene los atributos disponibles para verificar con cades bes.*
 * 
 * DESCRIPCION
 * 
 * EJEMPLO DE USO: Esta clase no debe ser usada
 * 
 * 
 */
public class CCommitmentTypeIndicationDefinition implements CommitmentTypeIndicationDefinitionInt {// Esta
    // clase
    // es
    // usada
    // por
    // guardar
    // los
    // datos

    private DERObjectIdentifier commitmentTypeId;

    /**
     * Raw list expected to hold Strings. getCommitmentTypeQualifier casts each element to String.
     */
    private ArrayList commitmentTypeQualifiers;// Array de Strings path de Qualifiers

    private String version; // Versión

    private static final LogToolbox logger = LogToolbox.createLogInstance(CCommitmentTypeIndicationDefinition.class.getName());
    
    
    // {{{ Constructor
    public CCommitmentTypeIndicationDefinition(String version) {
        // Starts empty so size() and add() work before any qualifier is set.
        commitmentTypeQualifiers = new ArrayList();
        this.version = version;
    }
    // }}}
    // {{{ getCommitmentTypeQualifiersSize
    @Override
    public int getCommitmentTypeQualifiersSize() {
        // Fails with NullPointerException if setCommitmentTypeQualifiers was given null.
        return commitmentTypeQualifiers.size();
    }
    // }}}
    // {{{ getCommitmentTypeQualifier
    @Override
    public String getCommitmentTypeQualifier(int index) {
        // Returned unchanged when the lookup fails.
        String tmp = "";
        try {
            tmp = (String) commitmentTypeQualifiers.get(index);
        } catch (Exception e) {
            // An index out of range or a non-String element is logged here and not rethrown. The
            // caller gets "" in both cases, so it cannot tell them apart from a stored empty
            // qualifier.
            logger.errorWithTrace("", e); 
        }
        return tmp;
    }
    // }}}
    // {{{ addCommitmentTypeQualifier
    @Override
    public void addCommitmentTypeQualifier(String commitmentTypeQualifier) {
        commitmentTypeQualifiers.add(commitmentTypeQualifier);
    }
    // }}}
    // {{{ setCommitmentTypeId
    @Override
    public void setCommitmentTypeId(Object commitmentTypeId) {
        // The cast throws ClassCastException for anything but a DERObjectIdentifier. Null passes
        // and leaves the id unset.
        this.commitmentTypeId = (DERObjectIdentifier) commitmentTypeId;
    }

    // }}}
    // {{{ setCommitmentTypeQualifiers
    public void setCommitmentTypeQualifiers(ArrayList commitmentTypeQualifiers) {
        // Stores the caller's list itself, not a copy. Later changes on either side are shared.
        this.commitmentTypeQualifiers = commitmentTypeQualifiers;
    }

    // }}}
    // {{{ getCommitmentTypeQualifiers
    public ArrayList getCommitmentTypeQualifiers() {
        // Returns the internal list. Adding to it has the same effect as
        // addCommitmentTypeQualifier.
        return commitmentTypeQualifiers;
    }

    // }}}
    // {{{ getVersion
    @Override
    public String getVersion() {
        return version;
    }

    // }}}
    // {{{ getCommitmentTypeId
    @Override
    public Object getCommitmentTypeId() {
        return commitmentTypeId;
    }

    // }}}
    /*--------------------------------------------------- Metodos Staticos -------------------------------------------------------------*/
    // {{{ getCommitmentTypeIdentifier
    /**
     * 
     * PROPOSITOOBJETIVO: Este metodo obtiene el identificador que corresponde al tipo de commitment indicado
     * 
     * @param commitmentTypeIndication
     *            tipo de commitment (1 a 6).
     * @throws Exception
     *             : si el tipo no es valido.
     * @return DERObjectIdentifier que corresponde al tipo especificado.-
     * 
     * 
     */
    public static DERObjectIdentifier getCommitmentTypeIdentifier(int commitmentTypeIndication) throws Exception {

        // Maps 1 to 6 onto the six ETSI commitment type OIDs. The DERObjectIdentifier overload
        // below is its exact inverse, so both switches must change together. For example, 5 gives
        // id_cti_ets_proofOfApproval, which maps back to 5.
        DERObjectIdentifier ident = null;
        try {
            switch (commitmentTypeIndication) {
                case ESign.COMMITMENT_TYPE_ORIGIN:
                    ident = PKCSObjectIdentifiers.id_cti_ets_proofOfOrigin;
                    break;
                case ESign.COMMITMENT_TYPE_RECEIPT:
                    ident = PKCSObjectIdentifiers.id_cti_ets_proofOfReceipt;
                    break;
                case ESign.COMMITMENT_TYPE_DELIVERY:
                    ident = PKCSObjectIdentifiers.id_cti_ets_proofOfDelivery;
                    break;
                case ESign.COMMITMENT_TYPE_SENDER:
                    ident = PKCSObjectIdentifiers.id_cti_ets_proofOfSender;
                    break;
                case ESign.COMMITMENT_TYPE_APROVAL:
                    ident = PKCSObjectIdentifiers.id_cti_ets_proofOfApproval;
                    break;
                case ESign.COMMITMENT_TYPE_CREATION:
                    ident = PKCSObjectIdentifiers.id_cti_ets_proofOfCreation;
                    break;
                default:
                    // Zero, negative values and values above 6 all end here.
                    throw new Exception("[getCommitmentTypeIdentifier], Error en el tipo commitmentTypeId.");
            }
        } catch (Exception e) {
            logger.error("[CCommitmentTypeIndicationDefinition] Exception - getCommitmentTypeIdentifier");
            // Rethrows the same exception after logging, so callers still see the failure.
            throw e;
        }
        return ident;
    }

    // }}}
    // {{{ getCommitmentTypeIdentifier
    /**
     * 
     * PROPOSITOOBJETIVO: Este metodo obtiene el tipo de commitment que corresponde al identificador indicado
     * 
     * @param derObjectIdentifier
     *            identificador del commitment.
     * @throws Exception
     *             : si el identificador no es valido.
     * @return int con el tipo de commitment (1 a 6).-
     * 
     * 
     */
    public static int getCommitmentTypeIdentifier(DERObjectIdentifier derObjectIdentifier) throws Exception {

        // Stays 0 only if an exception is thrown. A successful return is always 1 to 6.
        int commitmentTypeIdentifier = 0;
        try {
            // Null input throws NullPointerException here. It is logged and rethrown by the catch
            // below.
            if (derObjectIdentifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfOrigin)) {
                commitmentTypeIdentifier = ESign.COMMITMENT_TYPE_ORIGIN;
            } // if
            else if (derObjectIdentifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfReceipt)) {
                commitmentTypeIdentifier = ESign.COMMITMENT_TYPE_RECEIPT;
            } // else if
            else if (derObjectIdentifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfDelivery)) {
                commitmentTypeIdentifier = ESign.COMMITMENT_TYPE_DELIVERY;
            } // else if
            else if (derObjectIdentifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfSender)) {
                commitmentTypeIdentifier = ESign.COMMITMENT_TYPE_SENDER;
            } // else if
            else if (derObjectIdentifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfApproval)) {
                commitmentTypeIdentifier = ESign.COMMITMENT_TYPE_APROVAL;
            } // else if
            else if (derObjectIdentifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfCreation)) {
                commitmentTypeIdentifier = ESign.COMMITMENT_TYPE_CREATION;
            } // else if
            else {
                throw new Exception("[getCommitmentTypeIdentifier], Error en el tipo commitmentTypeId.");
            }
        } catch (Exception e) {
            logger.error("[CCommitmentTypeIndicationDefinition] Exception - getCommitmentTypeIdentifier");
            throw e;
        }
        return commitmentTypeIdentifier;
    }
    // }}}
}
