package com.valtevik.webhelp.feedback.chatbot.withfunctions.functions;

/**
 * Exception thrown by open ai functions.
 */
public class FunctionException extends RuntimeException {

  /**
   * Fixed serialization version; change it only when the serialized form changes incompatibly.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructor.
   * 
   * @param message the message.
   */
  public FunctionException(String message) {
    super(message);
  }
  
  /**
   * Constructor.
   * 
   * @param message the message.
   * @param cause the cause.
   */
  public FunctionException(String message, Throwable cause) {
    super(message, cause);
  }
}
