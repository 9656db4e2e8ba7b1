/*
 * Builds a SignedDataObjectPropertiesDefinition while a StAX reader walks a
 * SignedDataObjectProperties element. When that element starts, child workers for DataObjectFormat
 * and CommitmentTypeIndication are appended to the inherited workerList. When one of their
 * elements ends, the matching child is found by type and its collected data is copied into
 * dataObjectProperties. AllDataObjectsTimeStamp ends are handled the same way, looking for an
 * AllDataObjectsTimeStampWorker in the list. getWorkerData hands the accumulated definition to the
 * parent worker, which reads it when SignedDataObjectProperties ends.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.AllDataObjectsTimeStampDefinition;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class SignedDataObjectPropertiesWorker extends StaxWorker
{
    // Attribute
    private SignedDataObjectPropertiesDefinition dataObjectProperties = new SignedDataObjectPropertiesDefinition();

    /**
     * LOG
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(SignedDataObjectPropertiesWorker.class.getName());

    public SignedDataObjectPropertiesWorker(final String opcionalPrefix, final String filterElement, final String parentName, final String[][] xmlns,
            final String[][] namespaces, final Map verificationProperties) throws Exception
    {
        super(opcionalPrefix, filterElement, parentName, xmlns, namespaces, verificationProperties);
    }

    @Override
    protected void startElementAction(final XMLStreamReader reader) throws Exception
    {
        // The inherited start handling runs first. Child workers are created only on the
        // SignedDataObjectProperties start itself, so a second such start in the same worker would
        // append a second pair.
        super.startElementAction(reader);
        if (reader.getLocalName().equals("SignedDataObjectProperties"))
        {
            addWorkers();
        }
    }

    @Override
    protected void charElementAction(final XMLStreamReader reader) throws Exception
    {
        super.charElementAction(reader);

    }

    @Override
    protected void endElementAction(final XMLStreamReader reader) throws Exception
    {
        // Each branch scans the whole list by type rather than stopping at the first hit. For
        // formats and commitment types every match calls a setter, so with duplicate workers the
        // last one in the list wins, whereas each time-stamp match is added.
        if (reader.getLocalName().equals("DataObjectFormat"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof DataObjectFormatWorker)
                {
                    log.debug("[SignedDataObjectPropertiesWorker] DataObjectFormatWorker encontrado.");

                    // Raw List cast: the DataObjectFormatWorker must return a List from
                    // getWorkerData, or this line throws ClassCastException.
                    final List doFormats = (List) ((DataObjectFormatWorker) workerList.get(i))
                            .getWorkerData();
                    dataObjectProperties.setDataObjectFormats(doFormats);
                }
            }
        }
        else if (reader.getLocalName().equals("CommitmentTypeIndication"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof CommitmentTypeIndicationWorker)
                {
                    log.debug("[SignedDataObjectPropertiesWorker] CommitmentTypeIndicationWorker encontrado.");

                    final List commitmentTypes = (List) ((CommitmentTypeIndicationWorker) workerList
                            .get(i)).getWorkerData();
                    dataObjectProperties.setCommitmentTypeIndications(commitmentTypes);
                }
            }
        }
        else if (reader.getLocalName().equals("AllDataObjectsTimeStamp"))
        {
            for (int i = 0; i < workerList.size(); i++)
            {

                if (workerList.get(i) instanceof AllDataObjectsTimeStampWorker)
                {
                    log.debug("[AllDataObjectsTimeStampWorker] AllDataObjectsTimeStampWorker encontrado.");
                    // The cast throws ClassCastException if the worker returns anything other than
                    // an AllDataObjectsTimeStampDefinition.
                    final AllDataObjectsTimeStampDefinition allDataObjectsTimeStamp = (AllDataObjectsTimeStampDefinition) ((AllDataObjectsTimeStampWorker) workerList
                            .get(i)).getWorkerData();

                    dataObjectProperties.addAllDataObjectsTimeStampDefinition(allDataObjectsTimeStamp);
                }
            }
        }
        else if (reader.getLocalName().equals("IndividualDataObjectsTimeStamp"))
        {

        }
    }

    @Override
    public Object getWorkerData()
    {
        return dataObjectProperties;
    }

    /**
     * Children are built with the current prefix and the inherited xmlns passed in the namespaces
     * slot, with the xmlns slot left null. They share the same verificationProperties. A
     * constructor failure is logged and rethrown, so the start-element call fails too.
     */
    private void addWorkers() throws Exception
    {
        try
        {
            DataObjectFormatWorker dataObjectFormatWorker = new DataObjectFormatWorker(prefix, "DataObjectFormat", "SignedDataObjectProperties", null,
                    xmlns, verificationProperties);
            workerList.add(dataObjectFormatWorker);

            CommitmentTypeIndicationWorker commitmentTypeIndicationWorker = new CommitmentTypeIndicationWorker(prefix, "CommitmentTypeIndication",
                    "SignedDataObjectProperties", null, xmlns, verificationProperties);
            workerList.add(commitmentTypeIndicationWorker);

        } catch (Exception ex)
        {
            log.error("[SignedDataObjectPropertiesWorker] Exception - addWorkers");
            throw ex;
        }
    }

}
