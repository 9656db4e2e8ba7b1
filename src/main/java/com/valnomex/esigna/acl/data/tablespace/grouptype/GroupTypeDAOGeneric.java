/*
 * Reads and writes group type records by looking up named SQL statements that the constructor
 * loads from a GroupType.xml resource, binding parameter arrays to them and mapping the rows into
 * GroupType objects. Some methods open the inherited dbConnection themselves, run one statement
 * and close everything in a finally block. Others hand a statement key and parameters to the
 * inherited getPageRecords or getGenericRecord helpers. The three insert methods share
 * getMAXRecord, which reads the next identifier on the connection the caller has already opened,
 * so that connection must exist before it runs. Failures surface as DAOSysException carrying the
 * original message.
 */
package com.valnomex.esigna.acl.data.tablespace.grouptype;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The statement-building methods use the inherited dbConnection field, which stablishConnection
 * reassigns at the start of each such method and closeAll releases in its finally block.
 */
public class GroupTypeDAOGeneric extends daoGeneric
{
	// Atributos
	// -------------------------------------------------------------
	protected static LogToolbox log = LogToolbox.createLogInstance();

	// Constantes
	// -------------------------------------------------------------
	private static final String XML_SEL_TYPES = "SEL_TYPES";
	/**
	 * Each key value must match the name of a statement in GroupType.xml; this one is spelled
	 * AUTINC_ID, and getMAXRecord reads its answer from the first column of the first row.
	 */
	private static final String XML_AUTOINC_ID = "AUTINC_ID";
	private static final String XML_INS_RECORD = "INS_RECORD";
	private static final String XML_GET_TIPES_ORG = "GET_TIPES_ORG";
	private static final String XML_GET_TIPES_GROUPS = "GET_TIPES_GROUPS";
	private static final String XML_UPD_RECORD = "UPD_RECORD";
	private static final String XML_GET_RECORD = "GET_RECORD";
	private static final String XML_GET_RECORD_BY_IDORG = "GET_RECORD_BY_IDORG";
	private static final String XML_DEL_RECORD_BY_IDORG = "DEL_RECORD_BY_IDORG";
	private static final String XML_DEL_RECORD = "DEL_RECORD";
	private static final String XML_GET_RECORD_BY_NAME = "GET_RECORD_BY_NAME";
	
	private static final String XML_SEL_TYPES_PARENTS = "SEL_TYPES_PARENTS";
	private static final String XML_GET_GROUPTYPES_BY_IDUSER ="GET_GROUPTYPES_BY_IDUSER";
	private static final String XML_GET_GROUPTYPES_PARENTS ="GET_GROUPTYPES_PARENTS";
	private static final String XML_SEL_TYPES_GAASS = "SEL_TYPES_GAASS";
	private static final String XML_SEL_TYPES_PARENTS_GAASS = "SEL_TYPES_PARENTS_GAASS";
	
	private static final String XML_GET_GROUPTYPES_BY_PARENT_GAASS ="GET_GROUPTYPES_BY_PARENT_GAASS";
	
	private static final String XML_GET_GROUPTYPES_BY_TIPO_PARENT ="GET_GROUPTYPES_BY_TIPO_PARENT";
	
	private static final String XML_INS_RECORD2 = "INS_RECORD2";
	private static final String XML_INS_RECORD_WITH_REF = "INS_RECORD_WITH_REF";
	private static final String XML_GET_RECORD_BY_REF = "GET_RECORD_BY_REF";
	/**
	 * Also forms the resource name: TABLE_NAME plus ".xml" gives GroupType.xml, which
	 * getResourceAsStream resolves relative to this class's package because the name has no
	 * leading slash.
	 */
	private static final String TABLE_NAME = "GroupType";

	// Constructores
	// -------------------------------------------------------------

	public GroupTypeDAOGeneric(final String pDatabase)
		throws
			DAOSysException
	{

		try
		{
			// If the resource is absent, getResourceAsStream yields null and that null is handed
			// to loadSQLStatements unchanged.
			final InputStream is = GroupTypeDAOGeneric.class.getResourceAsStream( TABLE_NAME + ".xml" );

			mDatabase = pDatabase;

			loadSQLStatements(is);
		}
		catch (final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			// Only the message survives in the thrown exception; the stack trace is kept only in
			// the log entry written just before.
			throw new DAOSysException(exception.getMessage());
		}

	}

	/*
	 * llamado a la base de datos para obtener todos los tipos de grupos.
	 */
	// -------------------------------------------------------------------------
	public GroupType[] getGroupTypes()
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			// Opens the connection that buildSQLStatement uses below; the finally block closes it
			// together with the statement and the result set.
			stablishConnection();

			prep = buildSQLStatement( dbConnection, XML_SEL_TYPES, null );

			res = prep.executeQuery();

			// An empty result returns a zero-length array rather than null, so callers can iterate
			// without a null check.
			if ( res.first())
			{
				// getRecords builds GroupType instances from the rows by class name, and the loop
				// copies the untyped Vector into a typed array of the same size. For example,
				// three rows give a Vector of size 3 and fill types[0] to types[2].
				final Vector vec = getRecords(res, prep.getMetaData(), GroupType.class.getName());
				final GroupType[] types = new GroupType[vec.size()];
				for (int i = 0; i < vec.size(); i++)
				{
					types[i] = (GroupType)vec.get(i);
				}

				return types;
			}
			else
			{
				return new GroupType[0];
			}
		}
		catch (final SQLException exception)
		{
			// SQL errors are rethrown here without logging, unlike the generic catch below, which
			// logs the trace first.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), ex);
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
	}

	/*
	 * llamado a la base de datos para obtener los tipos de grupos padres los cuales
	 * estan disponibles para que se creen dependencias a partir de ellos
	 */
	// -------------------------------------------------------------------------
	public GroupType[] getAllGroupTypesParents()
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			// Identical to getGroupTypes except for the statement key, so any change to the row
			// mapping or empty-result handling there has to be repeated here.
			prep = buildSQLStatement( dbConnection, XML_SEL_TYPES_PARENTS, null );

			res = prep.executeQuery();

			if ( res.first())
			{
				final Vector vec = getRecords(res, prep.getMetaData(), GroupType.class.getName());
				final GroupType[] types = new GroupType[vec.size()];
				for (int i = 0; i < vec.size(); i++)
				{
					types[i] = (GroupType)vec.get(i);
				}

				return types;
			}
			else
			{
				return new GroupType[0];
			}
		}
		catch (final SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), ex);
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
	}
	
	/*
	 * llamado a la base de datos para obtener todos los tipos de grupos padres para las tablas 
	 * GAASS
	 */
	// -------------------------------------------------------------------------
	public GroupType[] getAllGroupTypesParentsGaass()
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			// Same flow again, with the SEL_TYPES_PARENTS_GAASS statement and no parameters.
			prep = buildSQLStatement( dbConnection, XML_SEL_TYPES_PARENTS_GAASS, null );

			res = prep.executeQuery();

			if ( res.first())
			{
				final Vector vec = getRecords(res, prep.getMetaData(), GroupType.class.getName());
				final GroupType[] types = new GroupType[vec.size()];
				for (int i = 0; i < vec.size(); i++)
				{
					types[i] = (GroupType)vec.get(i);
				}

				return types;
			}
			else
			{
				return new GroupType[0];
			}
		}
		catch (final SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), ex);
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
	}
	
	
	/*
	 * llamado a la base de datos y devuelve un arrglo de grouptypes con sus
	 * respectivos parents
	 */
	// -------------------------------------------------------------------------
	public GroupType[] getGroupTypesParents()
			throws DAOSysException
	{

		try
		{
			// getPageRecords runs the statement with no parameters and returns the mapped rows;
			// this method never touches dbConnection directly.
			final Vector tipos = getPageRecords(XML_GET_GROUPTYPES_PARENTS, null, GroupType.class.getName());
			final GroupType[] rtn = new GroupType[tipos.size()];
			// toArray fills the pre-sized array in place, so an empty Vector yields a zero-length
			// array.
			tipos.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}// end getGroupTypesParents

	/*
	 *  inserta un tipo de grupo asignandole un nuevo identificador
	 */
	// -------------------------------------------------------------------------
	public GroupType insertRecord( GroupType g )
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			// The connection must be open before getMAXRecord runs. That method builds its query
			// on dbConnection without opening it and closes only its own statement and result set,
			// which leaves the connection open for the insert.
			stablishConnection();

			final Integer id = getMAXRecord( );
			// The new id is stored on g before getParameterValues, so the parameter array carries
			// it; g itself is modified and returned as the same instance.
			g.setFieldValue( "idgrouptype", id);
			final Object[] parameterValues = g.getParameterValues();

			prep = buildSQLStatement( dbConnection, XML_INS_RECORD, parameterValues );

			prep.execute();

		}
		catch (Exception exception)
		{
			// Unlike most read methods, nothing is logged here; any failure, including one raised
			// by getMAXRecord, is rethrown with only its message.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
		return g;
	}

	/*
	 *  inserta un tipo de grupo con su referencia, asignandole un nuevo
	 *  identificador
	 */
	// -------------------------------------------------------------------------
	public GroupType insertRecordWithREF( GroupType g )
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			final Integer id = getMAXRecord( );
			g.setFieldValue( "idgrouptype", id);
			// This order must match the placeholders of INS_RECORD_WITH_REF: id, organization,
			// name, parent, description, creation date, then the reference.
			Object[] parameterValues = {g.getIdGrpType(),
          	   g.getIdOrg(),
          	   g.getName(),
          	   g.getParent(),
          	   g.getDesc(),
          	   g.getFecAlta(),
          	   g.getRef()};

			prep = buildSQLStatement( dbConnection, XML_INS_RECORD_WITH_REF, parameterValues );

			prep.execute();

		}
		catch (Exception exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
		return g;
	}

	/*
	 *  inserta un tipo de grupo con su tipo, asignandole un nuevo
	 *  identificador
	 */
	// -------------------------------------------------------------------------
	public GroupType insertRecord2( GroupType g )
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			final Integer id = getMAXRecord( );
			g.setFieldValue( "idgrouptype", id);

			// Same values as insertRecordWithREF except the last one, which is the type from
			// getTipo instead of the reference, matching INS_RECORD2.
			Object[] parameterValues = {g.getIdGrpType(),
	           	   							g.getIdOrg(),
	           	   							g.getName(),
	           	   							g.getParent(),
	           	   							g.getDesc(),
	           	   							g.getFecAlta(),
	           	   							g.getTipo()};

			prep = buildSQLStatement( dbConnection, XML_INS_RECORD2, parameterValues );

			prep.execute();

		}
		catch (Exception exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
		return g;
	}
	
	/*
	 * obtiene el siguiente identificador de tipo de grupo; nunca devuelve 0
	 */
	// -------------------------------------------------------------------------
	private Integer getMAXRecord()
	{
		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			prep = buildSQLStatement( dbConnection, XML_AUTOINC_ID, null );

			res = prep.executeQuery();

			// Defaults to 1 when the query returns no row.
			int resultado = 1;
			if ( res.first())
			{
				// getInt reports SQL NULL as 0, so a NULL result is also turned into 1 below.
				// Example: a result of 0 or NULL gives 1, and a result of 42 is returned as 42.
				resultado = res.getInt( 1 );

				if ( resultado == 0 )
				{
					resultado = 1;
				}
			}

			return new Integer( resultado );

		}
		catch (final SQLException exception)
		{
			// This method has no throws clause, so DAOSysException must be unchecked. The insert
			// methods catch it as Exception and wrap it again, adding the "SQLException: " prefix
			// a second time.
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			// Only the statement and result set are closed; the connection stays open for the
			// calling insert method, which closes it in its own finally block.
			closeAll( prep, res );
		}
	}

	/**
	 * llamado a la base de datos para obtener los tipos de grupos al que puede
	 * estar asociado cualquier organizacion
	 * 
	 * @param idOrg
	 * @return
	 */
	// -------------------------------------------------------------------------
	public GroupType[	] getTypesOrg( Integer idOrg )
	{
		try
		{
			// The organization id is the only parameter bound to GET_TIPES_ORG.
			final Object[] parameterValues = { idOrg};

			final Vector tipos = getPageRecords(XML_GET_TIPES_ORG, parameterValues, GroupType.class.getName());
			final GroupType[] rtn = new GroupType[tipos.size()];
			tipos.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			// This catch prints to standard error instead of writing to the log used by the other
			// methods.
			exception.printStackTrace();
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Runs DEL_RECORD_BY_IDORG with the organization id. Only SQLException is wrapped, so other
	 * exceptions pass through unchanged, while the finally block still closes the connection.
	 */
	public void deleteGroupTypeByOrg( Integer idorg )
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			final Object[] parameterValues = { idorg};

			prep = buildSQLStatement( dbConnection, XML_DEL_RECORD_BY_IDORG, parameterValues );

			prep.execute();

		}
		catch (final SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
	}

	/**
	 * Same pattern as deleteGroupTypeByOrg, but keyed by the group type id through DEL_RECORD.
	 */
	public void deleteGroupType( Integer idGtype )
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			final Object[] parameterValues = { idGtype};

			prep = buildSQLStatement( dbConnection, XML_DEL_RECORD, parameterValues );

			prep.execute();

		}
		catch (final SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
	}

	/**
	 * llamado a la base de datos para obtener los tipos de grupos al que puede
	 * estar asociado cualquier organizacion
	 * 
	 * @param idOrg
	 * @param idParent
	 * @return
	 */
	public GroupType[] getTypesGroups(	Integer idOrg,
														Integer idParent)
	{
		try
		{
			// Bound in this order, organization first and then parent, so the two placeholders of
			// GET_TIPES_GROUPS must follow the same order.
			final Object[] parameterValues = { idOrg, idParent};

			final Vector tipos = getPageRecords(XML_GET_TIPES_GROUPS, parameterValues, GroupType.class.getName());
			final GroupType[] rtn = new GroupType[tipos.size()];
			tipos.toArray(rtn);

			return rtn;
		}
		catch (Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}// end :getTypesGroups

	
	public GroupType getRecordByRef(	String ref)throws DAOSysException

	{
		try
		{
		final Object[] parameterValues = new Object[] { ref};

		 // getGenericRecord maps a single row for the reference into an object of the named class,
		 // which is then cast to GroupType.
		 final GroupType e = (GroupType)getGenericRecord(XML_GET_RECORD_BY_REF, parameterValues, GroupType.class.getName());

		return e;
		}
		catch (Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Este metodo modifica un tipo de grupo.
	 * 
	 * @param groType
	 * @return
	 * @throws DAOSysException
	 */
	public GroupType updateRecord( GroupType groType )
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			// Only organization, name, type and description are sent, with the id last, so parent
			// and creation date are not part of this update. The same object is returned without
			// being reloaded.
			final Object[] parameterValues = { groType.getIdOrg(), groType.getName(), groType.getTipo(), groType.getDesc(), groType.getIdGrpType()};

			prep = buildSQLStatement( dbConnection, XML_UPD_RECORD, parameterValues );

			prep.execute();

		}
		catch (final SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), ex);
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
		return groType;
	}

	/**
	 * Obtiene un registro de un tipo de grupo por su nombre.
	 * 
	 * @param name
	 * @return
	 * @throws DAOSysException
	 */
	public GroupType getRecordByName( String name )
			throws DAOSysException
	{
		try
		{
			final Object[] parameterValues = new Object[] { name};

			// Same single-row helper as getRecordByRef, with the name as the only parameter.
			final GroupType e = (GroupType)getGenericRecord(XML_GET_RECORD_BY_NAME, parameterValues, GroupType.class.getName());

			return e;
		}
		catch (final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Obtiene un registro de un tipo de grupo.
	 * 
	 * @param idGroupType
	 * @return
	 * @throws DAOSysException
	 */
	public GroupType getRecord( Integer idGroupType )
			throws DAOSysException
	{
		try
		{
			final Object[] parameterValues = new Object[] { idGroupType};

			// Looks the record up by its group type id through GET_RECORD.
			final GroupType e = (GroupType)getGenericRecord(XML_GET_RECORD, parameterValues, GroupType.class.getName());

			return e;
		}
		catch (final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/**
	 * Obtiene la informacion de un grouptype dependiendo del id de la organizacion.
	 * 
	 * @param idorg
	 * @return
	 * @throws DAOSysException
	 */
	public GroupType getIdGroupTypeByIdorg( Integer idorg )
			throws DAOSysException
	{
		try
		{
			final Object[] parameterValues = new Object[] { idorg};

			// Returns a single GroupType for the organization, unlike getTypesOrg, which returns
			// an array.
			final GroupType e = (GroupType)getGenericRecord(XML_GET_RECORD_BY_IDORG, parameterValues, GroupType.class.getName());

			return e;
		}
		catch (final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	/*
	 * obtiene los tipos de grupos asociados a un usuario
	 */
	public GroupType[] getGrouptypesByIduser(Integer idUser)
	{
		try
		{
			final Object[] parameterValues = { idUser};

			// The user id is the only parameter of GET_GROUPTYPES_BY_IDUSER.
			final Vector tipos = getPageRecords(XML_GET_GROUPTYPES_BY_IDUSER, parameterValues, GroupType.class.getName());
			final GroupType[] rtn = new GroupType[tipos.size()];
			tipos.toArray(rtn);

			return rtn;
		}
		catch (	final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}
	
	/*
	 *  llamado a la base de datos para obtener todos los tipos definidos para
	 *  la estructura.
	 */
	// -------------------------------------------------------------------------
	public GroupType[] getGroupTypesEsctructureGAASS()
			throws DAOSysException
	{

		ResultSet res = null;
		PreparedStatement prep = null;

		try
		{

			stablishConnection();

			// Same flow as getGroupTypes, using the SEL_TYPES_GAASS statement.
			prep = buildSQLStatement( dbConnection, XML_SEL_TYPES_GAASS, null );

			res = prep.executeQuery();

			if ( res.first())
			{
				final Vector vec = getRecords(res, prep.getMetaData(), GroupType.class.getName());
				final GroupType[] types = new GroupType[vec.size()];
				for (int i = 0; i < vec.size(); i++)
				{
					types[i] = (GroupType)vec.get(i);
				}

				return types;
			}
			else
			{
				return new GroupType[0];
			}
		}
		catch (final SQLException exception)
		{
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		catch (final Exception ex)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), ex);
			throw new DAOSysException("SQLException: " + ex.getMessage());
		}
		finally
		{
			closeAll( dbConnection, prep, res );
		}
	}
	
	public GroupType[] getGroupTypesByParentGAASS( int idorganization)
			throws DAOSysException
	{
		try
		{
			// The int is autoboxed to Integer when it is placed in the Object array, so the helper
			// receives the same kind of value as the Integer-based methods.
			final Object[] parameterValues = {idorganization};
			final Vector tipos = getPageRecords(XML_GET_GROUPTYPES_BY_PARENT_GAASS, parameterValues, GroupType.class.getName());
			final GroupType[] rtn = new GroupType[tipos.size()];
			tipos.toArray(rtn);

			return rtn;
		}
		catch (	final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
	}

	public GroupType[] getGroupTypesByTipo( int tipo)
			throws DAOSysException
	{
		try
		{
			final Object[] parameterValues = {tipo};
			// Runs the GET_GROUPTYPES_BY_TIPO_PARENT statement with the type, boxed to Integer, as
			// its only parameter.
			final Vector tipos = getPageRecords(XML_GET_GROUPTYPES_BY_TIPO_PARENT, parameterValues, GroupType.class.getName());
			final GroupType[] rtn = new GroupType[tipos.size()];
			tipos.toArray(rtn);

			return rtn;
		}
		catch (	final Exception exception)
		{
			log.errorWithTrace(GroupTypeDAOGeneric.class.getName(), exception);
			throw new DAOSysException("SQLException: " + exception.getMessage());
		}
		
		
	}
}
