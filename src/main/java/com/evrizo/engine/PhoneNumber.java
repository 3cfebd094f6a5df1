package com.evrizo.engine;

public class PhoneNumber {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected PhoneNumber(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	/**
	 * A null argument becomes handle 0 when passed to native calls.
	 */
	protected static long getCPtr(PhoneNumber obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
  	}
	
	/**
	 * The first call clears ownership and zeroes the handle, so repeated calls and the later
	 * finalize() do nothing.
	 */
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_PhoneNumber(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so collections that call equals(Object)
	 * or hashCode still compare wrappers by identity.
	 */
	public boolean equals(PhoneNumber right) {
		return enginesdkJNI.PhoneNumber_equals(swigCPtr, this, PhoneNumber.getCPtr(right), right);
	}
	
	protected void finalize() {
		delete();
	}
	
	public String getAbbreviatedNumber() {
		return enginesdkJNI.PhoneNumber_abbreviatedNumber_get(swigCPtr, this);
	}
	
	public String getPhoneNumber() {
		return enginesdkJNI.PhoneNumber_phoneNumber_get(swigCPtr, this);
	}
	
	public boolean getPreferredNumber() {
		return enginesdkJNI.PhoneNumber_preferredNumber_get(swigCPtr, this);
	}
	
	public String getType() {
		return enginesdkJNI.PhoneNumber_type_get(swigCPtr, this);
	}
	
	public void setAbbreviatedNumber(String value) {
		enginesdkJNI.PhoneNumber_abbreviatedNumber_set(swigCPtr, this, value);
	}
	
	public void setPhoneNumber(String value) {
		enginesdkJNI.PhoneNumber_phoneNumber_set(swigCPtr, this, value);
    }
	
	public void setPreferredNumber(boolean value) {
		enginesdkJNI.PhoneNumber_preferredNumber_set(swigCPtr, this, value);
	}
	
	public void setType(String value) {
		enginesdkJNI.PhoneNumber_type_set(swigCPtr, this, value);
	}
	
	public PhoneNumber() {
		this(enginesdkJNI.new_PhoneNumber__SWIG_0(), true);
	}
	
	public PhoneNumber(PhoneNumber obj) {
		// The new wrapper owns the handle returned for the copy built from obj's handle. A null
		// obj is passed as 0.
		this(enginesdkJNI.new_PhoneNumber__SWIG_1(PhoneNumber.getCPtr(obj), obj), true);
	}
}
