/*
 * Carries one invoice row, plus joined client, provider, circuit and annotation data, in a single
 * map keyed by lower-case column names. Constructors and explicit setters put values straight
 * under the constant keys, while setFieldValue lower-cases any name first, which lets callers fill
 * columns that no constructor sets. getParameterValues returns just the sixteen columns listed in
 * fieldNames, in that order. Getters cast the stored object to the expected type, and the
 * getFormatted methods turn values into display text, falling back to empty strings or fixed
 * Spanish labels when a value is missing or unusable.
 */
package com.valnomex.esigna.factura.data.tablespace.invoice;

import com.valnomex.esigna.api.data.DAOModel;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

public class Invoice implements DAOModel, Serializable
{

   /**
    * These codes are what gets stored under INV_STATE; getStateString gives a label only for NEW,
    * SIGNED and SENDED.
    */
   public static final String STATE_DRAFT = "DRF";
   public static final String STATE_NEW = "NEW";
   public static final String STATE_SIGNED = "SGN";
   public static final String STATE_SENDED = "SND";
   public static final String STATE_RESENDED = "RSD";
   public static final String STATE_RECEIVED = "RXD";

   public static final String STATE_RECTIFICATIVA = "REC";
   public static final String STATE_RECHAZADA = "REJ";
   public static final String STATE_DELETED = "DEL";
   public static final String STATE_CIRCUITO_FINALIZADO = "FIN";
   public static final String STATE_CIRCUITO_CANCELADO = "CAN";
   public static final String STATE_CIRCUITO_CONTABILIZADO = "CON";

   /**
    * Every key constant is a lower-case column name, so values written through setFieldValue,
    * which lower-cases names, land under the same keys the getters read.
    */
   protected static final String ID = "idinvoice";
   public static final String ID_DOCUMENT = "iddocument";
   public static final String ID_DOC_RECT = "idrectificativa";
   protected static final String ID_ORGANIZATION = "client_idorganization";
   protected static final String CIF = "client_cif";
   protected static final String CLIENT_CENTRE = "client_centre_codcentro";
   protected static final String CLIENT_CENTRE_NAME = "client_centre_name";
   protected static final String INV_YEAR = "invoiceyear";
   protected static final String INV_NUM = "invoicenum";
   protected static final String INV_CENTER = "invoicecenter";
   protected static final String INV_DATE = "invoicedate";
   public static final String INV_STATE = "idinvoicestate";
   protected static final String INV_STATE_NAME = "invoicestatename";
   protected static final String INV_STATE_ICON = "invoicestateicon";
   public static final String IDANNOTATION = "idannotation";
   public static final String DATE_ANNOTATION = "date_annotation";

   public static final String IDDOCVERSION = "iddocversion";

   public static final String IDCIRCUITO = "idcircuito";
   public static final String IDORGANIZATIONGROUP_CIRCUITO = "idorganizationgroup_circuito";
   public static final String IDINSTANCIA_CIRCUITO = "idinstancia_circuito";
   public static final String MOTIVO_CIRCUITO = "motivo_circuito";
   protected static final String NAMECIRCUITO = "namecircuito";

   protected static final String INV_SERIAL_NUM = "invoiceserial";
   protected static final String INV_DUE_DATE = "invoiceduedate";
   protected static final String INV_OCR = "ocr";

   protected static final String NUMCIRCUITOSDEPT = "numcircuitosdept";
   protected static final String NUMATTACHEDS = "numattacheds";

   protected static final String INV_ID_PROVIDER = "idprovider";
   protected static final String INV_PROVIDER_CIF = "provider_cif";
   protected static final String INV_PROVIDER_NIF = "nif";
   protected static final String INV_PROVIDER_NAMECONTACT = "namecontactprovider";

   protected static final String INV_TOTAL = "totalammount";

   protected static final String CREATION_DATE = "creationdate";
   protected static final String SIGN_DATE = "signdate";
   protected static final String SEND_DATE = "senddate";
   protected static final String REC_DATE = "recdate";

   protected static final String CLIENT_NAME = "name";
   protected static final String PROV_NAME = "provname";
   protected static final String PROV_CIF = "provcif";
   /**
    * FILE_PATH and FINAL_PATH hold the same key, so getInvoiceFileName and getFinalPath read one
    * shared value.
    */
   public static final String FILE_PATH = "finalpath";
   protected static final String FILE_ORIGIN_PATH = "originpath";
   protected static final String FEC_ENVIO = "fecenvio";
   protected static final String FINAL_PATH = "finalpath";

   protected static final String ID_DOCUMENT_TYPE = "iddocumenttype";
   protected static final String FACFORMAT = "facformat";
   protected static final String SND_FILE_NAME = "sndfilename";
   protected static final String SERIAL_DESCRIPTION = "serialdescription";

   protected static final String INVOICE_SERIAL_NUM = "invoiceserialnum";
   protected static final String INVOICE_SERIAL_NUM_ORIG = "invoiceserialnumorig";

   public static final String IDANNOTATION_REC = "idannotation_rec";
   public static final String DATE_ANNOTATION_REC = "date_annotation_rec";

   // Atributos de Invoice
   private String[] fieldNames = { ID, ID_DOCUMENT, ID_ORGANIZATION, CIF, INV_YEAR, INV_NUM, INV_DATE, INV_STATE, INV_TOTAL,
         INV_DUE_DATE, INV_CENTER, INV_ID_PROVIDER, INV_PROVIDER_CIF, INV_SERIAL_NUM, INV_OCR, CLIENT_CENTRE };
   /**
    * The map accepts null values, and the constructors store null for absent arguments, so the
    * matching getters return null.
    */
   private HashMap<String, Object> fields = new HashMap<String, Object>();

   /* Constructores */
   public Invoice()
   {}

   /**
    * Only the id is set; every other getter returns null or its fallback text until more fields
    * are filled.
    */
   public Invoice(Integer idInvoice)
   {
      this.fields.put(ID, idInvoice);
   }

   public Invoice(Integer idInvoice, Integer idDocument)
   {
      this.fields.put(ID, idInvoice);
      this.fields.put(ID_DOCUMENT, idDocument);
   }

   public Invoice(String clientCIF, Integer idOrganization, Integer invYear, String invNum, Date invDate, String state)
   {
      // Delegates through the chain with null id and document, ending in the twelve-argument
      // constructor, which stores null serial, total, due date and OCR.
      this(null, clientCIF, idOrganization, null, invYear, invNum, invDate, state);
   }

   public Invoice(Integer idInvoice, String clientCIF, Integer idOrganization, Integer invYear, String invNum, Date invDate,
         String state)
   {
      this(idInvoice, clientCIF, idOrganization, null, invYear, invNum, invDate, state);
   }

   public Invoice(Integer idInvoice, String clientCIF, Integer idOrganization, Integer idDoc, Integer invYear, String invNum,
         Date invDate, String state)
   {
      this(idInvoice, clientCIF, idOrganization, idDoc, invYear, invNum, invDate, state, null, null, null, null);
   }

   /**
    * Leaves the center, provider and client-centre keys unset, so their slots in
    * getParameterValues stay null unless they are set later.
    */
   public Invoice(Integer idInvoice, String clientCIF, Integer idOrganization, Integer idDoc, Integer invYear, String invNum,
         Date invDate, String state, String serial, Float total, Date venc, String ocr)
   {
      this.fields.put(ID, idInvoice);
      this.fields.put(ID_ORGANIZATION, idOrganization);
      this.fields.put(CIF, clientCIF);
      this.fields.put(ID_DOCUMENT, idDoc);
      this.fields.put(INV_YEAR, invYear);
      this.fields.put(INV_NUM, invNum);
      this.fields.put(INV_DATE, invDate);
      this.fields.put(INV_STATE, state);

      this.fields.put(INV_SERIAL_NUM, serial);
      this.fields.put(INV_DUE_DATE, venc);
      this.fields.put(INV_TOTAL, total);
      this.fields.put(INV_OCR, ocr);
   }

   /**
    * Same as the twelve-argument form but also stores the provider id and CIF; the center is still
    * left unset.
    */
   public Invoice(Integer idInvoice, String clientCIF, Integer idOrganization, Integer idDoc, Integer invYear, String invNum,
         Date invDate, String state, String serial, Float total, Date venc, Integer idProvider, String cifProvider, String ocr)
   {
      this.fields.put(ID, idInvoice);
      this.fields.put(ID_ORGANIZATION, idOrganization);
      this.fields.put(CIF, clientCIF);
      this.fields.put(ID_DOCUMENT, idDoc);
      this.fields.put(INV_YEAR, invYear);
      this.fields.put(INV_NUM, invNum);
      this.fields.put(INV_DATE, invDate);
      this.fields.put(INV_STATE, state);

      this.fields.put(INV_SERIAL_NUM, serial);
      this.fields.put(INV_DUE_DATE, venc);
      this.fields.put(INV_TOTAL, total);
      this.fields.put(INV_ID_PROVIDER, idProvider);
      this.fields.put(INV_PROVIDER_CIF, cifProvider);
      this.fields.put(INV_OCR, ocr);
   }

   /**
    * Adds the invoice center before the date, so the center is the seventh argument here; there
    * are no provider fields.
    */
   public Invoice(Integer idInvoice, String clientCIF, Integer idOrganization, Integer idDoc, Integer invYear, String invNum,
         String center, Date invDate, String state, String serial, Float total, Date venc, String ocr)
   {
      this.fields.put(ID, idInvoice);
      this.fields.put(ID_ORGANIZATION, idOrganization);
      this.fields.put(CIF, clientCIF);
      this.fields.put(ID_DOCUMENT, idDoc);
      this.fields.put(INV_YEAR, invYear);
      this.fields.put(INV_NUM, invNum);
      this.fields.put(INV_CENTER, center);
      this.fields.put(INV_DATE, invDate);
      this.fields.put(INV_STATE, state);

      this.fields.put(INV_SERIAL_NUM, serial);
      this.fields.put(INV_DUE_DATE, venc);
      this.fields.put(INV_TOTAL, total);
      this.fields.put(INV_OCR, ocr);
   }

   /* Metodos básicos de DB */

   public Object[] getParameterValues()
   {
      Object[] values = new Object[this.fieldNames.length];
      for (int i = 0; i < this.fieldNames.length; i++)
      {
         // The constants are already lower case, so lower-casing changes nothing and only matches
         // the storage rule of setFieldValue.
         values[i] = this.fields.get(this.fieldNames[i].toLowerCase());
      }
      return values;
   }

   public void setFieldValue(String name, Object value)
   {
      // The name is lower-cased on both calls, so "IdInvoice" replaces the entry stored under
      // "idinvoice".
      this.fields.remove(name.toLowerCase());
      this.fields.put(name.toLowerCase(), value);
   }

   public Integer getId()
   {
      return (Integer) this.fields.get(ID);
   }

   public Integer getIdDocument()
   {
      return (Integer) this.fields.get(ID_DOCUMENT);
   }

   public Integer getIdRectificativa()
   {
      return (Integer) this.fields.get(ID_DOC_RECT);
   }

   public String getCIF()
   {
      return (String) this.fields.get(CIF);
   }

   public Integer getIdOrganization()
   {
      return (Integer) this.fields.get(ID_ORGANIZATION);
   }

   public Integer getInvoiceYear()
   {
      return (Integer) this.fields.get(INV_YEAR);
   }

   /**
    * Accepts either a numeric BigDecimal, for example 1234 giving "1234", or a String. Null or any
    * other type yields null.
    */
   public String getInvoiceNum()
   {
      String rtn = null;
      Object aux = null;

      try
      {
         aux = this.fields.get(INV_NUM);

         if (aux != null)
         {
            if (aux instanceof BigDecimal)
            {
               rtn = ((BigDecimal) aux).toString();
            }
            else if (aux instanceof String)
            {
               rtn = ((String) aux);
            }
         }

      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         aux = null; // Liberamos el dato
      }
      finally
      {
         aux = null; // Liberamos el dato
      }

      return rtn;
   }

   public String getInvoiceCenter()
   {
      return (String) this.fields.get(INV_CENTER);
   }

   public Date getInvoiceDate()
   {
      return (Date) this.fields.get(INV_DATE);
   }

   public String getSerialNumber()
   {
      return (String) this.fields.get(INV_SERIAL_NUM);
   }

   /**
    * Normalises the total to Float. A BigDecimal 125.50 gives 125.5f and an Integer 300 gives
    * 300.0f. Null gives null, and any other stored type goes through the Float cast, which throws
    * ClassCastException for a Double.
    */
   public Float getTotalAmmount()
   {
      Object totalAux = this.fields.get(INV_TOTAL);
      Float result;
      // The exact class name is compared, so a BigDecimal subclass skips this branch and reaches
      // the Float cast.
      if ((totalAux != null) && totalAux.getClass().getName().equals("java.math.BigDecimal"))
      {
         BigDecimal totalInt = (BigDecimal) this.fields.get(INV_TOTAL);
         result = new Float(totalInt.floatValue());
      }
      else if (totalAux instanceof java.lang.Integer)
      {
         result = Float.parseFloat(totalAux.toString());
      }
      else
      {
         result = (Float) this.fields.get(INV_TOTAL);
      }
      return result;
   }

   public Float getTotalAmmountFG()
   {
      // This path needs a BigDecimal: null throws NullPointerException and a Float throws
      // ClassCastException.
      BigDecimal totalInt = (BigDecimal) this.fields.get(INV_TOTAL);
      // intValue drops the fraction, so 125.50 becomes "125" and then 125.0f.
      String totalStr = String.valueOf(totalInt.intValue());
      return new Float(totalStr);
   }

   public Date getDueDate()
   {
      return (Date) this.fields.get(INV_DUE_DATE);
   }

   public Integer getIdProvider()
   {
      return (Integer) this.fields.get(INV_ID_PROVIDER);
   }

   public String getProviderCif()
   {
      return (String) this.fields.get(INV_PROVIDER_CIF);
   }

   public String getOcr()
   {
      return (String) this.fields.get(INV_OCR);
   }

   public String getFormattedSerialNumber()
   {
      String result = "";
      try
      {
         // A missing serial shows as the label "Sin Serie"; otherwise the stored string is
         // returned unchanged.
         if (this.fields.get(INV_SERIAL_NUM) == null)
         {
            result = "Sin Serie";
         }
         else
         {
            result = getSerialNumber();
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return result;
   }

   public String getFormattedDueDate()
   {
      // Any exception from the cast or the formatter is swallowed and shown as an empty string;
      // the other datetime getters below follow the same pattern.
      try
      {
         Date d = (Date) this.fields.get(INV_DUE_DATE);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public String getFormattedInvoiceDate()
   {
      try
      {
         // A null date is caught here, so the formatter is never called without a value.
         if (this.fields.get(INV_DATE) == null)
         {
            return "";
         }

         Date d = (Date) this.fields.get(INV_DATE);
         return AppFormatter.formatDate(d);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return "";
      }
   }

   public String getInvoiceState()
   {
      return (String) this.fields.get(INV_STATE);
   }

   public void setInvoiceState(String newState)
   {
      // Writes the code unchanged; nothing checks it against the STATE_ constants.
      this.fields.put(INV_STATE, newState);
   }

   public void setId(Integer id)
   {
      this.fields.remove(ID);
      this.fields.put(ID, id);
   }

   public void setIdDocument(Integer idDoc)
   {
      this.fields.remove(ID_DOCUMENT);
      this.fields.put(ID_DOCUMENT, idDoc);
   }

   public Date getCreationDate()
   {
      return (Date) this.fields.get(CREATION_DATE);
   }

   public String getFormattedCreationDate()
   {
      try
      {
         Date d = (Date) this.fields.get(CREATION_DATE);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public Date getSignDate()
   {
      return (Date) this.fields.get(SIGN_DATE);
   }

   public String getFormattedSignDate()
   {
      try
      {
         Date d = (Date) this.fields.get(SIGN_DATE);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public String getClientName()
   {
      return (String) this.fields.get(CLIENT_NAME);
   }

   public String getProviderName()
   {
      return (String) this.fields.get(PROV_NAME);
   }

   public String getProvCif()
   {
      return (String) this.fields.get(PROV_CIF);
   }

   public Date getLastSendDate()
   {
      return (Date) this.fields.get(SEND_DATE);
   }

   public String getFormattedLastSendDate()
   {
      try
      {
         Date d = (Date) this.fields.get(SEND_DATE);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public String getFormattedReceivedDate()
   {
      try
      {
         Date d = (Date) this.fields.get(REC_DATE);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public String getInvoiceFileName()
   {
      // Only the last name is returned, through FileToolbox, and a missing path gives "".
      String path = (String) this.fields.get(FILE_PATH);
      if (path != null)
      {
         return FileToolbox.getFileName(path);
      }
      else
      {
         return "";
      }
   }

   public String getInvoiceOriginPath()
   {
      return (String) this.fields.get(FILE_ORIGIN_PATH);
   }

   public String getStateString()
   {
      // Every other code, including DRF, REC and DEL, and a null state all give "".
      if ((this.getInvoiceState() != null) && this.getInvoiceState().equals(Invoice.STATE_NEW))
      {
         return "Nueva";
      }
      else if ((this.getInvoiceState() != null) && this.getInvoiceState().equals(Invoice.STATE_SIGNED))
      {
         return "Firmada";
      }
      else if ((this.getInvoiceState() != null) && this.getInvoiceState().equals(Invoice.STATE_SENDED))
      {
         return "Enviada";
      }
      else
      {
         return "";
      }
   }

   public Date getFecEnvio()
   {
      return (Date) this.fields.get(FEC_ENVIO);
   }

   public String getFormattedFecEnvio()
   {
      try
      {
         Date d = (Date) this.fields.get(FEC_ENVIO);
         // The explicit null check returns "" before the formatter is reached.
         if (d == null) return "";
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public String getFinalPath()
   {
      return (String) this.fields.get(FINAL_PATH);
   }

   public String getIdDocumentType()
   {
      return (String) this.fields.get(ID_DOCUMENT_TYPE);
   }

   public String getFacFormat()
   {
      return (String) this.fields.get(FACFORMAT);
   }

   public String getsndFileName()
   {
      String rtn = "";
      try
      {
         // A missing value makes new File(null) throw NullPointerException, which is caught and
         // leaves ""; otherwise only the last path part is kept, so "out/batch/f1.xml" gives
         // "f1.xml".
         rtn = new File((String) this.fields.get(SND_FILE_NAME)).getName();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return rtn;
   }

   public String getNifContactProvider()
   {
      return (String) this.fields.get(INV_PROVIDER_NIF);
   }

   public String getNameContactProvider()
   {
      return (String) this.fields.get(INV_PROVIDER_NAMECONTACT);
   }

   public String getInvoiceSerialNumRec()
   {
      return (String) this.fields.get(INVOICE_SERIAL_NUM);
   }

   public String getInvoiceSerialNumOrig()
   {
      return (String) this.fields.get(INVOICE_SERIAL_NUM_ORIG);
   }

   public String getSerialDescription()
   {
      String result = "";
      try
      {
         // Uses the same "Sin Serie" fallback as getFormattedSerialNumber, but reads the
         // description column rather than the serial.
         if (this.fields.get(SERIAL_DESCRIPTION) == null)
         {
            result = "Sin Serie";
         }
         else
         {
            result = (String) this.fields.get(SERIAL_DESCRIPTION);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      return result;
   }

   public String getClientCentreCodcentre()
   {
      return (String) this.fields.get(CLIENT_CENTRE);
   }

   public String getClientCentreName()
   {
      return (String) this.fields.get(CLIENT_CENTRE_NAME);
   }

   public String getFormattedClientCentreName()
   {
      String rtn = null;
      String aux = null;

      try
      {
         aux = (String) this.fields.get(CLIENT_CENTRE_NAME);
         // Both null and the empty string show as "-- Sin asignar --".
         if ((aux == null) || aux.equals(""))
         {
            rtn = "-- Sin asignar --";
         }
         else
         {
            rtn = aux;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         aux = null;
      }
      return rtn;
   }

   public void setClientCentreCodcentre(String x)
   {
      // CLIENT_CENTRE is the last entry in fieldNames, and this setter is the only shown way to
      // fill that slot apart from setFieldValue.
      this.fields.put(CLIENT_CENTRE, x);
   }

   public String getIdannotation()
   {
      String rtn = null;
      Object aux = null;
      try
      {
         aux = this.fields.get(IDANNOTATION);
         // The stored id may be an Integer, converted to text, or a String, which the setter
         // stores. Any other type throws ClassCastException, which is caught and yields null.
         if (aux instanceof Integer)
         {
            rtn = ((Integer) aux).toString();
         }
         else
         {
            rtn = (String) aux;
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         aux = null; // Liberamos el dato
      }
      finally
      {
         aux = null; // Liberamos el dato
      }
      return rtn;
   }

   public void setIdannotation(String idannotation)
   {
      this.fields.put(IDANNOTATION, idannotation);
   }

   public String getIdannotationRec()
   {
      String rtn = null;
      Object aux = null;
      try
      {
         // Same conversion as getIdannotation, applied to the rejection annotation id.
         aux = this.fields.get(IDANNOTATION_REC);
         if (aux instanceof Integer)
         {
            rtn = ((Integer) aux).toString();
         }
         else
         {
            rtn = (String) aux;
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         aux = null; // Liberamos el dato
      }
      finally
      {
         aux = null; // Liberamos el dato
      }
      return rtn;
   }

   public void setIdannotationRec(String idannotation_rec)
   {
      this.fields.put(IDANNOTATION_REC, idannotation_rec);
   }

   public Date getDateAnnotationRec()
   {
      return (Date) this.fields.get(DATE_ANNOTATION_REC);
   }

   public String getFormattedDateAnnotationRec()
   {
      try
      {
         Date d = (Date) this.fields.get(DATE_ANNOTATION_REC);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public void setDateAnnotationRec(Date fechaRechazo)
   {
      this.fields.put(DATE_ANNOTATION_REC, fechaRechazo);
   }

   public String getIddocversion()
   {
      // The value is cast to String, while setIddocversion stores one; a number stored here
      // through setFieldValue would throw ClassCastException.
      return (String) this.fields.get(IDDOCVERSION);
   }

   public void setIddocversion(String iddocversion)
   {
      this.fields.put(IDDOCVERSION, iddocversion);
   }

   public Integer getIdCircuito()
   {
      return (Integer) this.fields.get(IDCIRCUITO);
   }

   public void setIdCircuito(Integer idCircuito)
   {
      this.fields.put(IDCIRCUITO, idCircuito);
   }

   public Integer getIdOrganizationgroupCircuito()
   {
      return (Integer) this.fields.get(IDORGANIZATIONGROUP_CIRCUITO);
   }

   public void setIdOrganizationgroupCircuito(Integer idOrganizationgroupCircuito)
   {
      this.fields.put(IDORGANIZATIONGROUP_CIRCUITO, idOrganizationgroupCircuito);
   }

   public Integer getIdInstanciaCircuito()
   {
      return (Integer) this.fields.get(IDINSTANCIA_CIRCUITO);
   }

   public void setIdInstanciaCircuito(Integer idInstanciaCircuito)
   {
      this.fields.put(IDINSTANCIA_CIRCUITO, idInstanciaCircuito);
   }

   public String getMotivoCircuito()
   {
      return (String) this.fields.get(MOTIVO_CIRCUITO);
   }

   public void setMotivoCircuito(String motivoCircuito)
   {
      this.fields.put(MOTIVO_CIRCUITO, motivoCircuito);
   }

   public String getNamecircuito()
   {
      return (String) this.fields.get(NAMECIRCUITO);
   }

   public String getFormattedNamecircuito()
   {
      String rtn = null;
      String namecircuitoAux = null;
      Integer numcircuitosdept = null;

      try
      {
         namecircuitoAux = (String) this.fields.get(NAMECIRCUITO);
         numcircuitosdept = (Integer) this.fields.get(NUMCIRCUITOSDEPT);

         if (namecircuitoAux != null)
         {
            // A department with more than one circuit gets a "* " prefix: name "Compras" with a
            // count of 2 gives "* Compras", while a count of 1 or null gives "Compras".
            if ((numcircuitosdept != null) && (numcircuitosdept.intValue() > 1))
            {
               rtn = "* ".concat(namecircuitoAux);
            }
            else
            {
               rtn = namecircuitoAux;
            }
         }
         else
         {
            // Without a circuit name the label is "-- Sin asignar --"; a count stored as a
            // non-Integer is caught and makes the result null.
            rtn = "-- Sin asignar --";
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         namecircuitoAux = null;
      }
      return rtn;
   }

   public String getInvoiceStateName()
   {
      return (String) this.fields.get(INV_STATE_NAME);
   }

   public String getInvoiceStateIcon()
   {
      return (String) this.fields.get(INV_STATE_ICON);
   }

   public Integer getNumAttacheds()
   {
      return (Integer) this.fields.get(NUMATTACHEDS);
   }

   public Date getDateAnnotation()
   {
      return (Date) this.fields.get(DATE_ANNOTATION);
   }

   public String getFormattedDateAnnotation()
   {
      try
      {
         Date d = (Date) this.fields.get(DATE_ANNOTATION);
         return AppFormatter.formatDatetime(d);
      }
      catch (Exception e)
      {
         // Unlike the other formatted dates, a failure here returns null rather than "".
         return null;
      }
   }

   public void setDateAnnotation(Date fechaRegistro)
   {
      // Read back by getDateAnnotation and getFormattedDateAnnotation.
      this.fields.put(DATE_ANNOTATION, fechaRegistro);
   }
}
