/*
 * Builds a RoleAttributes from a SignerRole element. At the SignerRole start it registers child
 * workers for claimed and certified roles. When ClaimedRoles or CertifiedRoles ends, it copies the
 * matching child's list result into the role data that getResult returns.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Parser que trabaja con el elemento raiz del rol del firmante.
 */
public class SignerRoleWorker extends StaxWorker {

	/**
	 * Logger para esta aplicación.
	 */
	private static final EsignaLogger logger = EsignaLogger.getLogger(SignerRoleWorker.class.getName());

	/**
	 * Objeto de resultado.
	 */
	private RoleAttributes roleData;

	/**
	 * The role data exists from construction, so getResult returns an empty RoleAttributes when no
	 * role lists are parsed. The properties and references arguments are dropped, and the base
	 * receives null for both.
	 */
	public SignerRoleWorker(String prefix, String localName, String name, String[][] properties, String[][] references,
			Map<String, String> parameters) {
		super(prefix, localName, name, null, null, parameters);
		this.roleData = new RoleAttributes();
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser)
			throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(parser);

		if (parser.getLocalName().equals("SignerRole")) {
			// A failure while creating the children is logged and then rethrown unchanged, so the
			// caller still sees the original exception. Each SignerRole start adds another pair of
			// children.
			try {
				// Crear trabajadores hijos.
				ClaimedRolesWorker claimedRolesWorker = new ClaimedRolesWorker(this.prefix, "ClaimedRoles", "ClaimedRoles", null,
						null, this.options);
				this.workers.add(claimedRolesWorker);

				CertifiedRolesWorker certifiedRolesWorker = new CertifiedRolesWorker(this.prefix, "CertifiedRoles", "CertifiedRoles", null,
						null, this.options);
				this.workers.add(certifiedRolesWorker);
			} catch (Exception e) {
				SignerRoleWorker.logger.error("[SignerRoleWorker] Exception - addWorkers");
				throw e;
			}
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(parser);

		if (parser.getLocalName().equals("ClaimedRoles")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof ClaimedRolesWorker) {
					SignerRoleWorker.logger.debug("[SignerRoleWorker] ClaimedRolesWorker encontrado.");
					// The child result is cast to a raw List without checking its element types.
					// If several ClaimedRolesWorker children were registered, each is applied in
					// list order and the last one's list is kept.
					this.roleData.setClaimedRoles((List) this.workers.get(i).getResult());
				}
			}
		} else if (parser.getLocalName().equals("CertifiedRoles")) {
			// Buscando al trabajador indicado.
			for (int i = 0; i < this.workers.size(); i++) {
				if (this.workers.get(i) instanceof CertifiedRolesWorker) {
					SignerRoleWorker.logger.debug("[SignerRoleWorker] CertifiedRolesWorker encontrado.");
					// This follows the same rule as claimed roles: the last CertifiedRolesWorker
					// in the list decides the certified roles stored.
					this.roleData.setCertifiedRoles((List) this.workers.get(i).getResult());
				}
			}
		}
	}

	@Override
	public final Object getResult() {
		return this.roleData;
	}
}
