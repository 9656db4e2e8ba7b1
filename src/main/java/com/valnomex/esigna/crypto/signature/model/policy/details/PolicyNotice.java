package com.valnomex.esigna.crypto.signature.model.policy.details;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Atributo SPUserNotice. Contiene información que puede ser mostrada a los usuarios en el proceso de verificación.
 * </p>
 *
 */
public class PolicyNotice {

	/**
	 * Identifica la entidad responsable.
	 */
	private String noticeRef;

	/**
	 * Texto explícito.
	 */
	private String explicitText;

	/**
	 * Números de notice del usuario.
	 */
	private List<String> noticeNumbers;

	/** Logger de la clase. */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(PolicyNotice.class.getName());

	/**
	 * Construye un cualificador de notice.
	 */
	public PolicyNotice() {
		// Only the number list is created; noticeRef and explicitText stay null until set.
		noticeNumbers = new ArrayList<>();
	}

	/**
	 * Entidad responsable de la información.
	 *
	 * @return La entidad.
	 */
	public final String getNoticeRef() {
		return noticeRef;
	}

	/**
	 * Número de números de notice asociados al cualificador.
	 *
	 * @return El número de números de notice.
	 */
	public final int countNoticeNumbers() {
		// Use this as the upper bound for getNoticeNumber indexes.
		return noticeNumbers.size();
	}

	/**
	 * Número de notice.
	 *
	 * @param index Índice.
	 * @return El número de notice.
	 */
	public final String getNoticeNumber(int index) {
		String n = "";

		try {
			// An out-of-range index is logged and returns an empty string. An empty result can
			// therefore mean a stored empty value or a bad index.
			n = noticeNumbers.get(index);
		} catch (Exception error) {
			logger.error2("", error);
		}

		return n;
	}

	/**
	 * Texto explícito.
	 *
	 * @return El texto.
	 */
	public final String getExplicitText() {
		return explicitText;
	}

	/**
	 * Establece la entidad responsable de la información.
	 *
	 * @param noticeRef La entidad.
	 */
	public final void setNoticeRef(String noticeRef) {
		this.noticeRef = noticeRef;
	}

	/**
	 * Establece el texto explícito.
	 *
	 * @param explicitText El texto.
	 */
	public final void setExplicitText(String explicitText) {
		this.explicitText = explicitText;
	}

	/**
	 * Agrega un número de notice.
	 *
	 * @param n El número.
	 */
	public final void addNoticeNumber(String n) {
		// Null and duplicate numbers are kept in insertion order.
		noticeNumbers.add(n);
	}

	/**
	 * Agrega un organismo.
	 *
	 * @param o El organismo.
	 */
	public final void addOrganization(String o) {
		// no-op
	}
}
