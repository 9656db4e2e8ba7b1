package com.valnomex.esigna.crypto.verification.ades;

/**
 * Holds one commitment type indication: an identifier plus an ordered list of qualifier strings
 * read by index from 0 up to getCommitmentTypeQualifiersSize() - 1. The identifier is passed as
 * Object. The CAdES implementation casts it to DERObjectIdentifier, so any other type fails there
 * with a ClassCastException.
 */
public interface CommitmentTypeIndicationDefinitionInt {
    // {{{ getVersion
    /**
     * 
     * PROPOSITO: Este metodo obtiene la version del CCommitmentTypeIndicationDefinition
     * 
     * @return String con el valor de la version.-
     * 
     * 
     */
    public String getVersion();

    // }}}
    // {{{ getCommitmentTypeId
    /**
     * 
     * PROPOSITO: Este metodo obtiene el id del CCommitmentTypeIndicationDefinition
     * 
     * @return Object la instancia de DERObjectIdentifier con el valor del id
     * 
     * 
     */
    public Object getCommitmentTypeId();

    // }}}
    // {{{ setCommitmentTypeId
    /**
     * 
     * PROPOSITO: Este metodo establece el id del CCommitmentTypeIndicationDefinition
     * 
     * 
     */
    public void setCommitmentTypeId(Object commitmentTypeId);

    // }}}
    // {{{ getCommitmentTypeQualifier
    /**
     * 
     * PROPOSITOOBJETIVO: Este metodo obtiene El string con el identificador
     * 
     * @param index
     *            en el array.
     * @return String que corresponde al identificador almacenado en el indice especificado.-
     * 
     * 
     */
    public String getCommitmentTypeQualifier(int index);

    // }}}
    // {{{ addCommitmentTypeQualifier
    /**
     * 
     * PROPOSITOOBJETIVO: Este metodo sirve para almacenar un commitment type qualifier.
     * 
     * 
     */
    public void addCommitmentTypeQualifier(String commitmentTypeQualifier);

    // }}}
    // {{{ getCommitmentTypeQualifiersSize
    /**
     * 
     * PROPOSITO: Este metodo obtiene la cantidad de atributos qualifiers contenidos en la definicon Commitment
     * Type Indication
     * 
     * @return int con el valor solicitado.-
     * 
     * 
     */
    public int getCommitmentTypeQualifiersSize();
    // }}}
}
