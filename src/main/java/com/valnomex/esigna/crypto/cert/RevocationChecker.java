package com.valnomex.esigna.crypto.cert;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.ocsp.OcspRequestFormatter;
import com.valnomex.esigna.io.UrlConnector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.x500.X500Principal;
import javax.xml.transform.TransformerException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;
import org.bouncycastle.ocsp.UnknownStatus;

/**
 * Comprueba el estado de revocación de un certificado mediante OCSP, CRL, Ldap
 * o CGI. Por defecto consulta primero OCSP, después CRL, luego Ldap y por
 * último el CGI del certificado.
 */
public class RevocationChecker
{
	/** Nombre del archivo de pol&iacute;tica */
	private static String policyXmlName = "Politica.xml";

	/** Nombre del archivo de pol&iacute;tica de Ldap, en formato properties */
	private String ldapPolicyFile = "PoliticaLdap.properties";

	private String ocspPolicyFile = "PoliticaOCSP.properties";

	/** Objetos revocationData para el cert verificado y la cadena entera */
	private HashMap revocationData = null;

	private HashMap ldapEnv;

	private static String providerUrlKey = "java.naming.provider.url";

	private static String principalKey = "java.naming.security.principal";

	private static String credentialsKey = "java.naming.security.credentials";

	private static String authenticationKey = "java.naming.security.authentication";

	private static String cagvaIssuer = "CN=CAGVA, OU=PKIGVA, O=Generalitat Valenciana, C=ES";

	private static String cagva2Issuer = "CN=Root CA Generalitat Valenciana, OU=PKIGVA, O=Generalitat Valenciana, C=ES";

	private static String fnmtIssuer = "OU=FNMT Clase 2 CA, O=FNMT, C=ES";

	private static String camerfirmaIssuer = "";
	
	private static String valnomexIssuer = "";


	private static String gseIssuer = "\"C=CO, L=\"BOGOT\u00c1, D.C.\", STREET=Carrera 21 A No 124 - 55 Oficina 303. https://www.gse.com.co/direccion, OU=http://www.gse.com.co, T=AC GSE S.A., O=GESTION DE SEGURIDAD ELECTRONICA S.A., EMAILADDRESS=ca@gse.com.co, SERIALNUMBER=NIT 9002042728, CN=SUB001 AC GSE S.A., OID.2.5.4.13=Certificado Subordinada 001 AC GSE S.A.\"";

	/** Método de comprobación de la revocación */
	private String revocationMethod;

	/** Información del proceso de validación */
	private RevocationTable verificationResult;

	/** Fecha de revocación */
	private Date revocationTime = null;

	/** Indice del certificado actual en la cadena */
	private int chainIndex = 0;

	/** Directorio de la cache de crl's */
	private static String crlCacheDir = System.getProperty("user.home") + File.separator + ".esigna" + File.separator + "crlLocalCache" + File.separator;

	private static final ConcurrentHashMap<String, X509CRL> crlCache = new ConcurrentHashMap<String, X509CRL>();

	private static int crlTimeout = 1000;

	/** Registro logger */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(RevocationChecker.class.getName());

	static
	{
		try
		{
			logger.debug("inicializamos cache de crls");

			// si podemos acceder al directorio temporal configurado en crypto lo usamos
			String ctp = PropertiesManager.getProperty("crypto", "configurable_tmp_path");
			if(ctp != null && ctp.length() > 0 && new File(ctp).exists())
			{
				crlCacheDir = ctp + File.separator + ".esigna" + File.separator + "crlLocalCache" + File.separator;
				logger.debug("se configura el path temporal de crl's en : " + crlCacheDir);
			}

			File dir = new File(crlCacheDir);

			// si el directorio no existe se crea (lo necesitamos para almacenar las
			// descargas)
			if(!dir.exists())
			{
				logger.debug("ruta temporal de crl's no existe, la creamos");
				dir.mkdirs();
			}
			
		    boolean staticInit = Boolean.valueOf(PropertiesManager.getProperty("crypto", "crlcachestaticinit"));

			if(staticInit)
			{
				// cargamos las crl's del directorio a memoria
				loadCacheFromDisk(crlCacheDir);
				logger.debug("finalizamos inicializacion estatica de cache de crls");
			}
			
			logger.debug("finalizamos inicializacion de cache de crls");
		}
		catch(Exception e)
		{
			logger.error2("Error inicializando la cache de crl's", e);
		}

		crlTimeout = getCrlConnectionTimeout();
	}

	public final int verifyChain(X509Certificate cert, Collection chain, Date date, boolean verifyRevocation, 
								 boolean withCollection, boolean verifyBySign, boolean verifyCrlSignature, String forcedMethod, 
								 ArrayList crlCheckedResponses, boolean forcedMethodInEveryCert, HashMap certificateCredentials)
	{
		return verifyChainImpl(cert, chain, date, verifyRevocation, withCollection, verifyBySign, verifyCrlSignature, forcedMethod, crlCheckedResponses, forcedMethodInEveryCert, certificateCredentials);
	}

	private int verifyChainImpl(X509Certificate cert, Collection chain, Date date, boolean verifyRevocation, 
								boolean withCollection, boolean verifyBySign, boolean verifyCrlSignature, String forcedMethod, 
								ArrayList crlCheckedResponses, boolean forcedMethodInEveryCert, HashMap certificateCredentials)
	{
		int returnValue = 7;
		X509Certificate[] chainCerts;

		int chainCollectionSize = 0;
		X509Certificate previousCert = null;
		String previousCertDn = "";
		String currentCertDn = "";

		// Inicializamos el almacen de revocDatas
		revocationData = new LinkedHashMap();

		revocationMethod = forcedMethod;
		int chainSize;
		if(!withCollection)
		{
			chainSize = chain.size();
			X509Certificate[] chainCollection = new X509Certificate[chainSize];
			chain.toArray(chainCollection);

			for(int i = 0; i < chainCollection.length; i++)
			{
				String issuerDn = cert.getIssuerX500Principal().getName(X500Principal.CANONICAL);
				String clDn = chainCollection[i].getSubjectX500Principal().getName(X500Principal.CANONICAL);
				if(issuerDn.equals(clDn))
				{
					previousCert = chainCollection[i];
					break;
				}
			}

			chainCollectionSize = 1;
			chainCerts = new X509Certificate[1];
			chainCerts[0] = cert;
		}
		else
		{
			chainCollectionSize = chain.size();
			chainCerts = new X509Certificate[chainCollectionSize];
			chain.toArray(chainCerts);
		}

		// Comprobamos primero que es el mismo cert con el que se firmo
		try
		{
			PublicKey forgedPublicKey = cert.getPublicKey();
			PublicKey realPublicKey = chainCerts[0].getPublicKey();

			if(!forgedPublicKey.equals(realPublicKey))
				returnValue = 1;
		}
		catch(Exception ex)
		{
			returnValue = 1;
		}

		if(returnValue == 7)
		{
			try
			{
				verificationResult = new RevocationTable(chainCollectionSize);

				for(int i = 0; i < chainCollectionSize; i++)
				{
					this.chainIndex = i;
					int revocationDataStart = revocationData.size();

					int dateCheckStatus = 0;
					revocationTime = null;
					if(date != null)
					{
						try
						{
							//En principio comprobamos la fecha de firma ..
							chainCerts[i].checkValidity(date);
						}
						catch(CertificateExpiredException e)
						{
							dateCheckStatus = 3;
						}
						catch(CertificateNotYetValidException e)
						{
							dateCheckStatus = 4;
						}

						//...y si era valido a la fecha de firma comprobamos la fecha actual
						if(dateCheckStatus != 3 && dateCheckStatus != 4)
						{
							try
							{
								chainCerts[i].checkValidity();
							}
							catch(CertificateExpiredException e)
							{
								dateCheckStatus = 18;
							}
							catch(CertificateNotYetValidException e)
							{
								dateCheckStatus = 4;
							}
						}
					}
					else
					{
						chainCerts[i].checkValidity(new Date());
					}

					// El codigo de estado por defecto si no se requiere comprobacion de revocacion
					int revocationStatus = 0;
					if(verifyRevocation)
					{
						int previousIndex;
						for(previousIndex = 0; previousIndex < chainCerts.length; previousIndex++)
						{
							String currentIssuerDn = chainCerts[i].getIssuerX500Principal().getName("RFC2253");
							currentCertDn = chainCerts[i].getSubjectX500Principal().getName("RFC2253");
							previousCertDn = chainCerts[previousIndex].getSubjectX500Principal().getName("RFC2253");

							if(previousIndex != i && currentIssuerDn.equals(previousCertDn))
							{// Encontrado el emisor del certificado actual
								break;
							}
						}
						// Condicion de parada por raiz auto-firmada ..
						if(previousCertDn.equals(currentCertDn) && chainCollectionSize > 1)
						{
							verificationResult.add(chainCerts[i], "CRL", 0, null, null, revocationTime);
							break;
						}
						X509Certificate issuer = null;

						if(previousIndex >= 0 && previousIndex < chainCerts.length)
							issuer = chainCerts[previousIndex];

						// Sin cadena se usa el emisor encontrado en la coleccion
						if(!withCollection)
						{
							issuer = previousCert;
						}

						// Se ha forzado el uso de un método de comprobación de la
						// revocación?
						if(forcedMethod != null)
						{
							// En los certificados distintos del de usuario se usa el metodo forzado,
							// salvo que se fuerce en todos o se pida la lista de revocacion almacenada
							if(!forcedMethodInEveryCert && !chainCerts[i].equals(cert) && !forcedMethod.equals("REVOCATION_LIST"))
							{
								revocationStatus = checkRevocation(chainCerts[i], forcedMethod, issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
							}
							else if(forcedMethod.equals("OCSP"))
							{
								// Sin certificado de la entidad certificadora
								// (emisor) no se puede comprobar OCSP
								if(issuer != null)
									revocationStatus = checkRevocation(chainCerts[i], forcedMethod, issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
								else
									revocationStatus = 6;
							}
							else if(forcedMethod.equals("CRL"))
							{
								revocationStatus = checkRevocation(chainCerts[i], "CRL", issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
							}
							else if(forcedMethod.equals("LDAP"))
							{
								revocationStatus = checkRevocation(chainCerts[i], "LDAP", issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
							}
							else if(forcedMethod.equals("REVOCATION_LIST"))
							{
								revocationStatus = checkRevocationResponses(crlCheckedResponses, chainCerts[i], date, issuer, verifyBySign, verifyCrlSignature);
								// Si no podemos comprobarlo con lo local
								// buscaremos crl online u ocsp
								if(revocationStatus == 7 || revocationStatus == 6)
								{
									revocationStatus = checkRevocation(chainCerts[i], "DEFAULT", issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
								}
							}
							else
							{
								// En el resto de casos usar el default
								revocationStatus = checkRevocation(chainCerts[i], "DEFAULT", issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
							}
						}
						else
						{ // Se ha pedido comprobar la revocación y no se ha
						  // especificado metodo, usaremos el default
							revocationStatus = checkRevocation(chainCerts[i], "DEFAULT", issuer, certificateCredentials, date, verifyBySign, verifyCrlSignature);
						}
					}// fin validacion revocacion

					// Si la comprobacion de fechas ha dado problemas se combina con
					// el estado de revocacion
					switch(dateCheckStatus)
					{
					case 18:
						switch(revocationStatus)
						{
						case 0:
							revocationStatus = 17;
							break;
						case 1:
							revocationStatus = 19;
							break;
						case 5:
							revocationStatus = 20;
							break;
						case 6:
							revocationStatus = 22;
							break;
						case 7:
							revocationStatus = 18;
							break;
						case 15:
							revocationStatus = 21;
							break;
						default:
							revocationStatus = 18;
						}
						break;
					case 3:
						switch(revocationStatus)
						{
						case 0:
							revocationStatus = 23;
							break;
						case 1:
							revocationStatus = 25;
							break;
						case 5:
							revocationStatus = 26;
							break;
						case 6:
							revocationStatus = 28;
							break;
						case 7:
							revocationStatus = 24;
							break;
						case 15:
							revocationStatus = 27;
							break;
						default:
							revocationStatus = 24;
						}
						break;
					case 4:
						switch(revocationStatus)
						{
						case 0:
							revocationStatus = 29;
							break;
						case 1:
							revocationStatus = 31;
							break;
						case 5:
							revocationStatus = 32;
							break;
						case 6:
							revocationStatus = 34;
							break;
						case 7:
							revocationStatus = 30;
							break;
						case 15:
							revocationStatus = 33;
							break;
						default:
							revocationStatus = 30;
						}
						break;

					default:
						break;
					}

					if(revocationData.values() != null)
					{
						ArrayList revocationDataValues = new ArrayList(revocationData.values());
						X509CRL crl = null;
						OCSPResp ocsp = null;

						if(revocationDataValues.size() > 0)
						{
							if(revocationDataStart < revocationDataValues.size())
							{
								int dataIndex = revocationDataValues.size() - 1;
								if(revocationDataValues.get(dataIndex) instanceof X509CRL)
								{
									crl = (X509CRL) revocationDataValues.get(dataIndex);
								}
								else
								{
									if(revocationDataValues.get(dataIndex) instanceof OCSPResp)
									{
										ocsp = (OCSPResp) revocationDataValues.get(dataIndex);
									}
									else
									{
										if(revocationDataValues.get(dataIndex) instanceof BasicOCSPResp)
										{

										}
									}
								}
							}
							else
							{
								if(logger.isDebugEnabled())
									logger.debug("No hay info de revocaci\u00f3n para el certificado : " + chainCerts[i].getSubjectX500Principal().toString() + " emitido por : " + chainCerts[i].getIssuerDN().toString());
							}
						}
						verificationResult.add(chainCerts[i], revocationMethod, revocationStatus, crl, ocsp, revocationTime);
					}
					else
					{
						if(logger.isDebugEnabled())
							logger.debug("No hay info de revocaci\u00f3n para el certificado : " + chainCerts[i].getSubjectX500Principal().toString() + " emitido por : " + chainCerts[i].getIssuerDN().toString());
					}

				} // Fin for revoca

				revocationMethod = verificationResult.getType();
				returnValue = verificationResult.findStatus();
			} // Fin try
			catch(CertificateExpiredException e)
			{
				logger.info("", e);
				returnValue = 3;
			}
			catch(CertificateNotYetValidException e)
			{
				logger.info("", e);
				returnValue = 4;
			}
			catch(Exception e)
			{
				logger.error2("[verifyChainImpl] Error verificando certificado.", e);
				returnValue = 6;
			}
		}

		return returnValue;
	}

	/**
	 * Comprueba el estado de revocación de un certificado mediante OCSP
	 * 
	 * @param cert
	 *            el certificado a comprobar
	 * @param certEntidadCertificadora
	 *            el certificado de la entidad certificadora
	 * @param fecha
	 *            la fecha contra la que se comprueba la revocación
	 * @return estado de revocacion del certificado
	 */
	private int checkOcsp(X509Certificate cert, X509Certificate certEntidadCertificadora, HashMap certificateCredentials, Date fecha, boolean verifyBySign, boolean verifyCrlSignature)
	{
		String ocspPolicy = null;
		String ocspUrl = "";
		int verificationStatus = 7;
		byte[] response = null;
		HashMap responses = new HashMap();
		BasicOCSPResp basicResponse = null;
		Iterator it = null;
		ArrayList issuerCredentials = new ArrayList();

		try
		{
			TraceLog.enter(this);

			CertificateInfo certInfo = new CertificateInfo(cert);
			// Buscamos si existe política para comprobar ese certificado
			ocspPolicy = readOcspService(certInfo.getIssuer());

			ocspUrl = certInfo.getOcspUrl();
			if(ocspUrl == null || ocspUrl.equals(""))
				ocspUrl = loadOcspUrl(cert.getIssuerX500Principal().toString());

			if(ocspUrl != null && !ocspUrl.equals(""))
			{
				if(logger.isDebugEnabled())
				{
					logger.debug("Encontrado OCSP '" + ocspUrl + "' para: " + cert.getIssuerDN());
				}

				OcspRequestFormatter request = new OcspRequestFormatter(cert.getSerialNumber(), certEntidadCertificadora);

				// Clave de las credenciales: hash SHA-1 del DN del emisor sin saltos de linea
				String base64Stream = BinaryUtil.encode(CryptoUtils.digest(cert.getIssuerX500Principal().getName(X500Principal.RFC2253).getBytes(), "SHA-1"));

				String base64StreamAlternative1 = base64Stream.replaceAll("\r\n", "");
				String base64StreamAlternative2 = base64StreamAlternative1.replaceAll("\n", "");

				byte[] encodedRequest;

				// si existe politica OCSP para el certificado y de tipo
				// 'internal' firmamos con el certificado configurado en la politica
				if(ocspPolicy != null && ocspPolicy.equals("internal"))
				{
					byte[] certificadoOcspRequest = BinaryUtil.decode(PropertiesManager.getProperty("certPolicy", base64StreamAlternative2 + "_certificado"));
					String oContraseniaOcspRequest = PropertiesManager.getProperty("certPolicy", base64StreamAlternative2 + "_password");
					encodedRequest = request.getSignedRequest(certificadoOcspRequest, new String(Base64Decoder.decode(oContraseniaOcspRequest)));
				}
				else
				{ // si se han proporcionado credenciales para el emisor
				  // firmamos la peticion con ellas
					if(certificateCredentials != null)
					{
						issuerCredentials = (ArrayList) certificateCredentials.get(base64StreamAlternative2);
						if(issuerCredentials != null)
						{
							encodedRequest = request.getSignedRequest((byte[]) issuerCredentials.get(0), (String) issuerCredentials.get(1));
						}
						else
						{
							encodedRequest = request.getRequest();
						}
					}
					else
					{
						encodedRequest = request.getRequest();
					}

				}

				response = postOcspRequest(ocspUrl, encodedRequest);

				if(null == response)
				{
					logger.warn("No se ha encontrado direcci\u00f3n OCSP para: " + cert.getIssuerDN());
					verificationStatus = 6;
				}
				else
				{
					// verificamos la respuesta ocsp
					if(!verifyBySign || (verifyBySign && (CryptoUtils.verifyOcspResponse(cert, response, certEntidadCertificadora, verifyCrlSignature))))
					{
						OCSPResp ocspResponse = OcspRequestFormatter.parseResponse(response);

						// Obtenemos la respuesta de la petición OCSP
						basicResponse = OcspRequestFormatter.parseBasicResponse(response);

						responses = OcspRequestFormatter.mapStatuses(basicResponse);

						it = responses.entrySet().iterator();

						while(it.hasNext())
						{
							Map.Entry certStatus = (Map.Entry) it.next();
							if(certStatus.getValue() instanceof OCSPRespStatus)
							{
								verificationStatus = 6;
								continue;
							}

							if(certStatus.getValue() instanceof RevokedStatus)
							{
								RevokedStatus revokedStatus = (RevokedStatus) certStatus.getValue();
								Date certRevocationTime = revokedStatus.getRevocationTime();
								if(certRevocationTime != null)
								{
									if(fecha != null && !fecha.before(certRevocationTime))
									{
										verificationStatus = 15;
									}
									else
									{
										verificationStatus = 5;
									}
								}
								else
								{
									logger.warn("[checkRevocationByOCSP] Se ha consultado la respuesta ocsp, pero no hay fecha en la respuesta. No se puede comprobar el estado de revocaci\u00f3n.");
									verificationStatus = 7;
								}

								revocationData.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + this.chainIndex, ocspResponse);
								this.revocationMethod = "OCSP";
								revocationTime = certRevocationTime;
								continue;
							}

							if(certStatus.getValue() instanceof UnknownStatus)
							{
								verificationStatus = 7;
								continue;
							}

							revocationData.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + this.chainIndex, ocspResponse);
							this.revocationMethod = "OCSP";
							// En principio el certificado está correcto hasta la
							// siguiente comprobación
							verificationStatus = 0;
						}
					}
					else
					{
						throw new Exception("Respuesta ocsp no verificada correctamente");
					}
				}
			}

			TraceLog.exit("Petici\u00f3n OCSP");
		}
		catch(Exception e)
		{
			logger.error2("Error comprobando OCSP '" + ocspUrl + "' para: " + cert.getIssuerDN(), e);
			verificationStatus = 6;
		}
		return verificationStatus;
	}

	/**
	 * Comprueba el estado de revocación de un certificado mediante Ldap
	 * 
	 * @param cert
	 *            el certificado a comprobar
	 * @param fecha
	 *            la fecha contra la que se comprueba la revocación
	 * @param issuerCert
	 *            el certificado de la entidad certificadora
	 * @return el estado de revocación del certificado
	 */
	private int checkLdap(X509Certificate cert, Date fecha, X509Certificate issuerCert, boolean verifyBySign, boolean verifyCrlSignature)
	{
		DirContext ctx = null;
		String factory = "com.sun.jndi.ldap.LdapCtxFactory"; // Factory por
															 // defecto para la
															 // conexión
		String refToUse = "follow"; // Forma de usar las referencias
		X509CRL crl = null;
		Attributes caCertAttributes = null;
		CertificateInfo certInfo = null;
		Hashtable env = null;
		String authentication = null;
		String principal = null;
		String credentials = null;
		String issuerDN = null;
		String providerUrl = null;
		int verificationStatus = 7;

		try
		{
			if(this.ldapEnv != null)
			{
				certInfo = new CertificateInfo(cert);
				env = new Hashtable();
				issuerDN = certInfo.getIssuer();

				// Obtenemos las variables de entorno
				providerUrl = (String) this.ldapEnv.get(providerUrlKey);

				// Si no tiene definido un Provider se coge el de la politica
				// por defecto
				if(providerUrl == null || providerUrl.equals(""))
					providerUrl = loadLdapUrl(issuerDN);

				authentication = (String) this.ldapEnv.get(authenticationKey);
				principal = (String) this.ldapEnv.get(principalKey);
				credentials = (String) this.ldapEnv.get(credentialsKey);

				env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, factory);
				env.put(javax.naming.Context.PROVIDER_URL, providerUrl);
				env.put(javax.naming.Context.REFERRAL, refToUse);

				if(principal != null && credentials != null && !principal.equals("") && !credentials.equals(""))
				{
					// Si se han provisto el usuario y el password
					if(authentication != null)
						env.put(javax.naming.Context.SECURITY_AUTHENTICATION, authentication);

					String p = principal;
					String lIssuer = issuerDN;

					if(!p.toLowerCase().startsWith("cn"))
					{
						if(lIssuer.toLowerCase().equals("fnmt"))
							p = "CN=" + p;
						else
							p = "CN=" + p;
					}

					env.put(javax.naming.Context.SECURITY_PRINCIPAL, p);
					env.put(javax.naming.Context.SECURITY_CREDENTIALS, credentials);

				}

				// Nos conectamos al Ldap
				ctx = new InitialDirContext(env);

				logger.info("Conexi\u00f3n Ldap con exito");

				caCertAttributes = ctx.getAttributes(issuerDN);

				// Factoria para leer la CRL
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				certFactory = CertificateFactory.getInstance("X.509");

				// Obtenemos los atributos del punto de distribucion (CRL)
				Attributes caAttrs = ctx.getAttributes(CertificateInfo.formatDistinguishedName(certInfo.getExtensionList("2.5.29.31")));
				// Obtenemos la crl en formato binario
				Attribute crlAttribute = caAttrs.get("certificateRevocationList;binary");
				crl = (X509CRL) certFactory.generateCRL(new ByteArrayInputStream((byte[]) crlAttribute.get()));

				logger.info("Comprobaci\u00f3n del estado del certificado mediante CRL (Ldap)");
				verificationStatus = checkStoredCrl(crl, cert, fecha,issuerCert, verifyBySign, verifyCrlSignature);

				revocationData.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + this.chainIndex, crl);
				this.revocationMethod = "LDAP";
			}
			else
			{
				logger.info("Par\u00e1metros por defecto en la conexi\u00f3n de Ldap para la Verificaci\u00f3n");
				logger.warn("No consultado por LDAP.");
			}
		}
		catch(Exception e)
		{
			logger.fatal("Error en la verificaci\u00f3n del certificado mediante Ldap", e);
			verificationStatus = 6;
		}
		finally
		{
			if(ctx != null)
			{
				try
				{
					ctx.close();
				}
				catch(Exception ex)
				{
					logger.error2("Error al cerrar conexi\u00f3n Ldap", ex);
				}
			}
		}
		return verificationStatus;
	}

	/**
	 * Comprueba la revocación del certificado mediante OCSP, CRL, Ldap o CGI
	 * 
	 * @param cert
	 *            el certificado a comprobar
	 * @param forcedMethod
	 *            método de comprobación forzado
	 * @param issuerCert
	 *            el certificado de la entidad certificadora que firmó el
	 *            certificado
	 * @param certificateCredentials
	 *            credenciales para firmar la petición OCSP, por emisor
	 * @param certToCheck
	 *            fecha contra la que se comprueba la revocación
	 * @param verifyBySign
	 *            si se verifica la firma de la respuesta
	 * @return el estado de revocación del certificado
	 */
	protected final int checkRevocation(X509Certificate cert, String forcedMethod, X509Certificate issuerCert, HashMap certificateCredentials, Date certToCheck, boolean verifyBySign, boolean verifyCrlSignature)
	{
		CertificateInfo certInfo = new CertificateInfo(cert);
		int revocationStatus = 7;

		// comprobamos si se ha forzado algun metodo en la configuracion,
		// que sobreescribe al recibido
		String revOver = PropertiesManager.getProperty("crypto", "revmethod");
		if(revOver != null && !revOver.equals(""))
		{
			forcedMethod = revOver;
			logger.debug("checkRevocation: forzado a " + revOver);
		}

		if(forcedMethod != null && forcedMethod.equals("OCSP"))
		{
			revocationStatus = checkOcsp(cert, issuerCert, certificateCredentials, certToCheck, verifyBySign, verifyCrlSignature);
		}
		else if(forcedMethod != null && forcedMethod.equals("CRL"))
		{
			revocationStatus = checkCrlSources(certInfo, cert, certToCheck, issuerCert, verifyBySign, verifyCrlSignature);
		}
		else if(forcedMethod != null && forcedMethod.equals("LDAP"))
		{
			revocationStatus = checkLdap(cert, certToCheck, issuerCert, verifyBySign, verifyCrlSignature);
		}
		else
		{
			// default revocation method (OCSP -> CRL -> LDAP(CRL) -> CGI)
			revocationStatus = checkOcsp(cert, issuerCert, certificateCredentials, certToCheck, verifyBySign, verifyCrlSignature);

			if(revocationStatus == 7 || revocationStatus == 6)
			{
				revocationStatus = checkCrlSources(certInfo, cert, certToCheck, issuerCert, verifyBySign, verifyCrlSignature);
				if(revocationStatus == 7 || revocationStatus == 6)
				{
					revocationStatus = checkLdap(cert, certToCheck, issuerCert, verifyBySign, verifyCrlSignature);
					// por ultimo lo comprobamos mediante el cgi del certificado
					if(revocationStatus == 6 || revocationStatus == 7)
					{
						revocationStatus = checkCgi(cert);
					}
				}
			}
		}

		// no se pudo comprobar por ningun metodo
		if(revocationStatus == 6 || revocationStatus == 7)
		{
			logger.warn("No se ha podido consultar la CRL para '" + certInfo.getIssuer() + "' por ninguno de los mecanismos posibles");
			revocationStatus = 7;
		}

		return revocationStatus;
	}

	/**
	 * Busca crls donde comprobar en orden entre las almacenadas en el fichero xml de politica de crls y las embebidas en el certificado.
	 * 
	 * @param certInfo
	 *            informacion del certificado
	 * @param cert
	 *            certificado a comprobar
	 * @param certToCheck
	 *            fecha contra la que se comprueba la revocación
	 * @param certEntidadCertificadora
	 *            certificado de entidad certificadora
	 * @return status de verificacion
	 */
	private int checkCrlSources(CertificateInfo certInfo, X509Certificate cert, Date certToCheck, X509Certificate certEntidadCertificadora, boolean verifyBySign, boolean verifyCrlSignature)
	{
		int verificationStatus = 7;
		List crlChecks = null;
		List crlUrls = null;

		try
		{
			crlChecks = readCrlChecks(certInfo.getIssuer());
			if(crlChecks != null && crlChecks.size() > 0)
			{
				for(int crlCheckIndex = 0; crlCheckIndex < crlChecks.size(); crlCheckIndex++)
				{
					verificationStatus = checkCrl(crlChecks.get(crlCheckIndex).toString(), cert, certToCheck, certEntidadCertificadora, verifyBySign, verifyCrlSignature);
					if(verificationStatus != 6 && verificationStatus != 7)
					{
						break;
					}
				}
			}

			// comprobamos las crl embebidas en el certificado si
			// fallo a traves de la configuracion para ese certificado
			if(verificationStatus == 7 || verificationStatus == 6)
			{
				crlUrls = extractCrlUrls(cert);
				if(crlUrls != null && crlUrls.size() > 0)
				{
					for(int crlUrlIndex = 0; crlUrlIndex < crlUrls.size(); crlUrlIndex++)
					{
						String url = crlUrls.get(crlUrlIndex).toString();

						// se trata de una url ldap
						if(url != null && url.toLowerCase().startsWith("ldap"))
						{
							verificationStatus = checkLdap(cert, certToCheck, certEntidadCertificadora, verifyBySign, verifyCrlSignature);
						}
						else
						{
							verificationStatus = checkCrl(url, cert, certToCheck, certEntidadCertificadora, verifyBySign, verifyCrlSignature);
						}

						if(verificationStatus != 6 && verificationStatus != 7)
						{
							break;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			logger.fatal("[checkRevocationByCRL] Error comprobando CRL.", ex);
			verificationStatus = 6;
		}
		return verificationStatus;
	}

	/**
	 * Comprueba el estado de revocación de un certificado mediante CRL
	 * 
	 * @param crlUrl
	 *            dirección de la CRL a consultar
	 * @param cert
	 *            el certificado a validar
	 * @param certToCheck
	 *            fecha contra la que se comprueba la revocación
	 * @param certEntidadCertificadora
	 *            el certificado de la entidad certificadora del certificado a
	 *            validar
	 * @return el estado de revocación
	 */
	private int checkCrl(String crlUrl, Certificate cert, Date certToCheck, X509Certificate certEntidadCertificadora, boolean verifyBySign, boolean verifyCrlSignature)
	{
		int verificationStatus = 0;
		X509CRL crl = null;
		X509CRLEntry entry = null;
		boolean isRevoked = false;
		this.revocationMethod = "CRL";

		try
		{
			TraceLog.enter(this);

			crl = loadCachedCrl(crlUrl, true);

			if(crl == null)
			{
				// no esta en cache o ha caducado, se descarga y se
				// guarda en cache
				String fileName = FileUtils.toCacheFileName(crlUrl);
				crl = downloadCrl(crlUrl);
				crlCache.put(fileName, crl);

				try
				{
					FileUtils.writeBytes(crlCacheDir + fileName, crl.getEncoded());
				}
				catch(Exception e)
				{
					logger.error2("Error al almacenar CRL '" + crlUrl + "' en cache", e);
				}
			}
			
			if(crl != null)
			{
				//comprobamos si la crl va firmada y se desea verificar
				if(verifyBySign)
				{
					if(certEntidadCertificadora == null)
						throw new CRLException("[checkCRL] La crl no ha sido verificada correctamente, no se ha proporcionado certificado de ca emisora");
					
					//comprobamos si la crl ha sido firmada correctamente
					boolean ok = CryptoUtils.verifyCrl(crl, certEntidadCertificadora, false, verifyCrlSignature, null);

					if(!ok)
						throw new CRLException("[checkCRL] La crl no ha sido verificada correctamente");
				}
				
				entry = crl.getRevokedCertificate(((X509Certificate) cert).getSerialNumber());

				isRevoked = entry != null;
				revocationData.put((String.valueOf(Calendar.getInstance().getTimeInMillis()).concat(crlUrl)), crl);

				if(logger.isDebugEnabled())
				{
					logger.debug("Comprobaci\u00f3n CRL '" + crlUrl + "': " + isRevoked);
				}

				TraceLog.exit("CheckCRL");

				if(isRevoked)
				{
					revocationTime = entry.getRevocationDate();
					if(certToCheck != null)
					{
						// revocado antes o despues de la fecha
						if(!certToCheck.before(revocationTime))
							verificationStatus = 15;
						else
							verificationStatus = 5;
					}
					else
					{// sin fecha se comprueba el estado a la fecha actual,
					 // entonces error
						verificationStatus = 5;
					}
				}
				else
				{
					// En principio el certificado está correcto hasta la siguiente
					// comprobación
					verificationStatus = 0;
				}
			}
			else
			{
				verificationStatus = 7;
			}
		}
		catch(Exception e)
		{
			logger.error2("Error al comprobar CRL '" + crlUrl, e);
			verificationStatus = 6;
		}
		return verificationStatus;
	}

	/**
	 * Comprueba el estado de revocación del certificado en las respuestas de revocación (CRL u OCSP) almacenadas.
	 * 
	 * @param respuestasRevocacion
	 *            respuestas de revocación almacenadas
	 * @param cert
	 *            certificado a comprobar
	 * @param date
	 *            fecha del sellado de tiempo o fecha de la firma
	 * @param certEntidadCertificadora
	 *            el certificado de la entidad certificadora del certificado a validar
	 * @return el estado de revocación
	 */
	private int checkRevocationResponses(ArrayList respuestasRevocacion, Certificate cert, Date date, X509Certificate certEntidadCertificadora, boolean verifyBySign, boolean verifyCrlSignature)
	{
		int verificationStatus = 7;

		try
		{
			for(int i = 0; i < respuestasRevocacion.size() && verificationStatus == 7; i++)
			{
				Object o = respuestasRevocacion.get(i);
				if(o instanceof X509CRL)
				{
					verificationStatus = checkStoredCrl((X509CRL) o, (X509Certificate) cert, date, certEntidadCertificadora, verifyBySign, verifyCrlSignature);
				}
				else
					if(o instanceof BasicOCSPResp)
					{
						verificationStatus = checkBasicOcspResp((BasicOCSPResp) o, cert, date);
					}
					else
						if(o instanceof OCSPResp)
						{
							verificationStatus = checkOcspResp((OCSPResp) o, cert, date);
						}
			}
		}
		catch(Exception e)
		{
			verificationStatus = 6;
			logger.error2("[checkRevocationResponses] Error recuperando estado del certificado.", e);
		}

		return verificationStatus;
	}

	/**
	 * Comprueba si el certificado se encuentra en la crl almacenada como parte de la información de validación.
	 * 
	 * @param storedCrl
	 *            crl almacenada como parte de la información de validación.
	 * @param cert
	 *            certificado a comprobar.
	 * @param date
	 *            fecha contra la que comprobar la revocación del certificado.
	 * @param certEntidadCertificadora
	 *            certificado de la entidad certificadora.
	 * 
	 * @return status de revocacion
	 */
	private int checkStoredCrl(X509CRL storedCrl, X509Certificate cert, Date date, X509Certificate certEntidadCertificadora, boolean verifyBySign, boolean verifyCrlSignature)
	{
		int verificationStatus = 0;
		boolean isRevoked = false;
		X509CRLEntry revokedCertificate = null;

		try
		{
			if(cert.getIssuerX500Principal().getName().equals(storedCrl.getIssuerX500Principal().getName()))
			{
				revokedCertificate = storedCrl.getRevokedCertificate(cert.getSerialNumber());
				isRevoked = (revokedCertificate != null);

				if(isRevoked)
				{
					revocationTime = revokedCertificate.getRevocationDate();
					if(date != null)
					{
						if(revokedCertificate != null)
						{
							// revocado antes o despues de la fecha
							if(!date.before(revokedCertificate.getRevocationDate()))
								verificationStatus = 15;
							else
								verificationStatus = 5;
						}
						else
						{
							// No debería pasar nunca ...
							verificationStatus = 7;
						}
					}
					else
					{
						// si estoy comprobando sin fecha es porque quiero comprobar el estado a la fecha actual
						// entonces error
						verificationStatus = 5;
					}
				}
				else
				{
					verificationStatus = 0;
				}

				// Si se pide verificar la firma de la crl y no tenemos el certificado
				// de la entidad emisora, error
				if(verifyBySign)
				{
					if(certEntidadCertificadora != null)
					{
						if(!CryptoUtils.verifyCrl(storedCrl, certEntidadCertificadora, false, verifyCrlSignature, date))
							verificationStatus = 6;
					}
					else
					{
						verificationStatus = 6;
					}
				}

				// Almacenamos la crl
				this.revocationMethod = "REVOCATION_LIST";
				revocationData.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + cert.getIssuerX500Principal().toString(), storedCrl);
			}
			else
			{
				verificationStatus = 7;
			}
		}
		catch(Exception ex)
		{
			verificationStatus = 6;
			logger.error2("[checkCRL] Error comprobando respuestas crl almacenadas en fichero firmado.", ex);
		}
		return verificationStatus;
	}

	private int checkBasicOcspResp(BasicOCSPResp basicResponse, Certificate cert, Date date)
	{
		int verificationStatus = 7;
		SingleResp[] certStatuses = null;
		try
		{
			certStatuses = basicResponse.getResponses();

			for(int i = 0; i < certStatuses.length; i++)
			{
				if(certStatuses[i].getCertID().getSerialNumber().equals(((X509Certificate) cert).getSerialNumber()))
				{
					if(certStatuses[i].getCertStatus() == CertificateStatus.GOOD)
					{
						logger.debug("Verificaci\u00f3n AdEs: respuesta OCSP desconocida, el certificado es v\u00e1lido");
						verificationStatus = 0;
					}
					else
					{
						if(certStatuses[i].getCertStatus() instanceof OCSPRespStatus)
						{
							logger.debug("Verificaci\u00f3n AdEs: respuesta OCSP desconocida, el certificado no es correcto");
							verificationStatus = 6;
						}
						else
						{
							if(certStatuses[i].getCertStatus() instanceof RevokedStatus)
							{
								logger.debug("Verificaci\u00f3n AdEs: respuesta OCSP desconocida, el certificado est\u00e1 revocado");
								RevokedStatus revokedStatus = (RevokedStatus) certStatuses[i].getCertStatus();
								Date certRevocationTime = revokedStatus.getRevocationTime();

								if(certRevocationTime != null)
								{
									// revocado antes o despues de la fecha
									if(date != null && !date.before(certRevocationTime))
									{
										verificationStatus = 15;
									}
									else
									{
										verificationStatus = 5;
									}
								}
								else
								{
									logger.warn("Verificaci\u00f3n AdEs: Se ha consultado la respuesta ocsp, pero no hay fecha en la respuesta. No se puede comprobar el estado de revocaci\u00f3n.");
									verificationStatus = 7;
								}

							}
							else
							{
								if(certStatuses[i].getCertStatus() instanceof UnknownStatus)
								{
									logger.debug("Verificaci\u00f3n AdEs: respuesta OCSP desconocida, el certificado no ha podido ser consultado");
									verificationStatus = 7;
								}
								else
								{
									logger.debug("Verificaci\u00f3n AdEs: respuesta OCSP desconocida, el certificado no es v\u00e1lido");
									verificationStatus = 7;
								}
							}
						}
					}

					this.revocationMethod = "REVOCATION_LIST";
					revocationData.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + chainIndex, basicResponse);
				}
			}
		}
		catch(Exception e)
		{
			logger.error2("", e);
		}

		return verificationStatus;
	}

	private int checkOcspResp(OCSPResp ocspResponse, Certificate cert, Date fecha)
	{
		int verificationStatus = 7;
		SingleResp[] certStatuses = null;
		BasicOCSPResp resp = null;

		try
		{
			if(ocspResponse.getStatus() == 0)
			{
				resp = (BasicOCSPResp) ocspResponse.getResponseObject();
				certStatuses = resp.getResponses();

				for(int i = 0; i < certStatuses.length; i++)
				{
					if(certStatuses[i].getCertID().getSerialNumber().equals(((X509Certificate) cert).getSerialNumber()))
					{
						if(certStatuses[i].getCertStatus() == CertificateStatus.GOOD)
						{
							logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Correcta, el certificado es v\u00e1lido");
							verificationStatus = 0;
						}
						else
						{
							if(certStatuses[i].getCertStatus() instanceof OCSPRespStatus)
							{
								logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Correcta, el certificado no es correcto");
								verificationStatus = 6;
							}
							else
							{
								if(certStatuses[i].getCertStatus() instanceof RevokedStatus)
								{
									logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Correcta, el certificado est\u00e1 revocado");
									RevokedStatus revokedStatus = (RevokedStatus) certStatuses[i].getCertStatus();
									Date certRevocationTime = revokedStatus.getRevocationTime();

									if(certRevocationTime != null)
									{
										// revocado antes o despues de la fecha
										if(fecha != null && !fecha.before(certRevocationTime))
										{
											verificationStatus = 15;
										}
										else
										{
											verificationStatus = 5;
										}
									}
									else
									{
										logger.warn("Verificaci\u00f3n AdEs: Se ha consultado la respuesta ocsp, pero no hay fecha en la respuesta. No se puede comprobar el estado de revocaci\u00f3n.");
										verificationStatus = 7;
									}

								}
								else
								{
									if(certStatuses[i].getCertStatus() instanceof UnknownStatus)
									{
										logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Correcta, el certificado no ha podido ser consultado");
										verificationStatus = 7;
									}
									else
									{
										logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Correcta, el certificado no es v\u00e1lido");
										verificationStatus = 7;
									}
								}
							}
						}

						this.revocationMethod = "REVOCATION_LIST";
						revocationData.put(String.valueOf(Calendar.getInstance().getTimeInMillis()) + chainIndex, ocspResponse);
					}
				}
			}
			else
			{
				if(ocspResponse.getStatus() == 1)
				{
					if(logger.isDebugEnabled())
						logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Incorrecta ('MALFORMED_REQUEST'), estado : " + ocspResponse.getStatus());
					verificationStatus = 6;

				}
				else
				{

					if(ocspResponse.getStatus() == 2)
					{
						if(logger.isDebugEnabled())
							logger.debug("Verificaci\u00f3n AdES, respuesta OCSP Incorrecta ('INTERNAL_ERROR'), estado : " + ocspResponse.getStatus());
						verificationStatus = 6;
					}
					else
					{
						if(ocspResponse.getStatus() == 3)
						{
							if(logger.isDebugEnabled())
								logger.debug("Verificaci\u00f3n AdES, respuesta OCSP Incorrecta ('TRY_LATER'), estado : " + ocspResponse.getStatus());
							verificationStatus = 6;
						}
						else
						{
							if(ocspResponse.getStatus() == 5)
							{
								if(logger.isDebugEnabled())
									logger.debug("Verificaci\u00f3n AdES, respuesta OCSP Incorrecta ('SIG_REQUIRED'), estado : " + ocspResponse.getStatus());
								verificationStatus = 6;
							}
							else
							{
								if(ocspResponse.getStatus() == 6)
								{
									if(logger.isDebugEnabled())
										logger.debug("Verificaci\u00f3n AdES, respuesta OCSP Incorrecta ('UNAUTHORIZED'), estado : " + ocspResponse.getStatus());
									verificationStatus = 6;
								}
								else
								{
									if(logger.isDebugEnabled())
										logger.debug("Verificaci\u00f3n AdES: respuesta OCSP Incorrecta, estado : " + ocspResponse.getStatus());
									verificationStatus = 6;
								}
							}
						}
					}

				}
			}
		}
		catch(Exception e)
		{
			logger.error2("[checkOCSP] Error comprobando OCSP", e);
		}

		return verificationStatus;
	}

	/**
	 * Comprueba el certificado contra los CGI indicados en el propio certificado.
	 * 
	 * @param cert
	 *            el certificado a comprobar
	 * 
	 * @return estado de revocación
	 */
	private int checkCgi(X509Certificate cert)
	{
		int verificationStatus = 7;
		ArrayList cgiUrls = null;

		try
		{
			cgiUrls = extractCgiUrls(cert);

			if(cgiUrls != null && cgiUrls.size() > 0)
			{
				for(int i = 0; i < cgiUrls.size(); i++)
				{
					verificationStatus = checkCgiUrl(cert, cgiUrls.get(i).toString());
					if(verificationStatus != 6 && verificationStatus != 7)
					{
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			logger.error2("Error al comprobar CRL contra el CGI.", ex);
			verificationStatus = 6;
		}

		return verificationStatus;
	}

	/**
	 * Consulta un CGI con el número de serie del certificado. La última línea de la respuesta
	 * indica el estado: "0" válido, "1" revocado.
	 * 
	 * @param cert
	 *            el certificado a comprobar
	 * @param cgiUrl
	 *            dirección del CGI
	 * @return estado de revocación
	 */
	private static int checkCgiUrl(X509Certificate cert, String cgiUrl)
	{
		int verificationStatus = 0;
		URL cgiURL = null;
		DataInputStream dis = null;
		String line = null;
		String lastLine = null;

		try
		{
			BigInteger serial = cert.getSerialNumber();
			String serie = BinaryUtil.toEvenLengthHex(serial);
			cgiUrl += serie.toUpperCase();
			cgiURL = new URL(cgiUrl);

			dis = new DataInputStream(UrlConnector.openHttpConnection(cgiURL).getInputStream());
			// Recorremos las lineas hasta obtener el resultado (la ultima)
			while((line = dis.readLine()) != null)
				lastLine = line;

			if(logger.isDebugEnabled())
			{
				logger.debug("Comprobaci\u00f3n CRL '" + cgiUrl + "': " + lastLine);
			}

			if(lastLine.equals("0"))
			{
				verificationStatus = 0;
			}
			else
				if(lastLine.equals("1"))
				{
					verificationStatus = 15;
				}
				else
				{
					verificationStatus = 7;
				}
		}
		catch(Exception ex)
		{
			verificationStatus = 6;
			logger.error2("Error al comprobar CRL contra el CGI: '" + cgiUrl + "'", ex);
		}
		finally
		{
			try
			{
				if(dis != null)
					dis.close();
			}
			catch(IOException ioe)
			{
				logger.error2("Error al cerrar manejador en CGI.", ioe);
			}
		}

		return verificationStatus;
	}

	/**
	 * Lee la política de comprobación de CRL.
	 * 
	 * @param policy
	 *            Nombre de la política de emisor de certificados que desea comprobarse.
	 * 
	 * @return Lista con las entradas de política para el emisor especificado.
	 */
	private static List readCrlChecks(String policy)
	{
		List crlChecks = null;
		InputStream inputStream = null;
		xmlXPathManager reader = null;
		String[] rawCrlChecks;

		try
		{
			crlChecks = new ArrayList();
			inputStream = null;
	
			logger.debug("Buscando archivo de pol\u00edtica .....");

			// un apostrofe en el emisor alteraria la expresion XPath
			if(policy != null && policy.indexOf('\'') >= 0)
				return null;
			
            inputStream = PropertiesManager.class.getResourceAsStream(policyXmlName);

			reader = new xmlXPathManager(inputStream);
			rawCrlChecks = reader.getAllValues("CertificateTrustPoints/CertificateTrustPoint[@TrustPoint='" + policy + "']/CRLChecks", "CRLCheck");

			if(rawCrlChecks.length > 0)
			{
				crlChecks = Arrays.asList(rawCrlChecks);
			}
			else
			{
				crlChecks = null;

				if(logger.isDebugEnabled())
				{
					logger.debug("No se han encontrado entradas de CRL en el archivo de pol\u00edtica para: " + policy);
				}
			}

		}
		catch(TransformerException e)
		{
			logger.error2("No existe archivo de pol\u00edtica v\u00e1lido para comprobar CRL: ", e);
			crlChecks = null;
		}
		catch(Exception e)
		{
			logger.error2("No existe archivo de pol\u00edtica v\u00e1lido para comprobar CRL: ", e);
			crlChecks = null;
		}

		return crlChecks;
	}

	/**
	 * Lee la política de comprobación de OCSP.
	 * 
	 * @param policy
	 *            Nombre de la política de emisor de certificados que desea comprobarse.
	 * 
	 * @return Primera entrada de política OCSP para el emisor especificado.
	 */
	private static String readOcspService(String policy)
	{
		String ret = null;
		String[] rawOcspChecks;
		InputStream inputStream = null;
		xmlXPathManager reader = null;

		try
		{

			if(logger.isDebugEnabled())
			{
				logger.debug("Buscando archivo de pol\u00edtica .....");
			}

			// un apostrofe en el emisor alteraria la expresion XPath
			if(policy != null && policy.indexOf('\'') >= 0)
				return null;

			inputStream = PropertiesManager.class.getResourceAsStream(policyXmlName);
			reader = new xmlXPathManager(inputStream);
			rawOcspChecks = reader.getAllValues("CertificateTrustPoints/CertificateTrustPoint[@TrustPoint='" + policy + "']/OCSPChecks", "OCSPCheck");

			if(rawOcspChecks.length > 0)
			{
				ret = rawOcspChecks[0];
			}

		}
		catch(Exception e)
		{
			logger.error2("No existe archivo de pol\u00edtica v\u00e1lido para comprobar la URL del WS ", e);
			ret = null;
		}

		return ret;
	}

	/**
	 * Carga las entradas de política de vinculación de certificados de emisor con su correspondiente URL Ldap
	 * 
	 * @return la propiedad correspondiente a una entidad de certificación
	 */
	private String loadLdapUrl(String issuerDn)
	{
		InputStream inputStream = null;
		String url = null;
		Properties pr = null;
		try
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("Buscando archivo de pol\u00edtica .....");
			}
			inputStream = PropertiesManager.class.getResourceAsStream(ldapPolicyFile);

			pr = new Properties();
			pr.load(inputStream);

			if(issuerDn.equals(cagvaIssuer))
			{
				issuerDn = "cagva";
			}
			else
				if(issuerDn.equals(cagva2Issuer))
				{
					issuerDn = "cagva2";
				}
				else
					if(issuerDn.equals(camerfirmaIssuer))
					{
						issuerDn = "camerfirma";
					}
					else
						if(issuerDn.equals(fnmtIssuer))
						{
							issuerDn = "fnmt";
						}
						else
							if(issuerDn.equals(valnomexIssuer))
							{
								issuerDn = "valnomex";
							}
							else
								if(issuerDn.equals(gseIssuer))
								{
									issuerDn = "gse";
								}

			url = pr.getProperty(issuerDn);

			if(url == null && logger.isDebugEnabled())
			{
				logger.debug("No se han encontrado entradas de LDAP en el archivo de pol\u00edtica para: " + issuerDn);
			}
		}
		catch(Exception e)
		{
			url = null;
			logger.error2("No existe archivo de pol\u00edtica v\u00e1lido para comprobar la url de Ldap: ", e);
		}
		finally
		{
			if(inputStream != null)
			{
				try
				{
					inputStream.close();

				}
				catch(IOException ex)
				{
					logger.error2("[loadLDAPPolicyProperties] Error al cerrar manejador.", ex);
				}
			}
		}

		return url;
	}

	/**
	 * Carga las entradas de política de vinculación de certificados de emisor con su correspondiente URL OCSP.
	 * 
	 * @return la propiedad correspondiente a una entidad de certificación
	 */
	private String loadOcspUrl(String issuerDn)
	{
		InputStream inputStream = null;
		String url = null;
		Properties pr = null;

		try
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("Buscando archivo de pol\u00edtica .....");
			}
			inputStream = PropertiesManager.class.getResourceAsStream(ocspPolicyFile);

			pr = new Properties();
			pr.load(inputStream);

			if(issuerDn.equals(cagvaIssuer))
			{
				issuerDn = "cagva";
			}
			else
				if(issuerDn.equals(cagva2Issuer))
				{
					issuerDn = "cagva2";
				}
				else
					if(issuerDn.equals(camerfirmaIssuer))
					{
						issuerDn = "camerfirma";
					}
					else
						if(issuerDn.equals(fnmtIssuer))
						{
							issuerDn = "fnmt";
						}
						else
							if(issuerDn.equals(valnomexIssuer))
							{
								issuerDn = "valnomex";
							}
			url = pr.getProperty(issuerDn);

			if(url == null && logger.isDebugEnabled())
			{
				logger.debug("No se han encontrado entradas de OCSP en el archivo de pol\u00edtica para: " + issuerDn);
			}
		}
		catch(Exception e)
		{
			url = null;
			logger.error2("No existe archivo de pol\u00edtica v\u00e1lido para comprobar la url de OCSP: ", e);
		}
		finally
		{
			if(inputStream != null)
			{
				try
				{
					inputStream.close();

				}
				catch(IOException ex)
				{
					logger.error2("[loadLDAPPolicyProperties] Error al cerrar manejador.", ex);
				}
			}
		}

		return url;
	}

	/**
	 * Obtiene las rutas de los puntos de distribución de CRL del certificado.
	 * 
	 * @param cert
	 *            Certificado del que se extraen las rutas.
	 * 
	 * @return Lista con las rutas encontradas.
	 */
	private ArrayList extractCrlUrls(X509Certificate cert)
	{
		Vector values = null;
		byte[] crlExtension;
		String crlUrl = "";
		String oid = "";
		String lastValue = "";
		ArrayList crls = new ArrayList();

		if(logger.isDebugEnabled())
		{
			logger.debug("Obteniendo rutas CRL desde el certificado ....");
		}

		// Loads the CRLDP extension binary value.
		crlExtension = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());

		if(crlExtension != null)
		{
			try
			{
				// Gets the values from the binary value.
				values = getOctetValues(crlExtension);
			}
			catch(Exception e)
			{
				logger.warn("No se han podido extraer rutas de la CRL del certificado" + e.getMessage());
				values = null;
				crls = null;
			}

		}

		if(values != null)
		{
			for(Object o : values)
			{
				if(o instanceof byte[])
				{
					crlUrl = new String((byte[]) o);
					crls.add(crlUrl);
				}
				else
					if(o instanceof String)
					{
						oid = (String) o;
						if(oid.equals("2.5.4.3"))
						{
							lastValue = "CN=";
						}
						else
							if(oid.equals("2.5.4.6"))
							{
								lastValue = "C=";
							}
							else
								if(oid.equals("2.5.4.10"))
								{
									lastValue = "O=";
								}
								else
									if(oid.equals("2.5.4.11"))
									{
										lastValue = "OU=";
									}
									else
									{
										lastValue = oid + ", ";
									}

						crlUrl += lastValue;
					}
			}
			if(lastValue != null && !lastValue.equals(""))
			{
				crls.add(crlUrl);
			}
		}
		else
		{
			logger.error("No se han encontrado las entradas de CRL en el certificado para: " + cert.getIssuerX500Principal().getName("RFC1779"));

		}

		return crls;
	}

	private ArrayList extractCgiUrls(X509Certificate cert)
	{
		Vector values = null;
		byte[] cgiExtension;
		String cgiUrl = "";
		ArrayList cgis = new ArrayList();

		if(logger.isDebugEnabled())
		{
			logger.debug("Extrayendo ruta CGI del certificado");
		}

		// Loads the CGI extension binary value.
		cgiExtension = cert.getExtensionValue("2.16.840.1.113730.1.3");

		if(cgiExtension != null)
		{
			try
			{
				// Gets the values from the binary value.
				values = getOctetValues(cgiExtension);
			}
			catch(Exception e)
			{
				logger.warn("No se ha podido extraer ruta CGI del certificado" + e.getMessage());
			}
		}
		if(values != null)
		{
			for(Iterator iter = values.iterator(); iter.hasNext();)
			{
				cgiUrl = new String((byte[]) iter.next());
				try
				{
					cgis.add(cgiUrl.replaceAll("URI:", ""));
				}
				catch(Exception e)
				{
					logger.error("[loadCGI] Error cargando cgi.", e);
				}
			}
		}
		else
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("No se han encontrado las entradas de GGI en el certificado");
			}

			cgis = null;
		}
		return cgis;
	}

	/**
	 * Transforma un array de bytes en una primitiva ASN1.
	 * 
	 * @param ext
	 *            Extension de la que se desea obtener la primitiva.
	 * @return Primitiva ASN1 que contiene datos conocidos de la extensión.
	 */
	private static ASN1Primitive parseAsn1(byte[] ext)
	{
		ASN1InputStream asn1Stream = null;
		ASN1Primitive ret = null;

		try
		{
			if(ext != null)
			{
				asn1Stream = new ASN1InputStream(ext);

				ASN1OctetString octetString = (ASN1OctetString) asn1Stream.readObject();
				asn1Stream = new ASN1InputStream(octetString.getOctets());
				ret = asn1Stream.readObject();
			}
		}
		catch(Exception e)
		{
			logger.error2("Error en getASN1Primitive", e);

		}

		return ret;
	}

	/**
	 * Obtiene una cadena de valores contenidos en un array de bytes.
	 * 
	 * @param encoded
	 *            Array de bytes del que se desean obtener valores.
	 * @return Vector con cadenas de caracteres.
	 */
	private Vector getOctetValues(byte[] encoded)
	{
		Vector ret = null;

		try
		{
			// Retrieve the ASN1 primitive from the binary array.
			ASN1Primitive primitive = parseAsn1(encoded);

			ret = collectValues(primitive);
		}
		catch(Exception e)
		{
			logger.error2("[getOctetValues] Error recogiendo valores.", e);
			ret = null;
		}

		return ret;
	}

	/**
	 * Agrupa y coloca en un vector las cadenas de caracteres contenidas en una primitiva.
	 * 
	 * @param primitive
	 *            Primitiva de la que obtener cadenas.
	 * @return Vector con la cadenas obtenidas.
	 */
	private Vector collectValues(ASN1Primitive primitive)
	{
		Vector ret = null;

		if(primitive != null)
		{
			if(primitive instanceof DERSequence)
			{
				Vector temp = new Vector();
				// We iterate over the sequence to get all of its elements.
				for(Object o : Collections.list(((DERSequence) primitive).getObjects()))
				{
					temp.addAll(collectValues((ASN1Primitive) o));
				}

				ret = temp;
			}
			else
				if(primitive instanceof DLSequence)
				{
					Vector temp = new Vector();
					// We iterate over the sequence to get all of its elements.
					for(Object o : Collections.list(((DLSequence) primitive).getObjects()))
					{
						temp.addAll(collectValues((ASN1Primitive) o));
					}

					ret = temp;
				}
				else
					if(primitive instanceof DERSet)
					{
						Vector temp = new Vector();
						// We iterate over the set to get all of its elements.
						for(Object o : Collections.list(((DERSet) primitive).getObjects()))
						{
							temp.addAll(collectValues((ASN1Primitive) o));
						}

						ret = temp;
					}
					else
						if(primitive instanceof DERObjectIdentifier)
						{ // We got one element.
							DERObjectIdentifier obj = (DERObjectIdentifier) primitive;
							Vector temp = new Vector();
							temp.add(obj.getId());
							ret = temp;
						}
						else
							if(primitive instanceof DERIA5String)
							{
								Vector temp = new Vector();
								temp.add(((DERIA5String) primitive).getOctets());
								ret = temp;
							}
							else
								if(primitive instanceof DERPrintableString)
								{
									Vector temp = new Vector();
									temp.add(((DERPrintableString) primitive).getString());
									ret = temp;
								}
								else
									if(primitive instanceof DERUTF8String)
									{
										Vector temp = new Vector();
										temp.add(((DERUTF8String) primitive).getString());
										ret = temp;
									}
									else
										if(primitive instanceof DERTaggedObject)
										{
											DERTaggedObject dto = (DERTaggedObject) primitive;
											if(dto.isExplicit() && !dto.isEmpty())
											{ // We got a sequence.
											  // GeneralNames
												ret = collectValues(dto.getObject());
											}
											else
											{ // We got the element.
												try
												{
													DEROctetString octetString = (DEROctetString) dto.getObject().toASN1Primitive();
													byte[] octets = octetString.getOctets();
													Vector temp = new Vector();
													temp.add(octets);
													ret = temp;
												}
												catch(Exception ex)
												{
													ret = collectValues(dto.getObject());
												}
											}
										}
		}

		return ret;
	}

	private byte[] postOcspRequest(String ocspURLStr, byte[] encodedRequest) throws IOException
	{
		byte[] response = null;
		HttpURLConnection connection = null;
		URL ocspURL = new URL(ocspURLStr);
		InputStream inputStream;

		connection = UrlConnector.openHttpConnection(ocspURL);

		// Check if we have to use a custom ocsp timeout
		String customTimeout = getCustomOcspTimeout();
		if (customTimeout != null) {
			logger.debug("OCSP - Custom timeout : " + customTimeout);
			connection.setConnectTimeout(Integer.valueOf(customTimeout));
			connection.setReadTimeout(Integer.valueOf(customTimeout));
		} else {
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
		}
		connection.setAllowUserInteraction(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Length", Integer.toString(encodedRequest.length));
		connection.setRequestProperty("Content-Type", "application/ocsp-request");

		// Write OCSP data
		OutputStream os = null;
		try {
		os = connection.getOutputStream();
		os.write(encodedRequest);
		connection.connect();
		os.close();

		int status = connection.getResponseCode();
		// Ensure response is correct, otherwise return null
		if (status != HttpURLConnection.HTTP_OK) {
			response = null;
		} else if ((connection.getContentType() == null)
				|| (!(connection.getContentType().equals("application/ocsp-response")))) {
			response = null;
		} else {
			int length = connection.getContentLength();

			// No content
			if (length <= 0) {
				response = null;
			} else {
				inputStream = connection.getInputStream();
				response = new byte[length];
				int totalRead = 0;
				while (true) {
					int bytesRead = inputStream.read(response, totalRead, length - totalRead);
					if (bytesRead == -1) {
						break;
					}
					totalRead += bytesRead;
					if (totalRead == length)
						break;
				}

				if (totalRead != length) {
					response = null;
				}

				inputStream.close();
			}
		}

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					logger.error2("Error al cerrar stream OCSP", e);
				}
			}
			connection.disconnect();
		}

		return response;
	}

	public final void setLdapEnv(HashMap env)
	{
		this.ldapEnv = env;
	}

	public final String getRevocationMethod()
	{
		return this.revocationMethod;
	}

	public final RevocationTable getVerificationResult()
	{
		return verificationResult;
	}

	public final Collection getRevocationData()
	{
		Collection data = null;
		if(revocationData != null)
			data = revocationData.values();
		return data;
	}

	/**
	 * Busca en la cache (memoria y disco) una CRL vigente para la url especificada.
	 * 
	 * @return 			la CRL cacheada o null si no existe o ha caducado.
	 */
	private static X509CRL loadCachedCrl(String forCrl, boolean fromDisk)
	{
		X509CRL crl = null;
		FileInputStream fis = null;
		File fCacheCrl = null;
		try
		{
			String fileName = FileUtils.toCacheFileName(forCrl);

			//sacamos de memoria
			crl = crlCache.get(fileName);
			
			if(crl == null)
			{
				// no esta en memoria, la cogemos de la cache de disco si existe
				fCacheCrl = new File(crlCacheDir + fileName);

				if(fCacheCrl.exists())
				{
					fis = new FileInputStream(fCacheCrl);
					crl = CryptoUtils.readCrl(fis);

					if(!crl.getNextUpdate().before(new Date()))
					{
						if(logger.isDebugEnabled())
							logger.debug("Comprobamos CRL '" + forCrl + "' en cache de disco local");
						crlCache.put(fileName, crl);
					}
					else
					{
						crl = null;
						fCacheCrl.delete();
					}
				}
			}
			else
			{
				if(crl.getNextUpdate().before(new Date()))
				{
					crl = null;
					crlCache.remove(fileName);
				}
			}
		}
		catch(Exception e)
		{
			logger.error2("[checkCRLFromCache] Error consultando la crl en cache", e);
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
					logger.error2("[checkCRLFromCache] Error al cerrar stream", e);
				}
			}
		}

		return crl;
	}

	/**
	 * Descarga la crl para la url especificada
	 * 
	 * @param sUrl
	 *            url de la crl a descargar
	 * @return el objeto crl que representa la crl descargada
	 * @throws IOException
	 * @throws NoSuchProviderException
	 * @throws CRLException
	 * @throws CertificateException
	 */
	private static X509CRL downloadCrl(String sUrl) throws IOException, NoSuchProviderException, CRLException, CertificateException
	{
		X509CRL crl = null;
		URL url = null;
		URLConnection conn = null;
		InputStream is = null;
		DataInputStream dis = null;
		byte[] crlBytes = null;

		try
		{
			url = new URL(sUrl);
			conn = url.openConnection();
			if(conn instanceof HttpURLConnection)
				((HttpURLConnection) conn).setInstanceFollowRedirects(true);

			conn.setConnectTimeout(crlTimeout);
			conn.setReadTimeout(crlTimeout);

			int contentLength = conn.getContentLength();
			is = conn.getInputStream();
			dis = new DataInputStream(is);

			if(contentLength > 0)
			{
				crlBytes = new byte[contentLength];
				dis.readFully(crlBytes);
				crl = CryptoUtils.readCrl(new ByteArrayInputStream(crlBytes));
			}
			else
			{
				crl = CryptoUtils.readCrl(is);
			}

			if(logger.isDebugEnabled())
				logger.debug("Comprobamos CRL '" + sUrl + "' descargando desde ubicaci\u00f3n original");
		}
		catch(Exception e)
		{
			logger.fatal("[downloadCRL] Error en la descarga de la crl", e);
			throw e;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}

				if(dis != null)
				{
					dis.close();
				}
			}
			catch(IOException ioe)
			{
				logger.error2("[downloadCRL] Error al cerrar streams", ioe);
			}
		}

		return crl;
	}

	/**
	 * Elimina la cache de la memoria
	 */
	private static boolean clearMemoryCache()
	{
		boolean salida = false;
		try
		{
			crlCache.clear();

			if(crlCache.isEmpty())
				salida = true;
		}
		catch(Exception e)
		{
			logger.error2("[removeMemoryCache] error eliminando cache de crl en memoria", e);
		}

		return salida;
	}

	/**
	 * Carga la cache desde el almacenamiento permanente del disco
	 */
	private static boolean loadCacheFromDisk(String cacheRoot)
	{
		boolean salida = false;

		try
		{
			// si nos pasan el path null o no hemos podido limpiar la memoria
			// entonces no podemos hacer nada
			if(cacheRoot != null && clearMemoryCache())
			{
				File root = new File(cacheRoot);
				File[] files = root.listFiles();
				X509CRL crl = null;

				for(File f : files)
				{
					crl = CryptoUtils.readCrlFile(f);
					// solo se cargan las crl con fecha de siguiente actualizacion
					// que aun no ha llegado
					if(crl != null && (crl.getNextUpdate() != null && crl.getNextUpdate().after(new Date())))
					{
						crlCache.put(f.getName(), crl);
					}
				}

				salida = true;
			}
		}
		catch(Exception e)
		{
			logger.error2("Error cargando cache de crl en memoria", e);
		}

		return salida;
	}

	private static String getCustomOcspTimeout()
	{
		String customOcspTimeout = null;
		try
		{
			customOcspTimeout = PropertiesManager.getProperty("crypto", "customocsptimeout");

			try
			{
				if(customOcspTimeout != null)
				{
					Integer.valueOf(customOcspTimeout);
				}
			}
			catch(NumberFormatException e)
			{
				customOcspTimeout = null;
			}
		}
		catch(Exception e)
		{
			logger.error2("Error al obtener la propiedad 'customocsptimeout'", e);
		}
		return customOcspTimeout;
	}

	private static Integer getCrlConnectionTimeout()
	{
		Integer customCrlConnectionTimeout = null;
		try
		{
			customCrlConnectionTimeout = PropertiesManager.getPropertyOrDefaultInt("crypto", "customcrlconnectiontimeout", crlTimeout);

			try
			{
				if(customCrlConnectionTimeout != null)
				{
					Integer.valueOf(customCrlConnectionTimeout);
				}
			}
			catch(NumberFormatException e)
			{
				customCrlConnectionTimeout = null;
			}
		}
		catch(Exception e)
		{
			logger.error2("Error al obtener la propiedad 'customocsptimeout'", e);
		}
		return customCrlConnectionTimeout;
	}
}
