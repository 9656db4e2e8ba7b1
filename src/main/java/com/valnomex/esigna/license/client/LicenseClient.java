package com.valnomex.esigna.license.client;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.messages.ErrorMessages;
import com.valnomex.esigna.crypto.messages.license.exceptions.LicenseFileException;
import com.valnomex.esigna.licenseGen.services.LicenseGeneratorService;
import com.valnomex.esigna.licenseGen.services.LicenseGeneratorServicePortType;
import com.valnomex.esigna.licenseReq.services.LicenseRequestService;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * License Client
 */
public final class LicenseClient
{

    public static String typeCodeA = "9";

    public static String typeCodeB = "10";

    public static String typeCodeC = "14";

    public static String typeCodeD = "4";

    public static String typeCodeE = "11";

    public static String typeCodeF = "18";

    private static String configSection = "service";

    private LicenseRequestService requestService;

    private LicenseGeneratorServicePortType generatorPort;

    private LicenseGeneratorService generatorService;

    private static EsignaLogger log = EsignaLogger.getCallerLogger();

    /**
     * Create client to service
     */
    public LicenseClient()
    {
        try
        {
            String requestServices;
            String generatorServices;
            String targetNameSpace;
            String nameRequestWebService;
            String nameGeneratorWebService;
            
            // load the Client Web Services
            requestServices = PropertiesManager.getProperty(configSection, "licenseRequestServices");
            generatorServices = PropertiesManager.getProperty(configSection, "licenseGeneratorServices");
            targetNameSpace = PropertiesManager.getProperty(configSection, "targetNameSpace");
            nameRequestWebService = PropertiesManager.getProperty(configSection, "nameRequestWebService");
            nameGeneratorWebService = PropertiesManager.getProperty(configSection, "nameGeneratorWebService");
            
            log.info( requestServices );
            log.info( generatorServices );
            log.info( targetNameSpace );
            log.info( nameRequestWebService );
            log.info( nameGeneratorWebService );
            
            // The URLs come from the "service" section of the configuration; a malformed value
            // fails here and goes to the catch below.
            requestService = new LicenseRequestService( new URL( requestServices ),
            		new QName( targetNameSpace, nameRequestWebService ) );
            generatorService = new LicenseGeneratorService( new URL( generatorServices ),
            		new QName( targetNameSpace,nameGeneratorWebService ) );

            requestService.getLicenseRequestServiceHttpSoap12Endpoint();

            generatorPort = generatorService.getLicenseGeneratorServiceHttpSoap12Endpoint();
        }
        catch( Exception e )
        {

            // Rethrows the checked exception (bad URL, missing endpoint) without declaring it, so
            // a failed setup means the constructor never returns a client.
            throw sneakyThrow( e );
        }

    }

    /**
     * Request unsigned license
     * 
     * @param vendorName
     *            vendor name
     * @param requestNumber
     *            request number
     * @param platform
     *            platform
     * @param recoveryFile
     *            ignored
     * @param signKey
     *            ignored
     * @param signPassword
     *            ignored
     * @param signAlias
     *            ignored
     * @param licransa
     *            ignored
     * @return license
     */
    public final String requestLicense( String vendorName, String requestNumber, String platform, String recoveryFile, String signKey, String signPassword, String signAlias, boolean licransa ) throws LicenseFileException
    {

        // Only the platform path can be taken, since user data and the sign key are passed as
        // null. A null or empty platform therefore yields the empty result, which is reported as
        // an error.
        return generateLicense( vendorName, requestNumber, platform, null, null, null, null ,false);
    }

    /**
     * Generate license
     * 
     * @param vendorName
     *            vendor name
     * @param requestNumber
     *            request number
     * @param platform
     *            platform
     * @param recoveryFile
     *            user data
     * @param signKey
     *            sign key
     * @param signPassword
     *            sign password
     * @param signAlias
     *            sign alias
     * @param licransa
     *            flag passed to the signed license request
     * @return license
     * @throws LicenseFileException
     *             if operation fails
     */
    private String generateLicense( String vendorName, String requestNumber, String platform, String recoveryFile,
        String signKey, String signPassword, String signAlias, boolean licransa )
    {
        // Starts empty so that when no branch below applies, the length check treats the result as
        // an error.
        String requestedLicense = "";

        String error = "";

        try
        {

            // If a platform is specified
            if( platform != null && !platform.isEmpty() )
            {
                // The branches are tried in order: platform first, then user data, then sign key.
                // The first one that applies wins, and the others' arguments are ignored.
                requestedLicense = generatorPort.generateRequestedLicense( vendorName, requestNumber, platform );
            }
            // If user data is specified
            else if( recoveryFile != null )
            {
                requestedLicense = generatorPort.generateRequestedLicenseByUserData( vendorName, requestNumber,
                    recoveryFile, false );
            }
            // If signed license is specified
            else if( signKey != null )

            {
                // This branch runs only when platform is null or empty, so an empty string is sent
                // in its place.
                requestedLicense = generatorPort.generateRequestedSignedLicense( vendorName, requestNumber, "", signKey,
                    signPassword, signAlias, licransa );
            }

            // Validación si la licencia o error.
            if( Integer.valueOf( requestedLicense.length() ) <= 2 )
            {
                // A reply of two characters or fewer is taken as an error code rather than a
                // license. For example, a reply of length 2 is looked up in ErrorMessages and
                // thrown as LicenseFileException.
                error = ErrorMessages.getMessage( requestedLicense );
                throw new LicenseFileException( error );
            }

        }
        catch( LicenseFileException lfe )
        {
            // Rethrown unchanged so it is not wrapped a second time by the Throwable handler
            // below.
            throw sneakyThrow( lfe );
        }
        catch( Throwable t )
        {
            // Every other failure, including runtime errors from the service port, becomes a
            // LicenseFileException that keeps the original cause.
            throw sneakyThrow( new LicenseFileException( t.getMessage(), t ) );
        }

        // Devuelve la licencia
        return requestedLicense;
    }

    protected final void finalize() throws Throwable
    {
        super.finalize();
        requestService = null;
        generatorPort = null;
        generatorService = null;
    }

    // Rethrows the given exception without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The cast is erased, so the original throwable propagates as is. The RuntimeException
        // return type only lets callers write "throw", and this method never returns.
        throw (T) thrown;
    }

}
