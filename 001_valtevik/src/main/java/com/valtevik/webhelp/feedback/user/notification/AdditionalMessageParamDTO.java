/*
 * Holds one message parameter as an untyped Object plus a flag saying whether it is a date; both
 * fields stay mutable through setters.
 */
package com.valtevik.webhelp.feedback.user.notification;

public class AdditionalMessageParamDTO {
	private Object value;
	private boolean isDate;

	/**
	 * Defaults the date flag to false, like the two-argument form given false.
	 */
	public AdditionalMessageParamDTO(Object value) {
		this.value=value;
		this.isDate=false;
	}
	
	public AdditionalMessageParamDTO(Object value, boolean isDate) {
		this.value=value;
		this.isDate=isDate;
	}

	public Object getValue() {
		return value;
	}
	
	public boolean isDate() {
		return isDate;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public void setDate(boolean isDate) {
		this.isDate = isDate;
	}
}
