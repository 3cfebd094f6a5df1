package com.evrizo.engine;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

public class PhoneNumbers extends AbstractList<PhoneNumber> implements RandomAccess {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected PhoneNumbers(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(PhoneNumbers obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				enginesdkJNI.delete_PhoneNumbers(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

	public boolean isEmpty() {
		return enginesdkJNI.PhoneNumbers_isEmpty(swigCPtr, this);
	}

	protected void removeRange(int fromIndex, int toIndex) {
		// Bumping modCount makes AbstractList iterators fail fast after the range is removed.
		// clear() below is a direct native call, so this path is reached through
		// subList(...).clear().
		modCount++;
		doRemoveRange(fromIndex, toIndex);
	}

	public void reserve(long n) {
		// Passes a capacity hint through, and capacity() reads back the result.
		enginesdkJNI.PhoneNumbers_reserve(swigCPtr, this, n);
	}

	public int size() {
		return doSize();
	}

	private void doAdd(PhoneNumber x) {
		enginesdkJNI.PhoneNumbers_doAdd__SWIG_0(swigCPtr, this, PhoneNumber.getCPtr(x), x);
	}

	private PhoneNumber doGet(int index) {
		// Ownership false means deleting or finalizing the returned element never calls the native
		// delete on it.
		return new PhoneNumber(enginesdkJNI.PhoneNumbers_doGet(swigCPtr, this, index), false);
	}

	private PhoneNumber doRemove(int index) {
		// The removed element comes back as an owning wrapper, released by its own delete() or
		// finalizer.
		return new PhoneNumber(enginesdkJNI.PhoneNumbers_doRemove(swigCPtr, this, index), true);
	}

	private void doRemoveRange(int fromIndex, int toIndex) {
		enginesdkJNI.PhoneNumbers_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}

	private PhoneNumber doSet(int index, PhoneNumber val) {
		return new PhoneNumber(enginesdkJNI.PhoneNumbers_doSet(swigCPtr, this, index, PhoneNumber.getCPtr(val), val), true);
	}

	private int doSize() {
		return enginesdkJNI.PhoneNumbers_doSize(swigCPtr, this);
	}

	public PhoneNumbers(Iterable<PhoneNumber> list) {
		// Starts empty and appends in iteration order. A null list throws NullPointerException at
		// list.iterator().
		this();
		Iterator<PhoneNumber> iterator = list.iterator();

		while(iterator.hasNext()) {
			add(iterator.next());
		}
	}

	public long capacity() {
		return enginesdkJNI.PhoneNumbers_capacity(swigCPtr, this);
	}

	public void clear() {
		enginesdkJNI.PhoneNumbers_clear(swigCPtr, this);
	}

	public PhoneNumbers(PhoneNumber[] x) {
		this();
		// Reserves x.length before appending, for example 3 for a three-element array. A null
		// array throws NullPointerException here.
		reserve(x.length);
		for(PhoneNumber iterator : x) {
			add(iterator);
		}
	}

	public PhoneNumbers() {
		this(enginesdkJNI.new_PhoneNumbers__SWIG_0(), true);
	}

	public PhoneNumbers(PhoneNumbers other) {
		this(enginesdkJNI.new_PhoneNumbers__SWIG_1(PhoneNumbers.getCPtr(other), other), true);
	}

	public PhoneNumbers(int count, PhoneNumber value) {
		// count and value's handle go straight to the native constructor, and a null value is
		// passed as 0.
		this(enginesdkJNI.new_PhoneNumbers__SWIG_2(count, PhoneNumber.getCPtr(value), value), true);
	}

	public PhoneNumber get(int index) {
		return doGet(index);
	}

	public PhoneNumber remove(int index) {
		modCount++;
		return doRemove(index);
	}

	public PhoneNumber set(int index, PhoneNumber element) {
		// Replacing an element is not a structural change, so modCount is left alone.
		return doSet(index, element);
	}

	public boolean add(PhoneNumber obj) {
		modCount++;
		doAdd(obj);
		// Collection.add must return true when the list changed, and each append changes it.
		return true;
	}

	public void add(int index, PhoneNumber element) {
		modCount++;
		doAdd(index, element);
	}

	private void doAdd(int index, PhoneNumber x) {
		enginesdkJNI.PhoneNumbers_doAdd__SWIG_1(swigCPtr, this, index, PhoneNumber.getCPtr(x), x);
	}
}
