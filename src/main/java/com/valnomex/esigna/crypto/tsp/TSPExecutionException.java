/*
 * Carries a timestamp-protocol failure as a checked exception holding three numbers: an error code
 * from the negative constants below, and the status and fail-info codes a TSA response reported.
 * Constructors either set the error code alone, take status details directly (which forces
 * TSA_RESPONSE_ERROR), or wrap a cause and copy its status details when the cause is itself this
 * type. getMessage builds Spanish text from the error code, and for TSA response errors from the
 * status and fail info. getCode looks at status and fail info first and turns a fixed message into
 * an int through ESignFormatterException.getCode.
 */
package com.valnomex.esigna.crypto.tsp;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;

public class TSPExecutionException extends java.lang.Exception {
	
	/**
	 * getCode compares the TSA status string against this text with equals, so the match is exact
	 * and case-sensitive; with status 2 and fail info 2 it selects the no-credits message.
	 */
	public static String NO_MORE_CREDITS_ERROR_MESSAGE = "No more credits";
	public static final String BAD_AUTHENTICATION_ERROR_MESSAGE = "Bad authentication";
	public static final String SYSTEM_UNAVAILABLE_ERROR_MESSAGE = "System unavailable";
	public static final String SERVICE_TIME_EXPIRED_ERROR_MESSAGE = "Service time expired";
	/**
	 * Error codes are compared by value in getMessage and getCode. -1 is the default for any
	 * instance built without a code, and TSA_NOT_SUPPORTED_ERROR is -11 rather than following -10.
	 */
	public static int TIMESTAMP_GENERAL_ERROR = -1;
	public static int BASIC_AUTHENTICATION_REQUIRED_ERROR = -2;
	public static int CERT_AUTHENTICATION_REQUIRED_ERROR = -3;
	public static int SSL_CONF_AUTHENTICATION_REQUIRED_ERROR = -4;
	public static int CERT_AUTHENTICATION_AND_SSL_CONF_AUTHENTICATION_REQUIRED_ERROR = -5;
	public static int TSA_NOT_SUPPORTED_ERROR = -11;
	public static int TSA_RESPONSE_ERROR = -6;
	public static int TIMESTAMP_TOKEN_VERIFICATION_ERROR = -7;
	public static int PKCS7_AUTHENTICATION_REQUIRED_ERROR = -8;
	public static int TIMESTAMP_UNKNOWN_HOST_ERROR = -9;
	public static int TIMESTAMP_TIMEOUT_ERROR = -10;
        
	
	/**
	 * Defaulting to the general error gives the one-argument constructor the general-error
	 * message.
	 */
	private int errorCode = TIMESTAMP_GENERAL_ERROR;
	/**
	 * -1 matches no status or fail-info branch, so instances without TSA details get the 'not
	 * included' texts in getMessage and fall through to the error-code branches in getCode.
	 */
	private int statusCode = -1;
	private int failInfoCode = -1;
	private String statusString = null;
	
	public TSPExecutionException(String msg){
		super(msg);
	}
	
	public TSPExecutionException(String msg, int code)
	{
		super(msg);
		this.errorCode = code;
	}
	
	public TSPExecutionException(String msg, Exception error, int code)
	{
		super(msg);
		// The cause is attached with initCause because the message-only super constructor leaves
		// it unset, and initCause may be called only once on a Throwable.
		this.initCause(error);
		// Copying status details from a wrapped TSPExecutionException keeps getCode's rejection
		// branches working, because getCode tests statusCode before errorCode: wrapping a
		// status-2, fail-info-14 error with code -1 still yields the time-source-unavailable code.
		if (error instanceof TSPExecutionException)
		{
			this.statusCode = ((TSPExecutionException) error).getStatusCode();
			this.statusString = ((TSPExecutionException) error).getStatusString();
			this.failInfoCode = ((TSPExecutionException) error).getFailInfoCode();
		}
		this.errorCode = code;
	}
	
	public TSPExecutionException(String msg, int status, int failInfo, String statusString)
	{
		super(msg);
		// Supplying status details always makes this a TSA response error, which routes getMessage
		// to the status and fail-info texts.
		this.errorCode = TSPExecutionException.TSA_RESPONSE_ERROR;
		this.statusCode = status;
		this.statusString = statusString;
		this.failInfoCode = failInfo;
	}
	
	public TSPExecutionException(String msg, Exception error, int status, int failInfo, String statusString)
	{
		super(msg);
		this.initCause(error);
		this.errorCode = TSPExecutionException.TSA_RESPONSE_ERROR;
		this.statusCode = status;
		this.statusString = statusString;
		this.failInfoCode = failInfo;
		
	}
	
	/**
	 * Behaves like the Exception overload, which Java binds to whenever the argument's static type
	 * is Exception, so this one is reached only for other Throwables.
	 */
	public TSPExecutionException(String msg, Throwable error, int code)
	{
		super(msg);
		this.initCause(error);
		if (error instanceof TSPExecutionException)
		{
			this.statusCode = ((TSPExecutionException) error).getStatusCode();
			this.statusString = ((TSPExecutionException) error).getStatusString();
			this.failInfoCode = ((TSPExecutionException) error).getFailInfoCode();
		}
		this.errorCode = code;
	}
	
	public int getStatusCode()
	{
		return this.statusCode;
	}
	
	public String getStatusString()
	{
		return this.statusString;
	}
	
	public int getFailInfoCode()
	{
		return this.failInfoCode;
	}
	
	/**
	 * The text passed to the constructor is ignored: the result comes only from the codes, and an
	 * error code with no branch here, such as PKCS7_AUTHENTICATION_REQUIRED_ERROR, yields null.
	 * Throwable's toString calls this too.
	 */
	@Override
	public String getMessage()
	{
		String res = null;
		String statusMessage = null;
		String failInfoString = null;
		String statusString = null;
		
		// For TSA response errors the message is three concatenated parts: status prefix,
		// fail-info phrase, then the raw status string. Example: status 2, fail info 14, status
		// string null gives 'Rechazo, la fuente de tiempo de la tsa no esta disponible. '.
		if (this.errorCode == TSA_RESPONSE_ERROR)
		{
			if (this.statusCode == 2)
			{
				statusMessage = "Rechazo, ";
				
			}
			else if (this.statusCode == 3)
			{
				statusMessage = "Espera, ";
				
			}
			else if (this.statusCode == 4)
			{
				statusMessage = "Advertencia de revocacion, la revocacion es inminente, ";
				
			}
			else if (this.statusCode == 5)
			{
				statusMessage = "Notificacion de revocacion, la revocacion ha ocurrido, ";
				
			}
			else
			{
				statusMessage = "No se ha incluido en la respuesta de TSA status message, ";
				
			}
			if (this.failInfoCode == 0)
			{
				failInfoString = "identificador de algoritmo no reconocido o no soportado. ";
				
			}
			else if (this.failInfoCode == 2)
			{
				failInfoString = "transaccion no permitida o soportada. ";
				
			}
			else if (this.failInfoCode == 5)
			{
				failInfoString = "los datos proporcionados para el sellado tienen un formato incorrecto. ";
				
			}
			else if (this.failInfoCode == 14)
			{
				failInfoString = "la fuente de tiempo de la tsa no esta disponible. ";
				
			}
			else if (this.failInfoCode == 15)
			{
				failInfoString = "la politica TSA incluida en la peticion no es soportada por la TSA. ";
				
			}
			else if (this.failInfoCode == 16)
			{
				failInfoString = "la extension incluida en la peticion no es soportada por la TSA. ";
				
			}
			else if (this.failInfoCode == 17)
			{
				failInfoString = "la informacion adicional solicitada no puede ser procesada o no es disponible. ";
				
			}
			else if (this.failInfoCode == 25)
			{
				failInfoString = "la peticion no puede ser procesada debido a un fallo del sistema. ";
				
			}
			else
			{
				failInfoString = "no se ha incluido fail info. ";
				
			}
			// String.concat throws on a null argument, so a missing status string is replaced by
			// an empty one.
			if (this.statusString != null)
			{
				statusString = this.statusString;
				
			}
			else
			{
				statusString = "";
				
			}
			res = (statusMessage.concat(failInfoString)).concat(statusString);
			
		}
		else if (this.errorCode == TIMESTAMP_GENERAL_ERROR)
		{
			res = "Error general en el proceso de sellado de tiempo";
			
		}
		else if (this.errorCode == BASIC_AUTHENTICATION_REQUIRED_ERROR)
		{
			res = "La tsa seleccionada requiere autenticacion basica";
			
		}
		else if (this.errorCode == CERT_AUTHENTICATION_REQUIRED_ERROR)
		{
			res = "La tsa seleccionada requiere autenticacion por certificado";
			
		}
		else if (this.errorCode == SSL_CONF_AUTHENTICATION_REQUIRED_ERROR)
		{
			res = "La tsa seleccionada requiere configurar un repositorio de certificados de confianza para la conexion SSL";
			
		}
		else if (this.errorCode == CERT_AUTHENTICATION_AND_SSL_CONF_AUTHENTICATION_REQUIRED_ERROR)
		{
			res = "La tsa seleccionada requiere autenticacion por certificado y configurar un repositorio de certificados de confianza para la conexion SSL";
			
		}
		else if (this.errorCode == TSA_NOT_SUPPORTED_ERROR)
		{
			res = "La tsa no esta soportada";
			
		}
		else if (this.errorCode == TIMESTAMP_TOKEN_VERIFICATION_ERROR)
		{
			res = "Error al verificar el sello de tiempo";
			
		}
		else if (this.errorCode == TIMESTAMP_UNKNOWN_HOST_ERROR)
		{
			res = "Error de conexion a la autoridad de sellado";
			
		}
		else if (this.errorCode == TIMESTAMP_TIMEOUT_ERROR)
		{
			res = "Error de timeout a la autoridad de sellado";
			
		}
		return res;
	}
	
	/**
	 * Status and fail info take priority over errorCode: any status-2 instance with a listed fail
	 * info gets its rejection message, whatever its error code. Otherwise only the verification,
	 * unknown-host and timeout codes have their own message. Every other case, including status 2
	 * with an unlisted fail info, gets the generic text. The int returned is whatever
	 * ESignFormatterException.getCode gives for the chosen text.
	 */
	public int getCode()
	{
		// The 0 is always replaced, since the final else covers every remaining case.
		int res = 0;
		
		if ((this.statusCode == 2) && (this.failInfoCode == 2))
		{
			// statusString is checked for null first, and only an exact match on one of two texts
			// changes the fail-info-2 result: status 2, fail info 2 and 'Service time expired'
			// select the expired-service message.
			if (this.statusString != null && this.statusString.equals(TSPExecutionException.NO_MORE_CREDITS_ERROR_MESSAGE))
			{
				res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: No quedan creditos");
				
			}
			else if (this.statusString != null && this.statusString.equals(SERVICE_TIME_EXPIRED_ERROR_MESSAGE))
			{
				res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: El tiempo de uso del servicio ha expirado");
				
			}
			else
			{
				res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: peticion rechazada debido a que la transaccion no esta permitida o soportada");
				
			}
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 0))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: peticion rechazada, identificador de algoritmo no reconocido o no soportado");
			
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 5))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: peticion rechazada, los datos suministrados tienen un mal formato");
			
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 14))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: la fuente de tiempo de la TSA no esta disponible");
			
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 15))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: la politica solicitada no es soportada por la TSA");
			
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 16))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo: la extension solicitada no es soportada por la TSA");
			
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 17))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo, la informacion adicional solicitada no puede ser procesada o no esta disponible");
			
		}
		else if ((this.statusCode == 2) && (this.failInfoCode == 25))
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo, la peticion no ha podido ser procesada debido a un problema del sistema");
			
		}
		else if (this.errorCode == TIMESTAMP_TOKEN_VERIFICATION_ERROR)
		{
			res = ESignFormatterException.getCode("Error al verificar el sello de tiempo");
			
		}
		else if (this.errorCode == TIMESTAMP_UNKNOWN_HOST_ERROR)
		{
			res = ESignFormatterException.getCode("Error de conexion a la autoridad de sellado");
			
		}
		else if (this.errorCode == TIMESTAMP_TIMEOUT_ERROR)
		{
			res = ESignFormatterException.getCode("Error de timeout a la autoridad de sellado");
			
		}
		else
		{
			res = ESignFormatterException.getCode("Error, no se ha podido aplicar el sellado de tiempo.");
			
		}
		return res;
	}
	
}
