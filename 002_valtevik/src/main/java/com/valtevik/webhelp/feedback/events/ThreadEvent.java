package com.valtevik.webhelp.feedback.events;

/**
 * Event which is related to a thread in general.
 * 
 *
 */
public abstract class ThreadEvent extends FeedbackEvent {

  /**
   * The thread subject.
   */
  private String subject;
  /**
   * The thread author.
   */
  private String author;
  /**
   * The thread relative path.
   */
  private String path;
  /**
   * The thread owner.
   */
  private String owner;
  /**
   * The thread id.
   */
  private Integer threadId;
  /**
   * The title of the page where the thread is added.
   */
  private String pageTitle; 
  /**
   * The type of the event.
   */
  private EventType eventType;
  
  /**
   * Constructor.
   * 
   * @param source The source.
   * @param subject The subject of the thread.
   * @param author The author name.
   * @param threadId The thread id.
   * @param pageTitle The page title of the page which contains the thread.
   * @param path The relative path of the page.
   * @param owner The name of the thread owner.
   * @param eventType The type of the event.
   */
  public ThreadEvent(Object source, String subject,
      String author,
      Integer threadId,
      String pageTitle,
      String path,
      String owner, 
      EventType eventType) {
    // The type is stored per instance rather than fixed by an override, so one subclass can report
    // several EventType values.
    super(source);
    
    this.subject = subject;
    this.author = author;
    this.threadId = threadId;
    this.pageTitle = pageTitle;
    // path is the page's relative path, not a full URL.
    this.path = path;
    this.owner = owner;
    this.eventType = eventType;
  }

  /**
   * @return The subject.
   */
  public String getSubject() {
    return subject;
  }

  /**
   * @return The author name.
   */
  public String getAuthor() {
    return author;
  }

  /**
   * @return The thread path.
   */
  public String getPath() {
    return path;
  }

  /**
   * @return The thread owner.
   */
  public String getOwner() {
    return owner;
  }

  /**
   * @return The thread id.
   */
  public Integer getThreadId() {
    return threadId;
  }

  /**
   * @return The page title.
   */
  public String getPageTitle() {
    return pageTitle;
  }

  @Override
  public EventType getType() {
    // Returns whatever type the constructor received, so a null type passes through.
    return eventType;
  }

  /**
   * @return The base URL of the application.
   */
  public String getBaseUrl() {
    return owner;
  }

  /**
   * @return The e-mail of the user.
   */
  public String getEmail() {
    return author;
  }

  /**
   * @return The organization of the user.
   */
  public String getOrganizationId() {
    return pageTitle;
  }

  /**
   * @return The user id.
   */
  public Integer getUserId() {
    return threadId;
  }

  /**
   * @return The name of the user.
   */
  public String getDisplayName() {
    return subject;
  }

  /**
   * @return The confirmation token sent to the user.
   */
  public String getConfirmationToken() {
    return path;
  }
}
