/*
 * Stores and reads rows of the ocsp_configuration table in a MySQL database over plain JDBC.
 * stablishConection must run first to open the connection kept in mConnection, which insertData,
 * updateData and getDataByIdService then share, each closing its own statement through
 * closeStatement. Failures print a stack trace and yield false or null instead of propagating.
 * With no open connection, insert and update return true without writing and the lookup returns
 * null.
 */
package com.valnomex.esigna.ocsp.data.tablespace.ocspConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DataBaseManager 
{
	private Connection mConnection;

	public boolean stablishConection(String server, String database, Integer puerto, String user, String pass)
	{
	    boolean mReturn = true;
		try 
		{
			// Loading the driver class by name registers it with DriverManager; if it is missing,
			// the catch returns false.
			Class.forName("com.mysql.jdbc.Driver");
			String servidor = server;
			// The port is appended only when it is non-null and non-zero: server "db" with port
			// 3306 gives "db:3306", while port 0 gives just "db", so the URL carries no port.
			if (puerto != null)
				if (!puerto.equals(new Integer(0))) servidor += ":" + puerto.toString();
			
			mConnection = DriverManager.getConnection("jdbc:mysql://"+servidor+"/"+database,user,pass);
		} 
		catch (Exception ex)
		{
			mConnection = null;
			mReturn = false;
			ex.printStackTrace();
		}
		return mReturn;
	}
	
	public boolean insertData(Integer idservice, Integer checkaccess, String digestAlg, String signingAlg, String mastercert, String keystore, Integer slothsm, String hsmtype, String hsmlabel, String passhsm, String p12cert, String passp12)
	{
		PreparedStatement pstmt = null;
		try 
		{			
		    if (mConnection == null) return true;
	        
		    pstmt = mConnection.prepareStatement("INSERT INTO " +
                    "ocsp_configuration " + 
                    "(idservice, checkaccess, digestalg, signingalg, mastercert, keystore, hsmslot, hsmtype, hsmlabel, passhsm, p12cert, passp12) " +
                    "values " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?)");

			// setInt unboxes the Integer arguments, so a null idservice, checkaccess or slothsm
			// throws NullPointerException, which the catch turns into false.
			pstmt.setInt(1, idservice);
			pstmt.setInt(2, checkaccess);
			pstmt.setString(3, digestAlg);
			pstmt.setString(4, signingAlg);
			pstmt.setString(5, mastercert);
			pstmt.setString(6, keystore);
			pstmt.setInt(7, slothsm);
			pstmt.setString(8, hsmtype);
			pstmt.setString(9, hsmlabel);
			pstmt.setString(10, passhsm);
			pstmt.setString(11, p12cert);
			pstmt.setString(12, passp12);
			
		    int i = pstmt.executeUpdate();
			
			// executeUpdate returns the affected row count, and only exactly one row counts as
			// success.
			if (i == 1)
			{
				return true;
			}
			else return false;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}    
		finally
		{
			closeStatement(pstmt);
		}
	}
	
	public boolean updateData(Integer idservice, Integer checkaccess, String digestAlg, String signingAlg, String mastercert, String keystore, Integer slothsm, String hsmtype, String hsmlabel, String passhsm, String p12cert, String passp12)
	{
		PreparedStatement pstmt = null;
		try 
		{			
		    if (mConnection == null) return true;
	        
		    pstmt = mConnection.prepareStatement("UPDATE " +
                    "ocsp_configuration " + 
                    "SET checkaccess=?, digestalg=?, signingalg=?, mastercert=?, keystore=?, hsmslot=?, hsmtype=?, hsmlabel=?, passhsm=?, p12cert=?, passp12=? WHERE idservice=?");

			// Indexes follow the SET clause order, with idservice bound last for the WHERE clause;
			// changing the SQL means renumbering all twelve.
			pstmt.setInt(1, checkaccess);
			pstmt.setString(2, digestAlg);
			pstmt.setString(3, signingAlg);
			pstmt.setString(4, mastercert);
			pstmt.setString(5, keystore);
			pstmt.setInt(6, slothsm);
			pstmt.setString(7, hsmtype);
			pstmt.setString(8, hsmlabel);
			pstmt.setString(9, passhsm);
			pstmt.setString(10, p12cert);
			pstmt.setString(11, passp12);
			pstmt.setInt(12, idservice);
			
		    int i = pstmt.executeUpdate();
			
			// An idservice with no matching row updates zero rows and yields false.
			if (i == 1)
			{
				return true;
			}
			else return false;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}    
		finally
		{
			closeStatement(pstmt);
		}
	}
	
	public OcspConfiguration getDataByIdService(int idservice) throws Exception
	{
		OcspConfiguration oc = null;
		PreparedStatement pstmt = null;
		try 
		{
		    if (mConnection != null)
		    {
			    pstmt = mConnection.prepareStatement("SELECT * FROM ocsp_configuration WHERE idservice=?");

				pstmt.setInt(1, idservice);
				ResultSet results = pstmt.executeQuery();
				
				// Only the first matching row is read, by column position 1 to 12, so SELECT *
				// must return the columns in this order; SQL NULL integers arrive as 0 through
				// getInt.
				if (results.next())
				{
					 oc = new OcspConfiguration();
					 oc.setFieldValue(OcspConfiguration.FLD_IDSERVICE, new Integer(results.getInt(1)));
					 oc.setFieldValue(OcspConfiguration.FLD_CHECKACCESS, new Integer(results.getInt(2)));
					 oc.setFieldValue(OcspConfiguration.FLD_DIGESTALG, results.getString(3));
					 oc.setFieldValue(OcspConfiguration.FLD_SIGNINGALG, results.getString(4));
					 oc.setFieldValue(OcspConfiguration.FLD_MASTERCERT, results.getString(5));
					 oc.setFieldValue(OcspConfiguration.FLD_KEYSTORE, results.getString(6));
					 oc.setFieldValue(OcspConfiguration.FLD_HSMSLOT, new Integer(results.getInt(7)));
					 oc.setFieldValue(OcspConfiguration.FLD_HSMTYPE, results.getString(8));
					 oc.setFieldValue(OcspConfiguration.FLD_HSMLABEL, results.getString(9));
					 oc.setFieldValue(OcspConfiguration.FLD_PASSHSM, results.getString(10));
					 oc.setFieldValue(OcspConfiguration.FLD_P12CERT, results.getString(11));
					 oc.setFieldValue(OcspConfiguration.FLD_PASSP12, results.getString(12));
				}
		    }
			return oc;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Errors return null, the same as when no row matches.
			return null;
		}    		
		finally
		{
			// Closing the statement also closes its result set.
			closeStatement(pstmt);
		}
	}

	private void closeStatement(PreparedStatement pstmt)
	{
		// pstmt is still null when there was no connection or prepareStatement threw.
		if (pstmt == null) return;
		try
		{
			pstmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
