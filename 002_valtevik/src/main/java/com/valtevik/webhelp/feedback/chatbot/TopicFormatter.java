package com.valtevik.webhelp.feedback.chatbot;

import com.valtevik.webhelp.feedback.chatbot.b.TextUtils;
import com.valtevik.webhelp.feedback.chatbot.c.SearchField;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResultItem;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicFormatter {

  /*
   * The application logger
   */
  private static final Logger logger = LoggerFactory.getLogger(TopicFormatter.class);

  /**
   * The max size of the context, measured as a third of its character count.
   */
  private static final int MAX_CONTEXT_LENGTH = 6000;
  
  /**
   * Appends one numbered topic block with its content cut by TextUtils.truncate at 4500; getField
   * falls back to TEXT_CONTENT when MD_CONTENT is absent.
   */
  public static void appendTopic(int i, StringBuilder sbContext, SearchResultItem si) {
    String title = si.getField(SearchField.TITLE);
    sbContext.append("Topic: "+i+"\n");
    sbContext.append("Topic url: "+si.getField(SearchField.URI)+"\n");
    sbContext.append("Topic title: "+title+"\n");
    sbContext.append("Topic content: "+TextUtils.truncate(si.getField(SearchField.MD_CONTENT), 4500)+"\n");
  }


  /**
   * Format the topics to include as much information as possible (but without
   * the topic content available in the search index - it's too much information
   * really). Stops adding topics once the context size limit is reached.
   */
  public static String formatTopics(List<SearchResultItem> topics) {
    StringBuilder sbContext = new StringBuilder();

    int i = 1;
    for (SearchResultItem si : topics) {
      StringBuilder sbTopic = new StringBuilder();

      sbTopic.append(MessageFormat.format("Topic: {0}\n", i));

      String title = si.getField(SearchField.TITLE);
      sbTopic.append(MessageFormat.format("Topic title: {0}\n", title));
      
      sbTopic.append(MessageFormat.format("Topic breadcrumb: {0}\n", si.getField(SearchField.BREADCRUMB)));

      sbTopic.append(MessageFormat.format("Topic description: {0}\n", si.getField(SearchField.DESCRIPTION)));

      String uri = si.getField(SearchField.URI);
      // A missing URI makes new File throw NullPointerException, so every item needs a URI; other
      // null fields are written as "null" by MessageFormat.
      sbTopic.append(MessageFormat.format("Topic file name: {0}\n", new File(uri).getName()));

      sbTopic.append("\n\n");
      i++;
      // Limit is on total characters divided by 3 with integer division: 17990 + 30 = 18020 gives
      // 6006 and stops. The overflowing topic is dropped and no later, smaller topic is tried.
      if ((sbContext.length() + sbTopic.length()) / 3 > MAX_CONTEXT_LENGTH) {
        logger.info("Limit reached!");
        break;
      }
      
      sbContext.append(sbTopic);
    }
    return sbContext.toString();
  }
  
}
