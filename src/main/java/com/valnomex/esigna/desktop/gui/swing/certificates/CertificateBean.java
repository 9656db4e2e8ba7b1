/*
 * Holds display-ready certificate data as plain strings (subject, common name, issuer, validity
 * dates and the Base64 encoding), plus an optional map of extended properties, a link to the
 * issuer's own bean and a repository icon. Callers fill it through setters. The properties dialog
 * reads the names and dates, lists the map's keys and writes the Base64 text to a file. Nothing is
 * parsed or validated, so each getter returns exactly what was last set, or null.
 */
package com.valnomex.esigna.desktop.gui.swing.certificates;

import java.util.Map;

import javax.swing.ImageIcon;

public class CertificateBean {

    private String subjectName;
    private String commonName;
    private String issuerName;
    /**
     * Validity dates are kept as already formatted text; the dialog shows them as they are, and
     * nothing here compares or parses them.
     */
    private String notBefore;
    private String notAfter;
    private String certB64;

    private String repositoryType;
    /**
     * Stays null until setRepositoryImg is called.
     */
    private ImageIcon repositoryImg = null;

    /**
     * Raw map: the dialog lists its keys in the map's own iteration order and shows a value by
     * calling toString on it.
     */
    private Map extendedProperties;

    /**
     * Another bean of this type, so beans can be linked into an issuer chain; may be null.
     */
    private CertificateBean issuerCertificate;

    public CertificateBean() {
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public Map getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(Map extendedProperties) {
        this.extendedProperties = extendedProperties;
    }

    public void setCertB64(String certB64) {
        this.certB64 = certB64;
    }

    public String getCertB64() {
        return certB64;
    }

    public void setIssuerCertificate(CertificateBean issuerCertificate) {
        this.issuerCertificate = issuerCertificate;
    }

    public CertificateBean getIssuerCertificate() {
        return issuerCertificate;
    }

    /**
     * The icon always comes from the same classpath image, whatever repository string is passed.
     */
    public void setRepositoryImg(String repository) {
        repositoryImg = new ImageIcon(this.getClass().getResource("/images/valnomex24.png"));
    }

    public ImageIcon getRepositoryImg() {
        return repositoryImg;
    }

    public void setRepositoryType(String repositoryType) {
        this.repositoryType = repositoryType;
    }

    public String getRepositoryType() {
        return repositoryType;
    }
}
