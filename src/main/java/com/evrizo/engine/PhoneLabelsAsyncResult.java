/*
 * Holds the outcome of a phone-labels request as a handle to a native object. The result code and
 * value are read through enginesdkJNI, and delete() or finalize() call the native delete only
 * while this wrapper owns the handle.
 */
package com.evrizo.engine;

public class PhoneLabelsAsyncResult {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected PhoneLabelsAsyncResult(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(PhoneLabelsAsyncResult obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
  	}
	
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_PhoneLabelsAsyncResult(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void finalize () {
		delete();
	}
	
	public int getResultCode() {
		return enginesdkJNI.PhoneLabelsAsyncResult_getResultCode(swigCPtr, this);
	}
	
	/**
	 * Each call wraps the returned handle in a new StringPairVector that owns it, so every call's
	 * vector is released by its own delete() or finalizer.
	 */
	public StringPairVector getValue() {
		return new StringPairVector(enginesdkJNI.PhoneLabelsAsyncResult_getValue(swigCPtr, this), true);
	}
}
