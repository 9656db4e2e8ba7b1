package com.valnomex.esigna.crypto.signature.model.policy;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Una SignaturePolicy representa la manera en que una entidad solicita la firma u otras operaciones
 * criptográficas en el contexto de una aplicación particular. Incluye la descripción de la utilización de
 * certificados, de los algoritmos criptográficos a utilizar, del orden en que los atributos, firmas y sellos
 * son incluidos dentro del documento, y las condiciones particulares relativas a las certificaciones de
 * clave públicas, trusted lists y algoritmos, los identificadores de objeto de política, la referencia
 * de política de firma, etc. Definen las reglas para la creación y validación de una firma electrónica.
 * </p>
 * <p>
 * Se pueden considerar dos puntos de vista en función del contexto de uso. El primero, enfocado en las responsabilidades
 * jurídicas, considera una política de firma como un contrato para los signatarios y validadores describiendo las
 * reglas y obligaciones por parte de cada uno de ellos. El segundo punto de vista considera una política de firma
 * como un conjunto de condiciones acordadas por un signatario con un verificador y por las cuales el primero
 * determina la validez de una firma electrónica y determina las obligaciones que se desencadenan para el proceso
 * de verificación.
 * </p>
 *
 */
public class SignaturePolicy {
	private static final EsignaLogger logger = EsignaLogger.getLogger2(SignaturePolicy.class.getName());
	
	/**
	 * Descriptor del signing-policy.
	 */
	private String identifier;

	/**
	 * Descriptor del proveedor del signing-policy.
	 */
	private PolicyAttributes attributes;

	/**
	 * Descriptor de los roles en la firma.
	 */
	private RoleAttributes roleAttributes;

	/**
	 * Fecha de generación del signing-policy.
	 */
	private Date date;

	/**
	 * Lista de compromisos con la firma.
	 */
	private List<CommitmentInfo> commitments;

	/**
	 * Especificación sobre la resolución del signing-policy.
	 */
	private PolicyResolver resolver;
	
	/**
	 * Null until setResolver is called; nothing in this class creates a resolver.
	 */
	public final PolicyResolver getResolver() {
		return resolver;
	}

	/**
	 * Construye un signing-policy.
	 */
	public SignaturePolicy() {
		// Only commitments is created here. The identifier, attributes, role attributes, date and
		// resolver stay null until set.
		commitments = new Vector<CommitmentInfo>();
	}

	/**
	 * Establecer la fecha de generación del signing-policy.
	 *
	 * @param date Fecha de generación.
	 */
	public final void setDate(Date date) {
		// Keeps the caller's Date object. Because Date is mutable, later changes to it alter this
		// policy's date.
		this.date = date;
	}

	/**
	 * Establecer la descripción de la política de firma.
	 *
	 * @param desc Descripción.
	 */
	public final void setDescription(String desc) {
		//empty block
	}

	/**
	 * Establecer el resolutor de la política de firma.
	 *
	 * @param resolver Resolutor de la política de firma.
	 */
	public final void setResolver(PolicyResolver resolver) {
		// The resolver is kept by reference, so resolving it later changes what getResolver
		// returns.
		this.resolver = resolver;
	}

	/**
	 * Establecer los atributos de la política de firma.
	 *
	 * @param attributes Atributos.
	 */
	public final void setAttributes(PolicyAttributes attributes) {
		this.attributes = attributes;
	}

	/**
	 * Establecer los atributos de rol dentro de la política de firma.
	 *
	 * @param attributes Atributos de rol.
	 */
	public final void setRoleAttributes(RoleAttributes attributes) {
		this.roleAttributes = attributes;
	}

	/**
	 * Establecer el identificador del signing-policy.
	 *
	 * @param id Identificador del signing-policy.
	 */
	public final void setIdentifier(String id) {
		// No format check is made; any string, including null, is stored.
		this.identifier = id;
	}

	/**
	 * Agregar un nuevo compromiso de firma.
	 *
	 * @param commitment Compromiso.
	 */
	public final void addCommitment(CommitmentInfo commitment) {
		try {
			// Errors from add are logged, not thrown, so the caller gets no signal.
			commitments.add(commitment);
		} catch (Exception error) {
			logger.error2("", error);
		}
	}

	/**
	 * Obtener los atributos de la política de firma.
	 *
	 * @return Atributos.
	 */
	public final PolicyAttributes getAttributes() {
		return this.attributes;
	}

	/**
	 * @see #setIdentifier(String id)
	 * @return El identificador.
	 */
	public final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Obtener los atributos de rol dentro de la política de firma.
	 *
	 * @return Atributos de rol.
	 */
	public final RoleAttributes getRoleAttributes() {
		return this.roleAttributes;
	}

	/**
	 * Obtener la lista de atributos de compromiso actuales.
	 *
	 * @return Lista de atributos de compromiso.
	 */
	public final List<CommitmentInfo> getCommitments() {
		// Returns the live list, not a copy. Adding to it bypasses addCommitment and its error
		// handling.
		return this.commitments;
	}

	/**
	 * Número de compromisos en la firma.
	 *
	 * @return El número de compromisos.
	 */
	public final int countCommitments() {
		// Matches getCommitments().size(), including items added through that list.
		return this.commitments.size();
	}

	/**
	 * Obtiene la fecha de generación del signing-policy.
	 *
	 * @return La fecha.
	 */
	public final Date getDate() {
		// Returns the stored Date itself; changing it changes this policy.
		return this.date;
	}

}
