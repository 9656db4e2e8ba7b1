/*
 * Checked exception for signing-formatter errors that carries a numeric error code and a category,
 * both defaulting to 1, and converts between codes and messages. getCodeForMessage maps a known
 * Spanish error text to its code by case-insensitive comparison. getMessageForCode turns a code
 * back into localized text from the MessagesCrypto bundle. Used together, they let a caller
 * normalise an arbitrary failure message into a code and then fetch its translated wording.
 * Unknown input falls back to code 1 in both directions.
 */
package com.valnomex.esigna.api.crypto.errors;

import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;

public final class EsignFormatterException extends Exception {

    /**
     * Looked up for every instance as it is constructed, before any constructor body runs;
     * getMessageForCode reads its text from here.
     */
    private ResourceBundle bundle = MessageBundles.getBundle("MessagesCrypto");
    
    /**
     * Only the four-argument constructor changes this from its default of 1; getCategory is its
     * only reader here.
     */
    private int category = 1;
    
    /**
     * Public and mutable, so it can also change after construction; constructors without a code
     * parameter leave it at 1, the general-failure code.
     */
    public int errorCode = 1;
    
    public EsignFormatterException() {
        super();
    }
    

    public EsignFormatterException( String m ) {
        super( m );
    }
    
    public EsignFormatterException( String m, Throwable e ) {
        super( m, e );
    }
    
    /**
     * Sets the code but leaves the category at 1.
     */
    public EsignFormatterException( String m, int errorCode ) {
        super( m );
        this.errorCode = errorCode;
    }
    
    public EsignFormatterException( String m, int errorCode, Throwable e ) {
        super( m, e );
        this.errorCode = errorCode;
    }
    
    /**
     * The only constructor that sets the category; its cause is typed Exception, while the other
     * cause-taking constructors accept any Throwable.
     */
    public EsignFormatterException( String mensaje, int category, int errorCode, Exception exception) {
        super(mensaje, exception );
        this.category = category;
        this.errorCode = errorCode;
    }

    public final int getCategory(){
        
        return this.category;
    }
    
    public final int getErrorCode( ){
        
        return this.errorCode;
    }
    
    /**
     * Resolves the code passed in, not this instance's errorCode, to the bundle key
     * esignformatterexception.error.<code>; ResourceBundle.getString throws
     * MissingResourceException if the bundle lacks that key.
     */
    public final String getMessageForCode( int errorCode ){
        switch( errorCode ){
        
            // Code 1 uses the zero-padded key suffix 01, while every other case uses its plain
            // number, e.g. 10 reads key esignformatterexception.error.10.
            case 1:
                return bundle.getString( "esignformatterexception.error.01" );
            case 10:
                return bundle.getString( "esignformatterexception.error.10" );
            case 11:
                return bundle.getString( "esignformatterexception.error.11" );
            case 12:
                return bundle.getString( "esignformatterexception.error.12" );
            case 13:
                return bundle.getString( "esignformatterexception.error.13" );
            case 14:
                return bundle.getString( "esignformatterexception.error.14" );
            case 15:
                return bundle.getString( "esignformatterexception.error.15" );
            case 16:
                return bundle.getString( "esignformatterexception.error.16" );
            case 17:
                return bundle.getString( "esignformatterexception.error.17" );
            case 18:
                return bundle.getString( "esignformatterexception.error.18" );
            case 19:
                return bundle.getString( "esignformatterexception.error.19" );
            case 20:
                return bundle.getString( "esignformatterexception.error.20" );
            case 21:
                return bundle.getString( "esignformatterexception.error.21" );
            case 22:
                return bundle.getString( "esignformatterexception.error.22" );
            case 23:
                return bundle.getString( "esignformatterexception.error.23" );
            case 24:
                return bundle.getString( "esignformatterexception.error.24" );
            case 25:
                return bundle.getString( "esignformatterexception.error.25" );
            case 26:
                return bundle.getString( "esignformatterexception.error.26" );
            case 27:
                return bundle.getString( "esignformatterexception.error.27" );
            case 28:
                return bundle.getString( "esignformatterexception.error.28" );
            case 29:
                return bundle.getString( "esignformatterexception.error.29" );
            case 70:
                return bundle.getString( "esignformatterexception.error.70" );
            case 71:
                return bundle.getString( "esignformatterexception.error.71" );
            case 72:
                return bundle.getString( "esignformatterexception.error.72" );
            case 73:
                return bundle.getString( "esignformatterexception.error.73" );
            case 74:
                return bundle.getString( "esignformatterexception.error.74" );
            case 75:
                return bundle.getString( "esignformatterexception.error.75" );
            case 76:
                return bundle.getString( "esignformatterexception.error.76" );
            case 77:
                return bundle.getString( "esignformatterexception.error.77" );
            case 78:
                return bundle.getString( "esignformatterexception.error.78" );
            case 79:
                return bundle.getString( "esignformatterexception.error.79" );
            case 100:
                return bundle.getString( "esignformatterexception.error.100" );
            case 101:
                return bundle.getString( "esignformatterexception.error.101" );
            case 102:
                return bundle.getString( "esignformatterexception.error.102" );
            case 103:
                return bundle.getString( "esignformatterexception.error.103" );
            case 104:
                return bundle.getString( "esignformatterexception.error.104" );
            case 106:
                return bundle.getString( "esignformatterexception.error.106" );
            case 107:               
                return bundle.getString( "esignformatterexception.error.107" );
          }
        
        // Any code without a case, such as 2, 30 or 105, falls through to the general message
        // under key 01.
        return bundle.getString("esignformatterexception.error.01");
    }
    
    /**
     * Static reverse lookup that lower-cases both the message and each literal, tests the branches
     * top to bottom and returns the code of the first match. A null message throws
     * NullPointerException at the first toLowerCase. For example, EL CERTIFICADO HA EXPIRADO.
     * returns 11, while the same text without the final period matches no branch and returns 1.
     */
    public static int getCodeForMessage(String message){
        
        if (message.toLowerCase().equals("Error general al firmar.".toLowerCase())){
            
            return(1);
        }else if (message.toLowerCase().equals("El certificado no es el primero de la cadena de confianza.".toLowerCase())){
            
            return(10);
        }else if (message.toLowerCase().equals("El certificado ha expirado.".toLowerCase())){
            
            return(11);
        }else if (message.toLowerCase().equals("El certificado no es válido todavía.".toLowerCase())){
            
            return(12);
        }else if (message.toLowerCase().equals("El certificado no es de confianza.".toLowerCase())){
            
            return(13);
        }else if (message.toLowerCase().equals("El certificado es válido, pero no de confianza.".toLowerCase())){
            
            return(14);
        }else if (message.toLowerCase().equals("El certificado ha sido revocado.".toLowerCase())){
            
            return(15);
        }else if (message.toLowerCase().equals("El estado del certificado no ha podido ser consultado.".toLowerCase())){
            
            return(16);
        }else if (message.toLowerCase().equals("Error general al comprobar el estado del certificado.".toLowerCase())){
            
            return(17);
        }else if (message.toLowerCase().equals(("El certificado no es el primero de la cadena de confianza." +
                " El certificado no es de confianza.").toLowerCase())){
            
            // Here the two sentences are joined by a space, whereas the combined messages for 19
            // to 26 have no space after the first period; because the test is equality, each
            // spacing must match exactly.
            return(18);
        }else if (message.toLowerCase().equals("El certificado ha expirado.El certificado no es de confianza.".toLowerCase())){
            
            return(19);
        }else if (message.toLowerCase().equals("El certificado no es válido todavía.El certificado no es de confianza.".toLowerCase())){
            
            return(20);
        }else if (message.toLowerCase().equals("Error aplicando perfil en atributos firmados CAdES.".toLowerCase())){
            
            return(21);
        }else if (message.toLowerCase().equals("Error aplicando perfil en atributos no firmados CAdES.".toLowerCase())){
            
            return(22);
        }else if (message.toLowerCase().equals("Error al aplicar el perfil, CAdES-BES".toLowerCase())){
            
            return(23);
        }else if (message.toLowerCase().equals("El certificado ha sido revocado.El certificado no es de confianza.".toLowerCase())){
            
            return(24);
        }else if (message.toLowerCase().equals("El estado del certificado no ha podido ser consultado.El certificado no es de confianza.".toLowerCase())){
            
            return(25);
        }else if (message.toLowerCase().equals("Error general al comprobar el estado del certificado.El certificado no es de confianza.".toLowerCase())){
            
            return(26);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo.".toLowerCase())){
            
            return(27);
        }else if (message.toLowerCase().equals("Error, no existe clave privada para el certificado seleccionado.".toLowerCase())){
            
            return(28);
        }else if (message.toLowerCase().equals("Error, el certificado seleccionado no es válido para la licencia usada.".toLowerCase())){
            
            return(29);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: petición rechazada debido a que la transacción no está permitida o soportada".toLowerCase())){
            
            // Codes 70 to 78 cover time-stamp rejections with a specific reason, and the full
            // reason text must match. The generic time-stamp message for 27 ends in a period, so
            // it never equals any of these longer texts.
            return(70);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: No quedan créditos".toLowerCase())){
            
            return(71);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: petición rechazada, identificador de algoritmo no reconocido o no soportado".toLowerCase())){
            
            return(72);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: petición rechazada, los datos suministrados tienen un mal formato".toLowerCase())){
            
            return(73);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: la fuente de tiempo de la TSA no está disponible".toLowerCase())){
            
            return(74);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: la política solicitada no es soportada por la TSA".toLowerCase())){
            
            return(75);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo: la extensión solicitada no es soportada por la TSA".toLowerCase())){
            
            return(76);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo, la información adicional solicitada no puede ser procesada o no está disponible".toLowerCase())){
            
            return(77);
        }else if (message.toLowerCase().equals("Error, no se ha podido aplicar el sellado de tiempo, la petición no ha podido ser procesada debido a un problema del sistema".toLowerCase())){
            
            return(78);
        }else if (message.toLowerCase().equals("Error al verificar el sello de tiempo".toLowerCase())){
            
            return(79);
        }else if (message.toLowerCase().equals("Error en la firma pdf, el documento está protegido mediante password.".toLowerCase())){
            
            return(100);
        }else if (message.toLowerCase().contains("Error, no se ha encontrado la fuente por defecto a embeber en el documento".toLowerCase())){
            
            // From this branch on, the test is contains rather than equals. A message that merely
            // includes the phrase, for instance with a file name appended, still maps to the code.
            return(101);
        }else if (message.toLowerCase().contains("Error, no se ha podido recuperar el pdf original, es posible que se encuentre protegido".toLowerCase())){
            
            return(103);
        }else if (message.toLowerCase().contains("Error, no se ha podido recuperar el pdf original, es posible que se encuentre protegido".toLowerCase())){
            
            return (103);
        }else if (message.toLowerCase().contains("Error, fichero no es un pdf".toLowerCase())){
            
            return(104);
            
         }else if (message.toLowerCase().contains("Error de conexion a la autoridad de sellado".toLowerCase())){
            
            return(106);
         }else if (message.toLowerCase().contains("Error de timeout a la autoridad de sellado".toLowerCase())){
            
            return(107);
            
         }else{
            
            // Unrecognised text, including an empty string, falls back to the general code 1.
            return (1);
        }
    }
    
}
