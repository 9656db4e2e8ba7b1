package com.valnomex.esigna.factura.data.files;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.FileToolbox;

import java.util.ArrayList;

/**
 * Builds the store path for invoice files.
 */
public class InvoiceStore {

    /**
     * Properties definitions
     */
    private final String propertiesFile = "server";
    private final String basePathEntry = "storeBasePath";
    private final String relativePathEntry = "docsBaseFolder";

    /**
     * Path components
     */
    private ArrayList pathParts = new ArrayList();


    /**
     * Constructor which uses default properties files to create a new path
     * 
     */
    public InvoiceStore()
    {
        // Base path to store files - {server}/storeBasePath + / + {server}/docsBaseFolder + / + {idOrg} + /05
        pathParts.add(PropertiesManager.getProperty(this.propertiesFile, this.basePathEntry));
        pathParts.add(PropertiesManager.getProperty(this.propertiesFile, this.relativePathEntry));

    }


    /**
     * Appends the organisation folder and the "05" folder to the base path.
     * 
     * @param idOrg organisation id
     * @return the directory path
     */
    private String stablishDirectory(Integer idOrg)
    {
        // Final path components
        // we add the idOrg of the organic unit
        pathParts.add(idOrg.toString());

        // final relative path
        // ALWAYS {ORG} {05}
        pathParts.add("05");

        // Example: with idOrg 12 the parts are base path, docs folder, "12", "05", in that order.
        return FileToolbox.concatPath(pathParts);
    }


    /**
     * idOrg must not be null, since its toString() is called. The result is the org directory
     * followed by the name that FileToolbox.getFileName takes from fileName.
     */
    public String getFilePath(Integer idOrg, String fileName)
    {
        String rtn = null;

        // Final path
        rtn = this.stablishDirectory(idOrg);

        // Reset the path parts data: back to the base path, so that the next call builds its
        // own directory
        this.pathParts.subList(2, this.pathParts.size()).clear();

        // Final file path
        rtn = FileToolbox.concatPath(rtn, FileToolbox.getFileName(fileName));

        return rtn;
    }

}
