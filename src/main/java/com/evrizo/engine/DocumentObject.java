/*
 * Minimal wrapper that creates and owns a native document object and frees it on delete or
 * finalization; it exposes no operations besides its pointer.
 */
package com.evrizo.engine;

public class DocumentObject {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DocumentObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DocumentObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DocumentObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Creates the native object and takes ownership of it.
   */
  public DocumentObject() {
    this(enginesdkJNI.new_DocumentObject(), true);
  }

}
