package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

import java.util.ArrayList;
import java.util.List;

/**
 * @see.class
 * <h1>Objeto que contendrá toda la información relativa a todas las firmas que hayan podido contener
 * luego la definición del elemento esigna:signatures del esquema esignaxmlsign</h1>
 */
public class SignaturesDefinition {

    /**
     * Formadas una List de SignatureDefinition como definición de contenido de 1..n firmas (atributo maxOccurs="unbounded")
     */
    private List<SignatureDefinition> signatureDefinitions;

    /**
     * The list is created here, so a new instance is never null and can be appended to
     * immediately; SignaturesWorker relies on this.
     */
    public SignaturesDefinition() {
        signatureDefinitions = new ArrayList<>();
    }

    public List<SignatureDefinition> getSignatureDefinitions() {
        return signatureDefinitions;
    }

    /**
     * Replaces the list reference. After a null is passed, later appends throw
     * NullPointerException.
     */
    public void setSignatureDefinitions(List<SignatureDefinition> signatureDefinitions) {
        this.signatureDefinitions = signatureDefinitions;
    }
}
