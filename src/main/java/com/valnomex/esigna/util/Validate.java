package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.LogToolbox;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class Validate {
    
    private static final LogToolbox log = LogToolbox.createLogInstance(Validate.class.getName());
    
    /**
     * Exactly eight digits, with no control letter.
     */
    public static boolean checkDni(String dni) {
        
        boolean result = false;
        if (dni != null && dni.length() == 8) {
            result = areDigits(dni);
        }
        return result;
    }

    public static boolean checkNif(String NIF){

        boolean result = false;
        Character d1 = null;
        String d2 = null;
        Character d3 = null;
        String twochar= null;

        try {
            if (!(NIF == null || NIF.equals(""))) {

                switch(NIF.length()){

                    case (9):

                        d1 = NIF.charAt(0);
                        if(isLetterAZ(d1.toString())){
                            if(d1.toString().toUpperCase().equals("M")){
                                d2 = NIF.substring(1,8);

                                if (isNumber(d2)){
                                    d3 = NIF.charAt(NIF.length()-1);
                                    if (calculateLetterNif(d2).equalsIgnoreCase(d3.toString())){
                                        result = true;
                                    }
                                    else{
                                        result = false;
                                    }
                                }else{
                                    result = false;
                                }
                            }
                            else{
                                result = false;
                            }
                        }else{
                            // Nine characters starting with a digit: eight digits plus the control
                            // letter, compared ignoring case. Example: 12345678 % 23 = 14, which
                            // picks "Z", so 12345678Z passes.
                            if(isNumber(d1.toString())){
                                d2 = NIF.substring(0,8);
                                if (isNumber(d2)){
                                    d3 = NIF.charAt(NIF.length()-1);
                                    if (calculateLetterNif(d2).equalsIgnoreCase(d3.toString())){
                                        result = true;
                                    }
                                    else{
                                        result = false;
                                    }
                                }
                                else{
                                    result = false;
                                }
                            }
                            else{
                                result = false;
                            }

                        }
                    break;

                    case(10):
                        twochar = NIF.substring(0,2);
                        if (twochar.equalsIgnoreCase("LL") || twochar.equalsIgnoreCase("KK") || twochar.equalsIgnoreCase("XX") || twochar.equalsIgnoreCase("YY")){
                            d2 = NIF.substring(2,9);
                            if(isNumber(d2)){
                                d3 = NIF.charAt(NIF.length()-1);
                                if (calculateLetterNif(d2).equalsIgnoreCase(d3.toString())){
                                    result = true;
                                }
                                else{
                                    result = false;
                                }
                            }
                            else{
                               result = false;
                            }
                        }
                        else{
                            result = false;
                        }
                    break;


                    default:
                        result = false;
                    break;
                }
            }else{
                result = false;
            }
        } catch (Exception ex) {
           // Any runtime failure gives false instead of propagating.
           result = false;
       } finally{
            d1 = null;
            d2 = null;
            d3 = null;
            twochar = null;
        }

        return result;
    }

    /**
     * Método que comprueba si es NIF o no
     * 
     * @param nif
     * @return
     */
    public static boolean checkNif_OLD(String nif) {

        boolean result = false;
        
        if (nif != null && nif.length() == 9) {
            String letraNif = nif.substring(nif.length()-1, nif.length()).toUpperCase();
            if (isLetterAZ(letraNif)) {
                String numeroNif = nif.substring(0, nif.length()-1).toUpperCase();
                if (areDigits(numeroNif)) {                    
                    result = checkLetterNif(numeroNif, letraNif);
                }
            } 
        }else if(nif != null && nif.length() == 10 && areDigits(nif.substring(0, nif.length()-1))) {
            // Ten characters, nine digits plus letter, are also accepted; a leading zero does not
            // change the value, so 012345678Z passes like 12345678Z.
            String letraNif = nif.substring(nif.length()-1, nif.length()).toUpperCase();
            if (isLetterAZ(letraNif)) {
                String numeroNif = nif.substring(0, nif.length()-1).toUpperCase();
                if (areDigits(numeroNif)) {                    
                    result = checkLetterNif(numeroNif, letraNif);
                }
            } 
        }
        
        return result;
    }
    
    /**
     * Método que comprueba si es CIF o no
     * 
     * @param cif
     * @return
     */
    public static boolean checkCif(String cif) {

        boolean result = false;
        // Allowed first letters for a CIF; any other first character fails at once.
        String[] digitoControl = {"A", "B", "C", "D", "E", "F", "G", "H", "K", "L", "M", "N", "P", "Q", "S"};
        
        // Longitud total CIF es 9
        if (cif != null && cif.length() == 9) {
            
            String letraOrganizacionCif = cif.substring(0, 1);
            // Validamos que la letra de la organización sea correcta
            boolean ok = false;
            for (int i = 0; i < digitoControl.length && !ok; i++) {
                if (letraOrganizacionCif.equalsIgnoreCase(digitoControl[i])) {
                    ok = true;
                }
            }
            
            if (ok) {
                String letraControlCif = cif.substring(cif.length()-1, cif.length()).toUpperCase();
                // The seven characters between the organisation letter and the final control
                // character.
                String numeroCif = cif.substring(1, cif.length()-1).toUpperCase();

                if (isLetterAZ(letraOrganizacionCif)) {
                    if (areDigits(numeroCif)) {                    
                        result = checkDigitControlCif(numeroCif, letraControlCif);
                    }
                }
            }
            
        }
        return result;
    }
        
    /**
     * Método que comprueba si coincide con la letra del Nif o no
     * 
     * @param numeroNif
     * @param letraNif
     * @return
     */
    public static boolean checkLetterNif(String numeroNif, String letraNif) {

        boolean result = false;
        
        if (!(numeroNif == null)&& !(letraNif == null)) {
            String letraNifCalculada = calculateLetterNif(numeroNif);
            result = letraNif.toUpperCase().equalsIgnoreCase(letraNifCalculada.toUpperCase());
        } else {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Método que comprueba si coincide con el digito de control cif o no
     * 
     * @param numeroCif
     * @param letraControl
     * @return
     */
    public static boolean checkDigitControlCif(String numeroCif, String letraControl) {

        boolean result = false;
        
        if (!(numeroCif == null)&& !(letraControl == null)) {
            String letraCifCalculada = "0";
            
            // A letter in the last position is checked against the letter table, anything else
            // against the numeric digit.
            if (isLetterAZ(letraControl)) {
                letraCifCalculada = calculateDigitControlCif(numeroCif.toUpperCase(), true);
            } else {
                letraCifCalculada = calculateDigitControlCif(numeroCif.toUpperCase(), false);
            }
            result = letraControl.toUpperCase().equalsIgnoreCase(letraCifCalculada.toUpperCase());
        } else {
            result = false;
        }
        
        return result;
    }
    
    
    /**
     * Método que calcula la letra del Nif en función del número
     * 
     * @param nif
     * @return
     */
    public static String calculateLetterNif(String nif) {
        
        // The number mod 23, 0 to 22, picks the letter.
        String cadena = "TRWAGMYFPDXBNJZSQVHLCKET";
        int posicion = 0;
        String letra = null;

        try {
            // A non-numeric value, one beyond the int range or a negative number throws here, and
            // null is returned.
            posicion = Integer.valueOf(nif) % 23;
            letra = cadena.substring(posicion, posicion + 1).toUpperCase();
            cadena = null;
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
            letra = null;
            cadena = null;
        }
        
        return letra;
    }
    
    /**
     * Método que calcula la letra o digito de control del CIF en función del número
     * 
     * @param numeroCif
     * @return
     */
    public static String calculateDigitControlCif(String numeroCif, boolean letra) {
        
        // The control value D indexes this table. Example for digits 1234567: A = 2+4+6 = 12;
        // doubling 1,3,5,7 gives 2,6,10,14, whose digit sums add to 2+6+1+5 = 14; C = 26, D =
        // (10-6) % 10 = 4, so the control is "D" or "4".
        String[] digitoControl = {"J", "A", "B", "C", "D", "E", "F", "G", "H", "I", "Z"};
        int A = 0;
        int B = 0;
        int D = 10;
        String resultado = null;

        /** Procedure to evaluate the control code of the tax identification number of trade partners. */
        try {

            /** Sumamos las posiciones pares */
            A = Integer.valueOf(numeroCif.substring(1, 2)) + Integer.valueOf(numeroCif.substring(3, 4)) + Integer.valueOf(numeroCif.substring(5, 6));

            /** Sumamos las posiciones impares */
            for (int i = 0; i <= 3; i++) {
                // Doubles the digits at indexes 0, 2, 4 and 6; a doubled value of 10 or more
                // contributes the sum of its two digits.
                String resultado1 = Integer.valueOf(Integer.valueOf(numeroCif.substring(i * 2, (i * 2) + 1)) * 2).toString();
                // sumamos las cifras de la cadena anterior
                int parcial = 0;
                for (int j = 0; j < resultado1.length(); j++) {
                    parcial = Integer.valueOf(resultado1.substring(j, j + 1)) + parcial;
                }
                B = parcial + B;
            }

            /** Sumamos ambas posiciones */
            int C = A + B;

            /** Obtenemos la decena y su siguiente o la propia decena */
            resultado = Integer.valueOf(C).toString();
            // Distance from the last digit of C up to the next ten, 0 to 9; a last digit of 0
            // gives 0, so C = 30 yields "J" or "0".
            D = (10 - Integer.valueOf(resultado.substring(resultado.length() - 1, resultado.length()))) % 10;
        } catch (Exception e) {
            // numeroCif needs at least seven digits, and characters past the seventh are ignored.
            // On any failure D becomes 10: "Z" in letter mode, "10" in digit mode.
            D = 10;
        }

        /** el resultado de la suma indicará la posición del código del control de la tabla digitoControl */
        if (letra) {
            resultado = digitoControl[D];
        } else {
            resultado = Integer.valueOf(D).toString();
        }

        return resultado;
    }
    
    /**
     * Método que para el NIE comprueba si es correcto
     * 
     * @param nie
     * @return
     */
    public static boolean checkNie(String nie) {

        // nie must not be null; only lengths 9 and 10 are considered.
        String nif = "0";
        boolean rtn = false;
        boolean exit = false;
        if (nie.length() == 9 || nie.length() == 10) {
            char caracter0 = nie.toUpperCase().charAt(0);
            // X, Y and Z become 0, 1 and 2 and the result is checked as a NIF. Example: X1234567L
            // turns into 01234567L; 1234567 % 23 = 19, which picks "L".
            if (caracter0 == 'X' || caracter0 == 'x') {
                nif = '0' + nie.substring(1, nie.length()).toUpperCase();
            }
            else if (caracter0 == 'Y' || caracter0 == 'y') {
                nif = '1' + nie.substring(1, nie.length()).toUpperCase();
            }
            else if (caracter0 == 'Z' || caracter0 == 'z') {
                nif = '2' + nie.substring(1, nie.length()).toUpperCase();
            }
            else { // error
             rtn = false;
             exit = true;
            }
            if (!exit && nif != null) {
                String letraNif = nif.substring(nif.length()-1, nif.length()).toUpperCase();
                if (isLetterAZ(letraNif)) {
                    String numeroNif = nif.substring(0, nif.length()-1);
                    if (areDigits(numeroNif)) {
                        rtn = Validate.checkLetterNif(numeroNif, letraNif);
                    }
                }
            }

        } else {
            rtn =  false;
        }
        return rtn;
    }
    
    /**
     * Comprueba si el documento es un NIF, CIF o NIE válido
     * @param document
     * @return rtn
     */
    public static boolean checkDocument(String document){
        boolean rtn = false;
        if(document == null){
            rtn = false;
        }else if(document.length() < 7 && document.length() > 10){
            rtn = false;
        }else{
            // Upper-cased so lowercase letters match; true if any of the NIF, CIF or NIE checks
            // passes.
            rtn =  (Validate.checkNif(document.toUpperCase()) || Validate.checkCif(document.toUpperCase()) || Validate.checkNie(document.toUpperCase()));
        }
        return rtn;
    }
    
    /**
     * Tipo de documento
     * @param document
     * @return rtn int 1 -> NIF, 2 -> NIE , 3 -> Pasaporte , 4 -> CIF
     */
    public static int isDocument(String document){
        String documento = null;
        int typedocument = 3;
        int rtn = 0;
        try{
            if(document == null){
                typedocument = 3;
            }else{
                documento = document.toUpperCase();

                // One leading '0' is removed before checking; an empty string throws here and is
                // reported as 3.
                if (documento.charAt(0)=='0') {
                    documento = documento.substring(1);
                }

                if(documento.length() < 7 && documento.length() > 10){
                    typedocument = 3;
                }else{
                    // All three checks run and later matches win: NIE over CIF over NIF. Anything
                    // matching none, including null, is reported as 3.
                    if(Validate.checkNif(documento)){
                        typedocument = 1;
                    }

                    if(Validate.checkCif(documento)){
                        typedocument = 4;
                    }

                    if(Validate.checkNie(documento)){
                        typedocument = 2;
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("document       : "+document);
                log.debug("Documento      : "+documento);
                log.debug("Tipo Documento : "+typedocument);
            }
            rtn = typedocument;
        }catch (Exception ex) {
            log.errorWithTrace("", ex);
            rtn = 3;
        } finally {
            documento = null;
        }
        return rtn;
    }
    
    /**
     * Tipo de documento
     * @param document
     * @return rtn String "Pasaporte"  ,"CIF" 
     */
    public static String isDocumentStr(String document){
        // Indexes match the codes of isDocument, with 5 for NIT.
        String[] tipoDocumento = {"Ninguno", "NIF", "NIE", "Pasaporte", "CIF", "NIT"};
        int tipo = 3;
        String documento = null;
        String rtn = null;
        try{
            if(document == null){
                tipo = 3;
            }else if (checkNit(document)){
                tipo = 5;
            }else{
                documento = document.toUpperCase();

                // Same single leading-zero removal as isDocument.
                if (documento.charAt(0)=='0') {
                    documento = documento.substring(1);
                }

                if(documento.length() < 7 && documento.length() > 10){
                    tipo = 3;
                }else{
                    // Here the first match wins, in the order NIF, CIF, NIE; an exception is
                    // reported as "Pasaporte".
                    if(Validate.checkNif(documento)){
                        tipo = 1;
                    } else if(Validate.checkCif(documento)){
                        tipo = 4;
                    } else if(Validate.checkNie(documento)){
                        tipo = 2;
                    }else{
                        tipo = 3;
                    }
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("document       : "+document);
                log.debug("Documento      : "+documento);
                log.debug("Tipo Documento : "+tipoDocumento[tipo]);
            }
            rtn = tipoDocumento[tipo];
        } catch (Exception ex) {           
            log.errorWithTrace("", ex);
            rtn = tipoDocumento[3];
        } finally {
            tipoDocumento = null;
            documento = null;
        }
        return rtn;
    }


    public static boolean isLetterAZ(String c){
        // isAlpha accepts any Unicode letter, not only A to Z, and gives false for an empty
        // string; c must not be null.
        return StringUtils.isAlpha(c.toUpperCase());
    }
    /**
     * isNumber
     * @param c
     * @return boolean
     */
    public static boolean isNumber(char c){
        // Convertimos el parametro char c a Integer
        boolean rtn = true;
        try{
            Integer.valueOf(String.valueOf(c));
        } catch(Exception e){
            rtn = false;
        }
        return rtn;
    }

    /**
     * Method that checks if a string is numerical
     * @param s String to check
     * @return TRUE si la cadena representa un valor numérico, FALSE en caso contrario.
     */
    public static boolean isNumber(String s){

        boolean rtn = false;

        if (s == null) {
            rtn = false;
        } else {
            // Accepts signs, decimals, exponents and hex forms such as "1.5" or "0x1F", not only
            // digits.
            rtn = NumberUtils.isNumber(s);
        }

        return rtn;
    }

    public static boolean areDigits(String s){
        boolean rtn = false;

        if (s == null) {
            rtn = false;
        } else {
            // Only the characters 0 to 9; an empty string gives false.
            rtn = NumberUtils.isDigits(s);
        }

        return rtn;
    }
    
    
    /** 
     * Algoritmo para validar la integridad de un C.C.C. (Código de Cuenta Corriente) 
     * según el cálculo de los dos dígitos de control correspondientes. 
     * El CCC consta de: 
     * -Entidad de 4 dígitos 
     * -Sucursal de 4 dígitos 
     * -Dígitos de control (DC) de 2 dígitos 
     * -Número de cuenta de 10 dígitos 
     * El método tiene cuatro parámetros, (entidad, sucursal, control y número de cuenta) 
     * no más, no menos. 
     * El método, utiliza el método obtenerDigito, para obtener cada uno de los dos 
     * dígitos de control. El primer dígito se extrae del bloque Entidad-Sucursal y 
     * el segundo del número de cuenta. Cada uno de estos bloques tiene 10 dígitos, 
     * a los cuales hay que aplicarles la siguiente matriz, valores, de forma que 
     * cada dígito se asocie a su valor (digito1*valor1, ....,digito10*valor10): 
     * valores = {1,2,4,8,5,10,9,7,3,6}
     * @param entidad Código de la entidad (4 dígitos)
     * @param sucursal Código de la sucursal (4 dígitos)
     * @param control Digitos de control (2 dígitos)
     * @param cuenta Número de cuenta corriente (10 dígitos)
     * @return TRUE si el CCC es correcto, FALSE en caso contrario.
     */ 
    public static boolean checkCCC(String entidad,String sucursal,String control,String cuenta) { 
        boolean rtn = false; 
        try { 
            // Bank and branch give eight digits, padded to ten with "00" for the first control
            // digit; the ten-digit account gives the second. control needs at least two digit
            // characters; any failure gives false.
            if ((Validate.obtenerDigito("00"+entidad+sucursal) == Integer.valueOf(String.valueOf(control.charAt(0))).intValue()) && (Validate.obtenerDigito(cuenta) == Integer.valueOf(String.valueOf(control.charAt(1))).intValue())) 
            { 
                rtn = true; 
            } else { 
                rtn = false; 
            } 
        } catch(Exception e){ 
            rtn = false; 
        } 
        return rtn; 
    } 

    private static int obtenerDigito(String valor) { 
        // Weights are powers of two mod 11: 1, 2, 4, 8, 16→5, 32→10, and so on. Example:
        // "0000000001" sums to 6, giving 11 - 6 = 5.
        int[] valores = new int[] {1, 2, 4, 8, 5, 10, 9, 7, 3, 6}; 
        int control = 0; 
        
        // Reads exactly the first ten characters, which must be digits; shorter input throws.
        for (int i = 0; i<= 9; i++)  { 
            control += Integer.valueOf(String.valueOf(valor.charAt(i))).intValue() * valores[i]; 
        } control = 11 - (control % 11); 
        // 11 - remainder runs from 1 to 11; 11 becomes 0 and 10 becomes 1 so the result fits one
        // digit.
        if (control == 11) { 
            control = 0; 
        } else if (control == 10) { 
            control = 1; 
        } return control; 
    } 
    
        public static boolean checkNit(String documento) {
        boolean res = false;
        try
         { 
           // One weight per position, counted from the right: the digit before the check digit
           // times 3, the fifteenth from the right times 71.
           int[] nums = new int[]{71, 67, 59, 53, 47, 43, 41, 37, 29, 23, 19, 17, 13, 7, 3};
           // The last character is the check digit.
           int letra = Integer.parseInt(documento.substring(documento.length() - 1, documento.length()));
           int suma = 0;
           for (int i = 0; i < documento.length() - 1; i++) {
               suma += (Integer.parseInt(documento.substring(i, i + 1)) * nums[nums.length - documento.length() + 1 + i]);
             }
           // Remainders 0 and 1 are kept; 2 to 10 become 11 minus the remainder, e.g. 3 gives 8.
           int digitoChequeo = suma % 11;
           if (digitoChequeo >= 2) {
               digitoChequeo = 11 - digitoChequeo;
           }
           if (digitoChequeo == letra) {
               res = true;
           }
        }
        catch (Exception e) {
         // Any exception leaves the result false.
         log.debug(e);
        }
    return res;
  }

    


}
