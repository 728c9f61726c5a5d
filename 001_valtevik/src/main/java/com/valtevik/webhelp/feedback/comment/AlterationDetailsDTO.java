/*
 * Who altered a comment and when; CommentDTOConverterBase passes a null name for anonymous or
 * deleted editors, keeping only the timestamp.
 */
package com.valtevik.webhelp.feedback.comment;

public class AlterationDetailsDTO {
    private String name;
    private long timestamp;
    
    public AlterationDetailsDTO(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
    
    public AlterationDetailsDTO() {
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
