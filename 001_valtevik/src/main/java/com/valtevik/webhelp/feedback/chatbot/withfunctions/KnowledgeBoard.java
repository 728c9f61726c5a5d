package com.valtevik.webhelp.feedback.chatbot.withfunctions;

import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.completion.chat.ChatMessageRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.webhelp.feedback.chatbot.SearchResultsHtml;
import com.valtevik.webhelp.feedback.chatbot.TopicFormatter;
import com.valtevik.webhelp.feedback.chatbot.search.SearchException;
import com.valtevik.webhelp.feedback.chatbot.search.SearchField;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResultItem;
import com.valtevik.webhelp.feedback.chatbot.search.SearchResults;

/**
 * Board topics are written into the chat history as FunctionChatMessage entries between
 * KNOWLEDGE_BOARD tags. A refresh removes every FunctionChatMessage, so that type must mark only
 * content that may be dropped.
 */
public class KnowledgeBoard {

  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(KnowledgeBoard.class);

  /**
   * The list of topics that makes the board.
   */
  private List<SearchResultItem> topics = new ArrayList<SearchResultItem>();

  /**
   * Maximum number of topics added to the board at once.
   * Knowledge board can gain this way controlled focus and relevance.
   */
  private int maxTopics;

  /**
   * TRUE if the board has been changed and we need to
   * append it to the agent messages.
   */
  private boolean dirty;

  /**
   * Searches the doc in order to be able to add topics on the board.
   */
  private TopicSearcher topicSearcher;

  /**
   * Used to measure how full the board is.
   */
  private int maxChars;

  /**
   * The warning sent to the agent if the max chars limit is reached.
   */
  private String fullBoardWarning;

  private String baseUrl;

  /**
   * The set of topics that were summarized for the current value of the knowledge board.
   * If the items change we always get other objects even if the paths are the same.
   * This we remove the references once we summarize them.
   */
  private Set<SearchResultItem> summarizedTopics = new HashSet<SearchResultItem>();

  /**
   * Remember topic contents already added to the board to prevent adding them twice.
   */
  private Set<String> seenContent = new HashSet<>();

  /**
   * Clients can control from this class how the amount of information on the board.
   * 
   * @param maxTopics           Maximum number of documents added to the board at once.
   * @param maxChars            The maximum characters of the board.
   * @param baseUrl             The base url of the site.
   * @param topicSearcher       Searches the doc in order to be able to add topics on the board.
   * @param fullBoardWarning    Warning sent to the to the agent if the contents are too large.
   */
  public KnowledgeBoard(int maxTopics, int maxChars, String baseUrl, TopicSearcher topicSearcher, String fullBoardWarning) {
    this.maxTopics = maxTopics;
    this.maxChars = maxChars;
    this.baseUrl = baseUrl;
    this.topicSearcher = topicSearcher;
    this.fullBoardWarning = fullBoardWarning;
  }

  /**
   * Remove a topic from the board.
   * 
   * @param topicIndex Index of topic to remove, zero based.
   */
  public void removeTopic(int topicIndex) {
    // Zero-based. An out-of-range index throws IndexOutOfBoundsException, which applyEdit turns
    // into ORGANIZE_FAILED.
    topics.remove(topicIndex);
    dirty = true;
  }

  /**
   * Refresh the agent context with new contents update to the board.
   * All knowledge board messages are removed and added again.
   *
   * @param list List to fill with messages.
   */
  public void refreshBoardMessages(List<ChatMessage> list) {

    // The old board is removed before the new one is appended, so exactly one board sits at the
    // end of the list.
    removeBoardMessages(list);
    appendBoardMessages(list);
  }

  /**
   * Builds the board list of messages to append to the agent context.
   *
   * @param list The result.
   */
  private void appendBoardMessages(List<ChatMessage> list) {
    List<ChatMessage> newMessages = new ArrayList<ChatMessage>();
    int totalCharacters = 0;
    int topicNum = 1;
    for (SearchResultItem item : topics) {
      StringBuilder topicConFinal = new StringBuilder();
      TopicFormatter.appendTopic(topicNum, topicConFinal, item);
      totalCharacters += topicConFinal.length();
      newMessages.add(new FunctionChatMessage(ChatMessageRole.ASSISTANT.value(), topicConFinal.toString()));
      topicNum++;
    }
    // Example: 22500 characters with maxChars 45000 gives 50. The value can go above 100, and the
    // warning is added only then.
    int percnatageFilled = (int) (100.0f * totalCharacters / maxChars);

    // The header is added before the topics but computed after them, because it needs the total
    // size.
    list.add(new FunctionChatMessage(ChatMessageRole.ASSISTANT.value(),
        "<KNOWLEDGE_BOARD FULL='" + percnatageFilled + "%'>\n"));
    list.addAll(newMessages);
    if (percnatageFilled > 100) {
      list.add(new FunctionChatMessage(ChatMessageRole.ASSISTANT.value(), fullBoardWarning));
    }
    list.add(new FunctionChatMessage(ChatMessageRole.ASSISTANT.value(), "</KNOWLEDGE_BOARD>\n"));
  }

  /**
   * Removes all the board messages from the agent context.
   *
   * @param list The list to clean.
   */
  private void removeBoardMessages(List<ChatMessage> list) {
    Iterator<ChatMessage> it = list.iterator();
    while (it.hasNext()) {
      ChatMessage msg = it.next();
      // Removes any FunctionChatMessage, including prompts that are not board content.
      if (msg instanceof FunctionChatMessage) {
        it.remove();
      }
    }
  }

  /**
   * Update a topic.
   * 
   * @param topicIndex  Topic index to update, zero based.
   * @param newContent      New content for the topic.
   */
  public void updateTopicContent(int topicIndex, String newContent) {
    SearchResultItem oldItem = topics.get(topicIndex);
    // A clone, so the old item is untouched and the summarized set tracks the new object.
    SearchResultItem newItem = oldItem.clone();
    newItem.setField(SearchField.MD_CONTENT, newContent);
    // As we got a summary as content, we put it as description.
    newItem.setField(SearchField.DESCRIPTION, newContent);
    summarizedTopics.remove(oldItem);
    summarizedTopics.add(newItem);
    topics.set(topicIndex, newItem);
    dirty = true;
  }

  /**
   * Add topics to the knowledge board.
   * 
   * @param newItems A list of new topics to be added to the knowledge board.
   */
  public void addTopics(List<SearchResultItem> newItems) {
    // Skips the whole batch when it matches the current board.
    if (SearchResults.hasSameContent(newItems, topics)) {
      return;
    }
    int added = 0;
    for (SearchResultItem newItem : newItems) {
      String itemContent = newItem.getField(SearchField.MD_CONTENT);
      // Overwrites the description of every incoming item, including items skipped below.
      newItem.setField(SearchField.DESCRIPTION, itemContent);
      // Add topic only if it was not seen before on the board.
      if (!seenContent.contains(itemContent)) {
        dirty = true;
        topics.add(newItem);
        seenContent.add(itemContent);
        added += 1;

        // Counts only topics actually added. With maxTopics zero or negative this never matches,
        // so there is no limit.
        if (maxTopics == added) {
          return;
        }
      }
    }
  }

  /**
   * Apply an edit on the board.
   *
   * @param edit                The edit.
   * @throws SearchException
   * @throws RelevantInfoNotFoundException Index out of bounds exception editing the list.
   */
  public void applyEdit(Edit edit) throws SearchException, RelevantInfoNotFoundException {
    // Any change made during this edit sets it back to true.
    dirty = false;
    
    LOG.info("Applying edit " + edit.hashCode());
    
    try {
      // Order matters: replacements use the numbering from before deletions, and new topics are
      // appended after both.
      List<Edit.Replace> replaceList = edit.getReplace();
      if (replaceList != null) {
        for (Edit.Replace replace : replaceList) {
          // The model numbers topics from one.
          int topicIndex = replace.topic - 1;
          String summary = replace.summary;
          updateTopicContent(topicIndex, summary);
        }
      }
      List<Integer> deleteList = edit.getDelete();
      if (deleteList != null) {
        // Sorted ascending without duplicates, then run backwards so earlier removals do not
        // shift later indexes. Example: [5, 2, 5] removes 5, then 2.
        List<Integer> sortedDeletes = new ArrayList<Integer>(new TreeSet<Integer>(deleteList));
        for (int i = sortedDeletes.size() - 1; i >= 0; i--) {
          int topicIndex = sortedDeletes.get(i) - 1;
          removeTopic(topicIndex);
        }
      }
      SearchInput search = edit.getSearchInput();
      if (search != null) {
        // Example: ["a", "b"] gives "(a) OR (b)". A null or empty list gives null, and no search
        // runs.
        String query = buildSearchQuery(search.getQueries());
        if (query != null) {
          SearchResults results = topicSearcher.search(query, search.getOriginalUserReply());
          addTopics(results.getItems());
        }
      }
      String toAdd = edit.getToAdd();
      if (toAdd != null) {
        List<SearchResultItem> itemsToAdd = new ArrayList<SearchResultItem>();
        // A memo has only a title and content, and duplicate memo text is skipped like any other
        // topic.
        SearchResultItem newMemoItem = new SearchResultItem();
        newMemoItem.setField(SearchField.TITLE, "Memo");
        newMemoItem.setField(SearchField.MD_CONTENT, toAdd);
        itemsToAdd.add(newMemoItem);
        addTopics(itemsToAdd);
      }
    } catch (IndexOutOfBoundsException e) {
      LOG.warn("Error while editing the chat knowledge board: " + e.getMessage(), e);
      throw new RelevantInfoNotFoundException(ErrorMessages.ORGANIZE_FAILED);
    }
  }

  /**
   * Build the query based on the passed queries.
   *
   * @param queries The queries to combine.
   * @return The queries joined with OR, or null if there are none.
   */
  private static String buildSearchQuery(List<String> queries) {
    String query = null;
    if(queries != null) {
      int numberOfQueries = queries.size();
      if (numberOfQueries > 0) {
        StringBuilder queryBuilder = new StringBuilder();
        for (int i = 0; i < numberOfQueries; i++) {
          String aQuery = queries.get(i);
          queryBuilder.append("(");
          queryBuilder.append(aQuery);
          queryBuilder.append(")");
          if (i < numberOfQueries - 1) {
            // There are more topics to search for.
            queryBuilder.append(" OR ");
          }
        }
        query = queryBuilder.toString();
      }
    }
    return query;
  }

  /**
   * Generates an HTML representation of the current board for preview.
   * 
   * @return The HTML representation.
   */
  public String toHtml() {
    StringBuilder buff = new StringBuilder();
    buff.append("<ol>\n");
    for (SearchResultItem item : topics) {
      // Topics replaced by a summary get a separate CSS class.
      if (summarizedTopics.contains(item)) {
        buff.append("<li class='chat_doc_summary'>\n");
      } else {
        buff.append("<li>\n");
      }
      SearchResultsHtml.appendResultItem(buff, item, this.baseUrl);
      buff.append("</li>\n");
    }
    buff.append("</ol>\n");
    return buff.toString();
  }

  /**
   * Clears the board. May be called at every new user question.
   */
  public void clear() {
    // dirty is not reset here.
    topics.clear();
    summarizedTopics.clear();
    seenContent.clear();
  }

  /**
   * Topics stay on the board; only the duplicate memory is cleared.
   */
  public void resetSeenContent() {
    seenContent.clear();
  }

  /**
   * Copy all knowledge board information from a specific knowledge board instance.
   * 
   * @param sourceBoard Copy the internal state from this board.
   */
  public void copyFrom(KnowledgeBoard sourceBoard) {
    // maxTopics, maxChars and topicSearcher keep this board's values. Lists and sets are new, but
    // the items inside them are shared.
    this.baseUrl = sourceBoard.baseUrl;
    this.fullBoardWarning = sourceBoard.fullBoardWarning;
    this.topics = new ArrayList<SearchResultItem>(sourceBoard.topics);
    this.dirty = sourceBoard.dirty;
    this.seenContent = new HashSet<String>(sourceBoard.seenContent);
    this.summarizedTopics = new HashSet<SearchResultItem>(sourceBoard.summarizedTopics);
  }
}
