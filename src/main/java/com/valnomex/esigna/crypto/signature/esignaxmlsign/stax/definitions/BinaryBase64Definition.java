package com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions;

/**
 * @see.class
 * <h1><snap_title> Definicion de BinaryBase64Type (definido en el esquema de esigna no en xml-dsig),
 * especificando los siguientes datos:
 * <ul>
 * <li><snap_title> Id: cadena que por convenio identifica el algoritmo digest utilizado en la referencia ej. digest_myref
 * donde myref es el id de esta firma </snap_title></li>
 * <li><snap_title> DataTmpFile: Referencia a la ruta del fichero temporal, donde se guardaran los datos en bruto
 * y se cargaran para su procesamiento y canonicalización.</snap_title></li>
 * <li><snap_title>Digest: hash de los datos en base64 tanto para datos xml que se incluyen (embeded) como para
 * datos binarios que se incluyen en "binaryBase64" cifrados</snap_title></li>
 * </ul>
 */
public class BinaryBase64Definition {

    /**
     * Plain holder with no validation. All three fields stay null until their setters run, and
     * nothing here checks that dataTmpFile names an existing file.
     */
    private String id;
    private String dataTmpFile;
    private String digest;

    public String getId() {
        return id;
    }

    public String getDataTmpFile() {
        return dataTmpFile;
    }

    public String getDigest() {
        return digest;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDataTmpFile(String dataTmpFile) {
        this.dataTmpFile = dataTmpFile;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }
}
