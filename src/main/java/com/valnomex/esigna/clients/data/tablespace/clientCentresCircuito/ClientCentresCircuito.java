/*
 * Holds one row of the client-centre-circuit table as a map from column name to value, and every
 * typed getter and setter reads or writes one entry through the shared column-name constants. The
 * fieldNames array fixes the column order, and getParameterValues walks it to build positional
 * values. insertRecord in the DAO passes that array straight to its insert statement, so the array
 * order must match that statement's placeholders. Columns never set stay absent from the map and
 * read back as null.
 */
package com.valnomex.esigna.clients.data.tablespace.clientCentresCircuito;

import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p>Clase modelo para el acceso a datos.</p>
 */
public class ClientCentresCircuito
    implements DAOModel, Serializable {
    // Constantes
    protected static final String FLD_IDCLIENT = "idclient";
    protected static final String FLD_IDORGANIZATION = "idorganization";
    protected static final String FLD_IDCENTRO = "idcentro";
    protected static final String FLD_IDCIRCUITO = "idcircuito";
    protected static final String FLD_IDORGCIRCUITO = "idorgcircuito";
    protected static final String FLD_NAMECIRCUITO = "namecircuito";
    protected static final String FLD_PREDETERMINADO = "predeterminado";

    // Atributos ("PRIVATE")
    private String[] fieldNames = {
        FLD_IDCLIENT,
        FLD_IDORGANIZATION,
        FLD_IDCENTRO,
        FLD_IDCIRCUITO,
        FLD_IDORGCIRCUITO,
        FLD_NAMECIRCUITO,
        FLD_PREDETERMINADO
    };
    /**
     * Raw map shared by all accessors, with values held as Object. The cast in each getter is the
     * only type check, so a value of another type stored under a key through setFieldValue makes
     * that getter throw ClassCastException.
     */
    private HashMap fields = new HashMap();

    /** Constructor básico. */
    public ClientCentresCircuito() {}

    /** Constructor para relaciones. */
    public ClientCentresCircuito(String idClient,
                                 Integer idOrganization,
                                 Integer idCentro,
                                 Integer idCircuito,
                                 Integer idOrgCircuito) {
        // Only the five identifying columns are set here; namecircuito and predeterminado stay
        // unmapped and read as null, also in getParameterValues.
        setFieldValue(FLD_IDCLIENT, idClient);
        setFieldValue(FLD_IDORGANIZATION, idOrganization);
        setFieldValue(FLD_IDCENTRO, idCentro);
        setFieldValue(FLD_IDCIRCUITO, idCircuito);
        setFieldValue(FLD_IDORGCIRCUITO, idOrgCircuito);
    }

    /** Constructor completo. */
    public ClientCentresCircuito(String idClient,
                                 Integer idOrganization,
                                 Integer idCentro,
                                 Integer idCircuito,
                                 Integer idOrgCircuito,
                                 String namecircuito,
                                 Integer predeterminado) {
        setFieldValue(FLD_IDCLIENT, idClient);
        setFieldValue(FLD_IDORGANIZATION, idOrganization);
        setFieldValue(FLD_IDCENTRO, idCentro);
        setFieldValue(FLD_IDCIRCUITO, idCircuito);
        setFieldValue(FLD_IDORGCIRCUITO, idOrgCircuito);
        // Unlike the relationship constructor, this one also sets the two non-key columns, so all
        // seven slots of getParameterValues come from arguments.
        setFieldValue(FLD_NAMECIRCUITO, namecircuito);
        setFieldValue(FLD_PREDETERMINADO, predeterminado);
    }

    /* (non-Javadoc)
     * @see com.valnomex.esigna.api.data.DAOModel#getParameterValues()
     */
    public Object[] getParameterValues() {
        // One slot per name in fieldNames, filled in that order. Slot 0 is idclient and slot 6 is
        // predeterminado, and a slot is null when its key is absent, e.g. all seven after the
        // no-argument constructor.
        Object[] values = new Object[this.fieldNames.length];
        for (int i = 0; i < this.fieldNames.length; i++)
            values[i] = this.fields.get(fieldNames[i]);
        return values;
    }

    public void setFieldValue(String name, Object value) {
        // A put alone would already replace an existing entry, so either way the map ends with one
        // mapping for the name. A null value is stored as a mapping, which the getters read the
        // same as an absent key.
        this.fields.remove(name);
        this.fields.put(name, value);
    }

    public String getIdclient() {
        return (String) fields.get(FLD_IDCLIENT);
    }

    public void setIdclient(String value) {
        setFieldValue(FLD_IDCLIENT, value);
    }

    public Integer getIdorganization() {
        return (Integer) fields.get(FLD_IDORGANIZATION);
    }

    public void setIdorganization(Integer value) {
        setFieldValue(FLD_IDORGANIZATION, value);
    }

    public Integer getIdcentro() {
        return (Integer) fields.get(FLD_IDCENTRO);
    }

    public void setIdcentro(Integer value) {
        setFieldValue(FLD_IDCENTRO, value);
    }

    public Integer getIdCircuito() {
        return (Integer) fields.get(FLD_IDCIRCUITO);
    }

    public void setIdCircuito(Integer value) {
        setFieldValue(FLD_IDCIRCUITO, value);
    }

    public Integer getIdorgcircuito() {
        return (Integer) fields.get(FLD_IDORGCIRCUITO);
    }

    public void setIdorgcircuito(Integer value) {
        setFieldValue(FLD_IDORGCIRCUITO, value);
    }

    public String getNamecircuito() {
        return (String) fields.get(FLD_NAMECIRCUITO);
    }

    public void setNamecircuito(String value) {
        setFieldValue(FLD_NAMECIRCUITO, value);
    }

    public Integer getPredeterminado() {
        return (Integer) fields.get(FLD_PREDETERMINADO);
    }

    public void setPredeterminado(Integer value) {
        setFieldValue(FLD_PREDETERMINADO, value);
    }

    public String toString() {
        // Null fields are appended as the text null, e.g. a row built by the relationship
        // constructor ends with ", null, null]".
        StringBuffer sb = null;
        try {
            sb = new StringBuffer("ClientCentresCircuito - [");
            sb.append(this.getIdclient());
            sb.append(", ");
            sb.append(this.getIdorganization());
            sb.append(", ");
            sb.append(this.getIdcentro());
            sb.append(", ");
            sb.append(this.getIdCircuito());
            sb.append(", ");
            sb.append(this.getIdorgcircuito());
            sb.append(", ");
            sb.append(this.getNamecircuito());
            sb.append(", ");
            sb.append(this.getPredeterminado());
            sb.append(']');
            return sb.toString();
        } finally {
            // The returned string is built before this finally block runs, so clearing sb does not
            // change the result.
            sb = null;
        }
    }
}
