package com.valnomex.esigna.files.data;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Walks the tree with File rather than Ant. Includes are plain text matched against the absolute
 * path, not wildcard patterns. Directories are listed as well as files.
 */
public class MDirectory {

    /**
     * Lista de textos a buscar en la ruta de los archivos o directorios a incluir
     * Default: null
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
     * Fecha maxima que puede tener el archivo a buscar Default: null
     */
    Date maxDate = null;

    /**
     * Fecha minima que puede tener el archivo a buscar Default: null
     */
    Date minDate = null;

    String prueba = null;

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

    private static final LogToolbox log = LogToolbox.createLogInstance(MDirectory.class
        .getName());

    public void setIncludes(String[] includes) {

        // Kept as given; a null or empty array means every entry is included.
        this.includes = includes;

    }

    /**
     * Metodo que permite el ingreso de un arreglo de filtros para el excludes Lista de
     * archivos y directorios a excluir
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
     * Metodo que permite activar o desactivar el case sensitive del filtrado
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

    private void listRecursively(File fileOrDir, ArrayList marr) {

        // An excluded entry is neither listed nor, for a directory, entered.
        if (isExcluded(fileOrDir.getAbsolutePath()))
            return;

        // The directory itself, including baseDir, is listed when it passes the include filter,
        // and it then goes through the same date and size checks as the files.
        if (fileOrDir.isDirectory()) {
            if (includes != null) {
                if (includes.length > 0) {
                    if (DoFilterIncludes(fileOrDir.getAbsolutePath()))
                        marr.add(fileOrDir.getAbsolutePath());
                } else
                    marr.add(fileOrDir.getAbsolutePath());
            } else
                marr.add(fileOrDir.getAbsolutePath());

            File[] dirContents = fileOrDir.listFiles();
            // listFiles returns null when the directory cannot be read, and then its contents are
            // skipped without error.
            if (dirContents != null) {
                for (int i = 0; i < dirContents.length; i++) {
                    // With subdirectories false, only the files directly inside are visited, and
                    // no subdirectory is listed or entered.
                    if (subdirectories)
                        listRecursively(dirContents[i], marr);
                    else {
                        if (dirContents[i].isFile())
                            listRecursively(dirContents[i], marr);
                    }

                }
            }
        } else {
            if (includes != null) {
                if (includes.length > 0) {
                    if (DoFilterIncludes(fileOrDir.getAbsolutePath()))
                        marr.add(fileOrDir.getAbsolutePath());
                } else
                    marr.add(fileOrDir.getAbsolutePath());
            } else
                marr.add(fileOrDir.getAbsolutePath());
        }

    }

    private boolean isExcluded(String path) {
        if (excludes == null)
            return false;
        for (int i = 0; i < excludes.length; i++) {
            if (excludes[i] == null)
                continue;
            if (caseSensitive ? path.indexOf(excludes[i]) > -1 : path.toLowerCase(Locale.ROOT)
                .indexOf(excludes[i].toLowerCase(Locale.ROOT)) > -1)
                return true;
        }
        return false;
    }

    private boolean DoFilterIncludes(String path) {
        String[] mpath = null;
        boolean rtn = false;
        boolean exit = false;

        try {
            // Any path containing ".lock" anywhere is rejected before the includes are consulted;
            // for example "C:\data\x.lock.tmp" is rejected too.
            if (path.lastIndexOf(".lock") > -1) {
                rtn = false;
                exit = true;
            } else {
                for (int i = 0; i < includes.length; i++) {

                    if (caseSensitive) {
                        // Split the path by its backslash separators and compare each
                        // part exactly with the include
                        path = path.replace("\\", "##");
                        // Backslashes become "##" before splitting because split takes a regex;
                        // "C:\docs\in\a.pdf" gives "C:", "docs", "in" and "a.pdf", and the include
                        // "in" matches that whole segment. Paths using "/" remain one segment.
                        mpath = path.split("##");

                        if (mpath != null) {
                            for (int j = 0; j < mpath.length; j++) {
                                if (mpath[j].trim().equals(includes[i])) {
                                    rtn = true;
                                    exit = true;
                                    break;
                                }
                            }
                        }

                        if (exit)
                            break;
                        else if (i == includes.length - 1) {
                            rtn = false;
                            exit = true;
                            break;
                        }
                    } else if (path.toLowerCase(Locale.ROOT).indexOf(
                        includes[i].toLowerCase(Locale.ROOT)) > -1) {
                        // A plain substring match anywhere in the path, so the include "in" also
                        // matches "C:\bin\x.pdf".
                        rtn = true;
                        exit = true;
                        break;
                    }
                }
            }

            if (!exit)
                rtn = false;
        } catch (Exception ex) {
            // Errors are logged and count as no match.
            log.errorWithTrace("", ex);
            rtn = false;
        }

        return rtn;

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
            ArrayList files = new ArrayList();
            // A null baseDir throws NullPointerException, which the catch turns into a null
            // result; if baseDir is a plain file, the list holds just that file.
            listRecursively(new File(baseDir), files);

            ArrayList filesSeek = new ArrayList(); // ArrayList creado inicialmente para
                                                   // agregar todos los elementos a la
                                                   // lista final

            String diaString = null; // dia en formato String
            String mesString = null; // mes en formato String
            String añoString = null; // año en formato String

            // Validacion de las fechas permitidas y y filtrado por tamano de archivo para
            // obtener solo los elementos especificos al usuario
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i).toString());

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
                        // 10:00 on the 5th, a file from 08:00 on the 5th is kept.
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
                        // calendar day.
                        if (diaString.compareTo(diaString2) != 0
                            || mesString.compareTo(mesString2) != 0
                            || añoString.compareTo(añoString2) != 0) {
                            continue;
                        }
                    }
                }

                // Validacion de que el tamaño del archivo no sea menor al permitido
                if (minLength != null) {
                    // Skips only when minLength is greater than the size, so a file of exactly
                    // minLength bytes is kept. Directories are checked using their own length.
                    if (minLength.compareTo(file.length()) >= 0
                        && minLength.compareTo(file.length()) != 0) {
                        continue;
                    }
                }

                // Validacion de que el tamano del archivo no sea mayor al permitido
                if (maxLength != null) {
                    // Skips only when maxLength is smaller than the size, so a file of exactly
                    // maxLength bytes is kept.
                    if (maxLength.compareTo(file.length()) <= 0
                        && maxLength.compareTo(file.length()) != 0) {
                        continue;
                    }
                }

                // Si cumple todos los filtros se agrega este archivo a la lista global
                filesSeek.add(files.get(i).toString());
            }

            // Entries are absolute paths, unlike Directory, which returns paths relative to
            // baseDir.
            rtn = filesSeek;

        } // try
        catch (Exception e) {
            // Any failure gives null rather than an empty list, so callers must check for null.
            rtn = null;
        } // catch

        return rtn;

    }

}
