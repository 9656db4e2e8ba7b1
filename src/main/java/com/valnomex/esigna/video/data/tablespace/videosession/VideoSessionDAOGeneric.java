/*
 * Persists and looks up video sessions using named SQL statements, loaded once from the
 * VideoSession.xml resource beside this class. Each method selects a statement by key and supplies
 * an ordered parameter array. Single lookups go through getGenericRecord and multi-row lookups
 * through getPageRecords. insertRecord and updateRecord open a connection, execute, and close it
 * in finally. insertRecord assigns the session id from the AUTINC_ID query, so getMAXRecord can
 * only run on a connection that is already open.
 */
package com.valnomex.esigna.video.data.tablespace.videosession;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class VideoSessionDAOGeneric extends daoGeneric  {

	private static final boolean TRACE = false;
	/**
	 * These keys are looked up among the statements loaded from VideoSession.xml.
	 */
	private static final String XML_GET_RECORD = "GET_RECORD";
        private static final String XML_GET_VS_BY_NAMES = "GET_VS_BY_NAMES";
        private static final String XML_GET_VS_BY_MASTERNAME = "GET_VS_BY_MASTERNAME";
        private static final String XML_INS_RECORD = "INS_RECORD";
        private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_AUTOINC_ID = "AUTINC_ID";

	private static final String TABLE_NAME = "VideoSession";


	/**
	 * @param pDatabase
	 * @throws DAOSysException
	 */
	public VideoSessionDAOGeneric(String pDatabase)
	throws DAOSysException {
		super();
		try {
               // A missing resource yields a null stream here. Any exception from loading becomes
               // a DAOSysException carrying only the original message.
               InputStream is = VideoSessionDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
               super.mDatabase = pDatabase;
               super.loadSQLStatements(is);
		} catch (Exception exception) {
			throw new DAOSysException(exception.getMessage());
		}
	}

        public VideoSession getRecord (Integer idSession) throws DAOSysException {
            // Every exception is printed and rewrapped with the "SQLException: " prefix, whatever
            // its real type.
            try {
                Object parameterValues[] = {idSession};

                VideoSession inv = (VideoSession)this.getGenericRecord(XML_GET_RECORD, parameterValues,VideoSession.class.getName());

                return inv;
            } catch (Exception exception) {
                exception.printStackTrace();
                throw new DAOSysException("SQLException: " + exception.getMessage());
            }
	}

        //devuelve un videosession si el usuario maestro y el cliente ya han tenido una sesion anteriormente
        public VideoSession getRecordByNames (String usernamemaestro, String usernamecliente){
            VideoSession vs = null;
            // The master name goes first and the client name second. The method declares no
            // exception yet throws DAOSysException, which compiles only because that type is
            // unchecked.
            try{
                Object parameterValues[] = {usernamemaestro, usernamecliente};
                vs = (VideoSession)this.getGenericRecord(XML_GET_VS_BY_NAMES,parameterValues,VideoSession.class.getName());
            }catch(Exception exception){
                exception.printStackTrace();
                throw new DAOSysException("SQLException: " + exception.getMessage());
            }
            return vs;

        }

        /**
         * 
         * @param masterName
         * @return
         * @throws com.valnomex.esigna.api.data.exceptions.DAOSysException
         */
        public VideoSession[] getRecordsByMasterName(String masterName) throws DAOSysException {

            try {
                Object[] parameters = { masterName };
                // Returns every match as an array sized to the Vector, so no match gives a
                // zero-length array. Failures are rewrapped without printing the stack trace.
                Vector videosessions = this.getPageRecords(XML_GET_VS_BY_MASTERNAME, parameters, VideoSession.class.getName());
                VideoSession[] rtn = new VideoSession[videosessions.size()];
                
                videosessions.toArray(rtn);

                return rtn;
            } catch (Exception exception) {
                throw new DAOSysException("SQLException: " + exception.getMessage());
            }
        }

        public VideoSession insertRecord(VideoSession vs) throws DAOSysException {
            ResultSet resultSet = null;
            PreparedStatement statement = null;
            try {
                // Opens dbConnection before getMAXRecord, which builds its statement on that
                // field.
                this.stablishConnection();
                // Replaces any session id already set. The key constant is lowercase, matching how
                // setFieldValue stores it.
                vs.setFieldValue(VideoSession.ID_SESSION, getMAXRecord());
                
                // The eleven values come in fieldNames order, with the session id first.
                Object[] parameterValues = vs.getParameterValues();
                statement = this.buildSQLStatement(this.dbConnection, XML_INS_RECORD,parameterValues);
                statement.execute();
            } catch (SQLException exception) {
                throw new DAOSysException("SQLException: " + exception.getMessage());
            } catch(Exception ex) {
                ex.printStackTrace();
                throw new DAOSysException("Exception: " + ex.getMessage());
            } finally{
                    this.closeAll(this.dbConnection, statement, resultSet);
            }
            return vs;
        }

        
        public VideoSession updateRecord(VideoSession vs) throws DAOSysException {
            ResultSet resultSet = null;
            PreparedStatement statement = null;

            try{
                this.stablishConnection();
                
                // The ten data values follow fieldNames order, with the session id moved to the
                // end, whereas the insert sends it first.
                Object[] parameterValues = {vs.getStartDate(), vs.getEndDate(), vs.getIdMasterUser(), 
                                           vs.getIdMasterUserType(), vs.getMasterUserName(), vs.getIdClientUser(),
                                           vs.getIdClientUserType(), vs.getClientUserName(), vs.getAlive(),
                                           vs.getTime(), vs.getIdSession()};

                statement = this.buildSQLStatement(this.dbConnection,XML_UPD_RECORD,parameterValues);
                statement.execute();
            } catch (SQLException exception){
                    throw new DAOSysException("SQLException: " + exception.getMessage());
            } catch(Exception ex){
                ex.printStackTrace();
                throw new DAOSysException("Exception: " + ex.getMessage());
            } finally {
                    this.closeAll(this.dbConnection, statement, resultSet);
            }

            return vs;
        }

    /*
	 * Método para obtener el siguiente ID de la tabla.
	 */
	private Integer getMAXRecord() {

		ResultSet resultSet = null;
		PreparedStatement statement = null;

		try {

			// Runs on the connection insertRecord opened. An empty result or a result of 0 both
			// give 1; otherwise the returned value is used unchanged.
			statement = this.buildSQLStatement(this.dbConnection,XML_AUTOINC_ID,null);
			resultSet = statement.executeQuery();

			if (resultSet.first()){
                            int resultado = resultSet.getInt(1);
                            if(resultado == 0){
                                resultado = 1;
                            }
                            return new Integer(resultado);
			}else{
                            return new Integer(1);
			}

		} catch(SQLException exception){

			throw new DAOSysException("SQLException: " + exception.getMessage());

		} finally{

			// Leaves the connection open so insertRecord can still execute on it.
			this.closeAll(statement, resultSet);
		}
	}

}
