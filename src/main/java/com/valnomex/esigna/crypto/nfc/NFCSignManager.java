package com.valnomex.esigna.crypto.nfc;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.mobile.action.InterfaceAction;
import com.valnomex.esigna.mobile.hardware.adapter.AbstractHardwareAdapter;
import com.valnomex.esigna.mobile.hardware.adapter.UnsupportedAdapterException;
import com.valnomex.esigna.mobile.pkiinterface.AbstractPkiInterfaceFactory;
import com.valnomex.esigna.mobile.pkiinterface.PkiInterface;
import com.valnomex.esigna.mobile.pkiinterface.PkiListener;
import com.valnomex.esigna.mobile.pkiinterface.SignatureRequest;
import com.valnomex.esigna.mobile.pkiinterface.exception.NoPkiAdapterException;
import com.valnomex.esigna.mobile.pkiinterface.exception.PkiException;
import com.valnomex.esigna.mobile.pkiinterface.exception.UnsupportedAlgorithmException;

/**
 * Clase que implementa la lógica necesaria para el funcionamiento de la firma
 * desde un terminal NFC, independiente del sistema de firma y del tipo de
 * interfaz desde donde hacemos la solicitud.
 *
 */
public class NFCSignManager implements PkiListener {

    /** PkiInterface usada. */
    private PkiInterface pkiInterface;
    /** Terminal NFC. */
    private String nfcTerminal;
    /** Datos firmados. */
    private byte[] signedData;
    /** Certificado del firmante. */
    private byte[] signingCertificate;
    /** LOG. */
    private static final LogToolbox log = LogToolbox.createLogInstance(
            NFCSignManager.class.getName());

    /**
     * Método que crea una interfaz con el adaptador correcto capaz de manejar
     * el hardware NFC.
     *
     * @throws UnsupportedAdapterException si no podemos iniciar una PkiInterface
     */
    public void configureAdapter() throws UnsupportedAdapterException {
        this.pkiInterface = AbstractPkiInterfaceFactory.getInstance(
                AbstractHardwareAdapter.HardwareType.NFC, this);
    }

    /**
     * Método que se encarga de comprobar que la interfaz se inicialice bien.
     *
     * @throws NoPkiAdapterException si no hay una interfaz configurada.
     */
    public void checkAndInitializeInterface() throws NoPkiAdapterException {
        if (this.pkiInterface != null) {
            // Si hay un terminal definido, lo usamos, de lo contrario uso
            // el default  
            if (this.getNfcTerminal() != null) {
                this.pkiInterface.init(this.getNfcTerminal());
            } else {
                this.pkiInterface.init("ACS ACR122");
            }
        }
    }

    /**
     * Método que se encarga de realizar la firma.
     *
     * @param data datos a firmar
     * @return datos firmados en binario.
     * @throws UnsupportedAlgorithmException
     * @throws PkiException
     */
    public byte[] sign(byte[] data) throws UnsupportedAlgorithmException,
            PkiException {
        SignatureRequest sr = new SignatureRequest("sha1withRSA", data);
        this.pkiInterface.sign(sr);
        this.signedData = sr.getSignature();
        this.signingCertificate = sr.getX509certificate();
        return this.getSignedData();
    }

    /**
     * @param pkiInterface the pkiInterface to set
     */
    public void setPkiInterface(PkiInterface pkiInterface) {
        this.pkiInterface = pkiInterface;
    }

    /**
     * @return the pkiInterface
     */
    public PkiInterface getPkiInterface() {
        return this.pkiInterface;
    }

    /**
     * @param nfcTerminal the nfcTerminal to set
     */
    public void setNfcTerminal(String nfcTerminal) {
        this.nfcTerminal = nfcTerminal;
    }

    /**
     * @return the nfcTerminal
     */
    public String getNfcTerminal() {
        return this.nfcTerminal;
    }

    /**
     * @return the signedData
     */
    public byte[] getSignedData() {
        return this.signedData;
    }

    /**
     * @return the signingCertificate
     */
    public byte[] getSigningCertificate() {
        return this.signingCertificate;
    }

    /**
     * Acción realizada correctamente.
     *
     */
    @Override
    public void actionSuccess(InterfaceAction action) {
        log.debug("Firma realizada correctamente");
    }

    /**
     * Método que se invoca al cancelarse el proceso de firma.
     *
     */
    @Override
    public void actionCancelled(InterfaceAction action) {
        log.debug("El usuario canceló el proceso de firma");
    }
}
