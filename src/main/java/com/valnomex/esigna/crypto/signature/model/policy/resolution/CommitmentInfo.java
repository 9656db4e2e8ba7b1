package com.valnomex.esigna.crypto.signature.model.policy.resolution;

/**
 * Reseña compromisos dentro de la política.
 *
 */

public final class CommitmentInfo {
	/**
	 * Descripción del compromiso.
	 */
	public String description;

	/**
	 * Identificador del compromiso.
	 */
	public String commitmentId;

	/**
	 * URI o Qualifier del compromiso.
	 */
	public String qualifier;

	/**
	 * Tipo de compromiso.
	 */
	public String commitmentType;

	/**
	 * Rol del firmante.
	 */
	public String signerRole;
}
