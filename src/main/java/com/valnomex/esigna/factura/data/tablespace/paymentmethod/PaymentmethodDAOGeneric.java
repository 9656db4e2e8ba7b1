/*
 * Reads the payment method rows returned by the SEL_PAYMETH statement, loaded from
 * Paymentmethod.xml beside the class, and returns them as a typed array. getPaymeth opens
 * dbConnection, runs the query, and hands the result set and its metadata to the base class
 * getRecords to build Paymentmethod objects. It closes the connection, statement and result set in
 * finally, including when it returns early.
 */
package com.valnomex.esigna.factura.data.tablespace.paymentmethod;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PaymentmethodDAOGeneric extends daoGeneric {

	private static final boolean TRACE = false;

		private static final String XML_SEL_PAYMETH = "SEL_PAYMETH";
        private static final String TABLE_NAME = "Paymentmethod";

        public PaymentmethodDAOGeneric(String pDatabase) throws DAOSysException {
                try {
                        // Loads Paymentmethod.xml from this class's package. Any failure while
                        // loading becomes DAOSysException with the original message.
                        InputStream is = PaymentmethodDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
                        super.mDatabase = pDatabase;
                        super.loadSQLStatements(is);
                } catch (Exception exception) {
                        throw new DAOSysException(exception.getMessage());
                }
        }



        /**
         * Never returns null. No rows gives an empty array. A SQLException is rethrown as
         * DAOSysException, and any other exception is printed and rethrown as DAOSysException.
         */
        public Paymentmethod[] getPaymeth() throws DAOSysException {
			
                ResultSet resultSet = null;
                PreparedStatement statement = null;
                try {
                        stablishConnection();
                        
                        statement = buildSQLStatement(dbConnection, XML_SEL_PAYMETH, null);

                        resultSet = statement.executeQuery();

                        // first() separates the empty case, which returns a zero-length array,
                        // from the case with rows. In that case the cursor rests on the first row
                        // when getRecords receives the result set.
                        if (resultSet.first()) {

                        	Vector vec = getRecords( resultSet, statement.getMetaData(), Paymentmethod.class.getName());
                        	// Each Vector element is cast one at a time into an array of the same
                        	// size.
                        	Paymentmethod[] pmt = new Paymentmethod[vec.size()];
                        	for(int i=0; i<vec.size(); i++) {
                        		pmt[i] = (Paymentmethod)vec.get(i);
                        	}
                        	return pmt;

                        } else {
                                return new Paymentmethod[0];
                        }

                } catch (SQLException exception) {
			
                	throw new DAOSysException("SQLException: " + exception.getMessage());
                } catch (Exception ex) {
			
                	ex.printStackTrace();
                	throw new DAOSysException("Exception: " + ex.getMessage());
                } finally {
                        closeAll(dbConnection, statement, resultSet);
                }
        }

}
