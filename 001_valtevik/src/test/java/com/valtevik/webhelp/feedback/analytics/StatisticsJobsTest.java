/*
 * Builds on SignedInOwnerTest for the signed-in session, the call helper, site creation and the
 * organization id. The test creates a site and reads its version id with JDBC. It opens the
 * comments of one page with a deployment token, as the embedded component does, and that view must
 * then appear in the statistics answers.
 */
package com.valtevik.webhelp.feedback.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;


import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Statistics through the running program, as the signed-in site owner: a page view from the
 * embedded component is counted per site and per version in a date range; the assistant threads,
 * their users and the search summaries are counted per site and organization.
 */
class StatisticsJobsTest extends SignedInOwnerTest {

  @Autowired
  JdbcTemplate jdbc;
  @Autowired
  TokenService tokens;

  /**
   * Sends a GET with no body and no extra headers and requires a 200 answer, naming the path and
   * body on failure.
   */
  private ResponseEntity<String> get(String path) {
    ResponseEntity<String> answer = call(HttpMethod.GET, path, null, null);
    assertEquals(HttpStatus.OK, answer.getStatusCode(), path + " " + answer.getBody());
    return answer;
  }

  @Test
  void pageViewsAndAssistantUseAreCounted() throws Exception {
    int siteId = createSite("Counted");
    // queryForObject fails unless the new site has exactly one version row.
    int version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class, siteId);
    // The token carries only the deployment id, which is the version id.
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));

    get("/comments?pageUrl=https://docs.example.test/topics/a.html&pageTitle=A&deploymentToken=" + token);
    long now = System.currentTimeMillis();
    // 86,400,000 ms is one day, so the range from a day before now to a day after surely holds the
    // view just made.
    String period = "&startDate=" + (now - 86400000L) + "&endDate=" + (now + 86400000L);
    // The dates list repeats the two bounds; the flags ask for page views and every assistant
    // count but not for comments.
    String versions = get("/api/page-views/versions?siteId=" + siteId + "&versionIds=" + version + period
        + "&dates=" + (now - 86400000L) + "," + (now + 86400000L) + "&pageViews=true&comments=false"
        + "&assistantThreadsUsers=true&assistantThreads=true&assistantSearchSummaries=true").getBody();
    // One view in total, with the page filed under its path after the host.
    assertTrue(versions.contains("\"totalPageViews\":1,") && versions.contains("\"relPath\":\"topics/a.html\""), versions);
    String summary = get("/api/statistics/site/page-views/summary?organizationId=" + organizationId + "&siteId="
        + siteId).getBody();
    // The summary names the site, and the pattern requires a 1 with a non-digit on both sides
    // anywhere; (?s) lets it cross line breaks.
    assertTrue(summary.contains("\"Counted\"") && summary.matches("(?s).*\\D1\\D.*"), summary);

    // No assistant thread was opened, so both counts are 0; the three calls after these are only
    // checked for a 200 answer.
    assertEquals("0", get("/api/site/statistics/assistant_threads_no?siteId=" + siteId).getBody());
    assertEquals("0", get("/api/site/statistics/assistant_users_no?siteId=" + siteId).getBody());
    get("/api/statistics/assistant_threads?siteId=" + siteId + "&versionIds=" + version + period);
    get("/api/statistics/organization_assistant_threads?organizationId=" + organizationId + period);
    get("/api/statistics/assistant-search-summaries/summary?organizationId=" + organizationId + period);
  }
}
