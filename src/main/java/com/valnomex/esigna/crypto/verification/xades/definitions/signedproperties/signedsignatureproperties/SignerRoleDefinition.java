/*
 * Holds a signer role property as four independent lists: claimed roles as strings, claimed roles
 * as DOM documents, claimed role attributes as strings, and certified roles as encapsulated X.509
 * certificate definitions. The constructor creates every list empty; the add methods append, while
 * the set methods swap in the caller's list by reference. Indexed getters catch any failure, log
 * it and return an empty string or null rather than throwing. Certified roles can also be
 * converted to and from lists of raw certificate bytes, pairing each certificate with an encoding
 * only when the encoding list matches in length.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition.EncapsulatedX509CertificateDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Bean de la propiedad rol del firmante.
 */
public class SignerRoleDefinition {

	private List<String> claimedRoles;

	/**
	 * Kept apart from claimedRoles; nothing here keeps the two lists the same length, so index i
	 * in one need not match index i in the other.
	 */
	private List<Document> claimedRolesDomTreeList;

	private List<EncapsulatedX509CertificateDefinition> certifiedRoles;

	private List<String> claimedRoleAttributes;

	private static final LogToolbox log = LogToolbox.createLogInstance(SignerRoleDefinition.class.getName());

	/**
	 * Creating all four lists up front lets the size and add methods work on a fresh instance
	 * without null checks.
	 */
	public SignerRoleDefinition() {
		claimedRoles = new ArrayList<String>();
		claimedRolesDomTreeList = new ArrayList<Document>();
		certifiedRoles = new ArrayList<EncapsulatedX509CertificateDefinition>();
		claimedRoleAttributes = new ArrayList<String>();
	}

	/**
	 * Recupera el tamaño de la lista de claimedRoles.
	 * 
	 * @return Tamaño de la lista.
	 */
	public int getClaimedRoleSize() {
		return this.claimedRoles.size();
	}

	/**
	 * Recupera el tamaño de la lista de roles certificados.
	 * 
	 * @return Tamaño de la lista.
	 */
	public int getCertifiedRoleSize() {
		return this.certifiedRoles.size();
	}

	/**
	 * Recupera el tamaño de la lista de atributos de roles reclamados.
	 * 
	 * @return Tamaño de la lista.
	 */
	public int getClaimedRoleAttributeSize() {
		return this.claimedRoleAttributes.size();
	}

	/**
	 * Recupera un atributo de role.
	 * 
	 * @param i Posición en la lista del atributo.
	 * 
	 * @return Atributo del role.
	 */
	public String getClaimedRoleAttribute(int i) {
		// An out-of-range index is caught and logged, and the empty string is returned in its
		// place.
		String rClaimedRoleAttribute = "";
		try {
			rClaimedRoleAttribute = claimedRoleAttributes.get(i);
		} catch (Exception ex) {
			log.errorWithTrace("[getClaimedRoleAttribute] Error, recuperando claimedRoleAttribute.", ex);
		}
		return rClaimedRoleAttribute;
	}

	/**
	 * Recupera el claimedRole en forma de Document.
	 * 
	 * @param i Posición en lalista de claimedDomTree.
	 * 
	 * @return Documento con el claimedRole.
	 */
	public Document getClaimedDomTreeRole(int i) {
		// On a bad index the result stays null after logging.
		Document rClaimedDomTreeRole = null;
		try {
			rClaimedDomTreeRole = claimedRolesDomTreeList.get(i);
		} catch (Exception ex) {
			log.errorWithTrace("[getClaimedDomTreeRole] Error, recuperando claimedRoleAttribute.", ex);
		}
		return rClaimedDomTreeRole;
	}

	/**
	 * Recupera el atributo de role certificado.
	 * 
	 * @param i Posición en la lista.
	 * 
	 * @return El atributo de role certificado.
	 */
	public EncapsulatedX509CertificateDefinition getCertifiedRoleAttribute(int i) {
		// On a bad index this returns null after logging.
		EncapsulatedX509CertificateDefinition rCertifiedRole = null;
		try {
			rCertifiedRole = certifiedRoles.get(i);
		} catch (Exception ex) {
			log.errorWithTrace("[getCertifiedRoleAttribute] Error, recuperando claimedRoleAttribute.", ex);
		}
		return rCertifiedRole;
	}

	/**
	 * Recupera el claimedRole que se ha asumido al firmar.
	 * 
	 * @param i Posición en la lista.
	 * 
	 * @return ClaimedRole.
	 */
	public String getClaimedRole(int i) {
		// Falls back to the empty string after logging when the index is out of range.
		String rClaimedRole = "";
		try {
			rClaimedRole = claimedRoles.get(i);
		} catch (Exception ex) {
			log.errorWithTrace("[getClaimedRole] Error, recuperando claimedRole.", ex);
		}
		return rClaimedRole;
	}

	public void addClaimedRole(String tClaimedRole) {
		this.claimedRoles.add(tClaimedRole);
	}

	public void addClaimedDomTreeRole(Document tClaimedDomTree) {
		this.claimedRolesDomTreeList.add(tClaimedDomTree);
	}

	public void addClaimedRoleAttribute(String tClaimedRole) {
		this.claimedRoleAttributes.add(tClaimedRole);
	}

	public void addCertifiedRoleAttribute(EncapsulatedX509CertificateDefinition tCertifiedRole) {
		this.certifiedRoles.add(tCertifiedRole);
	}

	/**
	 * Replaces the list with the caller's own list object, so later additions through
	 * addCertifiedRoleAttribute also change the caller's list.
	 */
	public void setCertifiedRoles(List<EncapsulatedX509CertificateDefinition> tCertifiedRole) {
		this.certifiedRoles = tCertifiedRole;
	}

	/**
	 * Appends to the current certified roles rather than replacing them; a null byte list returns
	 * with nothing changed. Encodings are attached only when the encoding list is non-null and the
	 * same length, so with three certificates and two encodings all three are added without any
	 * encoding. An exception is logged and swallowed, and any entries appended before it stay in
	 * place.
	 */
	@SuppressWarnings("unchecked")
	public void setCertifiedRolesFromByteArrayList(List<byte[]> tCertifiedRole, List<String> tEncodings) {
		EncapsulatedX509CertificateDefinition tEncapsulatedX509Certificate = null;

		try {
			if (tCertifiedRole == null) {
				return;
			}

			if (tEncodings == null || tEncodings.size() != tCertifiedRole.size()) {
				for (int i = 0; i < tCertifiedRole.size(); i++) {
					tEncapsulatedX509Certificate = new EncapsulatedX509CertificateDefinition();
					tEncapsulatedX509Certificate.setX509CertificateValue(tCertifiedRole.get(i));
					this.certifiedRoles.add(tEncapsulatedX509Certificate);
				}
			} else {
				for (int i = 0; i < tCertifiedRole.size(); i++) {
					tEncapsulatedX509Certificate = new EncapsulatedX509CertificateDefinition();
					tEncapsulatedX509Certificate.setX509CertificateValue(tCertifiedRole.get(i));
					tEncapsulatedX509Certificate.setEncoding(tEncodings.get(i));
					this.certifiedRoles.add(tEncapsulatedX509Certificate);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("[setCertifiedRolesFromByteArrayList] Error, estableciendo certifiedRole.", ex);
		}
	}
	
	/**
	 * Builds a fresh list instead of touching an instance, returning null rather than an empty
	 * list when the input is null or empty. The encoding rule matches
	 * setCertifiedRolesFromByteArrayList. Because the result list exists before the loop, an
	 * exception returns the entries built so far.
	 */
	@SuppressWarnings("unchecked")
	public static List<EncapsulatedX509CertificateDefinition> buildEncapsulatedX509CertificateDefinitionsFromByteArrayList(List<byte[]> tCertifiedRole,
			List<String> tEncodings) {		
		EncapsulatedX509CertificateDefinition tEncapsulatedX509Certificate = null;
		List<EncapsulatedX509CertificateDefinition> rEncapsulatedX509CertificateDefinition=null;

		try {
			if (tCertifiedRole == null || tCertifiedRole.size()<=0) {
				return null;
			}

			if (tEncodings == null || tEncodings.size() != tCertifiedRole.size()) {
				rEncapsulatedX509CertificateDefinition=new ArrayList<EncapsulatedX509CertificateDefinition>();

				for (int i = 0; i < tCertifiedRole.size(); i++) {
					tEncapsulatedX509Certificate = new EncapsulatedX509CertificateDefinition();
					tEncapsulatedX509Certificate.setX509CertificateValue(tCertifiedRole.get(i));
					rEncapsulatedX509CertificateDefinition.add(tEncapsulatedX509Certificate);
				}
			} else {
				rEncapsulatedX509CertificateDefinition=new ArrayList<EncapsulatedX509CertificateDefinition>();

				for (int i = 0; i < tCertifiedRole.size(); i++) {
					tEncapsulatedX509Certificate = new EncapsulatedX509CertificateDefinition();
					tEncapsulatedX509Certificate.setX509CertificateValue(tCertifiedRole.get(i));
					tEncapsulatedX509Certificate.setEncoding(tEncodings.get(i));
					rEncapsulatedX509CertificateDefinition.add(tEncapsulatedX509Certificate);
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("[buildEncapsulatedX509CertificateDefinitionsFromByteArrayList] Error, generando certifiedRole list.", ex);
		}
		
		return rEncapsulatedX509CertificateDefinition;
	}

	/**
	 * The raw List is stored by reference with no element-type check.
	 */
	public void setClaimedRoleAttributes(List tClaimedRoleAttributes) {
		this.claimedRoleAttributes = tClaimedRoleAttributes;
	}

	public void setClaimedRoles(List<String> tClaimedRoles) {
		this.claimedRoles = tClaimedRoles;
	}

	public void setClaimedRolesDomTreeList(List tClaimedRolesDomTreeList) {
		this.claimedRolesDomTreeList = tClaimedRolesDomTreeList;
	}

	public List<EncapsulatedX509CertificateDefinition> getCertifiedRoles() {
		return certifiedRoles;
	}

	/**
	 * Returns null, not an empty list, when there are no certified roles; otherwise it returns a
	 * new list of each certificate's bytes in list order. Since the list is created before the
	 * loop, an exception logged during conversion still returns the bytes gathered up to that
	 * point.
	 */
	public List<byte[]> getCertifiedRolesAsByteArrayList() {
		List<byte[]> rListCertifiedRole = null;

		try {
			if (certifiedRoles == null || certifiedRoles.size() <= 0) {
				return rListCertifiedRole;
			}

			rListCertifiedRole = new ArrayList<byte[]>();

			for (int i = 0; i < certifiedRoles.size(); i++) {
				rListCertifiedRole.add((certifiedRoles.get(i)).getX509CertificateValueAsbyteArray());
			}
		} catch (Exception ex) {
			log.errorWithTrace("[getCertifiedRolesAsByteArrayList] Error, recuperando certifiedRoleList.", ex);
		}

		return rListCertifiedRole;
	}

	public List<String> getClaimedRoleAttributes() {
		return claimedRoleAttributes;
	}

	public List<String> getClaimedRoles() {
		return claimedRoles;
	}

	public List<Document> getClaimedRolesDomTreeList() {
		return claimedRolesDomTreeList;
	}

}
