/*
 * Feeds a JasperReports report from an array of beans. next() moves a cursor that starts at -1 and
 * ends the data at the first null element or at the array end. getFieldValue reads the bean under
 * the cursor through a reflected getter named after the field.
 */
package com.valnomex.esigna.reports.data;

import com.valnomex.esigna.api.util.LogToolbox;

import java.lang.reflect.Method;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class myJRDataSource implements JRDataSource {
    private Object[] vector = null;
    private int index = -1;

    private static final LogToolbox log = LogToolbox
            .createLogInstance(myJRDataSource.class.getName());

    public myJRDataSource(Object[] vector) {
        this.vector = vector;
    }

    public boolean next() throws JRException {

        boolean rtn = false;

        // An index past the end or a null array throws inside the try and counts as end of data.
        index++;
        try {
            rtn = (vector[index] != null);
        } catch (Exception e) {
            rtn = false;
        }

        return rtn;
    }

    public Object[] getData() {
        return vector;
    }

    public Object getFieldValue(JRField jrField) throws JRException {
        Object rtn = null;
        try {
            Object bean = null;
            String field = jrField.getName();
            // Call only after next() has returned true; with the cursor at -1 or past the end this
            // array access throws.
            bean = vector[index];
            if (bean != null) {
                try {
                    // Field "importe" becomes getter getImporte; getDeclaredMethod finds only
                    // methods declared on the bean's own class, and any reflection failure,
                    // including an empty field name, is logged and yields null.
                    field = ((String) field.subSequence(0, 1)).toUpperCase()
                            + ((String) field.subSequence(1, field.length()));
                    Method method = bean.getClass().getDeclaredMethod(
                            "get" + field);
                    rtn = method.invoke(bean);

                } catch (Exception e) {
                    log.errorWithTrace("", e);
                }
            }
        } catch (IllegalArgumentException minullp) {
            log.errorWithTrace("", minullp);
        }
        return rtn;
    }
}
