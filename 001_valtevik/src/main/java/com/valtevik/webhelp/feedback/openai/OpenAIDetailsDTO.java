package com.valtevik.webhelp.feedback.openai;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/***
 * Connection details about OpenAI, e.g. the API key, the organization Id and
 * the model.
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OpenAIDetailsDTO extends IncomingOpenAIConnectionDetailsDTO {
	/***
	 * Name of the OpenAI chat model
	 */
	protected String chatModel;

}
