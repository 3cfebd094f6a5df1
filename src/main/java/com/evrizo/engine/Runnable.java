package com.evrizo.engine;

public class Runnable {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected Runnable(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(Runnable obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_Runnable(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	protected void finalize() {
		delete();
	}
	
	public void run() {
		enginesdkJNI.Runnable_run(swigCPtr, this);
	}
	
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}
	
	public void swigReleaseOwnership() {
		// Clearing the flag means delete() only zeroes the handle. The change is also reported to
		// the native side.
		swigCMemOwn = false;
		enginesdkJNI.Runnable_change_ownership(this, swigCPtr, false);
	}
	
	public void swigTakeOwnership() {
		swigCMemOwn = true;
		enginesdkJNI.Runnable_change_ownership(this, swigCPtr, true);
	}
	
	public Runnable() {
		this(enginesdkJNI.new_Runnable(), true);
		// Needs the handle assigned by this(...), so the connect must follow it.
		enginesdkJNI.Runnable_director_connect(this, swigCPtr, true, true);
	}
}
