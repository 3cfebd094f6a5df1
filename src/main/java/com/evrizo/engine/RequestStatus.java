package com.evrizo.engine;

public enum RequestStatus {
	IDLE,
	IN_PROGRESS,
	DONE
	;
	
	public final int swigValue() {
		return swigValue;
	}

	public static RequestStatus swigToEnum(int start) {
		RequestStatus[] items = RequestStatus.class.getEnumConstants();
		// The index guess hits when codes equal ordinals, as here (IDLE 0, IN_PROGRESS 1, DONE 2).
		// Otherwise every constant is scanned.
		if (start < items.length && start >= 0 && items[start].swigValue == start)
	    	return items[start];
	    for (RequestStatus i: items)
	    	if (i.swigValue == start)
	    		return i;
	    throw new IllegalArgumentException("No enum " + RequestStatus.class + " with value " + start);
	}
	
	@SuppressWarnings("unused")
	private RequestStatus() {
		// SwigNext lives in a nested class because enum constructors may not read the enum's own
		// static fields. It numbers constants consecutively.
		this.swigValue = SwigNext.next++;
	}
	
	@SuppressWarnings("unused")
	private RequestStatus(int swigValue) {
		this.swigValue = swigValue;
		SwigNext.next = swigValue+1;
	}
	
	@SuppressWarnings("unused")
	private RequestStatus(RequestStatus swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}

	private final int swigValue;
	
	private static class SwigNext {
		private static int next = 0;
	}
}
