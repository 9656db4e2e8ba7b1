package com.valnomex.esigna.crypto.verification.cades;

import com.valnomex.esigna.crypto.verification.ades.AdesVerifier;

import java.util.List;

/**
 * PROPOSITO: Esta interfaz sirve para esclarecer la estructura que deberá cumplir un verificador cades
 * 
 * DESCRIPCION
 * 
 * EJEMPLO DE USO: Esta interfaz no debe ser instanciada
 * 
 * 
 */
public interface CadesVerifier extends AdesVerifier {
    /**
     * Redeclares the inherited method with the same signature and contract.
     */
    @Override
    public List<String> getClaimedRoles();
}
