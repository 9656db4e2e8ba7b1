package com.valnomex.esigna.api.certificate;

import com.valnomex.esigna.store.tokens.Token;

import java.math.BigInteger;
import java.util.ArrayList;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

public class CertificateInfo {
    /**
     * Obtiene el valor del subject del certificado
     * 
     * @return Subject del certificado
     */
    public String getSubjectName() {
        return null;
    }

    /**
     * Obtiene el valor del issuer del certificado
     * 
     * @return Issuer del certificado
     */
    public String getIssuerName() {
        return null;
    }

    /**
     * Obtiene el certificado fuente a partir del cual se ha instanciado esta clase
     * 
     * @return Byte array con el certificado fuente
     */
    public byte[] getEncoded() {
        return null;
    }

    /**
     * Método que devuelve el numero de serie BigInteger del certificado
     * 
     * @return BigInteger
     */
    public BigInteger getSerialNumber() {
        return null;
    }

    /**
     * Obtiene el modulus del certificado
     * 
     * @return Modulus como BigInteger
     */
    public BigInteger getModulus() {
        return null;
    }

    /**
     * Obtiene el exponente público del certificado
     * 
     * @return Exponente público
     */
    public BigInteger getPublicExponent() {
        return null;
    }

    /**
     * Obtiene el exponente privado del certificado
     * 
     * @return Exponente privado
     */
    public BigInteger getPrivateExponent() {
        return null;
    }

    /**
     * Indica si el certificado es una entidad emisora de certificados
     * 
     * @return True si el certificado pertenece a una entidad emisora de certificados
     */
    public Boolean isCa() {
        return null;
    }

    /**
     * Devuelve la versión del estandar del certificado
     * 
     * @return Versión en formato BigInteger
     */
    public BigInteger getVersion() {
        return null;
    }

    /**
     * Devuelve la firma en bytes del certificado
     * 
     * @return Firma en bytes
     */
    public byte[] getSignature() {
        return null;
    }

    /**
     * Devuelve los argumentos de extensión del certificado
     * 
     * @return Lista de datos con los argumentos de extensión
     */
    public ArrayList<Extension> getExtensionList() {
        return null;
    }

    /**
     * Devuelve el Token de la clave pública del certificado
     * 
     * @return Clave pública del certificado
     */
    public Token getPublicKey() {
        return null;
    }

    /**
     * Devuelve las extensiones de la clave pública del certificado
     * 
     * @return Extensiones de la clave pública
     */
    public Extensions getExtensions() {
        return null;
    }

}
