package com.valtevik.webhelp.feedback.api.error;

import java.io.Serializable;

/**
 * <p>
 * We model an error that can be received together with a
 * {@link InputValidationException}.
 * </p>
 *
 */
public class InputValidationError implements Serializable {
    /**
     * UID.
     */
    private static final long serialVersionUID = -2666824007894919352L;
  
    /**
     * The name of a validated field.
     */
    private String fieldName;
    
    /**
     * The key of the violated constraint.
     */
    private String messageTemplate;
    
    /**
     * <p>
     * This is the source value that violated a validation rule.
     * </p>
     */
    private String rejectedValue;
    
    /**
     * The validation error message.
     */
    private String message;
    
    /**
     * The constraint type
     */
    private String constraintType;
    
    /**
     * The constraint arguments
     */
    private String constraintArgs;
    
    /**
     * Constructor.
     * 
     * @param fieldName The name of a validated field.
     * @param messageTemplate The key of the violated constraint.
     * @param message The validation error message.
     * @param constraintType The constraint type.
     * @param constraintArgs The constraint arguments.
     * @param rejectedValue The rejected value.
     */
    public InputValidationError(
            String fieldName,
            String messageTemplate,
            String message,
            String constraintType,
            String constraintArgs, 
            String rejectedValue) {
        // Parameter order differs from field order: message comes third and rejectedValue last.
        // All six are Strings, so swapped arguments still compile. Nulls are stored as given.
        this.fieldName = fieldName;
        this.messageTemplate = messageTemplate;
        this.message = message;
        this.constraintType = constraintType;
        this.constraintArgs = constraintArgs;
        this.rejectedValue = rejectedValue;
    }

    /**
     * @return The name of a validated field.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @return The key of the violated constraint.
     */
    public String getMessageTemplate() {
        return messageTemplate;
    }

    /**
     * @return This is the source value that violated a validation rule.
     */
    public String getRejectedValue() {
        return rejectedValue;
    }

    /**
     * @return The validation error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return The constraint type.
     */
    public String getConstraintType() {
        return constraintType;
    }

    /**
     * @return The constraint arguments.
     */
    public String getConstraintArgs() {
        return constraintArgs;
    }

    /**
     * @param fieldName the fieldName to set
     */
    public void setFieldName(String fieldName) {
        // Every field has a setter, so an error can be adjusted after construction and before it
        // is serialized.
        this.fieldName = fieldName;
    }

    /**
     * @param messageTemplate the messageTemplate to set
     */
    public void setMessageTemplate(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    /**
     * @param rejectedValue the rejectedValue to set
     */
    public void setRejectedValue(String rejectedValue) {
        this.rejectedValue = rejectedValue;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param constraintType the constraintType to set
     */
    public void setConstraintType(String constraintType) {
        this.constraintType = constraintType;
    }

    /**
     * @param constraintArgs the constraintArgs to set
     */
    public void setConstraintArgs(String constraintArgs) {
        this.constraintArgs = constraintArgs;
    }
    
}
