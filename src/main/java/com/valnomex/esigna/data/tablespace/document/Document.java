/*
 * Holds one document row as a map from lower-case column names to values, filled by the
 * constructors or setFieldValue and read back through typed getters that cast the stored object.
 * getParameterValues turns the map into the ordered array that DocumentDAOGeneric binds to its
 * insert statement. The getFormatted* and getFileName helpers build display strings, print any
 * exception and return a fallback value instead. Every constructor that takes arguments sets
 * fecbaja to new Date(0).
 */
package com.valnomex.esigna.data.tablespace.document;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class Document  implements DAOModel
{
	/**
	 * Public document-kind codes; the sequence skips 3, and the type field itself is held as a
	 * String (see getidDocumentType).
	 */
	public final static int DOC_INVOICE = 1; 
	public final static int DOC_ACTA = 2;
	public final static int DOC_CIFRADO = 4;
	public final static int DOC_ATTACHED = 5;
	/**
	 * Map keys; all are already lower-case, so the getters find entries stored by setFieldValue,
	 * which lower-cases its key.
	 */
	protected final static String ID_DOCUMENT = "iddocument";
	protected final static String ID_USER = "iduser";
	protected final static String DOC_TYPE = "iddocumenttype";
	protected final static String SERVICE_DOC = "idservicedocument";
	protected final static String PATH = "originpath";
	protected final static String CREATION_DATE = "creationdate";
	protected final static String ID_PROCESS = "idprocess";
	protected final static String FEC_BAJA = "fecbaja";
	protected final static String SIZE = "size";
	protected final static String PARENT = "parent";
	
    /**
     * Order of getParameterValues and so of the insert parameters, iddocument first and fecbaja
     * last; size and parent stay in the map but never reach that array.
     */
    private String[] fieldNames = {ID_DOCUMENT,ID_USER,DOC_TYPE,SERVICE_DOC,PATH,CREATION_DATE, ID_PROCESS, FEC_BAJA };    
    private HashMap fields = new HashMap();
    
    public static final String PROPERTY_SERVER_SIGNED_PATH = "SERVER_SIGNED_PATH";
	public static final String PROPERTY_SERVER_SIGNED_CREATION_DATE = "SERVER_SIGNED_CREATION_DATE";
	public static final String PROPERTY_SERVER_SIGNED_IDACTION = "SERVER_SIGNED_IDACTION";
	public static final String PROPERTY_SERVER_PATH = "SERVER_PATH";
	public static final String PROPERTY_SERVER_CREATION_DATE = "SERVER_CREATION_DATE";
	public static final String PROPERTY_SERVER_IDACTION = "SERVER_IDACTION";
    
    
    public Document(){}    
    
    /**
     * Delegates to the seven-argument constructor with a null process id, which then passes a null
     * size and parent folder.
     */
    public Document(Integer idDocument, Integer idUser, String originPath,String idDocumentType,Integer serviceDocument, Date creationDate)
    {
        this(idDocument,idUser,originPath, idDocumentType, serviceDocument, creationDate, null);
    }
    
    /**
     * Two nine-argument constructors exist: this one takes user then path, the other process then
     * user, and the compiler picks one by parameter types.
     */
    public Document(Integer idDocument, Integer idUser, String originPath,String idDocumentType,Integer serviceDocument, Date creationDate,Integer idProcess,Long size,String parentFolder)
    {
    	setFieldValue(ID_DOCUMENT,idDocument);
    	setFieldValue(ID_USER,idUser);
    	setFieldValue(PATH,originPath);
    	setFieldValue(DOC_TYPE, idDocumentType);
    	setFieldValue(SERVICE_DOC,serviceDocument);
    	setFieldValue(CREATION_DATE,creationDate);
    	setFieldValue(ID_PROCESS,idProcess);
    	setFieldValue(SIZE, size);
    	setFieldValue(PARENT,parentFolder);
    	// New documents get the epoch instant here rather than null, and updateRecord writes this
    	// value back unchanged.
    	setFieldValue(FEC_BAJA, new Date(0));
    }
    /**
	 * Constructor. Creates a new document.
	 */
	public Document(Integer idDocument,Integer idProcess,Integer idUser,String fkdocumenttype,Integer fkdocumentservicetype,String originPath,
					Date creationDate,Long size,String parentFolder)
	{
		// Same fields as the constructor above in a different order (process id second, path
		// sixth).
		setFieldValue(ID_DOCUMENT,idDocument);
		setFieldValue(ID_PROCESS,idProcess);		
		setFieldValue(ID_USER,idUser);
		setFieldValue(DOC_TYPE, fkdocumenttype);
		setFieldValue(SERVICE_DOC,fkdocumentservicetype);
    	setFieldValue(PATH,originPath);    	
    	setFieldValue(CREATION_DATE,creationDate);
    	setFieldValue(FEC_BAJA, new Date(0));
    	setFieldValue(SIZE, size);
    	setFieldValue(PARENT,parentFolder);
	}
    
    public Document(Integer idDocument, Integer idUser, String originPath,String idDocumentType,Integer serviceDocument, Date creationDate,Integer idProcess)
    {
        this(idDocument,idUser,originPath, idDocumentType, serviceDocument, creationDate, idProcess, null, null);
    }
    
    /**
     * Returns the field values as an array, in the order of fieldNames,
     * to be used as the parameters of the SQL statements.
     */
    public Object[] getParameterValues()
    {
        Object[] values = new Object[fieldNames.length];
        for(int i = 0; i < fieldNames.length; i++)
        {
        	// A field never set leaves null in its slot; the array always has 8 entries.
        	values[i] = fields.get(fieldNames[i].toLowerCase());
        }
        return values;
    }
    
    public void setFieldValue(String name, Object value)
    {
        // Lower-casing means 'IdDocument' and 'iddocument' name the same entry; a null name throws
        // NullPointerException.
        fields.remove(name.toLowerCase());
        fields.put(name.toLowerCase(),value);
    }
    
    protected void setidDocument(Integer idDocument)
    {
        fields.remove(ID_DOCUMENT);
        fields.put(ID_DOCUMENT,idDocument);
    }
    
    public Integer getidDocument()
    {
        // Getters cast the stored object, so a value of another type stored under this key, such
        // as a Long, throws ClassCastException here.
        return  (Integer)fields.get(ID_DOCUMENT); 
    }
    
    public Integer getidUser()
    {
        return  (Integer)fields.get(ID_USER);
    }
    
    public String getoriginPath()
    {
        return (String)fields.get(PATH);
    }
    
    public String getidDocumentType()
    {
        return (String)fields.get(DOC_TYPE);
    }
    
    public Integer getserviceDocument()
    {
        return (Integer)fields.get(SERVICE_DOC);
    }
    
    public Date getcreationDate()
    {
        return (Date)fields.get(CREATION_DATE);
    }
    public Integer getIdProcess()
	{
		return (Integer)fields.get(ID_PROCESS);
	}
    
    public Long getSize()
	{
    	return (Long)fields.get(SIZE);
    }
    
    public String getParentFolder()
	{
    	return (String)fields.get(PARENT);
	}
    
    public Date getFecBaja()
	{
    	return (Date)fields.get(FEC_BAJA);
	}
    
    public String getFileName()
	{
    	String rtn = "";
    	try
		{    		
    		// A null or empty path gives ''; otherwise File.getName keeps the last segment, so
    		// 'docs/a.pdf' gives 'a.pdf'.
    		if(getoriginPath()!=null&&!getoriginPath().equals(""))
    		{
    			File f = new File(getoriginPath());
    			rtn = f.getName();
    		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rtn;
	}
    
    public String getFormattedOrigPath()
	{
		String rtn = "";
		try
		{
			// The regex matches one backslash and replaces each with '/', so C:\docs\a.pdf becomes
			// C:/docs/a.pdf; a null path throws inside the try and yields ''.
			rtn = getoriginPath().replaceAll("\\\\", "/");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rtn;
	}
    
    public String getFormattedCreationDate()
	{
		String rtn = "";
		try
		{
			rtn = AppFormatter.formatDatetime(getcreationDate());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rtn;
	}
    
    public String getFormattedSize()
	{
    	String rtn="0";
    	try{
    	// Unboxing a null size throws and leaves '0'; otherwise bytes are divided by 1024 without
    	// rounding, so 1536 gives '1.5' and 1000 gives '0.9765625'.
    	long size = getSize();
    	double sizeD = Double.valueOf(String.valueOf(size))/new Double(1024);    	
    	rtn = String.valueOf(sizeD);
    	}catch(Exception e)
		{
			e.printStackTrace();
		}
		return rtn;
	}
    
   public void setserviceDocument(Integer serviceDocument)
	{
		setFieldValue(SERVICE_DOC, serviceDocument);
	}
    	
    public void setcreationDate(Date creationDate)
	{
		setFieldValue(CREATION_DATE, creationDate);
	}




}
