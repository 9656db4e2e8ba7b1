/*
 * Builds a SignerRoleDefinition from a XAdES SignerRole element. When SignerRole starts, child
 * workers for ClaimedRoles and CertifiedRoles are appended to workerList. When either element
 * ends, the matching child is found by type, and the List it returns becomes the claimed or
 * certified roles of signerRole. getWorkerData returns that definition, which
 * SignedSignaturePropertiesWorker reads at the SignerRole end.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class SignerRoleWorker extends StaxWorker
{

    /**
     * Rol del firmante
     */
    private SignerRoleDefinition signerRole = new SignerRoleDefinition();

    /**
     * LOG
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(SignerRoleWorker.class.getName());

    public SignerRoleWorker(final String opcionalPrefix, final String filterElement, final String parentName, final String[][] xmlns,
            final String[][] namespaces, final Map verificationProperties) throws Exception
    {
        super(opcionalPrefix, filterElement, parentName, xmlns, namespaces, verificationProperties);
    }

    @Override
    protected void startElementAction(final XMLStreamReader reader) throws Exception
    {
        super.startElementAction(reader);
        if (reader.getLocalName().equals("SignerRole"))
        {
            // Children are added on each SignerRole start, so a repeated start in one worker
            // appends another pair.
            addWorkers();
        }
    }

    @Override
    protected void endElementAction(final XMLStreamReader reader) throws Exception
    {
        // Inherited end handling runs before the role lists are copied.
        super.endElementAction(reader);
        if (reader.getLocalName().equals("ClaimedRoles"))
        {
            // Every ClaimedRolesWorker in the list calls the setter, so the last match's list is
            // kept. Its getWorkerData must return a List, or the cast throws ClassCastException.
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof ClaimedRolesWorker)
                {
                    log.debug("[SignerRoleWorker] ClaimedRolesWorker encontrado.");

                    final List claimedRoles = (List) ((ClaimedRolesWorker) workerList.get(i)).getWorkerData();
                    signerRole.setClaimedRoles(claimedRoles);
                }
            }
        }
        else if (reader.getLocalName().equals("CertifiedRoles"))
        {
            // Same scan for certified roles: every match overwrites, and the last
            // CertifiedRolesWorker in the list supplies the kept List.
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof CertifiedRolesWorker)
                {
                    log.debug("[SignerRoleWorker] CertifiedRolesWorker encontrado.");

                    final List certifiedRoles = (List) ((CertifiedRolesWorker) workerList.get(i))
                            .getWorkerData();
                    signerRole.setCertifiedRoles(certifiedRoles);
                }
            }
        }
    }

    @Override
    public Object getWorkerData()
    {
        return signerRole;
    }

    private void addWorkers() throws Exception
    {
        try
        {
            // Children get their own element name as filter and parent name. A failure is logged
            // and rethrown to the start-element caller.
            ClaimedRolesWorker claimedRolesWorker = new ClaimedRolesWorker(prefix, "ClaimedRoles", "ClaimedRoles", null, null, verificationProperties);
            workerList.add(claimedRolesWorker);

            CertifiedRolesWorker certifiedRolesWorker = new CertifiedRolesWorker(prefix, "CertifiedRoles", "CertifiedRoles", null, null,
                    verificationProperties);
            workerList.add(certifiedRolesWorker);

        } catch (Exception ex)
        {
            log.error("[SignerRoleWorker] Exception - addWorkers");
            throw ex;
        }
    }

}
