package api.model;

import wb.a_2;
import wb.c_2;

/**
 * Only code and message can be read back; responseCode and cause have no getter.
 */
public class ErrorResponse {
	
	
	@a_2
	@c_2("responseCode")
	private Integer responseCode;
	
	@a_2
	@c_2("code")
	private String code;

	
	
	@a_2
	@c_2("cause")
	private String cause;


	@a_2
	@c_2("message")
	private String  message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	
	

}
