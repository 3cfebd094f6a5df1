package com.evrizo.engine;

public class StringPair {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected StringPair(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	}
	
	protected static long getCPtr(StringPair obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	/**
	 * Idempotent: ownership is cleared and the handle zeroed on the first call, so later calls and
	 * finalize() do nothing.
	 */
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_StringPair(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void finalize() {
		delete();
	}
	
	public String getFirst() {
		return enginesdkJNI.StringPair_first_get(swigCPtr, this);
	}
	
	public String getSecond() {
		return enginesdkJNI.StringPair_second_get(swigCPtr, this);
	}
	
	public void setFirst(String value) {
		enginesdkJNI.StringPair_first_set(swigCPtr, this, value);
	}
	
	public void setSecond(String value) {
		enginesdkJNI.StringPair_second_set(swigCPtr, this, value);
	}
	
	public StringPair() {
		this(enginesdkJNI.new_StringPair__SWIG_0(), true);
	}
	
	public StringPair(String first, String second) {
		// Both strings go straight to the native constructor, and the new wrapper owns the result.
		this(enginesdkJNI.new_StringPair__SWIG_1(first, second), true);
	}
	
	public StringPair(StringPair other) {
		// A null other is passed as handle 0. The wrapper owns the handle returned for the copy.
		this(enginesdkJNI.new_StringPair__SWIG_2(StringPair.getCPtr(other), other), true);
	}
}
