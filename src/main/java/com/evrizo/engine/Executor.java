/*
 * Lets Java code supply the executor the native engine uses, installed through Engine.setExecutor.
 * A subclass overrides post, postDelayed and cancel, and the link set up in the constructor routes
 * native calls to those overrides. The base methods pick direct or explicit native calls by
 * runtime class, as EngineListener does.
 */
package com.evrizo.engine;

public class Executor {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Executor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Executor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void cancel(String taskId) {
    if (getClass() == Executor.class) enginesdkJNI.Executor_cancel(swigCPtr, this, taskId); else enginesdkJNI.Executor_cancelSwigExplicitExecutor(swigCPtr, this, taskId);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Executor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public String post(Runnable task) {
    // A null task passes pointer 0; the string comes back from the selected native call.
    return (getClass() == Executor.class) ? enginesdkJNI.Executor_post(swigCPtr, this, Runnable.getCPtr(task), task) : enginesdkJNI.Executor_postSwigExplicitExecutor(swigCPtr, this, Runnable.getCPtr(task), task);
  }

  public String postDelayed(Runnable task, int delayMs) {
    // delayMs is passed through unchanged to the selected native call.
    return (getClass() == Executor.class) ? enginesdkJNI.Executor_postDelayed(swigCPtr, this, Runnable.getCPtr(task), task, delayMs) : enginesdkJNI.Executor_postDelayedSwigExplicitExecutor(swigCPtr, this, Runnable.getCPtr(task), task, delayMs);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.Executor_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.Executor_change_ownership(this, swigCPtr, true);
  }

  public Executor() {
    this(enginesdkJNI.new_Executor(), true);
    // Connects only after this(...) has stored the pointer, so native calls reach the Java
    // overrides.
    enginesdkJNI.Executor_director_connect(this, swigCPtr, true, true);
  }

}
