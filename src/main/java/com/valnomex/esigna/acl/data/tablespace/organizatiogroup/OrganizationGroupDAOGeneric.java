/*
 * Reads and writes organization-group rows by binding argument values, in a fixed order, to SQL
 * statements chosen by key, then running them through the inherited daoGeneric helpers. A query
 * goes one of several ways. The private two-argument getPageRecords returns a typed array. The
 * inherited three-argument getPageRecords returns a Vector, which each caller copies into an
 * array. getGenericRecord and a stored-procedure call handle the single-record and procedure
 * cases. Writes open dbConnection with stablishConnection, build and execute one statement, and
 * release it with closeAll. Both insert methods also call getMAXRecord, which reads the next id
 * over that same open connection, so it must run between stablishConnection and closeAll.
 */
package com.valnomex.esigna.acl.data.tablespace.organizatiogroup;

import com.valnomex.esigna.api.data.daoGeneric;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * Data access for the OrganizationGroup table. Every statement is looked up by key in
 * OrganizationGroup.xml, loaded once in the constructor. Each public method opens its own
 * connection and closes it in finally. DAOSysException is thrown from methods that do not declare
 * it, so it is unchecked and callers are not forced to catch it.
 */
public class OrganizationGroupDAOGeneric extends daoGeneric

{

    /**
     * Created by a field initializer, which runs before the constructor body, so the constructor's
     * catch block can already log through it.
     */
    private LogToolbox log = LogToolbox.createLogInstance();

    /**
     * Each XML_ constant, and DELETE_USER_FROM_GT, is a key into OrganizationGroup.xml. Renaming
     * one requires renaming the matching entry in that file.
     */
    private static final String XML_GET_RECORD = "GET_RECORD";

    private static final String XML_GET_GROUPS_BY_ADMIN = "GET_GROUPS_BY_ADMIN";

    private static final String XML_INS_RECORD = "INS_RECORD";

    private static final String XML_UPD_RECORD = "UPD_RECORD";

    private static final String XML_UPD_SOME_RECORDS = "UPD_SOME_RECORDS";

    /**
     * Read only by getMAXRecord, which binds no values to it, to get the id for the next inserted
     * group.
     */
    private static final String XML_AUT_GROUP = "AUT_GROUP";

    private static final String XML_INS_USERS_ORG_GRP = "INS_USERS_ORG_GRP";

    /**
     * Used by getOrgGroupById, which keeps the first mapped row, and by getOrgGroupsById, which
     * collects the org id of every mapped row.
     */
    private static final String XML_GET_GROUP_BY_ID = "GET_GROUP_BY_ID";

    private static final String XML_GET_GROUP_BY_TYPE = "GET_GROUP_BY_TYPE";

    private static final String XML_GET_GROUPS_BY_TYPE = "GET_GROUPS_BY_TYPE";
    
    private static final String XML_GET_GROUPS_BY_TYPE_OG = "GET_GROUPS_BY_TYPE_OG";

    private static final String XML_GET_GROUPS_BY_TYPES = "GET_GROUPS_BY_TYPES";

    private static final String XML_DELETE_USER = "DELETE_USER";

    private static final String DELETE_USER_FROM_GT = "DELETE_USER_FROM_GT";

    private static final String XML_GET_GROUPS_USERS = "GET_GROUPS_USERS";

    private static final String XML_GET_NON_GROUPS_USERS = "GET_NON_GROUPS_USERS";

    private static final String XML_GET_NON_GROUPS_BY_USERS = "GET_NON_GROUPS_BY_USERS";

    private static final String XML_GET_GROUPS_OF_PARENT = "GET_GROUPS_OF_PARENT";

    private static final String XML_GET_GROUPS_OF_PARENT1 = "GET_GROUPS_OF_PARENT1";

    private static final String XML_GET_GROUPS_OF_PARENT_BY_USER = "GET_GROUPS_OF_PARENT_BY_USER";
    
    private static final String XML_GET_GROUPS_OF_PARENT_BY_USER1 = "GET_GROUPS_OF_PARENT_BY_USER1";

    private static final String XML_DEL_ORGGROUP_BY_ORG = "DEL_ORGGROUP_BY_ORG";

    private static final String XML_DEL_ORGGROUP = "DEL_ORGGROUP";

    private static final String XML_GET_ORGGROUP_OF_USER = "GET_ORGGROUP_OF_USER";

    private static final String XML_GET_ORGGROUP_OF_USER_2 = "GET_ORGGROUP_OF_USER_2";

    private static final String XML_GET_ORGGROUP_OF_USER_EXCLUDING_GROUPTYPE = "GET_ORGGROUP_OF_USER_EXCLUDING_GROUPTYPE";

    private static final String XML_GET_ORGGROUP_OF_USER_AREA_SEC_UNID = "GET_ORGGROUP_OF_USER_AREA_SEC_UNID";

    private static final String XML_GET_ORGGROUPS_GTYPE = "GET_ORGGROUPS_GTYPE";

    private static final String XML_GET_RECORD_TRAMITES = "GET_RECORD_TRAMITES";

    private static final String XML_GET_ORGGROUPS_BY_USER_AND_ORG_GROUP = "GET_ORGGROUPS_BY_USER_AND_ORG_GROUP";

    private static final String XML_GET_ORGGROUPS_BY_TYPE = "GET_ORGGROUPS_BY_TYPE";

    private static final String XML_GET_ORGGROUPS_BY_TYPE_REG = "GET_ORGGROUPS_BY_TYPE_REG";

    private static final String XML_GET_ORGGROUPS_BY_TYPE_REG_BY_ID = "GET_ORGGROUPS_BY_TYPE_REG_BY_ID";

    private static final String XML_GET_ORGGROUPS_BY_TYPE_PARENTNULL = "GET_ORGGROUPS_BY_TYPE_PARENTNULL";
    
    private static final String XML_GET_ORGGROUPS_BY_TYPE_IDUSER = "GET_ORGGROUPS_BY_TYPE_IDUSER";

    private static final String XML_GET_ORGGROUPS_BY_USER_AND_GROUPTYPE = "GET_ORGGROUPS_BY_USER_AND_GROUPTYPE";

    private static final String XML_GET_ORG_GROUP_ROLES = "GET_ORG_GROUP_ROLES";

    private static final String XML_GET_DESCRIPTION = "GET_DESCRIPTION";

    private static final String XML_GET_ORGANIZATIONGROUP_BY_ORGG = "GET_ORGANIZATIONGROUP_BY_ORGG";

    private static final String XML_GET_GROUPS_BY_IDORG = "GET_GROUPS_BY_IDORG";

    private static final String XML_GET_GROUPS_BY_IDORG_GROUP = "GET_GROUPS_BY_IDORG_GROUP";
    
    private static final String XML_GET_GROUPS_BY_IDORG_GROUP_USER = "GET_GROUPS_BY_IDORG_GROUP_USER";

    private static final String XML_GET_ALL_RECORDS = "GET_ALL_RECORDS";

    private static final String XML_GET_ALL_RECORDS2 = "GET_ALL_RECORDS2";

    private static final String XML_GET_ORGGROUP_OF_USER_TYPE = "GET_ORGGROUP_OF_USER_TYPE";

    private static final String XML_GET_ORGGROUP_OF_USER_TYPE_IDIOMA = "GET_ORGGROUP_OF_USER_TYPE_IDIOMA";

    private static final String XML_GET_RECORD_BY_NAME = "GET_RECORD_BY_NAME";

    private static final String XML_GET_RECORD_BY_NAME_LIKE = "GET_RECORD_BY_NAME_LIKE";

    private static final String XML_GET_RECORD_LIKE_NAME = "GET_RECORD_LIKE_NAME";

    private static final String XML_GET_ORGGROUPS_BY_USER_AND_IDROL = "GET_ORGGROUPS_BY_USER_AND_IDROL";

    private static final String XML_GET_ID_ORGGROUPS_BY_TYPE = "GET_ID_ORGGROUPS_BY_TYPE";

    private static final String XML_GET_ID_ORGGROUPS_BY_TYPE2 = "GET_ID_ORGGROUPS_BY_TYPE2";

    private static final String XML_GET_ORG_BY_REGBOOK = "GET_ORG_BY_REGBOOK";

    /**
     * This also names the resource file that the constructor loads.
     */
    private static final String TABLE_NAME = "OrganizationGroup";

    private static final String XML_GAASS_GET_ORGGROUPS_BY_TYPE = "GAASS_GET_ORGGROUPS_BY_TYPE";

    private static final String XML_UPD_CODIGO_ORGGROUP = "UPD_CODIGO_ORGGROUP";

    private static final String XML_GET_ORGGROUPS_BY_TYPE_CODIGO = "GET_ORGGROUPS_BY_TYPE_CODIGO";

    private static final String XML_GET_ORGANIZATIONGROUP_BY_CODIGO = "GET_ORGANIZATIONGROUP_BY_CODIGO";

    private static final String XML_INS_RECORD_WITH_REF = "INS_RECORD_WITH_REF";

    private static final String XML_GET_RECORD_BY_REF = "GET_RECORD_BY_REF";

    private static final String XML_UPD_SOMERECORD_REF = "UPD_SOMERECORD_REF";

    private static final String XML_UPD_RECORD_REF = "UPD_RECORD_REF";

    /**
     * Used by updateParentRecord, which binds only the new parent and the id of the group being
     * moved.
     */
    private static final String XML_UPD_RECORD_PARENT = "UPD_RECORD_PARENT";

    public OrganizationGroupDAOGeneric(String pDatabase) throws DAOSysException

    {
        // Any exception while locating, reading or parsing the statements ends construction with
        // DAOSysException, so a load that throws leaves the caller with no instance.
        try
        {
            // A relative resource name resolves against this class's package, so
            // OrganizationGroup.xml has to sit next to this class on the classpath.
            InputStream is = OrganizationGroupDAOGeneric.class.getResourceAsStream(TABLE_NAME + ".xml");

            // mDatabase is assigned before the statements are loaded, so it is already set while
            // loadSQLStatements runs.
            mDatabase = pDatabase;

            super.loadSQLStatements(is);
        }
        catch (Exception exception)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), exception);
            // Only the message is passed on. The original exception is logged just above but is
            // not chained as the cause.
            throw new DAOSysException(exception.getMessage());
        }
    }

    public OrganizationGroup insertOrgGroupWithREF(OrganizationGroup orgGroup) throws DAOSysException
    {
        // Never assigned in this method. It exists only so the three-argument closeAll can be
        // called, which means closeAll has to accept a null result set.
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            // Must come before getMAXRecord below, which runs its id query over dbConnection and
            // does not open a connection of its own.
            stablishConnection();

            // The new id is written into orgGroup before the insert runs. If the insert then
            // fails, the caller's object still carries that id although no row was stored.
            orgGroup.setFieldValue("idorganizationgroup", getMAXRecord());

            // The order must match the placeholders of INS_RECORD_WITH_REF. The generated id goes
            // first and the ref goes last.
            Object[] parameterValues = new Object[] { orgGroup.getIdOrgGrp(), orgGroup.getIdOrg(),
                    orgGroup.getIdGrpType(), orgGroup.getName(), orgGroup.getFolder(), orgGroup.getParent(),
                    orgGroup.getDesc(), orgGroup.getFecAlta(), orgGroup.getDn(), orgGroup.getRef() };

            // Ten values are bound, so INS_RECORD_WITH_REF must have exactly ten placeholders.
            statement = buildSQLStatement(dbConnection, XML_INS_RECORD_WITH_REF, parameterValues);
            statement.execute();
        }
        catch (Exception exception)
        {
            // This catch also receives the DAOSysException that getMAXRecord throws and wraps it
            // again. A driver message "timeout" from the id query therefore reaches the caller as
            // "SQLException: SQLException: timeout".
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);

        }
        // Reached only after execute returns normally. The caller gets back its own object, now
        // holding the generated id, so it can read the new key without a second query.
        return orgGroup;
    }

    public OrganizationGroup getRecordByREF(String ref)
    {
        try
        {
            Object parameters[] = new Object[1];
            // getGenericRecord handles the connection itself, so no stablishConnection or closeAll
            // appears here.
            parameters[0] = ref;

            // What comes back when no row has this ref is decided inside getGenericRecord. If it
            // returns a type other than OrganizationGroup, the cast throws ClassCastException,
            // which the catch turns into DAOSysException.
            OrganizationGroup e = (OrganizationGroup) getGenericRecord(XML_GET_RECORD_BY_REF, parameters,
                    OrganizationGroup.class.getName());
            return e;

        }
        catch (Exception exception)
        {
            // This is logged under OrganizationGroup's class name, while the other logging catches
            // in this DAO use the DAO's own name.
            log.errorWithTrace(OrganizationGroup.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * The group id is a primitive int, so a null id can never reach the statement. It is boxed
     * when it is placed in the value array.
     */
    public void updateParentRecord(Integer idOrgParent, int idOrgGroup)
    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {
            stablishConnection();
            // The parent comes first and the group id second. The parent is an Integer, so a null
            // reference can be passed through to the statement.
            Object[] parameterValues = new Object[] { idOrgParent, idOrgGroup };

            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_PARENT, parameterValues);
            // execute's boolean result is not read, so nothing here reports how many rows were
            // changed.
            statement.execute();

        }
        catch (Exception e)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), e);
            // No "SQLException: " prefix is added here, so the caller sees the bare message of
            // whatever failed.
            throw new DAOSysException(e.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    /**
     * This writes name, description, registration date and ref for one organization id. That id is
     * a primitive int and is boxed when it goes into the array.
     */
    public void updateSomeRecordsRef(String name, String description, Date fecAlta, String Ref, int idOrg)
    {

        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // idOrg is bound last, after the four values being written.
            Object[] parameterValues = new Object[] { name, description, fecAlta, Ref, idOrg };

            statement = buildSQLStatement(dbConnection, XML_UPD_SOMERECORD_REF, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            // SQLException from buildSQLStatement or execute is rethrown without logging, and any
            // other exception is logged first. The narrower catch has to come first, because Java
            // rejects a SQLException catch placed after a catch for Exception.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public OrganizationGroup updateRecordRef(OrganizationGroup orgGroup) throws DAOSysException
    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // Same layout as updateRecord, with the ref inserted just before the trailing group
            // id.
            Object[] parameterValues = new Object[] { orgGroup.getIdOrg(), orgGroup.getIdGrpType(),
                    orgGroup.getName(), orgGroup.getFolder(), orgGroup.getParent(), orgGroup.getDesc(),
                    orgGroup.getFecAlta(), orgGroup.getDn(), orgGroup.getRef(), orgGroup.getIdOrgGrp() };

            // Ten values are bound, so UPD_RECORD_REF needs ten placeholders, with the group id in
            // the tenth.
            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD_REF, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
        // Nothing is read back after the update, so the returned object holds the values that were
        // sent. It comes back the same even when no row matched, because a zero-row update does
        // not throw.
        return orgGroup;
    }

    public OrganizationGroup updateRecord(OrganizationGroup orgGroup) throws DAOSysException
    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // The group id is bound last, after the values being written, so it must stay the
            // final placeholder of UPD_RECORD.
            Object[] parameterValues = new Object[] { orgGroup.getIdOrg(), orgGroup.getIdGrpType(),
                    orgGroup.getName(), orgGroup.getFolder(), orgGroup.getParent(), orgGroup.getDesc(),
                    orgGroup.getFecAlta(), orgGroup.getDn(), orgGroup.getIdOrgGrp() };

            // Nine values are bound, so UPD_RECORD needs nine placeholders, with the group id in
            // the ninth.
            statement = buildSQLStatement(dbConnection, XML_UPD_RECORD, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            // Only failures other than SQLException, such as a runtime error from one of the
            // getters, reach the log. SQLException goes straight to the caller wrapped.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
        // The argument is returned unchanged. It does not show whether any row was updated,
        // because execute's result is not read.
        return orgGroup;
    }

    public OrganizationGroup updateSomeRecords(OrganizationGroup orgGroup) throws DAOSysException
    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // Parent, registration date and dn are not bound here, unlike updateRecord, so
            // UPD_SOME_RECORDS writes only org, type, name, folder and description.
            Object[] parameterValues = new Object[] { orgGroup.getIdOrg(), orgGroup.getIdGrpType(),
                    orgGroup.getName(), orgGroup.getFolder(), orgGroup.getDesc(), orgGroup.getIdOrgGrp() };

            // Six values are bound, so UPD_SOME_RECORDS needs six placeholders, with the group id
            // in the sixth.
            statement = buildSQLStatement(dbConnection, XML_UPD_SOME_RECORDS, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
        // As in updateRecord, the returned object is the argument as sent, not a reloaded row.
        return orgGroup;
    }

    public OrganizationGroup[] getOrgGroups(Integer idOrg)

    {
        Object[] parameters = new Object[1];

        parameters[0] = idOrg;

        try
        {
            // The private two-argument getPageRecords is used here, so the result is already a
            // typed array and no copy out of a Vector is needed.
            return getPageRecords(XML_GET_RECORD, parameters);
        }
        catch (Exception exception)
        {
            // getPageRecords already throws DAOSysException with a "SQLException: " prefix, and
            // catching Exception wraps it again. A driver message "timeout" therefore arrives as
            // "SQLException: SQLException: timeout".
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsTramites(Integer idOrg)

    {
        Object[] parameters = new Object[1];

        parameters[0] = idOrg;

        try
        {
            return getPageRecords(XML_GET_RECORD_TRAMITES, null);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getGroupsUsers(Integer idOrg, Integer idUser, Integer idGroupType)

    {
        Object[] parameters = new Object[3];

        // The group type is bound first, then org and user, which is not the order of the method
        // arguments.
        parameters[0] = idGroupType;

        parameters[1] = idOrg;

        parameters[2] = idUser;

        try
        {
            // The array is sized from the Vector that getRecords returns, so a query with no
            // matching rows gives a zero-length array rather than null.
            return getPageRecords(XML_GET_GROUPS_USERS, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getNonGroupsUsers(Integer idOrg, Integer idUser, Integer idGroupType)

    {
        // idOrg and idGroupType are each bound twice, in the order org, type, type, org, user.
        // GET_NON_GROUPS_USERS has five placeholders in that sequence.
        Object[] parameters = new Object[5];

        // For idOrg 3, idGroupType 2 and idUser 7, the values bound in order are 3, 2, 2, 3, 7.
        parameters[0] = idOrg;

        parameters[1] = idGroupType;

        parameters[2] = idGroupType;

        parameters[3] = idOrg;

        parameters[4] = idUser;

        try
        {
            return getPageRecords(XML_GET_NON_GROUPS_USERS, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public void deleteOrgGroupByOrg(Integer idorg) throws DAOSysException

    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try
        {
            // Only SQLException is caught in this method. Any other exception, such as a
            // RuntimeException from buildSQLStatement, reaches the caller unwrapped and unlogged,
            // while finally still closes the resources.
            stablishConnection();
            Object[] parameterValues = new Object[] { idorg };

            statement = buildSQLStatement(dbConnection, XML_DEL_ORGGROUP_BY_ORG, parameterValues);
            // DEL_ORGGROUP_BY_ORG decides how many rows are removed. The count is not read, so a
            // delete that matches nothing looks the same as one that matches many.
            statement.execute();
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public void deleteOrgGroup(Integer idorg) throws DAOSysException

    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // One id is bound under DEL_ORGGROUP. That statement, not the argument name idorg,
            // fixes which column the id is compared with.
            Object[] parameterValues = new Object[] { idorg };

            statement = buildSQLStatement(dbConnection, XML_DEL_ORGGROUP, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            // closeAll runs here and again in finally on the same objects, so it has to tolerate
            // resources that are already closed.
            closeAll(dbConnection, statement, resultSet);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public void deleteUserOfGroup(Integer idOrgGroup, Integer idUser) throws DAOSysException

    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // The group id comes before the user, the same order insertUsersOrgGroup uses to add a
            // user to a group.
            Object[] parameterValues = new Object[] { idOrgGroup, idUser };

            statement = buildSQLStatement(dbConnection, XML_DELETE_USER, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public void deleteUserOfGroupType(Integer idUser, Integer idGroupType) throws DAOSysException

    {
        ResultSet resultSet = null;
        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // The user comes first and the group type second here, the reverse of the
            // group-then-user order in deleteUserOfGroup.
            Object[] parameterValues = new Object[] { idUser, idGroupType };

            statement = buildSQLStatement(dbConnection, DELETE_USER_FROM_GT, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public OrganizationGroup getOrgGroupById(Integer idOrgGroup)

    {
        Object[] parameters = new Object[1];

        parameters[0] = idOrgGroup;

        try
        {
            // This uses the inherited three-argument getPageRecords, which returns a Vector of
            // mapped rows. When several rows match the id, only the first one is returned.
            Vector vec = getPageRecords(XML_GET_GROUP_BY_ID, parameters, OrganizationGroup.class.getName());

            OrganizationGroup[] rtn = new OrganizationGroup[vec.size()];

            vec.toArray(rtn);

            // An empty result makes get(0) throw. That is caught below and turned into
            // DAOSysException, so a missing id never comes back as null.
            return (OrganizationGroup) vec.get(0);
        }
        catch (Exception exception)
        {
            // The ArrayIndexOutOfBoundsException that Vector.get raises for an unknown id also
            // lands here, so it is logged with its trace before being rethrown.
            log.logAppWithTrace("Error al ejecutar SQL: ", exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByGType(Integer idOrg, Integer idGroupType)

    {
        Object[] parameters = new Object[2];

        // The org id is bound first and the group type second.
        parameters[0] = idOrg;

        parameters[1] = idGroupType;

        try
        {
            // Every matching row is returned, and no match gives an empty array.
            // getOrgGroupByType, which uses the same key, returns only a single record.
            return getPageRecords(XML_GET_GROUP_BY_TYPE, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup getOrgGroupByType(Integer idOrg, Integer idGroupType)

    {
        Object[] parameters = new Object[2];

        parameters[0] = idOrg;

        parameters[1] = idGroupType;

        try
        {
            // This shares GET_GROUP_BY_TYPE with getOrgGroupsByGType but returns a single record
            // instead of the array.
            return (OrganizationGroup) getGenericRecord(XML_GET_GROUP_BY_TYPE, parameters, OrganizationGroup.class
                    .getName());
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByType(Integer idOrg, Integer parentGT)

    {
        Object[] parameters = new Object[2];

        parameters[0] = idOrg;

        parameters[1] = parentGT;

        try
        {
            // This takes the same argument shape as getOrgGroupsByTypeMod but uses the key
            // GET_GROUPS_BY_TYPE, so the two can return different rows for equal inputs.
            return getPageRecords(XML_GET_GROUPS_BY_TYPE, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsRoles(Integer idGroupType, Integer idOrg, Integer idRol)

    {
        Object[] parameters = new Object[2];

        // The group type is bound before the org id, the reverse of getOrgGroupsByGType.
        parameters[0] = idGroupType;

        parameters[1] = idOrg;

        try
        {
            return getPageRecords(XML_GET_ORG_GROUP_ROLES, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByTypes(Integer idOrg, Integer idGroupType1, Integer idGroupType2)

    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        Object[] parameters = new Object[3];

        parameters[0] = idOrg;

        // The org id comes first, followed by the two group types in the order given.
        parameters[1] = idGroupType1;

        parameters[2] = idGroupType2;

        try
        {
            Object[] parameterValues = new Object[] { idOrg, idGroupType1, idGroupType2 };

            // The third argument names the class each row is mapped to. The Vector comes back
            // untyped, so the copy into the typed array below is the point where the row type is
            // enforced.
            tipos = getPageRecords(XML_GET_GROUPS_BY_TYPES, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[tipos.size()];
            // toArray into an OrganizationGroup[] throws ArrayStoreException if a mapped row has
            // another type. The catch below turns that into DAOSysException.
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public OrganizationGroup[] getOrgGroupsByTypeMod(Integer idOrg, Integer idGroupType)

    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        Object[] parameters = new Object[2];

        parameters[0] = idOrg;

        parameters[1] = idGroupType;

        try
        {
            // The org id comes first and the group type second.
            Object[] parameterValues = new Object[] { idOrg, idGroupType };

            tipos = getPageRecords(XML_GET_GROUPS_BY_TYPE_OG, parameterValues, OrganizationGroup.class.getName());

            // The array is sized from the Vector just before toArray, so toArray fills it in
            // place. A zero-row result gives an empty array.
            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public OrganizationGroup[] getOrgGroupsByIdOrg(Integer idOrg)

    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        Object[] parameters = new Object[1];

        parameters[0] = idOrg;

        try
        {
            Object[] parameterValues = new Object[] { idOrg };

            // One value, the org id, is bound under GET_GROUPS_BY_IDORG, and every matching group
            // is returned.
            tipos = getPageRecords(XML_GET_GROUPS_BY_IDORG, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByIdOrgGroup(Integer idOrg)

    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        Object[] parameters = new Object[1];

        parameters[0] = idOrg;

        try
        {
            Object[] parameterValues = new Object[] { idOrg };

            // The argument named idOrg is bound alone under GET_GROUPS_BY_IDORG_GROUP. The
            // two-argument overload adds a user and uses GET_GROUPS_BY_IDORG_GROUP_USER.
            tipos = getPageRecords(XML_GET_GROUPS_BY_IDORG_GROUP, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public OrganizationGroup[] getOrgGroupsByIdOrgGroup(Integer idOrg, Integer iduser)

    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        Object[] parameters = null;

        try
        {
        	// The user is bound before the org id here, the reverse of the method's argument
        	// order.
        	parameters = new Object[] {iduser, idOrg};

            // For idOrg 5 and iduser 9, the values bound in order are 9, 5.
            tipos = getPageRecords(XML_GET_GROUPS_BY_IDORG_GROUP_USER, parameters, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    /**
     * This binds the same org id and group type as the two-argument overload. The difference lies
     * in the statement key it selects.
     */
    public OrganizationGroup[] getOrgGroupsByTypeMod(Integer idOrg, Integer idGroupType, String sort)

    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        Object[] parameters = new Object[2];

        parameters[0] = idOrg;

        parameters[1] = idGroupType;

        try
        {
            Object[] parameterValues = new Object[] { idOrg, idGroupType };

            // The statement key is built as GET_GROUPS_BY_TYPE_OG_SORT, which must exist in the
            // XML even though no constant names it.
            tipos = getPageRecords(XML_GET_GROUPS_BY_TYPE_OG + "_SORT", parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByAdmin(Integer idOrg, Integer idAdminUser)

    {
        Object[] parameters = new Object[2];

        // The org id is bound first, then the admin user id.
        parameters[0] = idOrg;

        parameters[1] = idAdminUser;

        try
        {
            return getPageRecords(XML_GET_GROUPS_BY_ADMIN, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfParent(Integer idOrgGroupParent)
    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        try
        {
            Object[] parameterValues = new Object[] { idOrgGroupParent };
            // The parent group id is the only value bound, and each returned row is mapped into an
            // OrganizationGroup.
            tipos = getPageRecords(XML_GET_GROUPS_OF_PARENT, parameterValues, OrganizationGroup.class.getName());
            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfParent1(Integer idOrgGroupParent)
    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        try
        {
            Object[] parameterValues = new Object[] { idOrgGroupParent };
            // This has the same shape as getOrgGroupsOfParent but uses the key
            // GET_GROUPS_OF_PARENT1, so only the statement text differs between the two.
            tipos = getPageRecords(XML_GET_GROUPS_OF_PARENT1, parameterValues, OrganizationGroup.class.getName());
            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public OrganizationGroup[] getOrgGroupsOfParentByUsers(Integer idOrgGroupParent, Integer iduser, Integer idGroupSeccion, Integer idGroupNeg)
    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        try
        {
            // The binding order differs from the argument order: parent, then negative group,
            // section, the user twice, and the parent again. Each value fills the placeholder at
            // its position in GET_GROUPS_OF_PARENT_BY_USER.
            Object[] parameterValues = new Object[] { idOrgGroupParent, idGroupNeg , idGroupSeccion , iduser , iduser,  idOrgGroupParent};
            // For parent 10, user 4, section group 20 and negative group 30, the values bound in
            // order are 10, 30, 20, 4, 4, 10.
            tipos = getPageRecords(XML_GET_GROUPS_OF_PARENT_BY_USER, parameterValues, OrganizationGroup.class.getName());
            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfParentByUsers1(Integer idOrgGroupParent, Integer iduser)
    {
        Vector tipos = null;
        OrganizationGroup[] rtn = null;
        try
        {
            // The user is bound before the parent here, the reverse of the method's argument
            // order.
            Object[] parameterValues = new Object[] { iduser, idOrgGroupParent};
            // For parent 10 and user 4, the values bound in order are 4, 10.
            tipos = getPageRecords(XML_GET_GROUPS_OF_PARENT_BY_USER1, parameterValues, OrganizationGroup.class.getName());
            rtn = new OrganizationGroup[tipos.size()];
            tipos.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    /**
     * Each call opens a connection, runs one query, maps the rows to OrganizationGroup and closes
     * everything. Only SQLException is wrapped here, and the public callers wrap anything else.
     */
    private OrganizationGroup[] getPageRecords(String idMethod, Object[] parameterValues) throws DAOSysException

    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            statement = buildSQLStatement(dbConnection, idMethod, parameterValues);

            resultSet = statement.executeQuery();

            // The metadata is taken from the statement rather than the result set, and getRecords
            // receives both to map the columns.
            ResultSetMetaData metadata = statement.getMetaData();

            // Passing OrganizationGroup's class name makes getRecords build one instance of that
            // class per row. The column-to-field mapping itself happens inside getRecords.
            Vector vecSM = super.getRecords(resultSet, metadata, OrganizationGroup.class.getName());

            // The array is sized exactly to the Vector, so toArray fills it in place rather than
            // allocating a new one.
            OrganizationGroup[] sm = new OrganizationGroup[vecSM.size()];

            vecSM.toArray(sm);
            return sm;
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            // This runs after the return value has been computed. The rows are already mapped into
            // objects in sm, so closing the result set does not affect what the caller receives.
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public OrganizationGroup insertOrgGroup(OrganizationGroup orgGroup) throws DAOSysException

    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            // This opens dbConnection, which getMAXRecord's id query runs over in the next step.
            stablishConnection();

            // The id is set before getParameterValues is read, so the generated id ends up among
            // the bound values. Swapping these two lines would bind the old id.
            orgGroup.setFieldValue("idorganizationgroup", getMAXRecord());

            // The value order comes from OrganizationGroup.getParameterValues and must match the
            // placeholders of INS_RECORD one for one.
            Object[] parameterValues = orgGroup.getParameterValues();

            statement = buildSQLStatement(dbConnection, XML_INS_RECORD, parameterValues);

            statement.execute();
        }
        catch (Exception exception)
        {
            // The full trace goes to the log, and the caller gets only the message with a
            // "SQLException: " prefix. That holds even for a failure that is not a SQLException,
            // such as one from getParameterValues.
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {

            closeAll(dbConnection, statement, resultSet);
        }

        // Reached only after execute succeeds. The caller reads the generated id from the same
        // object it passed in.
        return orgGroup;
    }

    // Next id from AUT_GROUP on the already open connection; 1 when there is none
    private Integer getMAXRecord()
    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            // This uses dbConnection as it stands, so it may only be called after
            // stablishConnection, inside the caller's try block and before the caller's finally
            // closes the connection.
            statement = buildSQLStatement(dbConnection, XML_AUT_GROUP, null);

            resultSet = statement.executeQuery();

            // ResultSet.first needs a scrollable result set. If buildSQLStatement produced a
            // forward-only one, first would throw SQLException, which is wrapped below.
            if (resultSet.first())

            {
                // JDBC getInt returns 0 for a SQL NULL, so a NULL result is also turned into 1 by
                // the check below. For example, NULL gives 1, 0 gives 1, and 42 stays 42.
                int resultado = resultSet.getInt(1);

                // A zero from the statement is also lifted to 1, so an id of 0 is never handed
                // out.
                if (resultado == 0)
                {
                    resultado = 1;
                }
                return new Integer(resultado);
            }
            // When the statement returns no row at all, the next id also defaults to 1.
            return new Integer(1);

        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            // Only the statement and result set are closed here. The connection belongs to the
            // calling insert and must stay open until that insert has executed.
            closeAll(statement, resultSet);
        }
    }

    public String getDescription(Integer idOrgGroup)

    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        String desc = "";

        try
        {
            // Only SQLException is wrapped in this method. Any other exception reaches the caller
            // as it is, after finally has closed the resources.
            stablishConnection();

            Object[] parameterValues = new Object[] { idOrgGroup };

            statement = buildSQLStatement(dbConnection, XML_GET_DESCRIPTION, parameterValues);

            resultSet = statement.executeQuery();

            // This is the same scrollable result set requirement as in getMAXRecord. Only the
            // first row is read, even if several rows match.
            if (resultSet.first())

            {
                // getString returns null for a SQL NULL column. So the result is null when the row
                // exists without a description, and "" when no row exists at all.
                desc = resultSet.getString("description");
            }
            return desc;
        }
        catch (SQLException exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public OrganizationGroup[] getOrganizationgroup(Integer idOrgGroup)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { idOrgGroup };

            // One id is bound under GET_ORGANIZATIONGROUP_BY_ORGG. All matching rows are returned,
            // so the result can hold more than one group.
            groups = getPageRecords(XML_GET_ORGANIZATIONGROUP_BY_ORGG, parameterValues, OrganizationGroup.class
                    .getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public void insertUsersOrgGroup(Integer idOrgGroup, Integer idUser) throws DAOSysException
    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // The group id comes first and the user second, matching deleteUserOfGroup, so a
            // membership is added and removed with the same argument order.
            Object[] parameterValues = new Object[] { idOrgGroup, idUser };

            statement = buildSQLStatement(dbConnection, XML_INS_USERS_ORG_GRP, parameterValues);
            statement.execute();
        }
        catch (Exception exception)
        {
            // This failure goes to standard error instead of the log, then is rethrown as
            // DAOSysException.
            exception.printStackTrace();
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {

            closeAll(dbConnection, statement, resultSet);
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupType(Integer idUser, Integer idGrouptype)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // The user comes before the group type, as GET_ORGGROUPS_GTYPE expects.
            Object[] parameterValues = new Object[] { idUser, idGrouptype };

            // For idUser 4 and idGrouptype 2, the values bound in order are 4, 2.
            groups = getPageRecords(XML_GET_ORGGROUPS_GTYPE, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupTypeParentNull(Integer idGrouptype)
    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { idGrouptype };

            // Only the group type is bound here.
            groups = getPageRecords(XML_GET_ORGGROUPS_BY_TYPE_PARENTNULL, parameterValues, OrganizationGroup.class
                    .getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupType(Integer idGrouptype)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // The one-argument overload binds the group type alone, while
            // getOrgGroupsByGroupType(Integer, Integer) binds a user in front of it.
            Object[] parameterValues = new Object[] { idGrouptype };

            groups = getPageRecords(XML_GET_ORGGROUPS_BY_TYPE, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * The date arrives as a String and is passed on unparsed, so its format has to be whatever the
     * stored procedure accepts.
     */
    public OrganizationGroup[] getOrgGroupsByGroupTypeGAASS(Integer idGrouptype, String fecha, Integer usuario)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // The fourth value is the locale field taken from the superclass, so the result
            // depends on the locale this DAO carries. It runs through the stored-procedure path,
            // not a plain prepared query.
            Object[] parameterValues = new Object[] { idGrouptype, fecha, usuario, locale };

            // The class name is passed here as well, so the procedure's rows are mapped to
            // OrganizationGroup in the same way as the results of the prepared queries.
            groups = getPageRecordsFromStoredProcedure(XML_GAASS_GET_ORGGROUPS_BY_TYPE, parameterValues,
                    OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupTypeIduser(Integer idGrouptype)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { idGrouptype };

            // Only the group type is bound.
            groups = getPageRecords(XML_GET_ORGGROUPS_BY_TYPE_IDUSER, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    /**
     * This method is overloaded with an Integer second argument. A bare null passed as the second
     * argument is ambiguous and does not compile without a cast.
     */
    public OrganizationGroup[] getOrgGroupsByGroupTypeReg(Integer idGrouptype, String name)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // The name is wrapped in wildcards, so "abc" is bound as "%abc%". A null name becomes
            // the literal "%null%". Any % or _ inside the name also acts as a wildcard.
            Object[] parameterValues = new Object[] { idGrouptype, "%" + name + "%" };

            groups = getPageRecords(XML_GET_ORGGROUPS_BY_TYPE_REG, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupTypeReg(Integer idGrouptype, Integer id)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // The id is bound as given, with no wildcards, unlike the String overload that wraps
            // its name in percent signs.
            Object[] parameterValues = new Object[] { idGrouptype, id };

            groups = getPageRecords(XML_GET_ORGGROUPS_BY_TYPE_REG_BY_ID, parameterValues, OrganizationGroup.class
                    .getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public Integer[] getOrgGroupsById(Integer id)

    {
        Vector groups = null;

        Integer[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { id };

            groups = getPageRecords(XML_GET_GROUP_BY_ID, parameterValues, OrganizationGroup.class.getName());

            // This is sized to the number of rows. Duplicates are kept, so two matching rows whose
            // org id is 5 give {5, 5}, and no match gives an empty array.
            rtn = new Integer[groups.size()];

            for (int i = 0; i < groups.size(); i++)
            {
                // This collects the organization id of each row (getIdOrg), not the group id that
                // was passed in.
                rtn[i] = ((OrganizationGroup) groups.get(i)).getIdOrg();
            }
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public OrganizationGroup[] getIOrgGroupsByParent(Integer idGrouptype)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { idGrouptype};

            // Only the group type is bound, under GET_ID_ORGGROUPS_BY_TYPE. The two-argument
            // overload adds a wrapped name and switches to GET_ID_ORGGROUPS_BY_TYPE2.
            groups = getPageRecords(XML_GET_ID_ORGGROUPS_BY_TYPE, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getIOrgGroupsByParent(Integer idGrouptype, String name)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // The name is wrapped the same way: "abc" becomes "%abc%" and null becomes "%null%".
            Object[] parameterValues = new Object[] { idGrouptype, "%" +name + "%" };

            groups = getPageRecords(XML_GET_ID_ORGGROUPS_BY_TYPE2, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByUserAndOrgGroup(Integer idUser)
    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { idUser };

            // Only the user id is bound.
            groups = getPageRecords(XML_GET_ORGGROUPS_BY_USER_AND_ORG_GROUP, parameterValues, OrganizationGroup.class
                    .getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUser(Integer idUser)

    {
        Object[] parameters = new Object[1];

        parameters[0] = idUser;

        try
        {
            // This uses the private overload, so the typed array comes straight back with no
            // Vector copy.
            return getPageRecords(XML_GET_ORGGROUP_OF_USER, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUser2(Integer idUser)

    {
        Object[] parameters = new Object[1];

        parameters[0] = idUser;

        try
        {
            // The binding is the same as getOrgGroupsOfUser(Integer) but under a separate key,
            // GET_ORGGROUP_OF_USER_2.
            return getPageRecords(XML_GET_ORGGROUP_OF_USER_2, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUserExcludingGrouptype(Integer idUser, Integer idgrouptype)

    {
        Object[] parameters = new Object[2];

        parameters[0] = idUser;
        // The user comes before the group type. GET_ORGGROUP_OF_USER_EXCLUDING_GROUPTYPE returns
        // the user's groups except those of that type.
        parameters[1] = idgrouptype;

        try
        {
            return getPageRecords(XML_GET_ORGGROUP_OF_USER_EXCLUDING_GROUPTYPE, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUser(Integer idUser, Integer idarea, Integer idseccion, Integer idunidad)

    {
        // Only the user id is bound. GET_ORGGROUP_OF_USER_AREA_SEC_UNID is built with a single
        // parameter.
        Object[] parameters = new Object[1];

        parameters[0] = idUser;

        try
        {
            return getPageRecords(XML_GET_ORGGROUP_OF_USER_AREA_SEC_UNID, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getAllOrgGroups()
    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            // An empty array binds no values, so the statement must have no placeholders.
            Object[] parameterValues = new Object[] {};

            groups = getPageRecords(XML_GET_ALL_RECORDS, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getAllOrgGroups2()
    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] {};

            // The binding is the same empty one as in getAllOrgGroups, and only the statement key
            // differs.
            groups = getPageRecords(XML_GET_ALL_RECORDS2, parameterValues, OrganizationGroup.class.getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUser(Integer idUser, Integer idgrouptype)
    {
        Object[] parameters = new Object[2];
        // The user comes first and the group type second.
        parameters[0] = idUser;
        parameters[1] = idgrouptype;
        Vector groups = null;
        OrganizationGroup[] rtn = null;
        try
        {
            // The inherited Vector overload is used here, unlike the one-argument
            // getOrgGroupsOfUser, which gets a typed array from the private helper.
            groups = getPageRecords(XML_GET_ORGGROUP_OF_USER_TYPE, parameters, OrganizationGroup.class.getName());
            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            // The return value is already evaluated when finally runs, so clearing these locals
            // does not affect the array the caller receives.
            parameters = null;
            groups = null;
            rtn = null;
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUser(Integer idUser, Integer idgrouptype, String idioma)
    {
        Object[] parameters = new Object[3];
        parameters[0] = idUser;
        // The language goes second, between the user and the group type, as
        // GET_ORGGROUP_OF_USER_TYPE_IDIOMA expects.
        parameters[1] = idioma;
        // For user 4, language "en" and group type 2, the values bound in order are 4, "en", 2.
        parameters[2] = idgrouptype;
        Vector groups = null;
        OrganizationGroup[] rtn = null;
        try
        {
            groups = getPageRecords(XML_GET_ORGGROUP_OF_USER_TYPE_IDIOMA, parameters, OrganizationGroup.class
                    .getName());
            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            parameters = null;
            groups = null;
            rtn = null;
        }
    }

    public OrganizationGroup[] getOrgGroupsOfUserGroupType(Integer idUser, Integer idgrouptype)
    {
        Object[] parameters = new Object[2];
        // The user comes first and the group type second.
        parameters[0] = idUser;
        parameters[1] = idgrouptype;
        Vector groups = null;
        OrganizationGroup[] rtn = null;
        try
        {
            // The user and group type are bound in that order under
            // GET_ORGGROUPS_BY_USER_AND_GROUPTYPE, a different key from the one
            // getOrgGroupsOfUser(Integer, Integer) uses for the same pair.
            groups = getPageRecords(XML_GET_ORGGROUPS_BY_USER_AND_GROUPTYPE, parameters, OrganizationGroup.class
                    .getName());
            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            parameters = null;
            groups = null;
            rtn = null;
        }
    }
  
    public OrganizationGroup[] getRecordByName(String name)

    {
        Object[] parameters = new Object[1];

        parameters[0] = name;

        try
        {
            // The name is bound exactly as passed. Several rows can match, so the result is an
            // array, and no match gives an empty one.
            return getPageRecords(XML_GET_RECORD_BY_NAME, parameters);
        }
        catch (Exception exception)
        {
            // Failures here are logged with their trace before being rethrown, as in
            // getOrgGroupById.
            log.logAppWithTrace("Error al ejecutar SQL: ", exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getRecordByNameLike(String name)

    {
        Object[] parameters = new Object[1];

        // The name is passed exactly as given, so any wildcard must already be part of the
        // argument.
        parameters[0] = name;

        try
        {
            return getPageRecords(XML_GET_RECORD_BY_NAME_LIKE, parameters);
        }
        catch (Exception exception)
        {
            log.logAppWithTrace("Error al ejecutar SQL: ", exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getRecordLikeName(String name, Integer iduser)

    {
        Object[] parameters = new Object[2];

        // The name is passed exactly as given, with no wildcards added, followed by the user id.
        parameters[0] = name;
        parameters[1] = iduser;

        try
        {
            return getPageRecords(XML_GET_RECORD_LIKE_NAME, parameters);
        }
        catch (Exception exception)
        {
            log.logAppWithTrace("Error al ejecutar SQL: ", exception);
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }
    
    public OrganizationGroup[] getOrgGroupsOfUserRol(Integer idUser, Integer idRol)
    {
        Object[] parameters = new Object[2];
        // The user comes first and the role id second.
        parameters[0] = idUser;
        parameters[1] = idRol;
        Vector groups = null;
        OrganizationGroup[] rtn = null;
        try
        {
            // For user 4 and role 6, the values bound in order are 4, 6.
            groups = getPageRecords(XML_GET_ORGGROUPS_BY_USER_AND_IDROL, parameters, OrganizationGroup.class
                    .getName());
            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            parameters = null;
            groups = null;
            rtn = null;
        }
    }

    public OrganizationGroup[] getNonGroupsByUsers(Integer idUser)

    {
        Object[] parameters = new Object[1];

        parameters[0] = idUser;

        try
        {
            // Only the user id is bound, and every row that GET_NON_GROUPS_BY_USERS yields for it
            // is returned.
            return getPageRecords(XML_GET_NON_GROUPS_BY_USERS, parameters);
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getGroupsByRegBook(Integer idbook)

    {
        Object[] parameters = new Object[1];
        // The register book id is the only value bound.
        parameters[0] = idbook;
        Vector groups = null;
        OrganizationGroup[] rtn = null;
        try
        {
            // The register book id is the single bound value. All groups the statement returns for
            // that book are mapped and copied into the array.
            groups = getPageRecords(XML_GET_ORG_BY_REGBOOK, parameters, OrganizationGroup.class.getName());
            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        finally
        {
            parameters = null;
            groups = null;
            rtn = null;
        }
    }

    public void updateCodigoOrgGroup(Integer idOrganizationGroup, String code) throws DAOSysException
    {
        ResultSet resultSet = null;

        PreparedStatement statement = null;

        try
        {
            stablishConnection();

            // The code comes before the group id, matching the placeholder order of
            // UPD_CODIGO_ORGGROUP.
            Object[] parameterValues = new Object[] { code, idOrganizationGroup };

            // For code "A1" and group id 12, the values bound in order are "A1", 12. The
            // updated-row count is not read.
            statement = buildSQLStatement(dbConnection, XML_UPD_CODIGO_ORGGROUP, parameterValues);
            statement.execute();
        }
        catch (SQLException exception)
        {
            // SQLException is rethrown without logging, while any other failure is logged with its
            // trace in the next catch.
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
        catch (Exception ex)
        {
            log.errorWithTrace(OrganizationGroupDAOGeneric.class.getName(), ex);
            throw new DAOSysException(ex.getMessage());
        }
        finally
        {
            closeAll(dbConnection, statement, resultSet);
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupTypeCodigo(Integer idGrouptype)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { idGrouptype };

            // Only the group type is bound, under GET_ORGGROUPS_BY_TYPE_CODIGO.
            groups = getPageRecords(XML_GET_ORGGROUPS_BY_TYPE_CODIGO, parameterValues, OrganizationGroup.class
                    .getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

    public OrganizationGroup[] getOrgGroupsByGroupCodigo(String codigo)

    {
        Vector groups = null;

        OrganizationGroup[] rtn = null;

        Object[] parameters = null;

        try
        {
            Object[] parameterValues = new Object[] { codigo };

            // The code is bound exactly as given with no wildcards. More than one group can carry
            // the same code, so every matching row is returned.
            groups = getPageRecords(XML_GET_ORGANIZATIONGROUP_BY_CODIGO, parameterValues, OrganizationGroup.class
                    .getName());

            rtn = new OrganizationGroup[groups.size()];
            groups.toArray(rtn);
            return rtn;
        }
        catch (Exception exception)
        {
            throw new DAOSysException("SQLException: " + exception.getMessage());
        }
    }

}
