/*
 * Describes one message by string ids for its title, body, action name and extra text, where the
 * title, body and extra text can each carry one AdditionalMessageParamDTO. All seven fields are
 * plain mutable properties with no checks, and the class-level Jackson setting drops any that are
 * null when the object is written as JSON.
 */
package com.valtevik.webhelp.feedback.user.notification;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * With NON_NULL, Jackson omits each null property, so a message set with only a title id and
 * message id produces JSON with just those two keys instead of five null entries.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportantMessageDTO {

	private String titleId;
	private AdditionalMessageParamDTO titleParam;
	private String messageId;
	private AdditionalMessageParamDTO messageParam;
	/**
	 * The action name is the only id here with no paired parameter field.
	 */
	private String actionNameId;
	private String additionalMessageId;
	private AdditionalMessageParamDTO additionalMessageParam;
	
	public String getTitleId() {
		return titleId;
	}
	
	public AdditionalMessageParamDTO getTitleParam() {
		return titleParam;
	}
	
	public String getMessageId() {
		return messageId;
	}
	
	public AdditionalMessageParamDTO getMessageParam() {
		return messageParam;
	}
	
	public String getActionNameId() {
		return actionNameId;
	}
	
	public String getAdditionalMessageId() {
		return additionalMessageId;
	}
	
	public AdditionalMessageParamDTO getAdditionalMessageParam() {
		return additionalMessageParam;
	}
	
	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}
	
	public void setTitleParam(AdditionalMessageParamDTO titleParam) {
		this.titleParam = titleParam;
	}
	
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public void setMessageParam(AdditionalMessageParamDTO messageParam) {
		this.messageParam = messageParam;
	}
	
	public void setActionNameId(String actionNameId) {
		this.actionNameId = actionNameId;
	}
	
	public void setAdditionalMessageId(String additionalMessageId) {
		this.additionalMessageId = additionalMessageId;
	}
	
	public void setAdditionalMessageParam(AdditionalMessageParamDTO additionalMessageParam) {
		this.additionalMessageParam = additionalMessageParam;
	}
}
