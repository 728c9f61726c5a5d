package com.valtevik.webhelp.feedback.chatbot;

import com.valtevik.util.StringUtils2;
import com.valtevik.webhelp.feedback.chatbot.search.SearchField;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResultItem;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A formatter for a search result.
 */
public class TopicFormatter {
  private static final Logger LOG = LoggerFactory.getLogger(TopicFormatter.class);
  
  /**
   * Measured in estimated tokens, not characters: 6000 tokens at three characters each is about
   * 18000 characters.
   */
  private static final int MAX_CONTEXT_LENGTH = 6000;
  /**
   * Appends a topic content.
   * 
   * @param relevantTopicNumber The topic sequential number.
   * @param contextBuilder A StringBuilder used for appending the new value.
   * @param searchResultItem The item to be appended.
   */
  public static void appendTopic(
      int relevantTopicNumber,
      StringBuilder contextBuilder, 
      SearchResultItem searchResultItem) {
    String title = searchResultItem.getField(SearchField.TITLE);
    contextBuilder.append("Topic: " + relevantTopicNumber + "\n");
    contextBuilder.append("Topic url: " +  searchResultItem.getField(SearchField.URI) + "\n");
    contextBuilder.append("Topic title: " + title + "\n");
    
    String mdContent = 
        searchResultItem.getField(SearchField.MD_CONTENT);
    
    // Each topic body is cut to the 4500 limit passed to StringUtils2.truncate; titles and URIs are not
    // cut.
    String truncatedContent = StringUtils2.truncate(mdContent, 4500);

    contextBuilder.append("Topic content: " + truncatedContent + "\n");
  }
  /**
   * @param resultItems topics list.
   * @return A string with formatted topics text.
   */
  public static String formatTopics(List<SearchResultItem> resultItems) {
    StringBuilder contextBuilder = new StringBuilder();
    int relevantTopicNumber = 1;
    for (SearchResultItem searchResultItem : resultItems) {
      StringBuilder topicBuilder = new StringBuilder();
      // MessageFormat formats the number with locale grouping, so topic 1000 may appear as
      // "1,000".
      topicBuilder.append(MessageFormat.format("Topic: {0}\n", relevantTopicNumber));
      
      String title = searchResultItem.getField(SearchField.TITLE);
      topicBuilder.append(MessageFormat.format("Topic title: {0}\n", title));
      
      String breadcrumb = searchResultItem.getField(SearchField.BREADCRUMB);
      topicBuilder.append(MessageFormat.format("Topic breadcrumb: {0}\n", breadcrumb));
      
      String description = searchResultItem.getField(SearchField.DESCRIPTION);
      topicBuilder.append(MessageFormat.format("Topic description: {0}\n", description));
      
      // we can extract the file name from the URI 
      String uri = searchResultItem.getField(SearchField.URI);
      // Only the last path segment is kept: "topics/install.html" gives "install.html".
      File topicPath = new File(uri);
      String topicFileName = topicPath.getName(); 
      topicBuilder.append(MessageFormat.format("Topic file name: {0}\n", topicFileName));
      
      topicBuilder.append("\n\n");
      relevantTopicNumber++;
      
      // Rough token estimate: about three characters per token
      int currentTokensNumber = (contextBuilder.length() + topicBuilder.length()) / 3;
      if (currentTokensNumber > MAX_CONTEXT_LENGTH) {
        LOG.info("Limit reached!");
        break;
      }
      
      contextBuilder.append(topicBuilder);    
    }
    return contextBuilder.toString();
  }
}
