package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.config.DatabaseType;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Utils used for fulltext search.
 *
 */
public final class FullTextUtils {
  /**
   * Quote used for fulltext search.
   */
  private static final String QUOTE = "\"";
  /**
   * The pattern that checks that the word contains only alphanumeric characters.
   */
  private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("[a-zA-Z0-9]*");
  
  /**
   * Utility class. Must not be instantiated. 
   */
  private FullTextUtils() {
    
  }
  
  
  /**
   * This method is used to retrieve the correct searching text which must be added to the query, in order to do fulltext search 
   * in MySQL or Postgresql.
   * 
   * @param searchTerms     The terms which must be searched
   * @param databaseType    The database used for fulltext search.
   * @return                The search text, formatted for the given database.
   */
  public static String getFormattedSearchText(final Collection<String> searchTerms, final DatabaseType databaseType) {
    // Only MYSQL takes this branch. POSTGRES and any other value, including null, get the
    // PostgreSQL format below. For MySQL, ["john", "jane doe"] becomes >john, john*, "jane doe".
    if (databaseType == DatabaseType.MYSQL) {
      return searchTerms.stream()
          .filter(searchTerm -> !searchTerm.isEmpty()) //ignore any searchTerm which is empty
          .map(searchTerm -> {
            // Splitting on single spaces decides between phrase and single word. A multi-word term
            // is kept whole and quoted as an exact phrase.
            final List<String> words = Arrays.asList(searchTerm.split(" "));
            String searchText = null;
            if (words.size() > 1) {
              // the searchTerm is a sequence of words, which must appear in this specific order in the matching columns.
              searchText = QUOTE + searchTerm + QUOTE;
            } else {
              // searchTerm contains a single word
              searchText = toPrefixSearchTerm(searchTerm);
            }

            return searchText;
          })
          .collect(Collectors.joining(", "));
    }
    
    return searchTerms.stream()
        .filter(searchTerm -> !searchTerm.isEmpty()) //ignore any searchTerm which is empty
        .map(searchTerm -> {
          final List<String> words = Arrays.stream(searchTerm.split(" "))
              .filter(word -> !word.isEmpty())
              .collect(Collectors.toList());
          String searchText = null;
          if (words.size() > 1) {
            // For PostgreSQL, ["john", "jane doe"] becomes 'john':A | 'john':* | 'jane' <-> 'doe'.
            // Here <-> requires the words to be adjacent and in order.
            searchText = words.stream().map(FullTextUtils::toQuotedLexeme).collect(Collectors.joining(" <-> "));
          } else {
          // convert the words to be used with partial match in Postgresql.
          searchText = MessageFormat.format("{0}:A | {0}:*", toQuotedLexeme(searchTerm));
          }

          return searchText;
        })
        .collect(Collectors.joining(" | "));
    
  }
  
  /**
   * Convert the given searchTerm into suitable format for mySQL
   * 
   * @param searchTerm     The searchTerm which must be converted.
   * @return               The converted searchTerm.
   */
  public static String makeWordSuitableForMySQL(final String searchTerm) {
    String searchText = searchTerm;
    // Only ASCII letters and digits pass unquoted. Accented letters, punctuation and boolean-mode
    // operators such as + or - cause the whole term to be quoted.
    if (!ALPHANUMERIC_PATTERN.matcher(searchTerm).matches()) {
      searchText = QUOTE + searchTerm + QUOTE;
    } 
    
    return searchText;
  }
  
  /**
   * Convert the given searchTerm into suitable format for prefix search in mySQL
   * 
   * @param searchTerm     The searchTerm which must be converted.
   * @return         The converted searchTerm.
   */
  private static String toPrefixSearchTerm(final String searchTerm) {
    String searchText = null;
    // The > operator raises the relevance of the exact word, while word* also matches words that
    // start with it. A non-alphanumeric term is quoted instead and gets no prefix matching.
    if (ALPHANUMERIC_PATTERN.matcher(searchTerm).matches()) {
      // use partial match in mySQL.
      searchText = MessageFormat.format(">{0}, {0}*", searchTerm);
    } else {
      searchText = QUOTE + searchTerm + QUOTE;
    }

    return searchText;
  }

  /**
   * Quote the given word as a single lexeme in PostgreSQL tsquery syntax.
   *
   * @param word     The word which must be quoted.
   * @return         The quoted word.
   */
  static String toQuotedLexeme(final String word) {
    return "'" + word.replace("\\", "\\\\").replace("'", "''") + "'";
  }
}
