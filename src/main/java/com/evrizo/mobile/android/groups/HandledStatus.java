/*
 * Records the handling state of a group call, the agent involved, a timestamp and a note.
 * fromBundle rebuilds it from a Bundle, with a nested bundle for the agent.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

import uc.AgentInfo;

public class HandledStatus {
	private GroupItem.HandledState state = null;
	private AgentInfo agent = null;
	private String timeStamp = null;
	private String note = null;

	public AgentInfo getAgent() {
		return agent;
	}
	public String getNote() {
		return note;
	}
	public GroupItem.HandledState getState() {
		return state;
	}
	
	public void setAgent(AgentInfo agent) {
		this.agent = agent;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setState(GroupItem.HandledState state) {
		this.state = state;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public static HandledStatus fromBundle(Bundle bundle) {
		HandledStatus status = new HandledStatus();
		
		// A missing "state" key reads as 0, giving UNHANDLED. An unknown code gives null.
		status.state = GroupItem.HandledState.fromInt(bundle.getInt("state"));
		
		Bundle agentBundle = bundle.getBundle("agent");
		if (agentBundle != null)
			status.agent = AgentInfo.fromBundle(agentBundle);
		// Absent string keys leave timeStamp and note null.
		status.timeStamp = bundle.getString("timeStamp");
		status.note = bundle.getString("note");
		return status;
	}
}
