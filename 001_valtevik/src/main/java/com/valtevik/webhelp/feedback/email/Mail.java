package com.valtevik.webhelp.feedback.email;

import org.springframework.lang.NonNull;

/**
 * Email message.
 */
public class Mail {
  /**
   * Sender.
   */
  private String from;
  /**
   * Sender's name.
   */
  private String fromName;
  /**
   * Recipient.
   */
  private String to;
  /**
   * Subject message.
   */
  private String subject;
  /**
   * The Html text.
   */
  private String htmlText;
  /**
   * The Plain text.
   */
  private String plainText;
  /**
   * Reply address
   */
  private String replyTo;
  
  /**
   * Constructor.
   * 
   * @param from Sender.
   * @param to Recipient.
   * @param subject The subject message.
   */
  private Mail(String from, String to, String subject) {
    // Only MailBuilder calls this, so every Mail has passed the plain-text check in build().
    this.from = from;
    this.to = to;
    this.subject = subject;
  }
  
  /**
   * @return The sender address.
   */
  public String getFrom() {
    return from;
  }

  /**
   * @return The sender's name.
   */
  public String getFromName() {
    return fromName;
  }

  /**
   * @return The recipient address.
   */
  public String getTo() {
    return to;
  }

  /**
   * @return The email's subject.
   */
  public String getSubject() {
    return subject;
  }

  /**
   * @return The HTML text content.
   */
  public String getHtmlText() {
    return htmlText;
  }

  /**
   * @return The plain text content.
   */
  public String getPlainText() {
    return plainText;
  }
  
  /**
   * @return the reply address.
   */
  public String getReplyTo() {
    return replyTo;
  }

  @Override
  public String toString() {
    // Bodies, sender name and reply address are left out, keeping log lines short.
    return "Mail{" +
        "from='" + from + '\'' +
        ", to='" + to + '\'' +
        ", subject='" + subject + '\'' +
        '}';
  }

  /**
   * Builder for the mail message
   */
  public static class MailBuilder {
    private String from;
    private String fromName;
    private String to;
    private String subject;
    private String htmlText;
    private String plainText;
    private String replyTo;

    
    /**
     * The three required values; the annotations only mark intent and nothing here checks them at
     * runtime.
     */
    public MailBuilder(@NonNull String from, @NonNull String to, @NonNull String subject) {
      this.from = from;
      this.to = to;
      this.subject = subject;
    }
    
    /**
     * Sets the HTML message content.
     *
     * @param htmlText The message content html encoded
     *
     * @return This builder.
     */
    public MailBuilder withHtmlText(String htmlText) {
      this.htmlText = htmlText;
      return this;
    }

    
    /**
     * Sets the plain text message content.
     *
     * @param plainText The message content
     *
     * @return This builder.
     */
    public MailBuilder withPlainText(String plainText) {
      this.plainText = plainText;
      return this;
    }
    
    /**
     * Optional display name; when null, EmailSender uses the bare address.
     */
    public MailBuilder withFromName(String fromName) {
      this.fromName = fromName;
      return this;
    }
    
    
    /**
     * Optional; null or empty leaves the reply address unset.
     */
    public MailBuilder withReplyTo(String replyTo) {
      this.replyTo = replyTo;
      return this;
    }

    public Mail build() {
      // Plain text is required because EmailSender always sets it as the body, with HTML only as
      // an alternative beside it.
      if (plainText == null) {
        throw new IllegalArgumentException("Cannot create the feedback email. Plain text content is required.");
      }

      // All optional fields are copied as they are, nulls included.
      Mail mail = new Mail(from, to, subject);
      mail.plainText = plainText;
      mail.htmlText = htmlText;
      mail.fromName = fromName; 
      mail.replyTo = replyTo;
      return mail;
    }
  }
}
