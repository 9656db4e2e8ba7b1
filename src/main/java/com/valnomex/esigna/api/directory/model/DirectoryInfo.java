package com.valnomex.esigna.api.directory.model;

/**
 * Datos del directorio (LDAP) del firmante que el firmante de documentos puede ofrecer; hoy no
 * ofrece ninguno.
 */
public class DirectoryInfo {
}
