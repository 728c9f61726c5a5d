/*
 * Wraps one EditFunction as a single chat function named editKnowledgeBoard and hands it out,
 * together with a FunctionExecutor, through the FunctionProvider interface. The constructor stores
 * the board first and only then builds the function list and the executor. When the model calls
 * the function, the executor turns its arguments into an Edit, the lambda applies that Edit to the
 * board, and a Status is returned. Search failures are rethrown as a FunctionException.
 */
package com.valtevik.webhelp.feedback.chatbot.v6.functions;

import com.valtevik.webhelp.feedback.chatbot.search.SearchException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.Edit;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.ErrorMessages;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.EditFunction;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionProvider;
import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.service.FunctionExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a function to edit the knowledge board.
 */
public class EditBoardFunctions implements FunctionProvider {
	
	/**
	 * List of functions.
	 */
	private List<ChatFunction> functions;
	
	/**
	 * Functions executor.
	 */
	private FunctionExecutor executor;
	
	/**
	 * The board to edit.
	 */
	private EditFunction board;
	
	/**
	 * Constructor.
	 * 
	 * @param board  The board to edit.
	 */
	public EditBoardFunctions(EditFunction board) {
		this.board = board;
		
		// The board must be assigned before this call, because the lambda built here reads the
		// board field each time the function runs.
		buildFunctions();
	}

	/**
	 * Builds the functions.
	 */
	private void buildFunctions() {
		functions = new ArrayList<>();

		functions.add(
				ChatFunction.builder()
					.name("editKnowledgeBoard")
					.description("This function can be used to change the knowledge board, for example by "
							+ "summarizing, deleting entries from it, or adding search results to it. "
							+ "It functions like a memory board, that can be extended by searches, where you can store information until you have enough info to give an answer. ")
					.executor(Edit.class, r -> {
						
						try {
							board.apply(r);
						} catch (SearchException  | com.valtevik.webhelp.feedback.chatbot.withfunctions.RelevantInfoNotFoundException  e) {
							// Only these two exception types are wrapped with a user-facing
							// message and their cause; any other exception from apply passes
							// through unchanged.
							throw new FunctionException(
									ErrorMessages.withReason("Oops! It seems there was an issue updating my knowledge base. Please try again or ask another question.", e), 
									e);
						}
						
						return new Status("Finished editing board.");
					})
					.build());
		

		// The executor is built from the same one-item list, so editKnowledgeBoard is the only
		// function it can dispatch.
		executor = new FunctionExecutor(functions);
	}
	
	@Override
	public List<ChatFunction> getFunctions() {
		return functions;
	}
	
	@Override
	public FunctionExecutor getExecutor() {
		return executor;
	}
}
