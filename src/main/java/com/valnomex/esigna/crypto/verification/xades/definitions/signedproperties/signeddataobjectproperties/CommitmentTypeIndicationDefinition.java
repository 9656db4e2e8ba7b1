/*
 * Holds one commitment type indication: a commitment type identifier, qualifier strings, and the
 * signed data objects it covers. Those objects are given either by the all-signed-data-objects
 * flag or by explicit reference strings. References arrive directly through addObjectReference or
 * as SignDataObject instances, whose reference identifiers updateObjectReferences then copies into
 * the reference list, so that call must come after the additions it is meant to reflect. The
 * string getters that take an index log and return an empty string on a bad index instead of
 * throwing.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties;

import com.valnomex.esigna.api.crypto.signature.SignDataObject;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.ades.CommitmentTypeIndicationDefinitionInt;

import java.util.ArrayList;
import java.util.List;

/**
 * Define el objetivo del compromiso que ha llevado a cabo un firmante y que se
 * puede especificar identificando el objeto de datos firmado.
 */
public class CommitmentTypeIndicationDefinition implements
		CommitmentTypeIndicationDefinitionInt {

	private String version = "http://uri.etsi.org/01903/v1.2.2#";

	private ObjectIdentifierDefinition commitmentTypeId;

	private List<String> commitmentTypeQualifiers;

	private boolean allSignedDataObjects = false;

	private List<String> objectReferences;

	private List<SignDataObject> signDataObjectReferences;

	private static final LogToolbox log = LogToolbox.createLogInstance(CommitmentTypeIndicationDefinition.class.getName());
	
	/**
	 * The constructor argument replaces the field's default version string, even when it is null,
	 * and all three lists start empty.
	 */
	public CommitmentTypeIndicationDefinition(String xadesVersion) {
		this.version = xadesVersion;
		this.objectReferences = new ArrayList<String>();
		this.commitmentTypeQualifiers = new ArrayList<String>();
		this.signDataObjectReferences = new ArrayList<SignDataObject>();
	}

	@Override
	public ObjectIdentifierDefinition getCommitmentTypeId() {
		return commitmentTypeId;
	}

	public ObjectIdentifierDefinition getCommitmentObjTypeId() {
		return commitmentTypeId;
	}

	public void setCommitmentTypeQualifiers(List commitmentTypeQualifiers) {
		this.commitmentTypeQualifiers = commitmentTypeQualifiers;
	}

	public List<String> getCommitmentTypeQualifiers() {
		return commitmentTypeQualifiers;
	}

	public boolean isAllSignedDataObjects() {
		return allSignedDataObjects;
	}

	public int getObjectReferencesSize() {
		return this.objectReferences.size();
	}

	public String getObjectReference(int i) {
		String rObjectReference = "";
		try {
			rObjectReference = objectReferences.get(i);
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rObjectReference;
	}

	@Override
	public int getCommitmentTypeQualifiersSize() {
		return this.commitmentTypeQualifiers.size();
	}

	@Override
	public String getCommitmentTypeQualifier(int i) {
		String rCommitmentTypeQualifier = "";
		try {
			rCommitmentTypeQualifier = commitmentTypeQualifiers.get(i);
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rCommitmentTypeQualifier;
	}

	public void setAllSignedDataObjects(boolean tAllSignedDataObjects) {
		this.allSignedDataObjects = tAllSignedDataObjects;
	}

	@Override
	public void setCommitmentTypeId(Object tCommitmentTypeId) {
		// The interface takes an Object, so anything other than an ObjectIdentifierDefinition
		// fails here with a ClassCastException; setCommitmentObjTypeId writes the same field with
		// a typed argument.
		this.commitmentTypeId = (ObjectIdentifierDefinition) tCommitmentTypeId;
	}

	public void setCommitmentObjTypeId(ObjectIdentifierDefinition tCommitmentTypeId) {
		this.commitmentTypeId = tCommitmentTypeId;
	}

	public void addObjectReference(String tObjectReference) {
		this.objectReferences.add(tObjectReference);
		// Adding any explicit reference clears the all-objects flag, so an indication given a
		// reference after setAllSignedDataObjects(true) no longer claims all objects.
		this.allSignedDataObjects = false;
	}

	@Override
	public void addCommitmentTypeQualifier(String tCommitmentTypeQualifier) {
		this.commitmentTypeQualifiers.add(tCommitmentTypeQualifier);
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	public void addSignDataObjectReference(SignDataObject tSignDataObject) {
		signDataObjectReferences.add(tSignDataObject);
	}

	public void addAllSignDataObjectReferences(List<SignDataObject> tSignDataObjects) {
		signDataObjectReferences.addAll(tSignDataObjects);
	}

	public List<SignDataObject> getSignDataObjectReferences() {
		return signDataObjectReferences;
	}

	public int getSignDataObjectReferenceSize() {
		return signDataObjectReferences.size();
	}

	/**
	 * Unlike the string getters, an out-of-range index is not caught here and propagates to the
	 * caller.
	 */
	public SignDataObject getSignDataObjectReference(int i) throws Exception {
		return signDataObjectReferences.get(i);
	}

	/**
	 * Appends the reference identifier of every SignDataObject in order, without clearing the list
	 * or checking for repeats; with one existing reference and two SignDataObjects the list ends
	 * with three entries, and a second call adds the two again. Unlike addObjectReference, this
	 * leaves the all-objects flag untouched.
	 */
	public void updateObjectReferences() {
		if (signDataObjectReferences != null && signDataObjectReferences.size() > 0) {
			for (int i = 0; i < signDataObjectReferences.size(); i++) {
				objectReferences.add((signDataObjectReferences.get(i)).getReferenceIdentifier());
			}
		}
	}
}
