package com.valnomex.esigna.crypto.components;

/**
 * Wrapper para calcular el hash de un string usando una librería nativa.
 */
public class DigestWrapper
{
    public DigestWrapper() {
    }

    /**
     * Carga la librería nativa indicada.
     * @param libraryPath ruta absoluta de la librería nativa
     */
    public DigestWrapper(String libraryPath) {
        System.load(libraryPath);
    }


    /**
     * Obtiene el hash a partir del string y el tipo de algoritmo especificado
     * @param data string que se le calculara el hash
     * @param alg algoritmo deseado para el hash
     * @return String con el hash calculado
     */
    private native String getDigest(String data, String alg);

    /**
     * Devuelve el hash para el string y algoritmo recibido
     * @param data String a partir del cual se calcula el hash
     * @param alg String para el algoritmo de hash
     * @return String que contiene el hash para data
     */
    public final String digest(String data, String alg)
    {
        return getDigest(data, alg);
    }
}
