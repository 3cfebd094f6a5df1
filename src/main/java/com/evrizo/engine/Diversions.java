/*
 * Presents a native vector of DiversionMapping as a java.util.List by extending AbstractList, so
 * inherited methods such as iteration and contains run on top of get and size, which call native
 * code on every access. Structural changes raise modCount so AbstractList iterators fail fast
 * after concurrent changes; set does not, since it keeps the size. Elements are wrapped per
 * access: get returns non-owning wrappers, while remove and set return owning ones the caller may
 * delete.
 */
package com.evrizo.engine;

import java.util.AbstractList;
import java.util.RandomAccess;

public class Diversions extends AbstractList<DiversionMapping> implements RandomAccess {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Diversions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Diversions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private void doAdd(DiversionMapping x) {
    enginesdkJNI.Diversions_doAdd__SWIG_0(swigCPtr, this, DiversionMapping.getCPtr(x), x);
  }

  private DiversionMapping doGet(int index) {
    // Non-owning: deleting or finalizing this wrapper leaves the element in the vector.
    return new DiversionMapping(enginesdkJNI.Diversions_doGet(swigCPtr, this, index), false);
  }

  private DiversionMapping doRemove(int index) {
    // Owning wrapper: its native object is freed when the wrapper is deleted or finalized.
    return new DiversionMapping(enginesdkJNI.Diversions_doRemove(swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    enginesdkJNI.Diversions_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private DiversionMapping doSet(int index, DiversionMapping x) {
    // The returned wrapper owns its native object, unlike the one from doGet.
    return new DiversionMapping(enginesdkJNI.Diversions_doSet(swigCPtr, this, index, DiversionMapping.getCPtr(x), x), true);
  }

  private int doSize() {
    return enginesdkJNI.Diversions_doSize(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Diversions_capacity(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Diversions_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Diversions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return enginesdkJNI.Diversions_isEmpty(swigCPtr, this);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    // Counts as a structural change, so iterators made before it fail on their next step.
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    enginesdkJNI.Diversions_reserve(swigCPtr, this, n);
  }

  public int size() {
    return doSize();
  }

  private void doAdd(int index, DiversionMapping x) {
    enginesdkJNI.Diversions_doAdd__SWIG_1(swigCPtr, this, index, DiversionMapping.getCPtr(x), x);
  }

  public DiversionMapping get(int index) {
    return doGet(index);
  }

  public DiversionMapping remove(int index) {
    modCount++;
    return doRemove(index);
  }

  public DiversionMapping set(int index, DiversionMapping e) {
    return doSet(index, e);
  }

  public boolean add(DiversionMapping e) {
    modCount++;
    doAdd(e);
    return true;
  }

  /**
   * For three elements this makes one reserve(3) call and then three add calls, each raising
   * modCount.
   */
  public Diversions(DiversionMapping[] initialElements) {
    this();
    reserve(initialElements.length);

    for (DiversionMapping element : initialElements) {
      add(element);
    }
  }

  public void add(int index, DiversionMapping e) {
    modCount++;
    doAdd(index, e);
  }

  /**
   * Unlike the array form, no reserve happens here because an Iterable has no known length.
   */
  public Diversions(Iterable<DiversionMapping> initialElements) {
    this();
    for (DiversionMapping element : initialElements) {
      add(element);
    }
  }

  public Diversions() {
    this(enginesdkJNI.new_Diversions__SWIG_0(), true);
  }

  public Diversions(Diversions other) {
    this(enginesdkJNI.new_Diversions__SWIG_1(Diversions.getCPtr(other), other), true);
  }

  public Diversions(int count, DiversionMapping value) {
    this(enginesdkJNI.new_Diversions__SWIG_2(count, DiversionMapping.getCPtr(value), value), true);
  }

}
