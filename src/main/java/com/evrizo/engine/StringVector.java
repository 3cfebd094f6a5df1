/*
 * Exposes a native vector of strings as a Java List<String>. Every read and write is forwarded to
 * enginesdkJNI with the native address and this wrapper, so the Java object holds no elements of
 * its own. modCount is raised on add, remove and removeRange, so AbstractList iterators can detect
 * structural changes. The ownership flag decides whether delete() frees the native vector; after
 * delete() the address is 0.
 */
package com.evrizo.engine;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StringVector extends AbstractList<String> implements RandomAccess {
  /**
   * Native address of the vector. It is 0 after delete() has run.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native vector. delete() clears it before freeing, so the
   * vector cannot be freed twice.
   */
  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0. This is what the copy constructor passes on when given null.
   */
  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  private void doAdd(String x) {
    enginesdkJNI.StringVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private String doGet(int index) {
    return enginesdkJNI.StringVector_doGet(swigCPtr, this, index);
  }

  private String doRemove(int index) {
    return enginesdkJNI.StringVector_doRemove(swigCPtr, this, index);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    enginesdkJNI.StringVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private String doSet(int index, String e) {
    return enginesdkJNI.StringVector_doSet(swigCPtr, this, index, e);
  }

  private int doSize() {
    return enginesdkJNI.StringVector_doSize(swigCPtr, this);
  }

  public StringVector() {
    this(enginesdkJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(StringVector other) {
    this(enginesdkJNI.new_StringVector__SWIG_1(getCPtr(other), other), true);
  }

  public StringVector(int count, String value) {
    this(enginesdkJNI.new_StringVector__SWIG_2(count, value), true);
  }

  public long capacity() {
    return enginesdkJNI.StringVector_capacity(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.StringVector_clear(swigCPtr, this);
  }

  /**
   * Synchronized so that an explicit call and finalize() cannot both free the vector. A wrapper
   * that does not own the vector only has its address zeroed and leaves the native memory alone.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return enginesdkJNI.StringVector_isEmpty(swigCPtr, this);
  }

  /**
   * AbstractList uses this for subList(...).clear(). It counts as one structural change however
   * many elements go.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    enginesdkJNI.StringVector_reserve(swigCPtr, this, n);
  }

  /**
   * Asks the native side every time; no size is cached in Java.
   */
  public int size() {
    return doSize();
  }

  private void doAdd(int index, String x) {
    enginesdkJNI.StringVector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  public String get(int index) {
    return doGet(index);
  }

  public String remove(int index) {
    modCount++;
    return doRemove(index);
  }

  public String set(int index, String element) {
    return doSet(index, element);
  }

  /**
   * Capacity is reserved first, so the adds do not regrow the vector; a three-element array
   * reserves 3 and then appends in order. A null array throws at .length.
   */
  public StringVector(String[] initialElements) {
    this();
    reserve(initialElements.length);
    for (String element : initialElements) {
      add(element);
    }
  }

  /**
   * The count is unknown in advance, so nothing is reserved.
   */
  public StringVector(Iterable<String> initialElements) {
    this();
    for (String element : initialElements) {
      add(element);
    }
  }

  /**
   * Always returns true, as List.add requires when the list changes.
   */
  public boolean add(String x) {
    modCount++;
    doAdd(x);
    return true;
  }

  public void add(int index, String x) {
    modCount++;
    doAdd(index, x);
  }

}
