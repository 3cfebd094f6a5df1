package com.evrizo.engine;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class StringPairVector extends AbstractList<StringPair> implements RandomAccess {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected StringPairVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(StringPairVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
  	}
	
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_StringPairVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

	public boolean isEmpty() {
		return enginesdkJNI.StringPairVector_isEmpty(swigCPtr, this);
	}

	protected void removeRange(int fromIndex, int toIndex) {
		// clear() below is overridden as a direct native call, so this is reached through
		// subList(...).clear(). fromIndex is inclusive and toIndex exclusive, per the List
		// contract.
		modCount++;
		doRemoveRange(fromIndex, toIndex);
	}

	public void reserve(long n) {
		enginesdkJNI.StringPairVector_reserve(swigCPtr, this, n);
	}

	public int size() {
		return doSize();
	}

	private void doAdd(StringPair x) {
		enginesdkJNI.StringPairVector_doAdd__SWIG_0(swigCPtr, this, StringPair.getCPtr(x), x);
	}

	private StringPair doGet(int index) {
		// Ownership false means deleting or finalizing the returned pair never calls the native
		// delete on it.
		return new StringPair(enginesdkJNI.StringPairVector_doGet(swigCPtr, this, index), false);
	}

	private StringPair doRemove(int index) {
		// The removed pair comes back owning its handle, released by its own delete() or
		// finalizer.
		return new StringPair(enginesdkJNI.StringPairVector_doRemove(swigCPtr, this, index), true);
	}

	private void doRemoveRange(int fromIndex, int toIndex) {
		enginesdkJNI.StringPairVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}

	private StringPair doSet(int index, StringPair val) {
		// Returns the replaced pair as an owning wrapper. A null val is passed as handle 0.
		return new StringPair(enginesdkJNI.StringPairVector_doSet(swigCPtr, this, index, StringPair.getCPtr(val), val), true);
	}

	private int doSize() {
		return enginesdkJNI.StringPairVector_doSize(swigCPtr, this);
	}

	public StringPairVector(Iterable<StringPair> list) {
		// Starts empty and appends in iteration order. A null list throws NullPointerException at
		// list.iterator().
		this();
		Iterator<StringPair> iterator = list.iterator();

		while(iterator.hasNext()) {
			add(iterator.next());
		}
	}

	public long capacity() {
		return enginesdkJNI.StringPairVector_capacity(swigCPtr, this);
	}

	public void clear() {
		enginesdkJNI.StringPairVector_clear(swigCPtr, this);
	}

	public StringPairVector(StringPair[] x) {
		this();
		// Reserves x.length, for example 2 for a two-element array, before the appends. A null
		// array throws NullPointerException here.
		reserve(x.length);
		for(StringPair iterator : x) {
			add(iterator);
		}
	}

	public StringPairVector() {
		this(enginesdkJNI.new_StringPairVector__SWIG_0(), true);
	}

	public StringPairVector(StringPairVector other) {
		this(enginesdkJNI.new_StringPairVector__SWIG_1(StringPairVector.getCPtr(other), other), true);
	}

	public StringPairVector(int count, StringPair value) {
		// count and value's handle go directly to the native constructor, and the wrapper owns the
		// result.
		this(enginesdkJNI.new_StringPairVector__SWIG_2(count, StringPair.getCPtr(value), value), true);
	}

	public StringPair get(int index) {
		return doGet(index);
	}

	public StringPair remove(int index) {
		modCount++;
		return doRemove(index);
	}

	public StringPair set(int index, StringPair element) {
		// Replacing an element is not structural, so modCount is unchanged.
		return doSet(index, element);
	}

	public boolean add(StringPair obj) {
		modCount++;
		doAdd(obj);
		// Collection.add must report true when the list changed, which each append does.
		return true;
	}

	public void add(int index, StringPair element) {
		modCount++;
		doAdd(index, element);
	}

	private void doAdd(int index, StringPair x) {
		enginesdkJNI.StringPairVector_doAdd__SWIG_1(swigCPtr, this, index, StringPair.getCPtr(x), x);
	}
}
