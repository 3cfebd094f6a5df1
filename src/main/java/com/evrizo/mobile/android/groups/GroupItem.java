/*
 * Holds one call record of a group list: counts, durations, numbers, agents, handled status and a
 * note flag. It also defines three enums whose int codes let the record be rebuilt from an Android
 * Bundle. fromBundle reads each field by key and maps integer codes back to enum constants through
 * fromInt. It rebuilds nested AgentInfo and HandledStatus objects from sub-bundles when they are
 * present. Each enum also offers stringToEnum, which falls back to a default constant for names it
 * does not know.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

import uc.AgentInfo;

public class GroupItem {
	public static enum ItemType {
		ALL(0),
		ANSWERED(1),
		FORWARDED(2),
		MISSED(3);
		private int _value;
	    ItemType(int Value) {
	    	this._value = Value;
	    };
	    public int getValue() { return _value; }
	    /**
	     * valueOf needs the exact, case-sensitive constant name: "MISSED" gives MISSED, while
	     * "missed" or "OTHER" falls back to ALL. A null name throws NullPointerException, which
	     * this catch does not cover.
	     */
	    public static ItemType stringToEnum(String value)
	    {
			try {
				return ItemType.valueOf(value);
			}
			catch (IllegalArgumentException e) {
				
			}
			return ALL;
	    }
	    
	    /**
	     * Scans the constants linearly for a matching code. An unknown code such as 7 returns null
	     * rather than a default, unlike stringToEnum.
	     */
	    public static ItemType fromInt(int n) {
	    	for(ItemType a:values())
	    	{
	    		if (a.getValue() == n)
	    			return a;
	    	}
	    	return null;
	    }
	};
	
	public enum ForwardReason {
		NONE(0),
		OVERFLOW(1),
		NO_AGENTS(2),
		NIGHTMODE(3),
		QUEUE_CLOSED(4);
		
	    ForwardReason(int Value) {
	    	this._value = Value;
	    };
	    private int _value;
	    public int getValue() { return _value; }
	    /**
	     * Unknown names fall back to NONE, the same constant that code 0 maps to.
	     */
	    public static ForwardReason stringToEnum(String value)
	    {
	    	try {
	    		return ForwardReason.valueOf(value);
	    	}
	    	catch (IllegalArgumentException e) {
	    		
	    	}
	    	return NONE;
	    }
	    /**
	     * Codes 0 to 4 map to a constant; anything else yields null.
	     */
	    public static ForwardReason fromInt(int n) {
	    	for(ForwardReason a:values())
	    	{
	    		if (a.getValue() == n)
	    			return a;
	    	}
	    	return null;
	    }
	}
	
	public enum HandledState {
		UNHANDLED(0),
		INPROGRESS(1),
		HANDLED(2);

	    HandledState(int Value) {
	    	this._value = Value;
	    };
	    private int _value;
	    public int getValue() { return _value; }
	    /**
	     * Unknown names fall back to UNHANDLED.
	     */
	    public static HandledState stringToEnum(String value)
	    {
	    	try {
	    		return HandledState.valueOf(value);
	    	}
	    	catch (IllegalArgumentException e) {
	    		
	    	}
	    	return UNHANDLED;
	    }
	    public static HandledState fromInt(int n) {
	    	for(HandledState a: values())
	    	{
	    		if (a.getValue() == n)
	    			return a;
	    	}
	    	return null;
	    }
	}
	
	private long itemId;
	private int groupId;
	private int callCount;
	/**
	 * Object fields start null and stay null unless a setter or fromBundle fills them, so callers
	 * must allow for null.
	 */
	private ItemType itemType = null;
	private ForwardReason forwardReason = null;
	private String startTime = null;
	private int callDuration;
	private int queueDuration;
	private String callMetaData = null;
	private String diversionNumber = null;
	private String callerNumber = null;
	private AgentInfo agent = null;
	private AgentInfo forwardedTo = null;
	private HandledStatus handledStatus = null;
	private boolean noteIncluded = false;
	
	/**
	 * The explicit zeroes match Java's defaults for these primitive fields.
	 */
	public GroupItem() {
		super();
		this.itemId = 0;
		this.groupId = 0;
		this.callCount = 0;
		this.callDuration = 0;
		this.queueDuration = 0;
	}
	
	
	public AgentInfo getAgent() {
		return agent;
	}
	public int getCallCount() {
		return callCount;
	}
	public int getCallDuration() {
		return callDuration;
	}
	public String getCallMetaData() {
		return callMetaData;
	}
	public String getCallerNumber() {
		return callerNumber;
	}
	public String getDiversionNumber() {
		return diversionNumber;
	}
	public ForwardReason getForwardReason() {
		return forwardReason;
	}
	public AgentInfo getForwardedTo() {
		return forwardedTo;
	}
	public int getGroupId() {
		return groupId;
	}
	public HandledStatus getHandledStatus() {
		return handledStatus;
	}
	public long getItemId() {
		return itemId;
	}
	public ItemType getItemType() {
		return itemType;
	}
	public int getQueueDuration() {
		return queueDuration;
	}
	public String getStartTime() {
		return startTime;
	}
	
	public void setItemId(long value) {
		this.itemId = value;
	}
	
	public void setItemType(ItemType value) {
		this.itemType = value;
	}
	
	public void setQueueDuration(int value) {
		this.queueDuration = value;
	}
	
	public void setStartTime(String value) {
		this.startTime = value;
	}
	
	public boolean getNoteIncluded() {
		return noteIncluded;
	}
	public void setAgent(AgentInfo agent) {
		this.agent = agent;
	}
	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}
	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}
	public void setCallMetaData(String callMetaData) {
		this.callMetaData = callMetaData;
	}
	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}
	public void setDiversionNumber(String diversionNumber) {
		this.diversionNumber = diversionNumber;
	}
	public void setForwardReason(ForwardReason forwardReason) {
		this.forwardReason = forwardReason;
	}
	public void setForwardedTo(AgentInfo forwardedTo) {
		this.forwardedTo = forwardedTo;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public void setHandledStatus(HandledStatus handledStatus) {
		this.handledStatus = handledStatus;
	}
	public void setNoteIncluded(boolean noteIncluded) {
		this.noteIncluded = noteIncluded;
	}
	
	/**
	 * Keys absent from the bundle read as 0, false or null. A bundle without "itemType" therefore
	 * yields ALL and one without "forwardReason" yields NONE, not null.
	 */
	public static GroupItem fromBundle(Bundle bundle) {
		GroupItem item = new GroupItem();
		
		item.itemId = bundle.getLong("itemId");
		item.groupId = bundle.getInt("groupId");
		item.callCount = bundle.getInt("callCount");
		// For example, 2 becomes FORWARDED, a missing key reads as 0 and becomes ALL, and 9
		// becomes null.
		item.itemType = ItemType.fromInt(bundle.getInt("itemType"));
		item.forwardReason = ForwardReason.fromInt(bundle.getInt("forwardReason"));
		item.startTime = bundle.getString("startTime");
		item.callDuration = bundle.getInt("callDuration");
		item.queueDuration = bundle.getInt("queueDuration");
		item.callMetaData = bundle.getString("callMetaData");
		item.diversionNumber = bundle.getString("diversionNumber");
		item.callerNumber = bundle.getString("callerNumber");
		item.noteIncluded = bundle.getBoolean("noteIncluded");
		
		// Each nested object is rebuilt only when its sub-bundle exists, so agent, forwardedTo and
		// handledStatus remain null when their keys are absent.
		Bundle agentBundle = bundle.getBundle("agent");
		if (agentBundle != null)
			item.agent = AgentInfo.fromBundle(agentBundle);
		Bundle forwardedTo = bundle.getBundle("forwardedTo");
		if (forwardedTo != null)
			item.forwardedTo = AgentInfo.fromBundle(forwardedTo);
		Bundle handledStatus = bundle.getBundle("handledStatus");
		if (handledStatus != null)
			item.handledStatus = HandledStatus.fromBundle(handledStatus);
		return item;
	}
}
