/*
 * Streams an XML document from a file, byte array or input stream through a StAX cursor and copies
 * it event by event to an output writer. Callers can stop at a chosen element, insert or replace
 * content there, and collect a canonical rendering of the edited part. A typical session opens the
 * source with openForEditing, or with openReader for read-only scans. It then moves with
 * goToElement, goToElementWithList or editTextCharactersNode, adds tags and text with the add
 * methods, and ends with finishEditing, closeWriter or discardTemp. The cursor, writer, encoding
 * and canonical writer are shared fields, so these calls depend on that order. Edited output goes
 * to a sibling file ending in .temp, which then replaces the source or moves to outputPath.
 */
package com.valnomex.esigna.crypto.signature.xades.base;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.io.BomAwareReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;

public class StaxXmlEditor
{
  /**
   * Created by every read mode of the constructors; the path-based write mode leaves it null, so
   * that instance can only write.
   */
  private javax.xml.stream.XMLInputFactory factory = null;
  private java.io.Reader reader = null;
  /**
   * Source file opened read-only. Each reader built by openReader and openForEditing shares its
   * file descriptor, so the position must be reset with seek(0) before every pass.
   */
  private java.io.RandomAccessFile file = null;
  /**
   * Cursor over the source. Every navigation and edit method advances this same cursor, so each
   * one continues where the previous one stopped; copyRemainingEvents sets it to null.
   */
  private javax.xml.stream.XMLStreamReader streamReader = null;
  /**
   * Receives the serialized output: the .temp file after openForEditing, or the target path itself
   * in path write mode.
   */
  private java.io.Writer writer = null;
  private java.io.FileOutputStream outputStream = null;
  /**
   * Starts as UTF-8 and is replaced by the encoding declared in the document when a navigation
   * method sees START_DOCUMENT; later readers, writers and addCharactersData use the new value.
   */
  private String encoding = XmlStreamUtils.utf8Encoding;
  /**
   * Source path: openForEditing appends .temp to it for the output file, and finishEditing and
   * closeWriter delete it and rename the .temp file into its place. For stream sources and byte
   * array modes 1 and 2 it points to a fresh temporary file.
   */
  private String filePath = null;

  /**
   * Path destino opcional. Si se informa antes de llamar a finishEditing, el fichero resultante se renombra a este path;
   * si no, se borra la fuente en disco y se renombra el fichero resultante a la fuente.
   */
  private String outputPath = null;

  /**
   * Target element name recorded by editTextCharactersNode once that element is seen, together
   * with targetSeen, and cleared when its end tag passes; every open and close method resets both.
   */
  private String targetElement = null;
  private boolean targetSeen = false;
  /**
   * In-memory source: when set and no file is open, each open call parses it from the start. The
   * close methods set it to null, so the array cannot be parsed again after closing.
   */
  private byte[] data;
  /**
   * Caller's stream, wrapped anew at each open but never rewound, so only the first pass sees the
   * whole document.
   */
  private InputStream inputStream;
  /**
   * Byte buffer behind the canonical writer made by editTextCharactersNode; its contents are what
   * that method returns.
   */
  private ByteArrayOutputStream buffer = null;
  /**
   * Canonical writer, created only by editTextCharactersNode. The canonical branches of
   * addStartElement, addCharactersElement and addEndElement use it, so they need that method to
   * have run first on this instance.
   */
  private com.valnomex.esigna.crypto.signature.canonical.CanonicalWriter outputWriter = null;

  private static EsignaLogger LOG = EsignaLogger.getLogger2(StaxXmlEditor.class.getName());
  
  /**
   * Modes 0 and 1 open the file read-only for later parsing. Mode 2 creates the parent directories
   * if needed and opens path for writing, truncating it; any other mode opens nothing. A missing
   * or uncreatable file is rethrown as FileNotFoundException, while any other failure is only
   * logged and leaves the fields unset.
   */
  public StaxXmlEditor(String path, int mode) throws FileNotFoundException
  {
    try
    {
      filePath = path;
      //Read & Edit
      if (mode == 0)
      {
        factory = createFactory();
        file = new java.io.RandomAccessFile(filePath, "r");
        data = null;
      }
      //Read Mode
      else if (mode == 1)
      {

        factory = createFactory();
        file = new java.io.RandomAccessFile(filePath, "r");
        data = null;
      }
      //Write mode
      else if (mode == 2)
      {
        java.io.File destFile = null;
        java.io.File temp = null;
        try
        {
          destFile = new java.io.File(path);
          // Parent directory of the destination; a failure while checking or creating it is only
          // logged, and the open below is still attempted.
          temp = new java.io.File(destFile.getParent());
          if (!temp.exists())
          {
            if (!temp.mkdirs())
              LOG.error("[StaxManager] No se ha podido crear el directorio destino" + temp.getParentFile().getAbsolutePath());
            else
              LOG.debug("[StaxManager] Creado directorio destino " + temp.getParentFile().getAbsolutePath());
          }
        }
        catch (Exception ex)
        {
          LOG.error("[StaxManager] Error al comprobar el directorio destino", ex);
        }

        // In write mode the output goes straight to path with no .temp file, so closeWriter finds
        // no reader and only closes the stream.
        outputStream = new java.io.FileOutputStream(path);
        writer = new java.io.OutputStreamWriter(outputStream, encoding);
        data = null;
      }
      else
      {
        LOG.debug("[StaxManager] por defecto se inicializa en modo lectura/escritura.");
      }
    }
    catch (FileNotFoundException fnf)
    {
      LOG.debug("[StaxManager] Error, fichero a parsear no encontrado.", fnf);
      throw fnf;
    }
    catch (Throwable e)
    {
      LOG.error2("[StaxManager] Error, general al inicializar el parseador.", e);
    }
  }

  /**
   * Modes 0, 1 and 2 all parse buffer in memory. Modes 1 and 2 also set filePath to a new
   * temporary file, whose name openForEditing extends for its .temp output, while mode 0 leaves
   * filePath null. Errors are logged, not thrown.
   */
  public StaxXmlEditor(byte[] buffer, int mode)
  {
    try
    {
      //Read & Edit
      if (mode == 0)
      {
        factory = createFactory();
        file = null;
        data = buffer;
      }
      //Read Mode
      else if (mode == 1)
      {
        factory = createFactory();
        filePath = com.valnomex.esigna.api.util.FileUtils.getTempFile().getAbsolutePath();
        file = null;
        data = buffer;

      }	
      //Write mode
      else if (mode == 2)
      {
        factory = createFactory();
        filePath = com.valnomex.esigna.api.util.FileUtils.getTempFile().getAbsolutePath();
        file = null;
        data = buffer;
      }	
      else
      {
        LOG.info("[StaxManager] Modo inicialización no especificado.");
      }
    }
    catch (Exception e)
    {
      LOG.error("[StaxManager] Error, general al inicializar el parseador.", e);
    }
  }

  /**
   * Keeps the stream for the open methods to wrap and gives the instance a temporary filePath for
   * its .temp output; errors are logged, not thrown.
   */
  public StaxXmlEditor(InputStream is, int mode)
  {
    try
    {
      //Solo se podrá abrir en modo de lectura/modificación
      inputStream = is;
      factory = createFactory();
      filePath = com.valnomex.esigna.api.util.FileUtils.getTempFile().getAbsolutePath();
      file = null;
      data = null;
    }
    catch (Exception e)
    {
      LOG.error("[StaxManager] Error, general al inicializar el parseador.", e);
    }
  }

  /**
   * Resets edit tracking and builds a fresh StAX cursor over the source, with the file taking
   * precedence over the byte array and the stream. No writer is opened, so this suits navigate and
   * navigateWithLogging, which only read. Failures are logged and leave streamReader as it was.
   */
  public final void openReader()
  {
    try
    {
      targetElement = null;
      targetSeen = false;
      if (file != null)
      {
        //Set the file pointer to the begining.
        file.seek(0);
        // The FileInputStream shares the descriptor, and hence the position, of file, so the seek
        // above makes a second pass start at the beginning rather than at end of file.
        reader = new BomAwareReader(new java.io.FileInputStream(file.getFD()), encoding);
        streamReader = factory.createXMLStreamReader(reader);
        return;
      }
      else if (data != null)
      {
        reader = new BomAwareReader(new ByteArrayInputStream(data), encoding);
        streamReader = factory.createXMLStreamReader(reader);
      }
      // If both a byte array and a stream are set, the stream's reader replaces the one built over
      // the array.
      if (inputStream != null)
      {
        reader = new BomAwareReader(inputStream, encoding);
        streamReader = factory.createXMLStreamReader(reader);
      }
      else
      {
        LOG.debug("No se ha seteado una fuente para crear un reader");
      }
    }
    catch (Exception e)
    {				
      LOG.error2("", e);
    }
    catch (Throwable e)
    {
      LOG.error2("", e);
    }

  }

  /**
   * Debe usarse si se quiere modificar el documento fuente tras la lectura
   */
  public final void openForEditing()
  {
    // Uses the same source selection as openReader, then opens the writer on filePath plus .temp.
    // Everything copied or added afterwards lands there until a close method swaps it in or
    // deletes it.
    try
    {
      targetElement = null;
      targetSeen = false;

      if (file != null)
      {
        //Inicializar el reader
        file.seek(0);
        reader = new BomAwareReader(new java.io.FileInputStream(file.getFD()), encoding);
        streamReader = factory.createXMLStreamReader(reader);
      }
      else
      {
        if (data != null)
        {
          //Inicializar el reader
          reader = new BomAwareReader(new ByteArrayInputStream(data), encoding);
          streamReader = factory.createXMLStreamReader(reader);

        }
        if (inputStream != null)
        {
          //Inicializar el reader
          reader = new BomAwareReader(inputStream, encoding);
          streamReader = factory.createXMLStreamReader(reader);
        }
        else
        {
          LOG.debug("No se ha seteado una fuente para crear un reader");
        }
      }

      //Setup Writer
      String filePathTemp = filePath.concat(".temp");

      // The .temp name must match the one finishEditing, closeWriter and discardTemp rebuild from
      // filePath; FileOutputStream truncates any leftover file of that name.
      outputStream = new java.io.FileOutputStream(filePathTemp);
      writer = new java.io.OutputStreamWriter(outputStream, encoding);
    }
    catch (Exception e)
    {				
      LOG.error2("", e);
    }
    catch (Throwable e)
    {
      LOG.error2("", e);
    }
  }

  /**
   * Copia los eventos restantes, cierra los streams y sustituye el fichero fuente (o el path destino) por el editado.
   * 
   * @throws EsignFormatterException
   */
  public final void finishEditing() throws EsignFormatterException, IOException
  {
    java.io.File outputFile = null;
    java.io.File tempFile1 = null;

    boolean result1 = false;
    boolean result2 = false;

    try
    {
      /** Terminamos de asegurarnos de que no se edita */
      targetElement = null;
      targetSeen = false;

      // Records whether a cursor existed before copyRemainingEvents sets it to null. A failed copy
      // then raises an error only when there was something to copy and somewhere to write it.
      boolean hadEvents = (streamReader != null);
      //Escribir el resto de eventos (si quedan)
      if (!copyRemainingEvents() && hadEvents && writer != null)
        throw new IOException("Error al copiar los eventos restantes del documento");

      // Only an editing session has both a writer and a reader. The writer must be closed before
      // the rename so all buffered output is on disk; closing the OutputStreamWriter also closes
      // the file stream under it.
      if (writer != null && reader != null)
      {				
        writer.flush();
        writer.close();
        reader.close();

        outputFile = new java.io.File(filePath);
        tempFile1 = new java.io.File(filePath.concat(".temp"));	
        // If any step below fails, the .temp file is still removed when the JVM exits.
        tempFile1.deleteOnExit();
        
        // Without outputPath the source is replaced: it is deleted first because File.renameTo may
        // fail when the target exists, and a failure of either step raises code 108 or 105. With
        // outputPath the source stays and the .temp file is moved there.
        if (outputPath == null)
        {
          //Borrar el fichero con la info de entrada $outputFile
          if (!(result2 = outputFile.delete()))
          {
            LOG.error("Error al realizar el borrado de " + outputFile.getAbsolutePath() + " para el renombrado el " + tempFile1.getAbsolutePath());
            throw new EsignFormatterException("Error, al realizar el borrado del fichero tras la firma", 108);
          }
  
          //Renombrar $tempFile1 a $outputFile
          if (!(result1 = tempFile1.renameTo(outputFile)))
          {
            LOG.error("Error al realizar el renombrado de " + tempFile1.getAbsolutePath() + " a " + outputFile.getAbsolutePath());
            throw new EsignFormatterException("Error, al realizar el renombrado del fichero xml editado", 105);
          }
        }
        else
        {
          //Renombrar $tempFile1 a $outputPath
          java.io.File outputPathFile = new java.io.File(outputPath);
          if (!(result1 = tempFile1.renameTo(outputPathFile)))
          {
            LOG.error("Error al realizar el renombrado de " + tempFile1.getAbsolutePath() + " a " + outputPathFile.getAbsolutePath());
            throw new EsignFormatterException("Error, al realizar el renombrado del fichero xml editado", 105);
          }
        }        
      }
      else if (reader != null)
      {
        // Read-only use closes only the reader; for file sources the RandomAccessFile stays open
        // until finalize.
        reader.close();
      }
    }
    catch (EsignFormatterException aie)
    {
      // throw the exception
      LOG.error2("Error al finalizar el cierre del documento, en lectura por StAX", aie);
      throw aie;
    }
    catch (Exception e)
    {
      // throw the exception
      LOG.error2("Error al finalizar el cierre del documento, en lectura por StAX", e);
      throw e;
    }
    finally
    {

      // Cleared even on failure, so another open call is needed before more writing.
      writer = null;
      reader = null;
      data = null;
    }

  }

  /**
   * Cierra el writer sin copiar los eventos restantes y sustituye el fichero fuente (o el path destino) por el editado.
   * 
   * @throws EsignFormatterException
   */
  public final void closeWriter() throws EsignFormatterException, IOException
  {
    java.io.File outputFile = null;
    java.io.File tempFile1 = null;

    boolean result1 = false;
    boolean result2 = false;

    try
    {
      targetElement = null;
      targetSeen = false;

      // Unlike finishEditing, events not yet read are not copied, so the output ends with whatever
      // has been written so far; the caller must already have written any closing content.
      if (writer != null && reader != null)
      {				
        writer.flush();
        writer.close();
        // The file stream is also closed explicitly; closing the writer already closed it, and a
        // second close of a FileOutputStream has no effect.
        outputStream.close();
        reader.close();

        outputFile = new java.io.File(filePath);
        tempFile1 = new java.io.File(filePath.concat(".temp"));	
        tempFile1.deleteOnExit();
        if (outputPath == null)
        {
          //Borrar el fichero con la info de entrada $outputFile
          if (!(result2 = outputFile.delete()))
          {
            LOG.error("Error al realizar el borrado de " + outputFile.getAbsolutePath());
            throw new EsignFormatterException("Error, al realizar el borrado del fichero tras la firma", 108);
          }
          
          //Renombrar $tempFile1 a $outputFile
          if (!(result1 = tempFile1.renameTo(outputFile)))
          {
            LOG.error("Error al realizar el renombrado de " + tempFile1.getAbsolutePath() + " a " + outputFile.getAbsolutePath());
            throw new EsignFormatterException("Error, al realizar el renombrado del fichero xml editado", 105);
          }        
        }
        else
        {
          //Renombrar $tempFile1 a $outputPath
          java.io.File outputPathFile = new java.io.File(outputPath);
          if (!(result1 = tempFile1.renameTo(outputPathFile)))
          {
            LOG.error("Error al realizar el renombrado de " + tempFile1.getAbsolutePath() + " a " + outputPathFile.getAbsolutePath());
            throw new EsignFormatterException("Error, al realizar el renombrado del fichero xml editado", 105);
          }        
        }
      }
      else if (writer != null)
      {
        // A writer without a reader means path write mode: the target is already the final file,
        // so there is nothing to rename.
        writer.flush();
        writer.close();
        outputStream.close();
      }
    }
    catch (EsignFormatterException aie)
    {
      // throw the exception
      LOG.error2("Error al finalizar el cierre del documento, en escritura por StAX", aie);
      throw aie;
    }
    catch (Exception e)
    {
      // throw the exception
      LOG.error2("Error al finalizar el cierre del documento, en escritura por StAX", e);
      throw e;
    }
    finally
    {
      // From here on, write and the add methods fail on a null writer until openForEditing runs
      // again.
      writer = null;
      outputStream = null;
      reader = null;
      data = null;
    }
  }

  /**
   * Cierra el writer y borra el fichero temporal de edición.
   * 
   * @throws EsignFormatterException
   */
  public final void discardTemp() throws EsignFormatterException, IOException
  {
    File tempFile1 = null;
    boolean result2 = false;

    try
    {
      targetElement = null;
      targetSeen = false;

      // Only the .temp output is removed and the source file or buffer is left as it was,
      // abandoning the edit; a deletion failure raises code 108.
      if (writer != null && reader != null)
      {				
        writer.flush();
        writer.close();
        outputStream.close();

        tempFile1 = new java.io.File(filePath.concat(".temp"));	
        if (!(result2 = tempFile1.delete()))
        {
          LOG.error("Error al realizar el borrado de " + tempFile1.getAbsolutePath());
          throw new EsignFormatterException("Error, al realizar el borrado del fichero tras la firma", 108);
        }
      }
    }
    catch (Exception e)
    {
      // throw the exception
      LOG.error2("Error al reiniciar el documento de escritura de stax", e);
      throw e;
    }
    finally
    {
      writer = null;
      outputStream = null;
      reader = null;
      data = null;
    }
  }

  /**
   * Closes only the character reader; a null reader raises NullPointerException, which is caught
   * and logged like any other error. The StAX cursor and any writer are left untouched.
   */
  public final void closeReader()
  {
    try
    {
      reader.close();
    }
    catch (Exception e)
    {
      LOG.error2("[StaxManager] Error cerrando Stream reader.", e);
    }
  }

  /**
   * Releases the source file when the instance is garbage collected; this is the only place the
   * RandomAccessFile is closed.
   */
  @Override
  protected void finalize()
  {
    try
    {
      factory = null;
      if (file != null)
      {
        file.close();
      }
      data = null;
      file = null;
      factory = null;
      targetElement = null;
      targetSeen = false;
      outputWriter = null;
      buffer = null;
    }
    catch (Exception e)
    {				
      LOG.error2("", e);
    }
    catch (Throwable e)
    {
      LOG.error2("", e);
    }
  }

  /**
   * Writes the current event and every later one to the writer, so an event left pending by
   * goToElement or editTextCharactersNode, such as a closing tag, goes out first. With no writer
   * the events are only consumed. Returns true only if the end was reached and the cursor closed;
   * errors are logged, and streamReader is set to null in every case.
   */
  public final boolean copyRemainingEvents()
  {
    boolean result = false;
    String serialized = null;
    boolean cond = false;
    try
    {
      do
      {
        if ((serialized = XmlStreamUtils.serializeEvent(streamReader)) != null && !serialized.equals(""))
        {
          if (writer != null)
            writer.write(serialized);
        }

        // Testing hasNext before calling next lets the final event, END_DOCUMENT, be serialized in
        // the last pass before the loop ends.
        if (cond = streamReader.hasNext())
          streamReader.next();
      }
      while (cond);
      streamReader.close();
      result = true;
    }
    catch (Exception e)
    {
      LOG.error2("", e);
    }
    catch (Throwable e)
    {
      LOG.error2("", e);
    }
    finally
    {
      streamReader = null;
    }
    return result;
  }

  /**
   * Copies events to the writer until a localName end tag meets the stop condition below. It
   * replaces that element's text with newValue when one is given, and feeds the element's events
   * to a new canonical writer whose byte output is returned. Workers are matched and removed as in
   * navigate, except that a false accept is ignored. Errors are logged and the canonical bytes
   * gathered so far are still returned; an empty localName copies nothing and returns an empty
   * array.
   */
  public final byte[] editTextCharactersNode(String targetElement, String localName, String newValue, List<StaxWorker> workers, boolean insideComment, String encoding, boolean writeOutput)
  {
    byte[] result = null;
    boolean cond = false;
    boolean skip = false;
    boolean textReplaced = false;
    boolean isCommentWriterTerminate = false;
    boolean allIncluded = false;
    boolean withoutTarget = false;
    boolean match = false;
    boolean reallyInsideComment = false;
    boolean elementWithText = false;
    // Mientras sea true el escritor canonico sigue recibiendo los eventos del nodo editado
    boolean firstCharactersEvent = true;
    NodeMatcher m = null;
    try
    {
      // A fresh buffer and canonical writer per call, so the returned bytes cover only events from
      // this call; the canonical writer uses the encoding argument, not the field.
      buffer = new ByteArrayOutputStream();
      outputWriter = com.valnomex.esigna.crypto.signature.canonical.XmlWriterFactory.create(encoding, buffer);

      if (localName != null && !localName.equals(""))
      {
        do
        {
          switch (streamReader.getEventType())
          {
          case XMLStreamConstants.START_ELEMENT:
            // Each worker is asked in list order; the last one that matches becomes the current
            // matcher and stays current for later events until its worker is removed or another
            // match replaces it.
            for (int i = 0; i < workers.size(); i++)
            {
              NodeMatcher matched;
              if ((matched = workers.get(i).matchWorker(streamReader)) != null)
                m = matched;
            }
            if (m != null)
              m.accept(streamReader);

            if (targetElement != null && !targetElement.equals(""))
            {
              if (targetElement.equals(streamReader.getLocalName()))
              {
                match = true;
                targetSeen = true; //Ya hemos visto el nodo desde el que podemos comportarnos en modo escucha
                // The field copy lets the END_ELEMENT case clear targetSeen when the target
                // element itself closes.
                this.targetElement = targetElement;
              }
            }
            else
              withoutTarget = true;
            
            // Reaching localName turns on outputEnabled and propagateNamespaces, which stay on
            // until this element's end tag is handled below.
            if (localName.equals(streamReader.getLocalName()))
            {
              // Inicio del nodo a editar: se activa el escritor canonico
              reallyInsideComment = true;
              elementWithText = false;
              outputWriter.outputEnabled = true;
              outputWriter.propagateNamespaces = true;
            }

            //El writer se encarga del parseo
            outputWriter.accept(streamReader);

            break;
          case XMLStreamConstants.END_ELEMENT:
            if(m != null)
              m.accept(streamReader);
            // Workers whose end tag this is leave the list. Both passes also clear m when the
            // removed worker is the current matcher.
            for(int i=0; i<workers.size(); i++)
            {
              if(workers.get(i).checkRemoveWorker(streamReader))
              {
                if(m == workers.get(i))
                  m = null;
                workers.remove(i);
              }
            }
            for(int i=0;i<workers.size();i++)
            {
              if (workers.get(i).checkRemoveWorker(streamReader))
              {
                if(m == workers.get(i))
                  m = null;
                workers.remove(i);
              }
            }
            
            // The first two clauses stop at the end tag of an entered localName element, with no
            // target given or after the target was seen. allIncluded then ends the loop once this
            // end tag has been written.
            if (withoutTarget && reallyInsideComment && localName.equals(streamReader.getLocalName())
                || match && reallyInsideComment && localName.equals(streamReader.getLocalName())
                || match && !reallyInsideComment && elementWithText && localName.equals(streamReader.getLocalName()))
            {
              reallyInsideComment = false;
              allIncluded = true;
              isCommentWriterTerminate = true;
            }

            // If the text was never replaced, an element that had its own text keeps it and only
            // its end tag reaches the canonical writer. An element with no text events receives
            // newValue in both outputs ahead of its end tag, because that tag is serialized only
            // after this switch. Example: an empty x element with newValue abc ends up with abc
            // between its tags.
            if (!textReplaced && isCommentWriterTerminate)
            {
              if(elementWithText)
              {
                if(firstCharactersEvent)
                {
                  this.outputWriter.accept(streamReader);
                  outputWriter.outputEnabled = false;
                  outputWriter.propagateNamespaces = false;
                }
              }
              else if(newValue != null && !newValue.equals(""))
              {
                //El parametro $newValue de este metodo viene con el texto XML ya procesado
                if(firstCharactersEvent)
                {
                  outputWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null, null, null, null, newValue, null);
                  outputWriter.accept(streamReader);
                  firstCharactersEvent=false;
                  outputWriter.outputEnabled = false;
                  outputWriter.propagateNamespaces = false;
                }
                this.writer.write(newValue);
              }
            }
            else if(isCommentWriterTerminate)
            {
              if(firstCharactersEvent)
              {
                this.outputWriter.accept(streamReader);
                outputWriter.outputEnabled = false;
                outputWriter.propagateNamespaces = false;
              }
            }
            else
            {
              outputWriter.accept(streamReader);
            }
            
            if(!reallyInsideComment && targetSeen && this.targetElement != null && this.targetElement.equals(streamReader.getLocalName()))
            {
              targetSeen = false;
              this.targetElement = null;
            }
            
            break;
          case XMLStreamConstants.CHARACTERS:
            if (m != null)
              m.accept(streamReader);
            // Inside the entered element after the target was seen, the first text event is
            // replaced by newValue in both outputs and newValue is then nulled. Further text
            // events of the element are dropped via skip, so text reported as several events still
            // yields newValue only once.
            if (match && reallyInsideComment)
            {
              if (textReplaced || (newValue != null && !newValue.equals("")))
              {
                if (newValue != null && !newValue.equals(""))
                {
                  if (firstCharactersEvent)
                    outputWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null, null, null, null, newValue, null);
                  this.writer.write(newValue);
                  newValue = null;
                }
                // El evento original no se serializa
                skip = true;
                textReplaced = true;
                if (streamReader.hasText())
                  elementWithText = true;
                break;
              }
              // Without a newValue the original text is kept, flagged so that the end tag inserts
              // nothing, and passed to the canonical writer.
              elementWithText = true;
              if (firstCharactersEvent)
                outputWriter.accept(streamReader);
            }
            break;
          case XMLStreamConstants.START_DOCUMENT:
            if(streamReader.getCharacterEncodingScheme() != null && !streamReader.getCharacterEncodingScheme().equals(""))
            {
              if(!streamReader.getCharacterEncodingScheme().equals(this.encoding))
              {
                // The declared encoding replaces the field so later readers and writers follow the
                // document; the canonical writer keeps the encoding argument.
                this.encoding = streamReader.getCharacterEncodingScheme();
              }
            }
            break;
          default:
            //Do nothing.
          }

          // skip suppresses serialization of exactly one event, a replaced text event, and is
          // reset at once.
          if (!skip)
          {
            String serialized = null;
            if ((serialized = XmlStreamUtils.serializeEvent(streamReader)) != null && !serialized.equals(""))
            {
              writer.write(serialized);
            }
          }
          else
          {
            skip = false;
          }

          // The cursor is advanced past the event just written even when the loop stops. On return
          // it therefore rests on the first event after the edited element's end tag, still
          // unwritten, and copyRemainingEvents writes it first.
          cond = streamReader.hasNext();
          if (cond)
            streamReader.next();
        }
        while (cond && !allIncluded);
      }
      else if (LOG.isDebugEnabled())
      {
        LOG.debug("[StaxManager] editTextCharactersNode - parametros vacios. localName: " + localName);
      }
    }
    catch (Exception e)
    {
      LOG.error2("", e);
    }
    catch (Throwable e)
    {
      LOG.error2("", e);
    }
    // Also reached after errors, so callers get partial canonical output instead of an exception.
    if (buffer != null)
      result = buffer.toByteArray();

    return result;
  }

  /**
   * Copies events to the writer while looking for localName inside the nested path, and stops on
   * that element's end tag without writing it. The add methods can then insert content just before
   * that tag, and finishEditing writes the tag later. path[0] is the enclosing element and path[1]
   * onward must open in order, matched by local name only. Returns false if path[0] closes first,
   * or if the document ends with everything copied; an empty or null path stops at the first
   * localName end tag.
   */
  public final boolean goToElement(String[] path, int position, String localName, int opCode) throws Exception
  {
    boolean result = false;
    String serialized = null;
    boolean cond = false;
    boolean matchAllElements = false;
    boolean stop = false;
    int idxArray = 0;
    String searchingTag = "";
    try
    {
      if (path != null && path.length > 0)
      {
        // The loop runs once, so idxArray is 1 and the search starts at path[1], leaving path[0]
        // as the stop boundary. Example: path {A, B, C} waits for B, then C, after which idxArray
        // is 3 and matchAllElements is set.
        for (int i = 0; i <= 0; i++)
        {
          idxArray++;
        }

        searchingTag = path[1];
      }
      else
      {
        matchAllElements = true;
      }
      do
      {
        switch (streamReader.getEventType())
        {
        case XMLStreamConstants.START_ELEMENT:
          // searchingTag stays empty for an empty path and never equals a local name, so path is
          // not read in that case.
          if (searchingTag.equals(streamReader.getLocalName()))
          {
            idxArray++;
            if (idxArray >= path.length)
              matchAllElements = true;
            else
              searchingTag = path[idxArray];
          }
          else
          {
            if (localName.equals(streamReader.getLocalName()) && XMLStreamConstants.END_ELEMENT == streamReader.getEventType())
            {
              result = true;
              stop = true;
            }
          }
          break;
        case XMLStreamConstants.END_ELEMENT:
          // Once the whole path is matched, the end of path[0] means localName was not found
          // inside it: the scan stops with result false, and that end tag is also left unwritten.
          if (matchAllElements && path != null && path.length > 0 && path[0].equals(streamReader.getLocalName()))
          {
            result = false;
            stop = true;
          }
          else if (matchAllElements && localName.equals(streamReader.getLocalName()) && XMLStreamConstants.END_ELEMENT == streamReader.getEventType())
          {
            result = true;
            stop = true;
          }
          break;
        case XMLStreamConstants.START_DOCUMENT:
          if(streamReader.getCharacterEncodingScheme() != null && !streamReader.getCharacterEncodingScheme().equals(""))
          {
            this.encoding = streamReader.getCharacterEncodingScheme();
          }
          break;
        default:
        }

        // A stopping event is neither written nor stepped past, so the cursor stays on the closing
        // tag for the caller.
        if (!stop)
        {
          if ((serialized = XmlStreamUtils.serializeEvent(streamReader)) != null && !serialized.equals(""))
          {
            writer.write(serialized);
          }

          if (cond = streamReader.hasNext())
            streamReader.next();
        }
      }
      while (cond && !stop);
    }
    catch (Exception ex)
    {
      LOG.error("[StaxManager] Exception - goToElement");
      throw ex;
    }
    catch (Throwable e)
    {
      // Other Throwables, such as Errors, are wrapped in an Exception so callers see one checked
      // type.
      throw new Exception("[goToElement] Error buscando elemento", e);
    }
    return result;
  }

  /**
   * Reads the rest of the document without writing anything. Each start, end, text and comment
   * event goes to the current matcher chosen from workers, and each worker whose end it recognizes
   * is removed from the caller's list. A false return from accept stops the scan by throwing the
   * matcher's error. Returns the last worker removed, or null if none was, and leaves the cursor
   * at the end of the document.
   */
  public final NodeMatcher navigate(List<StaxWorker> workers) throws Exception
  {
    NodeMatcher m = null;
    boolean cond = false;
    NodeMatcher lastRemoved = null;
    boolean result = true;
    
    try
    {
      do
      {
        switch (streamReader.getEventType())
        {
        case XMLStreamConstants.START_ELEMENT:

          // Check match
          for(int i=0;i<workers.size();i++)
          {
            NodeMatcher matched;
            if((matched=workers.get(i).matchWorker(streamReader)) != null)
            {
              m=matched;
            }
          }          

          // The matcher stays current across elements, so events outside a worker's element still
          // reach it until that worker is removed or another match replaces it.
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();
            }
          }
          break;

        case XMLStreamConstants.END_ELEMENT:
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();              
            }
          
          }
          // i is decremented after each removal so the worker shifted into index i is still
          // checked; removing the current matcher's worker also clears m.
          for(int i=0;i<workers.size();i++)
          {
            if (workers.get(i).checkRemoveWorker(streamReader))
            {
              if(m == workers.get(i))
                m = null;
              lastRemoved = workers.get(i);
              workers.remove(i);
              i--;
            }
          }
          break;

        case XMLStreamConstants.CHARACTERS:
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();              
            }
          }
          break;
        case XMLStreamConstants.COMMENT:
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();              
            }
            
          }
          break;

        case XMLStreamConstants.START_DOCUMENT:
          if(streamReader.getCharacterEncodingScheme() != null && !streamReader.getCharacterEncodingScheme().equals(""))
          {
            this.encoding = streamReader.getCharacterEncodingScheme();
          }
          break;
        default:
          break;
        }

        if(cond = streamReader.hasNext())
        {
          streamReader.next();
        }
      }
      while(cond);
    }
    catch(Exception e)
    {
      LOG.error("Error en navigate()", e);
      throw e;
    }
    catch(Throwable e)
    {
      LOG.error("Error en navigate()", e);
      throw new Exception(e);
    }
    return lastRemoved;
  }

  /**
   * Runs the same scan as navigate and differs only in logging: an Exception that ends the scan is
   * logged at debug level instead of error, then rethrown unchanged.
   */
  public final NodeMatcher navigateWithLogging(List<StaxWorker> workers) throws Exception
  {
    NodeMatcher m = null;
    boolean cond = false;
    NodeMatcher lastRemoved = null;
    boolean result = true;
    
    try
    {
      do
      {
        switch (streamReader.getEventType())
        {
        case XMLStreamConstants.START_ELEMENT:

          // Check match
          for(int i=0;i<workers.size();i++)
          {
            NodeMatcher matched;
            if((matched=workers.get(i).matchWorker(streamReader)) != null)
            {
              m=matched;
            }
          }
          
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();
            }
          }
          break;

        case XMLStreamConstants.END_ELEMENT:
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();              
            }
          
          }
          for(int i=0;i<workers.size();i++)
          {
            if (workers.get(i).checkRemoveWorker(streamReader))
            {
              if(m == workers.get(i))
                m = null;              
              lastRemoved = workers.get(i);
              workers.remove(i);
              i--;
            }
          }
          break;

        case XMLStreamConstants.CHARACTERS:
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();              
            }
          }
          break;
        case XMLStreamConstants.COMMENT:
          if(m != null)
          {
            result = m.accept(streamReader);
            if(!result)
            {
              throw m.getError();              
            }
            
          }
          break;

        case XMLStreamConstants.START_DOCUMENT:
          if(streamReader.getCharacterEncodingScheme() != null && !streamReader.getCharacterEncodingScheme().equals(""))
          {
            this.encoding = streamReader.getCharacterEncodingScheme();
          }
          break;
        default:
          break;
        }

        if(cond = streamReader.hasNext())
        {
          streamReader.next();
        }
      }
      while(cond);
    }
    catch(Exception e)
    {
      LOG.debug("Error en navigate()", e);
      throw e;
    }
    catch(Throwable e)
    {
      LOG.error2("Error en navigate()", e);
      throw new Exception(e);
    }
    return lastRemoved;
  }

  /**
   * Combines goToElement with the worker handling of navigate: the same path search, stop rules
   * and unwritten stopping tag, with start, end and text events also passed to the current
   * matcher. Unlike navigate, a false accept is ignored and comments are not passed on. The stop
   * check runs after worker removal, so a worker ending on the stopping tag is already gone on
   * return.
   */
  public final boolean goToElementWithList(String[] path, List<StaxWorker> workers, int position, String localName, int opCode) throws Exception
  {
    boolean result = false;
    String serialized = null;
    boolean cond = false;
    boolean matchAllElements = false;
    boolean stop = false;
    int idxArray = 0;
    String searchingTag = "";
    NodeMatcher m = null;
    try
    {
      if (path != null && path.length > 0)
      {
        // As in goToElement, idxArray becomes 1 and the search begins at path[1].
        for (int i = 0; i <= 0; i++)
        {
          idxArray++;
        }

        searchingTag = path[1];
      }
      else
      {
        matchAllElements = true;
      }
      do
      {
        switch (streamReader.getEventType())
        {
        case XMLStreamConstants.START_ELEMENT:
          // Check match
          for(int i=0;i<workers.size();i++)
          {
            NodeMatcher matched;
            if((matched=workers.get(i).matchWorker(streamReader)) != null)
            {
              m=matched;
            }
          }
          
          if(m != null)
          {
            m.accept(streamReader);
          }
        	
          if (searchingTag.equals(streamReader.getLocalName()))
          {
            idxArray++;
            if (idxArray >= path.length)
              matchAllElements = true;
            else
              searchingTag = path[idxArray];
          }
          else
          {
            if (localName.equals(streamReader.getLocalName()) && XMLStreamConstants.END_ELEMENT == streamReader.getEventType())
            {
              result = true;
              stop = true;
            }
          }
          break;
        case XMLStreamConstants.END_ELEMENT:
          if(m != null)
            m.accept(streamReader);
          for(int i=0;i<workers.size();i++)
          {
            if (workers.get(i).checkRemoveWorker(streamReader))
            {
              if(m == workers.get(i))
                m = null;
              workers.remove(i);
              i--;
            }
          }
          if (matchAllElements && path != null && path.length > 0 && path[0].equals(streamReader.getLocalName()))
          {
            result = false;
            stop = true;
          }
          else if (matchAllElements && localName.equals(streamReader.getLocalName()) && XMLStreamConstants.END_ELEMENT == streamReader.getEventType())
          {
            result = true;
            stop = true;
          }
          break;
        case XMLStreamConstants.CHARACTERS:
          if(m != null)
            m.accept(streamReader);
          break;
        case XMLStreamConstants.START_DOCUMENT:
          if(streamReader.getCharacterEncodingScheme() != null && !streamReader.getCharacterEncodingScheme().equals(""))
          {
            this.encoding = streamReader.getCharacterEncodingScheme();
          }
          break;
        default:
        }

        if (!stop)
        {
          if ((serialized = XmlStreamUtils.serializeEvent(streamReader)) != null && !serialized.equals(""))
          {
            writer.write(serialized);
          }

          if (cond = streamReader.hasNext())
          {
            streamReader.next();
          }
        }
      }
      while (cond && !stop);
    }
    catch (Exception ex)
    {
      LOG.error("[StaxManager] Exception - goToElement");
      throw ex;
    }
    catch (Throwable e)
    {
      throw new Exception("[goToElement] Error buscando elemento", e);
    }
    return result;
  }

  /**
   * Writes a start tag built from prefix, tag, attributes and extra namespaces to the output. With
   * canonical set it also sends the element to the canonical writer and returns all of that
   * writer's buffered output so far, not just this tag. Without canonical it returns {0} on
   * success. In both cases, a tag string that comes back null or empty writes nothing and returns
   * {-1}.
   */
  public final byte[] addStartElement(String prefix, String tag, String[][] attributes, String[][] otherNamespaces, boolean canonical, 
      boolean insideComment, boolean propagateNamespaces, boolean resetCanonicalOutput, String encoding, boolean writeContext) throws IOException
  {
    byte[] result = null;
    String elementString = null;
    byte[] canonicalResultByte = null;
    try
    {
      elementString = XmlStreamUtils.startTag(prefix, tag, attributes, otherNamespaces, null);

      if (canonical)
      {
        if (elementString != null && !elementString.equals(""))
        {
          //Propagar los namespaces si es necesario
          if (propagateNamespaces)
            outputWriter.propagateNamespaces = true;
          else
            outputWriter.propagateNamespaces = false;

          // resetCanonicalOutput starts a new canonical buffer, so the returned bytes begin at
          // this element; without it they continue the writer's existing output.
          if (resetCanonicalOutput)
          {
            outputWriter.out = new ByteArrayOutputStream();
          }
          outputWriter.outputEnabled = true;
          
          outputWriter.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName(null, tag, prefix),
              attributes, otherNamespaces, null, null);

          // The cast requires out to be a ByteArrayOutputStream, as it is after a reset.
          if (outputWriter.out != null)
            canonicalResultByte = ((ByteArrayOutputStream) outputWriter.out).toByteArray();

          result = canonicalResultByte;
          writer.write(elementString);
        }
        else
        {
          result = new byte[1];
          result[0] = (byte) -1;
        }
      }
      else
      {
        result = new byte[1];
        if (elementString != null && !elementString.equals(""))
        {
          writer.write(elementString);
          result[0] = (byte) 0;
        }
        else
        {
          result[0] = (byte) -1;
        }
      }
    }
    catch (Exception e)
    {
      LOG.error("[StaxManager] Exception - addStartElement");
      throw e;
    }
    catch (Throwable e)
    {
      throw e;
    }
    return result;
  }

  /**
   * Writes value to the output with XML escaping. With canonical set it passes the unescaped value
   * to the canonical writer and returns that writer's whole buffered output; the {0} and {-1}
   * codes follow addStartElement. A value whose escaped form is null or empty writes nothing.
   */
  public final byte[] addCharactersElement(String value, boolean canonical, boolean insideComment) throws IOException
  {
    byte[] result = null;
    try
    {
      String encoding = this.encoding;
      String escapedValue = XmlStreamUtils.appendEscapedText(value, null);
      if (canonical)
      {
        if (escapedValue != null && !escapedValue.equals(""))
        {
          outputWriter.writeEvent(XMLStreamConstants.CHARACTERS, null, null, null, null, null, value, null);
          if (outputWriter.out != null)
            result = ((ByteArrayOutputStream) outputWriter.out).toByteArray();

          writer.write(escapedValue);
        }
        else
        {
          result = new byte[1];
          result[0] = (byte) -1;
        }
      }
      else
      {
        result = new byte[1];
        if (escapedValue != null && !escapedValue.equals(""))
        {
          writer.write(escapedValue);
          result[0] = (byte) 0;
        }
        else
        {
          result[0] = (byte) -1;
        }
      }
    }
    catch (Exception e)
    {
      LOG.error("[StaxManager] Exception - addCharactersElement");
      throw e;
    }
    catch (Throwable e)
    {
      throw e;
    }

    return result;
  }

  /**
   * Decodes data with the current encoding and writes the text to the output unescaped, so the
   * bytes must already be valid XML content. The canonical writer is never involved. Returns {0}
   * after writing, or {-1} when the decoded text is null or empty.
   */
  public final byte[] addCharactersData(byte[] data, boolean canonical, boolean insideComment) throws IOException
  {
    byte[] result = null;
    String element = null;

    try
    {
      // this.encoding may have been replaced by the document's declared encoding, so the bytes
      // must match the source document's encoding.
      element = XmlStreamUtils.bytesToString(data, this.encoding, null);
      result = new byte[1];

      if (element != null && !element.equals(""))
      {
        writer.write(element);
        result[0] = (byte) 0;
      }
      else
      {
        result[0] = (byte) -1;
      }
    }
    catch (Exception e)
    {
      LOG.error("[StaxManager] Exception - addCharactersElement");
      throw e;
    }
    catch (Throwable e)
    {
      throw e;
    }

    return result;
  }

  /**
   * Closing counterpart of addStartElement, with the same return codes and cumulative canonical
   * output. An Exception is logged rather than thrown, and the method returns whatever result held
   * at that point: null if nothing was assigned yet, or the canonical bytes if only the final
   * write failed.
   */
  public final byte[] addEndElement(String prefix, String tag, boolean canonical, boolean insideComment)
  {
    byte[] result = null;
    String element = null;
    byte[] canonicalData = null;
    try
    {
      element = XmlStreamUtils.endTag(prefix, tag, null);

      if (canonical)
      {
        if (element != null && !element.equals(""))
        {
          //Cannonical output
          outputWriter.writeEvent(XMLStreamConstants.END_ELEMENT, null, null,
              new QName(null, tag, prefix), null, null, null, null);

          if (outputWriter.out != null)
            canonicalData = ((ByteArrayOutputStream) outputWriter.out).toByteArray();

          result = canonicalData;
          writer.write(element);
        }
        else
        {
          result = new byte[1];
          result[0] = (byte) -1;
        }
      }
      else
      {
        result = new byte[1];
        if (element != null && !element.equals(""))
        {
          writer.write(element);
          result[0] = (byte) 0;
        }
        else
        {
          result[0] = (byte) -1;
        }
      }
    }
    catch (Exception e)
    {
      LOG.error2("", e);
    }
    catch (Throwable e)
    {
      throw e;
    }

    return result;
  }

  /**
   * Appends text verbatim to the current output with no escaping and no canonical copy; any
   * failure, including a null writer before openForEditing, is only logged.
   */
  public final void write(String text)
  {
    try
    {
      writer.write(text);
    }
    catch (Exception e)
    {
      LOG.error2("", e);
    }
  }
  
  /**
   * For stream sources and byte array modes 1 and 2 this is the temporary file path, whose .temp
   * sibling holds the edited output.
   */
  public final String getFilePath()
  {
    return filePath;
  }

  /**
   * Prefers the JDK's built-in StAX implementation, loaded by name, over whatever
   * XMLInputFactory.newInstance would discover, and falls back to that lookup if the class cannot
   * be loaded or instantiated. Each editor instance gets its own factory.
   */
  private static XMLInputFactory createFactory()
  {
    XMLInputFactory staxfactory;
    try
    {
      Class<?> factoryClass = Class.forName("com.sun.xml.internal.stream.XMLInputFactoryImpl", true, StaxXmlEditor.class.getClassLoader());
      staxfactory = (XMLInputFactory) factoryClass.newInstance();
    }
    catch (Throwable e)
    {
      staxfactory = XMLInputFactory.newInstance();
    }
    // No resolver entidades externas de los documentos leidos
    staxfactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    return staxfactory;
  }
  
  /**
   * Takes effect only if called before finishEditing or closeWriter; a null path restores
   * replacement of the source.
   */
  public final void setOutputPath(String path)
  {
    outputPath = path;
  }
}
