/*
 * Holds one row of workflow process data as a map from lowercase column names to values, so one
 * class can carry the columns of several different queries. Constructors fill the identifying
 * columns and turn null ids into 0. Typed getters cast the stored value and return null for any
 * column a query did not fill. getParameterValues turns eight of those columns, in a fixed order,
 * into the parameter array that JbpmDAOGeneric binds to its insert. The formatting getters turn
 * stored dates into display strings through AppFormatter.
 */
package com.valnomex.esigna.workflow.data.tablespace.jbpm;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * JbpmDAOGeneric passes this class's name to the base class row mappers, which hand back Jbpm
 * instances built from query rows.
 */
public class Jbpm
    implements DAOModel, Serializable
{
  /**
   * Used only by the eight-argument constructor, to log the active argument it ignores.
   */
  protected LogToolbox           log                             = LogToolbox.createLogInstance();
  
  public static final String     STATE_NEW                       = "NEW";
  public static final String     STATE_SIGNED                    = "SGN";
  public static final String     STATE_SENDED                    = "SND";

  /**
   * Each of these constants is the key under which that column's value sits in fields. The key
   * often differs from the constant's name: state reads node_, username reads name and
   * workflowName reads wfname.
   */
  public static final String     idprocess                       = "idprocess";
  protected static final String  definition                      = "definition";
  protected static final String  token                           = "token";
  protected static final String  actorid                         = "actorid";
  protected static final String  date_                           = "date_";
  protected static final String  isundoable                      = "isundoable";
  protected static final String  iduser                          = "iduser";
  protected static final String  processinstance                 = "processinstance_";
  protected static final String  state                           = "node_";
  protected static final String  estado                          = "estado";
  protected static final String  DES_ESTADO                      = "desestado";
  protected static final String  asignado                        = "asignado";
  protected static final String  start_                          = "start_";
  protected static final String  end_                            = "end_";
  protected static final String  idorganizationgroup             = "idorganizationgroup";
  protected static final String  idgrouptype                     = "idgrouptype";
  protected static final String  idorganization                  = "idorganization";
  protected static final String  owner                           = "owner";
  protected static final String  username                        = "name";
  protected static final String  usersurname                     = "surname";
  protected static final String  transitionlast                  = "transitionlast";
  protected static final String  workflowName                    = "wfname";
  protected static final String  FLD_DATA                        = "data";
  protected static final String  FLD_ASUNTO                      = "asunto";
  
  /**
   * Task columns read by the getTask methods; getFormattedTaskEnd expects TASK_FEC_END to hold a
   * Date.
   */
  protected static final String  TASK_ID                         = "id_";
  protected static final String  TASK_NAME                       = "name_";
  protected static final String  TASK_DESC                       = "description_";
  protected static final String  TASK_FEC_END                    = "realizada";
  
  protected static final String  duracion                        = "duracion";
  
  /**
   * Differs from processinstance, whose key ends in an underscore, so getProcinstance and
   * getProcessinstance read two separate entries.
   */
  protected static final String  procinstance                    = "processinstance";
  

  /**
   * Sets the order of the values getParameterValues returns, which insertRecord binds to its
   * insert statement. Moving, adding or removing a name shifts every later parameter. When the
   * DATA column exists, insertRecord appends two more values after these eight.
   */
  private String[]               fieldNames                      = new String[] { idprocess,
      iduser, processinstance, definition, idorganizationgroup, idorganization, owner,
      transitionlast                                            };

  /**
   * Keyed by lowercase column name. It is untyped, so a getter's cast throws ClassCastException if
   * a query stored another type under that key.
   */
  private HashMap                fields;

  /**
   * Constructor
   */
  public Jbpm()
  {
    fields = new HashMap();
  }

  /**
   * Sets only iduser, with null becoming 0; every plain getter except getIduser returns null until
   * a value is set.
   */
  public Jbpm(Integer iduser)
  {
    fields = new HashMap();

    fields.put(Jbpm.iduser, iduser == null ? new Integer("0") : iduser);
  }

  /**
   * Constructor
   */
  public Jbpm(Integer idprocess, Integer iduser, Integer processinstance, Integer definition,
      Integer idorganizationgroup, Integer idorganization)
  {
    // Delegates with owner 0, so the seven-argument constructor does all the defaulting.
    this(idprocess, iduser, processinstance, definition, idorganizationgroup, idorganization,
        new Integer(0));
  }

  /**
   * Constructor
   */
  public Jbpm(Integer idprocess, Integer iduser, Integer processinstance, Integer definition,
      Integer idorganizationgroup, Integer idorganization, Integer owner)
  {
    fields = new HashMap();

    fields.put(Jbpm.idprocess, idprocess == null ? new Integer("0") : idprocess);
    fields.put(Jbpm.iduser, iduser == null ? new Integer("0") : iduser);
    fields
        .put(Jbpm.definition, definition == null ? new Integer(0) : definition);
    fields.put(Jbpm.processinstance,
        processinstance == null ? new Integer(0) : processinstance);
    // Unlike the other ids, the two organization ids keep a null, so their getters may return
    // null.
    fields.put(Jbpm.idorganizationgroup, idorganizationgroup);
    fields.put(Jbpm.idorganization, idorganization);
    fields.put(Jbpm.owner, owner == null ? new Integer("0") : owner);
    // transitionlast is stored as an explicit null, so getParameterValues sends null for it until
    // setFieldValue replaces it.
    fields.put(Jbpm.transitionlast, null);
  }

  public Jbpm(Integer idprocess, Integer iduser, Integer processinstance,
      Integer definition, Integer idorganizationgroup, Integer idorganization, Integer owner,
      Integer active)
  {
	  // active must not be null, since its toString result is logged. It is otherwise ignored, and
	  // the rest of this constructor matches the seven-argument one.
	  log.debug("Constructor deprecated: no se usa parámetros active: ".concat(active.toString()));
    fields = new HashMap();

    fields.put(Jbpm.idprocess, idprocess == null ? new Integer("0") : idprocess);
    fields.put(Jbpm.iduser, iduser == null ? new Integer("0") : iduser);
    fields
        .put(Jbpm.definition, definition == null ? new Integer(0) : definition);
    fields.put(Jbpm.processinstance,
        processinstance == null ? new Integer(0) : processinstance);
    fields.put(Jbpm.idorganizationgroup, idorganizationgroup);
    fields.put(Jbpm.idorganization, idorganization);
    fields.put(Jbpm.owner, owner == null ? new Integer("0") : owner);
    fields.put(Jbpm.transitionlast, null);
  }

  /**
   * Returns a new array in fieldNames order, with null for any column never set. For example,
   * after the six-argument constructor with idprocess 5 and idorganization null, element 0 is 5,
   * element 5 is null and element 6 (owner) is 0.
   */
  public Object[] getParameterValues()
  {
    Object[] values = new Object[fieldNames.length];

    for (int i = 0; i < fieldNames.length; i++)
    {
      values[i] = fields.get(fieldNames[i].toLowerCase());
    }

    return values;
  }

  /**
   * Looks the key up exactly as given, without lowercasing, so callers must pass the lowercase key
   * that setFieldValue stored.
   */
  protected Object getFieldValue(String name)
  {
    return fields.get(name);
  }

  /**
   * Stores under the lowercase name, so DATA and data address the same entry, and any earlier
   * value is replaced.
   */
  public void setFieldValue(String name, Object value)
  {
    fields.remove(name.toLowerCase());
    fields.put(name.toLowerCase(), value);
  }

  public Integer getDefinition()
  {
    return (Integer) fields.get(Jbpm.definition);
  }

  public Integer getIduser()
  {
    return (Integer) fields.get(Jbpm.iduser);
  }

  public Integer getIdprocess()
  {
    return (Integer) fields.get(Jbpm.idprocess);
  }

  public Integer getIdorganitzationGroup()
  {
    return (Integer) fields.get(Jbpm.idorganizationgroup);
  }

  public Integer getIdorganitzation()
  {
    return (Integer) fields.get(Jbpm.idorganization);
  }

  public Integer getOwner()
  {
    return (Integer) fields.get(Jbpm.owner);
  }

  public Integer getIdgroupType()
  {
    return (Integer) fields.get(Jbpm.idgrouptype);
  }

  public String getActorid()
  {
    return (String) fields.get(Jbpm.actorid);
  }

  public Integer getToken()
  {
    return (Integer) fields.get(Jbpm.token);
  }
  
  public void setToken(Integer token)
  {
     setFieldValue(Jbpm.token, token);
  }

  public String getDate_()
  {
    return (String) fields.get(Jbpm.date_);
  }

  public String getIsundoable()
  {
    return (String) fields.get(Jbpm.isundoable);
  }

  public Integer getProcessinstance()
  {
    return (Integer) fields.get(Jbpm.processinstance);
  }

  /**
   * Reads the node_ key and expects an Integer there, while getEstado reads a String from estado.
   */
  public Integer getState()
  {
    return (Integer) fields.get(Jbpm.state);
  }

  public String getEstado()
  {
    return (String) fields.get(Jbpm.estado);
  }

  public String getDescEstado()
  {
    return (String) fields.get(Jbpm.DES_ESTADO);
  }
  
  public String getAsignado()
  {
    return (String) fields.get(Jbpm.asignado);
  }

  public Date getStart_()
  {
    return (Date) fields.get(Jbpm.start_);
  }

  public Date getEnd_()
  {
    return (Date) fields.get(Jbpm.end_);
  }

  public String getWorkflowName()
  {
    return (String) fields.get(Jbpm.workflowName);
  }

  /**
   * Catches nothing, so a failure inside AppFormatter reaches the caller; getStartD below returns
   * an empty string instead and prints nothing.
   */
  public String getFormattedStart_()
  {
    Date d = ((Date) fields.get(Jbpm.start_));
    return AppFormatter.formatDatetime(d);
  }
  
  public String getStartD()
  {
	  try {
	  Date d = ((Date) fields.get(Jbpm.start_));
	    return AppFormatter.formatDatetime(d);
	  }
	  catch (Exception e){
		  return "";
	  }
  }


  public String getFormattedDate_()
  {
	  try{
		  Date dd = null;
		  // date_ may hold either a Date or a String in the DATETIME_FORMAT_YMDHMS layout; a
		  // String is parsed first and then formatted the same way as a Date.
		  if (fields.get(Jbpm.date_) instanceof Date)
			  dd = (Date)fields.get(Jbpm.date_);
		  else{
			  String d = (String) fields.get(Jbpm.date_);
			  dd = AppFormatter.getDatetime(d,AppFormatter.DATETIME_FORMAT_YMDHMS);
		  }
	      return AppFormatter.formatDatetime(dd);
	  }catch (Exception e)
	  {
		  e.printStackTrace();
		  // Any parse or format failure, or a value of another type failing the String cast,
		  // prints the stack trace and yields an empty string.
		  return "";
	  }
	  
	    
  }

  public String getFormattedEnd_()
  {
	  try{
    Date d = ((Date) fields.get(Jbpm.end_));
    return AppFormatter.formatDatetime(d);
	  }catch (Exception e)
	  {
		  e.printStackTrace();
		  return "";
	  }
  }
  
  /**
   * Replaces idprocess; insertRecord calls this to store a generated id before reading the
   * parameters.
   */
  public void setId(Integer idprocess)
  {
    fields.remove(Jbpm.idprocess);
    fields.put(Jbpm.idprocess, idprocess);  
  }
  
  /**
   * Joins the trimmed name and surname with one space. Name " Ana " and surname "Ruiz" give "Ana
   * Ruiz". A missing name with surname "Ruiz" gives " Ruiz", and both missing give an empty
   * string.
   */
  public String getUserName()
  {
    String un = "";
    if ( fields.get(Jbpm.username) != null)
    {
      un += ((String)fields.get(Jbpm.username)).trim();
    }
    if (fields.get(Jbpm.usersurname) != null)
    {
       un += " "+ ((String)fields.get(Jbpm.usersurname)).trim();
    }
    return un;
  }

  public Integer getTaskId()
  {
    return (Integer)fields.get(TASK_ID);
  }
  
  public String getTaskName()
  {
    return (String)fields.get(TASK_NAME);
  }
  
  public String getTaskDesc()
  {
    return (String)fields.get(TASK_DESC);
  }
  
  public String getFormattedTaskEnd()
  {
    try {
      Date d = ((Date) fields.get(TASK_FEC_END));
      return AppFormatter.formatDatetime(d);
    }catch (Exception e)
    {
      e.printStackTrace();
      return "";
    }
  }
  
  /**
   * duracion must have been stored as a Double, or the cast throws.
   */
  public Double getDuracion()
  {
    return (Double) fields.get(duracion);
  }
  
  public String getWfname()
  {
    return (String) fields.get(workflowName);
  }

  public String getTransitionlast()
  {
    return (String) fields.get(transitionlast);
  }
  
  public String getData()
  {
    return (String)fields.get(FLD_DATA);
  }
  
  public void setData(String value)
  {
    setFieldValue(FLD_DATA, value);
  }
  
  public String getAsunto()
  {
    return (String)fields.get(FLD_ASUNTO);
  }
  
  public void setAsunto(String value)
  {
    setFieldValue(FLD_ASUNTO, value);
  }

  
  public Integer getProcinstance()
  {
     return (Integer)fields.get(procinstance);
  }

}
