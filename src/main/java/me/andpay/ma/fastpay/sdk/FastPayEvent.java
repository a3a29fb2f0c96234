package me.andpay.ma.fastpay.sdk;

import java.util.Map;

public class FastPayEvent {
	
	private String eventType;
	
	private Map<String, String> eventData;

	/**
	 * @return the eventData
	 */
	public Map<String, String> getEventData() {
		return eventData;
	}

	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * @param eventData the eventData to set
	 */
	public void setEventData(Map<String, String> eventData) {
		this.eventData = eventData;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
}
