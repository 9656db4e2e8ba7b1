package com.valnomex.esigna.web.data.files;

import com.valnomex.esigna.admin.data.tablespace.users.users;
import com.valnomex.esigna.admin.data.tablespace.users.usersDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.data.DataSourceGeneric;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.data.tablespace.document.Document;
import com.valnomex.esigna.data.tablespace.document.DocumentDAOGeneric;
import com.valnomex.esigna.platform.data.tablespace.documentCip.DocumentCip;
import com.valnomex.esigna.platform.data.tablespace.documentCip.DocumentCipDAOGeneric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stores documents encrypted on disk and keeps one DocumentCip row per document and user with that
 * user's encrypted key. User 0 holds the default key written by insert.
 */
public class EncryptedDocStore extends DocStore
{
    private String dbSystem;

    private eSignaEncryption cipher;

    public EncryptedDocStore(Integer idOrg, String strEntry, ArrayList paths)
    {
        super(idOrg, strEntry, paths);
    }

    public EncryptedDocStore(String relative)
    {
        super(relative);
    }

    public Document insert(String docPath, byte[] vContent, String inExt,
            boolean override, Document document) throws IOException
    {
        Document doc = null;

        // cipher is only assigned in csave; cipherTo reads the key of each document from its user 0
        // row instead.
        dbSystem = PropertiesManager.getProperty("server", "dbSystem");

        DocumentDAOGeneric daoDocument = new DocumentDAOGeneric(dbSystem);

        try
        {
            String newPath = FileToolbox.concatPath(archivePath, FileToolbox
                    .getFileName(docPath));
            // Grabamos el docstore por ws de archivo de docstore solo si no tiene seteada la ubicacion del wsdocstore
            String wsdocstore = PropertiesManager.getProperty("server",
                    "wsdocstore");
            // When wsdocstore is set, nothing is written and the method returns null.
            if (wsdocstore == null || wsdocstore.equals(""))
            {
                if (inExt != null && !inExt.equals(""))
                {
                    // Example: inExt "pdf" gives "name.pdf", and ".pdf" is appended as it is.
                    if (!inExt.startsWith("."))
                        newPath += '.';
                    newPath += inExt;
                }
                if (new File(newPath).exists())
                {
                    newPath = FileToolbox.getUniqueFile(newPath).getAbsolutePath();
                }

                // csave must run before the rows are written because it creates the cipher whose
                // encrypted key goes into the user 0 row.
                if (csave(newPath, vContent))
                {
                    // The DocumentCip DAO shares this data source, so the document row and the key
                    // row are committed together at daoDocumentCip.commit().
                    DataSourceGeneric dataSource = daoDocument.begin();
                    // The caller's document object is changed here and is also the object
                    // inserted.
                    document.setFieldValue("originpath", newPath);
                    doc = daoDocument.insertRecord(document);

                    Integer[] users =
                    {
                        new Integer(0)
                    };
                    DocumentCip documentCip = new DocumentCip(document
                            .getidDocument(), new Integer(0), document
                            .getidUser(), cipher.getEncryptedKey(), new Date());

                    DocumentCipDAOGeneric daoDocumentCip = new DocumentCipDAOGeneric(
                            dbSystem);
                    daoDocumentCip.setDataSource(dataSource);
                    // This is an upsert on the pair (document, user 0), so a repeated insert
                    // replaces the default key row.
                    if (daoDocumentCip.getRecord(document.getidDocument(),
                            new Integer(0)) == null)
                        daoDocumentCip.insertRecord(documentCip);
                    else
                        daoDocumentCip.updateRecord(documentCip);

                    daoDocumentCip.commit();
                }
            }
        } catch (Exception ex)
        {
            // On any failure the result is null and the transaction is rolled back, but a file
            // already written by csave stays on disk.
            ex.printStackTrace();
            doc = null;
            daoDocument.rollback();
        }
        return doc;
    }

    /**
     * Returns true or throws IOException, never false. Each call replaces the cipher field with a
     * new instance.
     */
    private boolean csave(String path, byte[] content) throws IOException
    {
        try
        {
            cipher = new eSignaEncryption();

            //Registramos el provider de assembla
            CryptoUtils.registerAssembla();

            String keystorePath = PropertiesManager.getProperty("server",
                    "storeBasePath");

            //Ruta hacia la carpeta de documentos
            keystorePath = FileToolbox
                    .concatPath(keystorePath, PropertiesManager.getProperty(
                            "server", "docsBaseFolder"));
            // password of the keystore, from the settings (server.properties)
            String Store = PropertiesManager.getProperty("server",
                    "docstoreKeystorePassword");
            // Example: the keystore path is storeBasePath/docsBaseFolder/vrpt.
            keystorePath = FileToolbox.concatPath(keystorePath, "vrpt");
            //Proveedor
            cipher.setRep("SUN");
            //Data a cifrar
            cipher.setData(content);
            //Keystore
            cipher.setKeystore(keystorePath, Store);

            // The encrypted output arrives as a String and is written with the platform default
            // charset.
            String DataOut = cipher.getEncryptedDataFile();
            //Salida de data
            FileToolbox.saveToFile(path, DataOut.getBytes());
        }

        catch (Exception e)
        {
            e.printStackTrace();

            throw new IOException("Error almacenando archivo: " + e.getMessage());
        } catch (Throwable e)
        {
            e.printStackTrace();
            throw new IOException("Error almacenando archivo: " + e.getMessage());

        }
        return true;
    }

    /**
     * Permite encriptar el documento para usuarios alternativos (0 es el cipher por omision de eSigna)
     * Return array de los usuarios que no se cifró para ellos.
     * 
     * @param userIds Usuarios alternativos en los que debe ser encriptado
     * @param documentId Id del documento a encriptar
     * @param idUserCipher Id del usuario que realiza el cifrado
     */
    public Object[] cipherTo(Integer[] userIds, Integer documentId,
            Integer idUserCipher)
    {
        ArrayList<Integer> errored = new ArrayList<Integer>();

        users currentUser = null;
        usersDAOGeneric daoUsers = null;

        DocumentCip documentCip = null;
        DocumentCipDAOGeneric daoDocumentCip = null;
        X509Certificate certUser = null;

        // A null userIds or documentId gives an empty array.
        if (userIds != null && documentId != null)
        {
            dbSystem = PropertiesManager.getProperty("server", "dbSystem");
            daoDocumentCip = new DocumentCipDAOGeneric(
                    dbSystem);
            // The keystore that csave wraps the user 0 keys with
            String keystorePath = FileToolbox.concatPath(FileToolbox.concatPath(PropertiesManager.getProperty(
                    "server", "storeBasePath"), PropertiesManager.getProperty("server", "docsBaseFolder")), "vrpt");

            // Each user is handled on its own, so one failure records that id and the loop
            // continues.
            for (int i = 0; i < userIds.length; i++)
                try
                {
                    certUser = null;
                    daoUsers = new usersDAOGeneric(dbSystem);
                    currentUser = daoUsers
                            .getRecord(userIds[i].intValue());

                    //For user <i>, get its certificate
                    // An unknown user leaves certUser null and is reported once, below
                    if (currentUser != null)
                    {
                        certUser = ClientCertificate.generateCertificate(new ByteArrayInputStream(
                                currentUser.getcerX509B64().getBytes()));
                    }

                    if (certUser != null)
                    {
                        // The key of documentId is unwrapped from its user 0 row with the
                        // store's keystore and wrapped again for this user. A document without
                        // that row throws, is caught and the user is reported as errored.
                        eSignaEncryption documentCipher = new eSignaEncryption();
                        documentCipher.setDataKey(daoDocumentCip.getRecord(documentId, new Integer(0)).getDocKey().getBytes());
                        documentCipher.initCipher("SUN", keystorePath, PropertiesManager.getProperty("server",
                                "docstoreKeystorePassword"), certUser);

                        //Insert record in the datasource
                        documentCip = new DocumentCip(documentId, userIds[i],
                                idUserCipher, documentCipher.getEncryptedKey(),
                                new Date());

                        if (daoDocumentCip.getRecord(documentId, userIds[i]) == null)
                            daoDocumentCip.insertRecord(documentCip);
                        else
                            daoDocumentCip.updateRecord(documentCip);
                    } else
                        errored.add(userIds[i]);
                } catch (Exception ex)
                {
                    errored.add(userIds[i]);
                    ex.printStackTrace();
                }
        }

        daoUsers = null;
        currentUser = null;
        daoDocumentCip = null;
        documentCip = null;
        certUser = null;
        // The elements are the Integer ids that were not encrypted for.
        return errored.toArray();
    }
}
