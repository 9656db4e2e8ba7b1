package com.valnomex.esigna.files.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.tools.ant.DirectoryScanner;

/**
 * Clase para filtrar los archivos especificados por el usuario mediante las entradas
 * especificas para su implementacion, se puede filtrar solo ciertos tipos de archivos o
 * archivos fuera de un rango de valores especificos
 */
public class Directory {

    /**
     * Constructor de la clase, crea el DirectoryScanner de ant
     */
    public Directory() {
        // A single scanner is reused by every seek call, so includes and excludes set on it
        // earlier stay in force when the fields are later null.
        ds = new DirectoryScanner();
    }

    /**
     * Lista de archivos o directorios a incluir. '?', '*' y '**' pueden utilizarse como
     * comodines Identifica el directorio o archivo a revisar Default: null
     */
    String[] includes = null;

    /**
     * The exclude pattern to use, this list contain files or directories that must be
     * excluded
     */
    String[] excludes = null;

    /**
     * Directorio base en el cual se encuentra el archivo a revisar 'directory' es un
     * sinonimo de este atributo
     */
    String baseDir = null;

    /**
     * Objeto de tipo DirectoryScanner con su herramienta de filtracion y busqueda
     */
    DirectoryScanner ds = null;

    /**
     * Fecha maxima que puede tener el archivo a buscar Default: null
     */
    Date maxDate = null;

    /**
     * Fecha minima que puede tener el archivo a buscar Default: null
     */
    Date minDate = null;

    /**
     * Bandera para indicar si hay comparacion en el filtro de archivos o no Default:
     * false (Comparacion con case sensitive deshabilitado - no hay diferencia para
     * windows)
     */
    boolean caseSensitive = false;

    /**
     * Este elemento indica el tamano maximo del archivo Default: null (sin limite)
     */
    Long maxLength = null;

    /**
     * Este elemento indica el tamano minimo del archivo Default: null (sin limite)
     */
    Long minLength = null;

    /**
     * Bandera para indicar si se busca tambien en sub directorios Default: true
     */
    boolean subdirectories = true;

    /**
     * Metodo que permite el ingreso de un arreglo de filtros para el includes Lista de
     * archivos o directorios a incluir, debe cumpir unpor alguno de estos filltros para
     * que se tome en cuenta. Comodins como: '?', '*' y '**'
     * 
     * @param includes
     *            Arreglo de String con los filltros a aplicar
     */
    public void setIncludes(String[] includes) {
        // subdirectories is read only at this moment, so setSubdirectories must come first;
        // changing it afterwards does not rewrite the patterns. For example "*.pdf" becomes
        // "**\*.pdf". A null array throws NullPointerException.
        if (subdirectories) {
            this.includes = new String[includes.length];
            for (int i = 0; i < includes.length; i++) {
                this.includes[i] = "**\\" + includes[i];
            }
        } else {
            // Stored unprefixed, so patterns are matched from baseDir only.
            this.includes = includes;
        }
    }

    /**
     * Metodo que permite el ingreso de un arreglo de filtros para el excludes Lista de
     * archivos y directorios a excluir, no debe cumpir ninguno de estos filltros para que
     * se tome en cuenta. Comodins como: '?', '*' y '**'
     * 
     * @param excludes
     *            Arreglo de String con los filltros a aplicar
     */
    public void setExcludes(String[] excludes) {
        this.excludes = excludes;
    }

    /**
     * Metodo que permite setear la ruta base donde se iniciara a buscar
     * 
     * @param baseDir
     *            Ruta base a buscar
     */
    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Metodo que permite setear la opcion de buscar en sub directorios.
     * 
     */
    public void setSubdirectories(boolean subdirectories) {
        this.subdirectories = subdirectories;
    }

    /**
     * Metodo que permite activar o desactivar el case sensitive del filtrado, esto aplica
     * para archivos de tipo linux, para windows no hay diferencia
     * 
     * @param caseSensitive
     *            True para aplicar o False para desactivar
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Metodo que permite setear una fecha maxima a tomar en cuenta
     * 
     * @param maxDate
     *            Fecha maxima a validar
     */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Metodo que permite setear una fecha minima a tomar en cuenta
     * 
     * @param minDate
     *            Fecha minima a validar
     */
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    /**
     * Metodo que permite setear el tamano maximo de archivos a considerar
     * 
     * @param maxLength
     *            Tamano maximo del archivo
     */
    public void setMaxLength(Long maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Metodo que permite setear el tamano minimo de archovos a considerar
     * 
     * @param minLength
     *            tamano minimo de archivos
     */
    public void setMinLength(Long minLength) {
        this.minLength = minLength;
    }

    /**
     * Metodo que busca y valida los archivos y/o directorios mediante las entradas
     * ingreasadas por el usuario (Filtros similares), para luego crear una lista con los
     * elementos que cumplerion con los filltros.
     * 
     * @return ArrayList con los elementos seleccionados
     */
    public ArrayList seek() {
        // Return
        ArrayList rtn = null;

        try {
            // Aplicacion de el filtro de busqueda
            // Verificacion de si se especicaron archivos o directorios a excluir
            if (excludes != null) {
                ds.setExcludes(excludes);
            }

            // Verificacion de si se especicaron archivos o directorios a incluir
            if (includes != null) {
                ds.setIncludes(includes);
            }

            // A null baseDir throws NullPointerException here, which the catch turns into a null
            // result.
            ds.setBasedir(new File(baseDir));
            ds.setCaseSensitive(caseSensitive);
            ds.scan();

            // Creacion de un objeto arreglo de tipo String para obtener todos los
            // archivos resultado del filtrado
            String[] files = ds.getIncludedFiles();
            ArrayList filesSeek = new ArrayList(); // ArrayList creado inicialmente para
                                                   // agregar todos los elementos a la
                                                   // lista final

            String diaString = null; // dia en formato String
            String mesString = null; // mes en formato String
            String añoString = null; // año en formato String

            // Validacion de las fechas permitidas y y filtrado por tamano de archivo para
            // obtener solo los elementos especificos al usuario
            for (int i = 0; i < files.length; i++) {
                // getIncludedFiles gives paths relative to baseDir, so each one is resolved
                // against baseDir to read its date and size.
                File file = new File(baseDir, files[i]);

                // Validacion de minDate
                if (minDate != null) {
                    Date d = new Date(file.lastModified()); // Objeto tipo Date para
                                                            // obtener la fecha del archivo

                    // Creacion e inicializacion de fechaaux con la fecha del archivo para
                    // extraerle dia, mes y año en formato int
                    Calendar fechaaux = Calendar.getInstance();
                    fechaaux.setTime(d);
                    int dia = fechaaux.get(Calendar.DAY_OF_MONTH);
                    diaString = Integer.valueOf(dia).toString();

                    // Calendar.MONTH counts from zero; it does not affect the result, because the
                    // fields are only tested for equality.
                    int mes = fechaaux.get(Calendar.MONTH) + 1;
                    mesString = Integer.valueOf(mes).toString();

                    int año = fechaaux.get(Calendar.YEAR);
                    añoString = Integer.valueOf(año).toString();

                    // Seteando el objeto minDate en fechaaux y obteniendo dia, mes y
                    // year para compararlos con los extraidos de
                    // fechaaux (fecha del archivo)
                    fechaaux.setTime(minDate);
                    int dia2 = fechaaux.get(Calendar.DAY_OF_MONTH);
                    String diaString2 = Integer.valueOf(dia2).toString();

                    int mes2 = fechaaux.get(Calendar.MONTH) + 1;
                    String mesString2 = Integer.valueOf(mes2).toString();

                    int año2 = fechaaux.get(Calendar.YEAR);
                    String añoString2 = Integer.valueOf(año2).toString();

                    // Validacion de la fecha minima, si esta es igual a la actual, se
                    // toma en cuenta, de no ser igual debe ser superior para continuar, de
                    // lo contrario el archivo no se toma en cuenta
                    if (minDate.compareTo(new Date(file.lastModified())) >= 0) {
                        // A file at or before minDate is skipped unless it falls on the same
                        // calendar day in the default time zone. For example, with minDate at
                        // 10:00 on the 5th, a file from 08:00 on the 5th is kept and one from
                        // 23:00 on the 4th is dropped.
                        if (diaString.compareTo(diaString2) != 0
                            || mesString.compareTo(mesString2) != 0
                            || añoString.compareTo(añoString2) != 0) {
                            continue;
                        }
                    }
                }

                // Validacion de maxDate
                if (maxDate != null) {
                    Date d = new Date(file.lastModified()); // Objeto tipo Date para
                                                            // obtener la fecha del archivo

                    // Creacion e inicializacion de fechaaux con la fecha del archivo para
                    // extraerle dia, mes y año en formato int
                    Calendar fechaaux = Calendar.getInstance();
                    fechaaux.setTime(d);
                    int dia = fechaaux.get(Calendar.DAY_OF_MONTH);
                    diaString = Integer.valueOf(dia).toString();

                    int mes = fechaaux.get(Calendar.MONTH) + 1;
                    mesString = Integer.valueOf(mes).toString();

                    int año = fechaaux.get(Calendar.YEAR);
                    añoString = Integer.valueOf(año).toString();

                    // Seteando el objeto maxDate en fechaaux y obteniendo dia, mes y year
                    // para compararlos con los extraidos de
                    // fechaaux (fecha del archivo)
                    fechaaux.setTime(maxDate);

                    int dia2 = fechaaux.get(Calendar.DAY_OF_MONTH);
                    String diaString2 = Integer.valueOf(dia2).toString();

                    int mes2 = fechaaux.get(Calendar.MONTH) + 1;
                    String mesString2 = Integer.valueOf(mes2).toString();

                    int año2 = fechaaux.get(Calendar.YEAR);
                    String añoString2 = Integer.valueOf(año2).toString();

                    // Validacion de la fecha maxima, si esta es igual a la actual, se
                    // toma en cuenta, de no ser igual debe ser inferior para continuar, de
                    // lo contrario el archivo no se toma en cuenta
                    if (maxDate.compareTo(new Date(file.lastModified())) <= 0) {
                        // A file at or after maxDate is skipped unless it falls on the same
                        // calendar day, so a file from 18:00 on maxDate's day is kept.
                        if (diaString.compareTo(diaString2) != 0
                            || mesString.compareTo(mesString2) != 0
                            || añoString.compareTo(añoString2) != 0) {
                            continue;
                        }
                    }
                }

                // Validacion de que el tamaño del archivo no sea menor al permitido
                if (minLength != null) {
                    // Skips only when minLength is greater than the size, so the bound is
                    // inclusive; with 100, a 99-byte file is dropped and a 100-byte file is kept.
                    if (minLength.compareTo(file.length()) >= 0
                        && minLength.compareTo(file.length()) != 0) {
                        continue;
                    }
                }

                // Validacion de que el tamaño del archivo no sea mayor al permitido
                if (maxLength != null) {
                    // Skips only when maxLength is smaller than the size; with 100, a 100-byte
                    // file is kept and a 101-byte file is dropped.
                    if (maxLength.compareTo(file.length()) <= 0
                        && maxLength.compareTo(file.length()) != 0) {
                        continue;
                    }
                }

                // Si cumple todos los filtros se agrega este archivo a la lista global
                filesSeek.add(files[i]);
            }

            // Entries are paths relative to baseDir, as the scanner returned them.
            rtn = filesSeek;

        } // try
        catch (Exception e) {
            // Any failure gives null rather than an empty list, so callers must check for null.
            rtn = null;
        } // catch

        return rtn;

    }
}
