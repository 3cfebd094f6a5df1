/*
 * Wraps a native diversion service behind a JNI handle so Java code can query and set a diversion
 * phone number, read the status of the latest query and set requests, and register listeners for
 * their outcome. Each method forwards the stored pointer and this wrapper to a matching
 * enginesdkJNI call; the wrapper keeps no state of its own beyond that pointer and an ownership
 * flag. Instances built by Engine.getDiversionService do not own the native object, so delete and
 * finalize only drop the pointer.
 */
package com.evrizo.engine;

public class DiversionService {
  /**
   * When true, delete frees the native object; when false the native side keeps control of its
   * lifetime.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DiversionService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to 0, so native code receives a null pointer rather than Java throwing.
   */
  protected static long getCPtr(DiversionService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void AddDiversionServiceListener(DiversionServiceListener listener) {
    enginesdkJNI.DiversionService_AddDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(listener), listener);
  }

  public String GetDiversionPhoneNumber() {
    return enginesdkJNI.DiversionService_GetDiversionPhoneNumber(swigCPtr, this);
  }

  public RequestStatus GetQueryDiversionRequestStatus() {
    // The native call yields an int that swigToEnum maps onto the matching RequestStatus constant.
    return RequestStatus.swigToEnum(enginesdkJNI.DiversionService_GetQueryDiversionRequestStatus(swigCPtr, this));
  }

  public RequestStatus GetSetDiversionRequestStatus() {
    return RequestStatus.swigToEnum(enginesdkJNI.DiversionService_GetSetDiversionRequestStatus(swigCPtr, this));
  }

  public void QueryDiversionPhoneNumber(String accountId, String currentNumberFilter, String callHistoryNumberFilter, String personalContactNumberFilter) {
    enginesdkJNI.DiversionService_QueryDiversionPhoneNumber(swigCPtr, this, accountId, currentNumberFilter, callHistoryNumberFilter, personalContactNumberFilter);
  }

  public void RemoveDiversionServiceListener(DiversionServiceListener listener) {
    enginesdkJNI.DiversionService_RemoveDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(listener), listener);
  }

  public void SetDiversionPhoneNumber(String accountId, String trunkId, String currentNumberFilter, String callHistoryNumberFilter, String personalContactNumberFilter, boolean startPinnedSurvey) {
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_0(swigCPtr, this, accountId, trunkId, currentNumberFilter, callHistoryNumberFilter, personalContactNumberFilter, startPinnedSurvey);
  }

  /**
   * Clears the ownership flag before freeing so a repeated call cannot free twice, and zeroing the
   * pointer turns later calls into no-ops. Synchronized so user code and finalize cannot
   * interleave here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Overload without the startPinnedSurvey flag; it calls a separate native entry point that takes
   * no survey argument.
   */
  public void SetDiversionPhoneNumber(String accountId, String trunkId, String currentNumberFilter, String callHistoryNumberFilter, String personalContactNumberFilter) {
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_1(swigCPtr, this, accountId, trunkId, currentNumberFilter, callHistoryNumberFilter, personalContactNumberFilter);
  }

}
