/*
 * Holds an error body that Gson fills from the JSON keys named in each SerializedName, and exposes
 * getters only for code and message.
 */
package api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
	
	
	@Expose
	@SerializedName("responseCode")
	private Integer responseCode;
	
	@Expose
	@SerializedName("code")
	private String code;

	
	
	@Expose
	@SerializedName("cause")
	private String cause;


	@Expose
	@SerializedName("message")
	private String  message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
	
	

}
