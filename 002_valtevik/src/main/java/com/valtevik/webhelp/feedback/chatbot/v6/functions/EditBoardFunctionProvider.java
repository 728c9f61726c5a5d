/*
 * Exposes one chat function, editKnowledgeBoard, to the OpenAI function-calling API, along with an
 * executor that runs it. The model's arguments are parsed into an Edit and passed to the
 * EditHandler given at construction. If that handler fails, the failure becomes a
 * FunctionException carrying a user-facing message; on success a short Status is returned. The
 * function list and the executor are built once in the constructor, so the getters return the same
 * instances on every call.
 */
package com.valtevik.webhelp.feedback.chatbot.v6.functions;

import com.valtevik.webhelp.feedback.chatbot.c.SearchException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.Edit;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.ErrorMessages;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.NoRelevantTopicsException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.EditHandler;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionException;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.functions.FunctionProvider;
import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.service.FunctionExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the function that lets the chat model edit the knowledge board.
 */
public class EditBoardFunctionProvider implements FunctionProvider {
  /**
   * The functions provided to Open AI.
   */
  private List<ChatFunction> functions;
  /**
   * Used to execute the functions.
   */
  private FunctionExecutor executor;

  /**
   * Receives every edit; the lambda reads this field each time the function runs.
   */
  private EditHandler board;

  public EditBoardFunctionProvider(EditHandler board) {
    this.board = board;
    buildFunctions();
  }

  private void buildFunctions() {
    this.functions = new ArrayList<>();

    // Define the knowledge board editing function.
    functions.add(
        ChatFunction.builder()
            .name("editKnowledgeBoard")
            .description(
                "This function can be used to change the knowledge board, for example by summarizing, deleting entries from it, or adding search results to it. "
                + "It functions like a memory board, that can be extended by searches, where you can store information until you have enough info to give an answer. ")
            .executor(Edit.class,
                (edit) -> {
                  try {
                    board.apply(edit);
                  } catch (SearchException | NoRelevantTopicsException e) {
                    String errorMessage = "Oops! It seems there was an issue updating my knowledge base. Please try again or ask another question.";
                    // The reason text is added by ErrorMessages.appendReason, and the original
                    // exception is kept as the cause.
                    errorMessage = ErrorMessages.appendReason(errorMessage, e);
                    // FunctionCallingChat looks for this exception as the cause of the executor's
                    // RuntimeException and sends its message back to the model instead of failing
                    // the whole response.
                    throw new FunctionException(errorMessage, e);
                  }

                  return new Status("Finished editing board.");
                })
            .build());

    // The executor is built from the same list that getFunctions returns, so the model is offered
    // exactly the functions this executor can run.
    executor = new FunctionExecutor(this.functions);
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
