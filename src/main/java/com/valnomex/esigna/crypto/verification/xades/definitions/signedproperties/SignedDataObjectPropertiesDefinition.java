package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.AllDataObjectsTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.IndividualDataObjectsTimeStampDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the specific XAdES signed data object properties.
 * 
 */
public class SignedDataObjectPropertiesDefinition
{
	/**
	 * All four lists start empty. They become null only if a setter below is passed null, after
	 * which the matching size and add methods throw NullPointerException.
	 */
	private List<DataObjectFormatDefinition> dataObjectFormats = new ArrayList();
	private List<CommitmentTypeIndicationDefinition> commitmentTypeIndications = new ArrayList();
	private List<AllDataObjectsTimeStampDefinition> allDataObjectsTimeStamps = new ArrayList();
	private List<IndividualDataObjectsTimeStampDefinition> individualDataObjectsTimeStamps = new ArrayList();
	private static final LogToolbox logger = LogToolbox.createLogInstance(SignedDataObjectPropertiesDefinition.class.getName());

	/**
	 * Returns the size of the dataObjectFormats element that provides the 
	 * necessary information for a recipient to be able to process the data 
	 * object after reception.
	 * @return the size of the dataObjectFormats element
	 */
	public int getdataObjectFormatsSize(){
		return this.dataObjectFormats.size();
	}
	
	/**
	 * Returns the dataObjectFormats element that provides the 
	 * necessary information for a recipient to be able to process the data 
	 * object after reception, given the index of the array.
	 * @param i the index of the array.
	 * @return the dataObjectFormats element given the index of the array.
	 */
	public DataObjectFormatDefinition getDataObjectFormats(int i){
		DataObjectFormatDefinition ret = null;
		
		try{
			// An index outside 0..getdataObjectFormatsSize()-1 is logged and yields null instead
			// of throwing.
			ret=this.dataObjectFormats.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns the size of the commitmentTypeIndications element defined 
	 * in the array list. It indicates the purpose behind the signer's signature.
	 * @return the size of the commitmentTypeIndications element
	 */
	public int getCommitmentTypeIndicationsSize(){
		return this.commitmentTypeIndications.size();
	}
	
	/**
	 * Returns the commitmentTypeIndications element. It indicates the purpose behind 
	 * the signer's signature.
	 * @param i the index of the array.
	 * @return the commitmentTypeIndications element given the index of the array.
	 */
	public CommitmentTypeIndicationDefinition getCommitmentTypeIndications(int i){
		CommitmentTypeIndicationDefinition ret=null;
		
		try{
			// Same rule as getDataObjectFormats: a bad index is logged and null is returned.
			ret=this.commitmentTypeIndications.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns the size of the array list containing the allDataObjectsTimeStamps element. It contains the signer's 
	 * timestamp over all the signature's referenced data objects.
	 * @return the size of the array list
	 */
	public int getAllDataObjectsTimeStampsSize(){
		return this.allDataObjectsTimeStamps.size();
	}
	
	/**
	 * Returns the allDataObjectsTimeStamps element. It contains the signer's 
	 * timestamp over all the signature's referenced data objects.
	 * @param i the index of the array.
	 * @return the allDataObjectsTimeStamps element
	 */
	public AllDataObjectsTimeStampDefinition getAllDataObjectsTimeStamp(int i){
		AllDataObjectsTimeStampDefinition ret=null;
		
		try{
			// A bad index is logged and null is returned, so a null result does not tell a missing
			// entry from a stored null.
			ret=this.allDataObjectsTimeStamps.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns the size of the array list given containing 
	 * the individualDataObjectsTimeStamps element. It contains the 
	 * signer's timestamp over individual signature's referenced data objects.
	 * @return the size of the array list
	 */
	public int getIndividualDataObjectsTimeStampsSize(){
		return this.individualDataObjectsTimeStamps.size();
	}
	
	/**
	 * Returns the individualDataObjectsTimeStamps element. It contains the 
	 * signer's timestamp over individual signature's referenced data objects.
	 * @param i the index of the array.
	 * @return the individualDataObjectsTimeStamps element
	 */
	public IndividualDataObjectsTimeStampDefinition getIndividualDataObjectsTimeStamps(int i){
		IndividualDataObjectsTimeStampDefinition individualDataObjectsTimeStamp=null;
		
		try{
			// A bad index is logged and yields null; loop up to
			// getIndividualDataObjectsTimeStampsSize() to avoid that.
			individualDataObjectsTimeStamp=this.individualDataObjectsTimeStamps.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return individualDataObjectsTimeStamp;
	}
	
	/**
	 * Adds a new dataObjectFormat to the array list.
	 * @param dataObjectFormat the new dataObjectFormat to be added
	 */
	public void addDataObjectFormat(DataObjectFormatDefinition dataObjectFormat){
		// Appends to whichever list is current, which may be one a caller passed to
		// setDataObjectFormats.
		this.dataObjectFormats.add(dataObjectFormat);
	}
	
	/**
	 * Adds a new commitmentTypeIndicationDefinition to the array list.
	 * @param commitmentTypeIndicationDefinition the new commitmentTypeIndicationDefinition to be added
	 */
	public void addCommitmentTypeIndicationDefinition(CommitmentTypeIndicationDefinition commitmentTypeIndicationDefinition){
		this.commitmentTypeIndications.add(commitmentTypeIndicationDefinition);
	}
	
	/**
	 * Adds a new allDataObjectsTimeStampDefinition to the array list.
	 * @param allDataObjectsTimeStampDefinition the new allDataObjectsTimeStampDefinition to be added
	 */
	public void addAllDataObjectsTimeStampDefinition(AllDataObjectsTimeStampDefinition allDataObjectsTimeStampDefinition){
		this.allDataObjectsTimeStamps.add(allDataObjectsTimeStampDefinition);
	}
	
	/**
	 * Adds a new individualDataObjectsTimeStampDefinition to the array list.
	 * @param individualDataObjectsTimeStampDefinition the new individualDataObjectsTimeStampDefinition to be added
	 */
	public void addIndividualDataObjectsTimeStampDefinition(IndividualDataObjectsTimeStampDefinition individualDataObjectsTimeStampDefinition){
		this.individualDataObjectsTimeStamps.add(individualDataObjectsTimeStampDefinition);
	}
	
	/**
	 * Keeps the caller's list itself, not a copy. Later add calls append to it, and an
	 * unmodifiable list makes addAllDataObjectsTimeStampDefinition throw
	 * UnsupportedOperationException.
	 */
	public void setAllDataObjectsTimeStamps(List<AllDataObjectsTimeStampDefinition> allDataObjectsTimeStamps){
		this.allDataObjectsTimeStamps=allDataObjectsTimeStamps;
	}
	
	/**
	 * Stores the given list by reference, so the caller and this object share it from here on.
	 */
	public void setCommitmentTypeIndications(List<CommitmentTypeIndicationDefinition> commitmentTypeIndications){
		this.commitmentTypeIndications=commitmentTypeIndications;
	}
	
	/**
	 * Stored by reference. Passing null makes getdataObjectFormatsSize and addDataObjectFormat
	 * throw NullPointerException.
	 */
	public void setDataObjectFormats(List<DataObjectFormatDefinition> dataObjectFormats){
		this.dataObjectFormats=dataObjectFormats;
	}
	
	/**
	 * Stored by reference, replacing any elements added earlier through
	 * addIndividualDataObjectsTimeStampDefinition.
	 */
	public void setIndividualDataObjectsTimeStamps(List<IndividualDataObjectsTimeStampDefinition> individualDataObjectsTimeStamps){
		this.individualDataObjectsTimeStamps=individualDataObjectsTimeStamps;
	}
}
