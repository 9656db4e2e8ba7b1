package com.valnomex.esigna.crypto.signature.model.policy.resolution;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload.TextField;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

@SuppressWarnings("all")
public class RoleAttributes {

	/**
	 * Logger de la clase.
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(RoleAttributes.class.getName());

	/**
	 * Lista de roles recibidos.
	 */
	private List<String> claimedRoles;

	/**
	 * Lista de certificados asociados con los roles de un signatario.
	 */
	private List<Document> certificates;

	/**
	 * Lista de roles firmados.
	 */
	private List<TextField> certifiedRoles;

	/**
	 * Construye un RoleAttributes.
	 */
	public RoleAttributes() {
		// All lists start empty; the setters can later replace them with the caller's own lists.
		this.claimedRoles = new ArrayList<String>();
		this.certificates = new ArrayList<Document>();
		this.certifiedRoles = new ArrayList<TextField>();
		new ArrayList();
	}

	/**
	 * Número de roles recibidos.
	 *
	 * @return El número de roles.
	 */
	public final int countClaimedRoles() {
		return claimedRoles.size();
	}

	/**
	 * Obtener el número de roles firmados.
	 *
	 * @return El número de roles.
	 */
	public final int countCertifiedRoles() {
		return this.certifiedRoles.size();
	}

	/**
	 * Obtener un role firmado.
	 *
	 * @param index Índice.
	 * @return El role firmado.
	 */
	public final TextField getCertifiedRole(int index) {
		TextField tf = null;

		try {
			// An out-of-range index is logged and returns null, while getClaimedRole returns an
			// empty string in the same case.
			tf = certifiedRoles.get(index);
		} catch (Exception error) {
			logger.error2("[getCertifiedRoleAttribute] Error, recuperando claimedRoleAttribute.", error);
		}

		return tf;
	}

	/**
	 * Obtener un role recibido.
	 *
	 * @param index Índice.
	 * @return El role.
	 */
	public final String getClaimedRole(int index) {
		String role = "";

		try {
			role = claimedRoles.get(index);
		} catch (Exception error) {
			logger.error2("[getClaimedRole] Error, recuperando claimedRole.", error);
		}

		return role;
	}

	/**
	 * Agregar un role recibido.
	 *
	 * @param role El role.
	 */
	public final void addClaimedRole(String role) {
		this.claimedRoles.add(role);
	}

	/**
	 * Establecer un role firmado.
	 *
	 * @param roles Los roles.
	 */
	public final void setCertifiedRoles(List<TextField> roles) {
		// The caller's list is stored itself, so a later setCertifiedRolesFromBytes appends into
		// that list. A null here makes countCertifiedRoles throw.
		this.certifiedRoles = roles;
	}

	/**
	 * Agrega roles firmados a partir de su codificación; los nombres solo se asignan si hay uno por cada role.
	 *
	 * @param list  Roles codificados.
	 * @param names Nombres de los roles.
	 */
	public final void setCertifiedRolesFromBytes(List<byte[]> list, List<String> names) {
		try {
			// A null list adds nothing. Roles are appended to those already present and never
			// replace them.
			if (list != null) {
				// Names are used only when there is exactly one per role. For 3 roles and 2 names,
				// or null names, all names are ignored and 3 unnamed roles are added.
				if (names != null && names.size() == list.size()) {
					for (int i = 0; i < list.size(); i++) {
						TextField tf = new TextField();
						tf.setEncoded(list.get(i));
						tf.name = names.get(i);

						this.certifiedRoles.add(tf);
					}

				} else {
					for (int i = 0; i < list.size(); i++) {
						TextField tf = new TextField();
						tf.setEncoded(list.get(i));

						this.certifiedRoles.add(tf);
					}
				}

			}
		} catch (Exception error) {
			// An error partway through is logged, not thrown, and roles added before it stay in
			// the list.
			logger.error2("[setCertifiedRolesFromByteArrayList] Error, estableciendo certifiedRole.", error);
		}
	}

	/**
	 * Establecer lista de roles recibidos.
	 *
	 * @param claimedRoles Lista de roles.
	 */
	public final void setClaimedRoles(List<String> claimedRoles) {
		this.claimedRoles = claimedRoles;
	}

	/**
	 * Establecer lista de certificados.
	 *
	 * @param certificate Lista de certificados.
	 */
	public final void setCertificates(List certificate) {
		// Raw List: elements are not checked here, so an element that is not a Document fails only
		// when read through getCertificates.
		this.certificates = certificate;
	}

	/**
	 * Obtiene lista de roles firmados.
	 *
	 * @return Lista de roles firmados.
	 */
	public final List<TextField> getCertifiedRoles() {
		return this.certifiedRoles;
	}

	/**
	 * Obtiene lista de roles recibidos.
	 *
	 * @return Lista de roles recibidos.
	 */
	public final List<String> getClaimedRoles() {
		return this.claimedRoles;
	}

	/**
	 * Obtiene lista de certificados.
	 *
	 * @return Lista de certificados.
	 */
	public final List<Document> getCertificates() {
		return this.certificates;
	}

}
