/*
 * Keeps model field values in a map keyed by field name and returns them as an array ordered by
 * the static fieldNames list. setFieldValue(String, Object) casts the value and passes it to the
 * Serializable overload, which replaces any earlier value for that name. getParameterValues then
 * reads one value per name, in fieldNames order.
 */
import com.valnomex.esigna.api.data.DAOModel;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AbstractDAOModelGWT implements DAOModel, Serializable {

    protected HashMap<String, Serializable> fields = new HashMap<String, Serializable>();

    /**
     * Static, so one array is shared by every subclass. getParameterValues reads this field, so
     * while it is empty that method returns an empty array.
     */
    protected static String[] fieldNames = {} ;

    public AbstractDAOModelGWT() {
                                                                                                                                ;
    }

    public void setFieldValue(String name, Object value) {
                                                                                                                                ;
        // A value that is not Serializable makes this cast throw ClassCastException. A null value
        // passes the cast and is stored.
        setFieldValue(name, (Serializable) value);
    }

    /**
     * Internal use since for remove the ambiguity between setFieldValue(String, Object) and setFieldValue(String,Serializable)
     */
    public void setFieldValue(String name, Serializable value) {
                                                                                                                                ;
        fields.remove(name);
        fields.put(name, value);
    }

    public Object[] getParameterValues() {

                                                                                                                                ;

        Object[] values = new Object[fieldNames.length];

        for (int i = 0; i < fieldNames.length; i++) {
            // A name with no stored value gives null at its position, so the array length always
            // equals fieldNames.length.
            values[i] = fields.get(fieldNames[i]);
        }

                                                                                                                                ;
        return values;
    }

}
