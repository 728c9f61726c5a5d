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

import com.valtevik.webhelp.feedback.chatbot.EntryRenderer;
import com.valtevik.webhelp.feedback.chatbot.TopicFormatter;
import com.valtevik.webhelp.feedback.chatbot.c.SearchException;
import com.valtevik.webhelp.feedback.chatbot.c.SearchField;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResultItem;
import com.valtevik.webhelp.feedback.chatbot.c.SearchResults;

/**
 * Knowledge board
 */
public class KnowledgeBoard {
	
  private static final Logger LOG = LoggerFactory.getLogger(KnowledgeBoard.class);
  /**
   * The knowledge entries.
   */
  private List<SearchResultItem> entries = new ArrayList<>();
  /**
   * Max entries on the board.
   */
  private int maxEntries;
  /**
   * <code>true</code> if the board was modified
   */
  private boolean modified;
  /**
   * Searcher to add entries.
   */
  private DocumentSearcher searcher;
  /**
   * The knowledge board's capacity in characters.
   */
  private int capacity;

  /**
   * The string to inject in the LLM instructions message
   * if there is board overflow.
   */
  private String overflowWarning;
  /**
   * The context used to create the links for URLs.
   */
  private String baseUrl;
  
  /**
   * Set containing the summary entries so that they can be rendered in a special style.
   */
  private Set<SearchResultItem> summaryEntries = new HashSet<>();

  /**
   * @param maxEntries Max entries.
   * @param capacity Number of characters that the knowledge board can have.
   * @param baseUrl The context used to create the links for URLs.
   * @param searcher Section searcher.
   * @param overflowWarning The string to inject if there is board overflow.
   */
  public KnowledgeBoard(int maxEntries, int capacity, String baseUrl, DocumentSearcher searcher, String overflowWarning) {
    this.maxEntries = maxEntries;
    this.capacity = capacity;
    this.baseUrl = baseUrl;
    this.searcher = searcher;
    this.overflowWarning = overflowWarning;
  }

  /**
   * Remove entry at given index
   * @param index Index of entry to remove
   */
  public void removeEntry(int index) {
    // The index is zero-based. An out-of-range index throws IndexOutOfBoundsException, which
    // applyEdit turns into NoRelevantTopicsException.
    entries.remove(index);
    modified = true;
  }

  /**
   * Refresh messages in chat with entries from knowledge board.
   * 
   * @param messages Messages.
   */
  public void refreshMessages(List<ChatMessage> messages) {
    // Old board messages go first, so each refresh leaves a single board block in the chat. Only
    // BoardMessage instances are removed; other messages keep their order.
    removeBoardMessages(messages);
    addBoardMessages(messages);
  }

  /**
   * Add messages with entries from knowledge board.
   * 
   * @param messages Messages.
   */
  private void addBoardMessages(List<ChatMessage> messages) {
    // Entries are formatted before anything is added, because the opening tag needs the fill
    // percentage of all of them.
    List<ChatMessage> knowledgeChat = new ArrayList<>();
    
    int size = 0;
    // Ids shown to the LLM start at 1, matching the 1-based indexes that applyEdit converts with
    // index-1.
    int id = 1;
    for (SearchResultItem entry: entries) {
      StringBuilder buf = new StringBuilder();
      TopicFormatter.appendTopic(id, buf, entry);
      
      size += buf.length();
      id++;
      
      knowledgeChat.add(new BoardMessage(ChatMessageRole.ASSISTANT.value(), buf.toString()));
    }
    
    // Float division, truncated: 9000 characters on a 45000 capacity gives 20. A zero capacity
    // gives Integer.MAX_VALUE when there is content and 0 when the board is empty.
    int occupiedPercent = (int) (size * 100f / capacity);
    messages.add(new BoardMessage(ChatMessageRole.ASSISTANT.value(),
        "<KNOWLEDGE_BOARD FULL='" + occupiedPercent + "%'>\n"));
    messages.addAll(knowledgeChat);
    // The warning appears only strictly above 100%, not when exactly full. It sits inside the
    // board block, before the closing tag.
    if (occupiedPercent > 100) {
      messages.add(new BoardMessage(ChatMessageRole.ASSISTANT.value(), overflowWarning));
    }
    messages.add(new BoardMessage(ChatMessageRole.ASSISTANT.value(),
        "</KNOWLEDGE_BOARD>\n"));
  }

  /**
   * Remove board messages from chat.
   * 
   * @param messages Messages.
   */
  private void removeBoardMessages(List<ChatMessage> messages) {
    // Removing through the iterator avoids ConcurrentModificationException. Messages are matched
    // by type only, not by content.
    Iterator<ChatMessage> messagesIter = messages.iterator();
    while (messagesIter.hasNext()) {
      ChatMessage chatMessage = messagesIter.next();
      if (chatMessage instanceof BoardMessage) {
        messagesIter.remove();
      }
    }
  }

  /**
   * Update entry at given index
   * 
   * @param index Index of entry to update.
   * @param updateText The text.
   */
  public void updateEntry(int index, String updateText) {
    SearchResultItem entry = entries.get(index);
    
    // The entry is replaced by a clone instead of being changed in place. Both markdown content
    // and description get the new text, and the clone is registered as a summary so toHtml
    // highlights it.
    SearchResultItem newItem = entry.clone();
    newItem.setField(SearchField.MD_CONTENT, updateText);
    newItem.setField(SearchField.DESCRIPTION, updateText);
    
    summaryEntries.remove(entry);
    summaryEntries.add(newItem);
    entries.set(index, newItem);
    modified = true;
  }

  /**
   * Contents already present in the board. We don't want duplicates. 
   */
  private Set<String> seenContents = new HashSet<>();
  
  /**
   * Add entries on board.
   * 
   * @param results Search results
   */
  public void addEntries(List<SearchResultItem> results) {
    // When the results match the current entries, nothing is added and modified stays unchanged.
    if (!SearchResults.sameResults(results, entries)) {
      int added = 0;
      for (SearchResultItem newEntry: results) {
        String mdContent = newEntry.getField(SearchField.MD_CONTENT);
        
        // This overwrites the description on every result, including the duplicates skipped below.
        newEntry.setField(SearchField.DESCRIPTION, mdContent);
        // Duplicates are judged by markdown content against everything added since the last clear,
        // so content deleted from the board is not added again.
        if (!seenContents.contains(mdContent)){
          modified = true;
          entries.add(newEntry);
          seenContents.add(mdContent);
          
          added++;

          // maxEntries caps how many are added per call, not the board's total size. Zero or less
          // disables the cap, since added is at least 1 here.
          if (added == maxEntries) {
            // Do not add infinite number of entries for input size limits
            break;
          }
        }
      }
    }
  }

  /**
   * Apply edit to knowledge board
   * 
   * @param edit Edit
   * 
   * @throws SearchException Error during search
   * @throws NoRelevantTopicsException Invalid entry index in the edit
   */
  public void applyEdit(Edit edit) throws SearchException, NoRelevantTopicsException {
    // Reset first, so afterwards the flag tells only whether this edit changed the board.
    modified = false;
    LOG.info("Applying edit " + edit.hashCode());
    try {
      // Replacements and deletions use 1-based indexes into the board as it was before this edit
      // adds anything; search results and the memo come after.
      List<Edit.Replace> replacements = edit.getReplace();
      if (replacements != null) {
        for (Edit.Replace replacement: replacements) {
          updateEntry(replacement.index-1, replacement.text);
        }
      }
      
      List<Integer> deletions = edit.getDelete();
      if (deletions != null) {
        // Sorted ascending without duplicates, so walking from the end keeps earlier indexes valid.
        deletions = new ArrayList<Integer>(new TreeSet<Integer>(deletions));
        // Start from the end of the array back to the first item
        for (int i=deletions.size()-1; i>=0; i--) {
          // The delete items start from index 1.
          Integer index = Integer.valueOf(deletions.get(i));
          removeEntry(index-1);
        }
      }
      
      SearchInput searchInput = edit.getSearchInput();
      if (searchInput != null) {
        // Null when there are no queries, in which case no search is run.
        String searchString = joinQueries(searchInput.getQueries());
        if (searchString != null) {
          SearchResults searchResults = searcher.search(searchString, searchInput.getOriginalUserReply());
          List<SearchResultItem> searchResultItems = searchResults.getResults();
          addEntries(searchResultItems);
        }  
      }

      String toAdd = edit.getToAdd();
      if (toAdd != null) {
        // The LLM decided to add a memo
        List<SearchResultItem> newItems = new ArrayList<>();
        // Use a separate search result to add the memo in the context
        SearchResultItem newItem = new SearchResultItem();
        // The memo becomes one entry titled "Memo" and goes through the same duplicate check, so a
        // memo with identical text is ignored.
        newItem.setField(SearchField.TITLE, "Memo");
        newItem.setField(SearchField.MD_CONTENT, toAdd);
        newItems.add(newItem);
        addEntries(newItems);
      }
    } catch (IndexOutOfBoundsException e) {
      // Replacements or deletions applied before the bad index stay on the board.
      LOG.warn("Error while editing the chat knowledge board: " + e.getMessage(), e);
      throw new NoRelevantTopicsException(ErrorMessages.ORGANIZE_FAILED);
    }
  }

  /**
   * Join the queries from the LLM.
   * 
   * @param queries The queries.
   * 
   * @return The query string.
   */
  private static String joinQueries(List<String> queries) {
    // ["a b", "c"] becomes "(a b) OR (c)". A null or empty list returns null.
    String queryString = null;
    if (queries != null) {
      int querySize = queries.size();
      if (querySize > 0) {
        StringBuilder queryBuilder = new StringBuilder();

        for (int i = 0; i < querySize; i++) {
          String query = queries.get(i);

          queryBuilder.append("(");
          queryBuilder.append(query);
          queryBuilder.append(")");
          if (i < querySize - 1) {
            queryBuilder.append(" OR ");
          }
        }
        queryString = queryBuilder.toString();
      }
    }
    return queryString;
  }

  /**
   * Convert board to HTML
   * 
   * @return HTML
   */
  public String toHtml() {
    StringBuilder result = new StringBuilder();
    result.append("<ol>\n");
    for (SearchResultItem entry: entries) {
      // Only entries produced by updateEntry are in this set.
      if (summaryEntries.contains(entry)) {
        // A summary entry: render it in a special color to make it more visible.
        result.append("<li class='chat_doc_summary'>\n");
      } else {
        result.append("<li>\n");
      }
      EntryRenderer.render(result, entry, baseUrl);
      result.append("</li>\n");
    }
    result.append("</ol>\n");

    return result.toString();
  }

  /**
   * Reset to initial state
   */
  public void clear() {
    entries.clear();
    summaryEntries.clear();
    seenContents.clear();
  }
  
  /**
   * Clear the contents that were ever in the board. 
   */
  public void clearSeenContents() {
    // Afterwards, content that was removed from the board can be added again.
    seenContents.clear();
  }

  /**
   * Copy all board information from another board of the same type.
   * 
   * @param src The board to copy from.
   */
  public void copyFrom(KnowledgeBoard src) {
    this.baseUrl = src.baseUrl;
    this.overflowWarning = src.overflowWarning;
    // New collections, so later changes to either board leave the other alone; the entry objects
    // themselves are shared. maxEntries, capacity and searcher keep this board's own values.
    this.entries = new ArrayList<>(src.entries);
    
    this.modified = src.modified;
    this.seenContents = new HashSet<>(src.seenContents);
    this.summaryEntries = new HashSet<>(src.summaryEntries);
  }
}
