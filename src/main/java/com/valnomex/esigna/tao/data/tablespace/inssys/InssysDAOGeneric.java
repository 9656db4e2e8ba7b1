package com.valnomex.esigna.tao.data.tablespace.inssys;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;

import java.io.InputStream;
import java.util.Vector;

/**
 * <p><b>T&iacute;tulo</b>:      DAO para manejo de la tabla <c>Inssys</c>.</p>
 * <p><b>Descripci&oacute;n</b>: Metodos para consultar la tabla <c>Inssys</c>.</p>
 */

public class InssysDAOGeneric extends daoGeneric
{
	/**
	 * <Habilita la escritura de mensajes en el log>
	 */
	private static final boolean TRACE = false;

	/**
	 * <Nombre de la sentencia SQL en el archivo XML> Nombre de la sentencia que debe tener el XML para la tabla Inssys
	 */
	private static final String XML_GET_SYSCOD_RECORD = "GET_SYSCOD_RECORD";

	/**
	 * <Nombre y referencia al XML correspondiente a la tabla Inssys> Nombre del XML de la tabla Inssys
	 */
	private static final String TABLE_NAME = "Inssys";

	/**
	 * <Nombre del recurso de conexion a la base de datos>
	 */
	private static final String DB_BWT = "DB_bwt";

	/**
	 * <InssysDAOGeneric: inicializar las sentencias> Constructor de la clase, encargado de cargar las sentencias SQL del XML correspondiente a las operaciones con la tabla Inssys y de inicializar la clase que hereda el daoGeneric.
	 * @param pDatabase: indica la base de datos con la que se va a trabajar
	 */
	public InssysDAOGeneric(String pDatabase) throws DAOSysException{
		super();
		try {
			// Inssys.xml is resolved relative to this class's package. Any loading exception is
			// rethrown as DAOSysException with only its message.
			InputStream  is = InssysDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");
			this.mDatabase = pDatabase;//se inicializa la variable de clase mDatabase
			loadSQLStatements(is);
		} catch (Exception ex) {
			throw new DAOSysException(ex.getMessage());
		}
	}
		
	
	
	/**
	 * <getSysCodRecord> Metodo encargado de consultar el syscod registrado en la tabla de seguridad
	 * @return los registros encontrados en la tabla.
	 */
	public Inssys[] getSysCodRecord(){
			try {				
				// GET_SYSCOD_RECORD is run with null parameters, and the Inssys class name is
				// passed along with it.
				Vector colRecords = getPageRecords(XML_GET_SYSCOD_RECORD,null,Inssys.class.getName(),DB_BWT);
				Inssys[] arrRecords = new Inssys[colRecords.size()];
				// toArray fills the pre-sized array, so no rows give an empty array rather than
				// null. An element that is not an Inssys throws ArrayStoreException.
				colRecords.toArray(arrRecords);
				return arrRecords;		
				
		}catch(Exception e) {
			e.printStackTrace();
			// Every exception is printed and then rewrapped with the "SQLException: " prefix.
			throw new DAOSysException("SQLException: " + e.getMessage());
		}
	}
	
}
