package com.evrizo.engine;

public class PhoneLabelsAsyncResultListener {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected PhoneLabelsAsyncResultListener(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(PhoneLabelsAsyncResultListener obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
  	}
	
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_PhoneLabelsAsyncResultListener(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void finalize() {
		delete();
	}
	
	public void onFailure(PhoneLabelsAsyncResult result) {
		// The exact-class test splits a plain listener from a subclass reaching this method, and
		// each case goes to its own native entry point. onSuccess and onTimeout split their calls
		// the same way.
		if(getClass() == PhoneLabelsAsyncResultListener.class) {
			enginesdkJNI.PhoneLabelsAsyncResultListener_onFailure(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(result), result);
		} else {
			enginesdkJNI.PhoneLabelsAsyncResultListener_onFailureSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(result), result);
		}
	}
	
	public void onSuccess(PhoneLabelsAsyncResult result) {
		if(getClass() == PhoneLabelsAsyncResultListener.class) { 
			enginesdkJNI.PhoneLabelsAsyncResultListener_onSuccess(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(result), result); 
		} else {
			enginesdkJNI.PhoneLabelsAsyncResultListener_onSuccessSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(result), result); 
		}
	}
	
	public void onTimeout(PhoneLabelsAsyncResult result) {
		if(getClass() == PhoneLabelsAsyncResultListener.class) { 
			enginesdkJNI.PhoneLabelsAsyncResultListener_onTimeout(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(result), result); 
		} else {
			enginesdkJNI.PhoneLabelsAsyncResultListener_onTimeoutSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(result), result); 
		}
	}

	/**
	 * Clearing ownership first makes delete() only zero the handle, skipping the native delete.
	 */
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}
	
	public void swigReleaseOwnership() {
	    // With the flag cleared, delete() and finalize() no longer call the native delete. The new
	    // state is also passed to the native side.
	    swigCMemOwn = false;
	    enginesdkJNI.PhoneLabelsAsyncResultListener_change_ownership(this, swigCPtr, false);
	}
	
	public void swigTakeOwnership() {
	    swigCMemOwn = true;
	    enginesdkJNI.PhoneLabelsAsyncResultListener_change_ownership(this, swigCPtr, true);
	}

	public PhoneLabelsAsyncResultListener() {
		// The connect call needs the handle set by this(...), so it must come after it. Here the
		// wrapper starts as the owner.
		this(enginesdkJNI.new_PhoneLabelsAsyncResultListener(), true);
	    enginesdkJNI.PhoneLabelsAsyncResultListener_director_connect(this, swigCPtr, true, true);
	}
}
