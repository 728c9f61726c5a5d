/*
 * Exercises the comment, moderation, plugin and page-rating endpoints through MockMvc against the
 * full application, authenticating each request as a chosen user instead of signing in. The setup
 * writes one organization with a trial subscription, an owner and a site user, and two sites
 * straight into the database with JDBC. One site moderates all comments and the other none, and
 * each has one version with a default base URL. Their ids are kept in static fields so each test
 * reuses the same data. The helpers chain: add builds a comment body, call sends it through as,
 * which attaches the principal, a CSRF token and a fresh session, then expects 200 and parses the
 * JSON answer.
 */
package com.valtevik.webhelp.feedback.comment;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionRepository;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The comment jobs through the running program: the editor plugin's queries, adding, listing,
 * moderating and restoring comments, as their users call them, and a signed-out reader.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class CommentJobsTest {

  @Autowired
  MockMvc mvc;
  @Autowired
  JdbcTemplate jdbc;
  @Autowired
  UsersRepository users;
  @Autowired
  TokenService tokens;
  @Autowired
  OrganizationRepository organizations;
  @Autowired
  OrganizationSubscriptionRepository subscriptions;

  /**
   * The one mapper both writes request bodies and reads answers.
   */
  final ObjectMapper json = new ObjectMapper();

  /** One site moderated (ALL) and one that shows comments at once (NONE), with their ids. */
  static int moderator;
  static int reader;
  static int moderatedSite;
  static int moderatedVersion;
  static int openSite;
  static int openVersion;
  static String moderatedToken;
  static String openToken;
  /**
   * The nanoTime suffix makes the organization id and base URLs distinct on every run, so rows
   * left in a shared database do not clash.
   */
  static final String BASE = "https://docs.example.com/c" + System.nanoTime() + "/";

  @BeforeEach
  void data() throws Exception {
    // JUnit creates a new instance for each test, but the static fields survive, so a nonzero
    // moderator means the rows were already inserted and this setup runs its inserts once per
    // class.
    if (moderator != 0) {
      return;
    }
    // The text organizationId is derived from BASE; insert returns the generated numeric key,
    // which is the id findById takes.
    int org = insert("INSERT INTO organizations (organizationId, name, state) VALUES (?, ?, 'active')",
        "org-" + BASE, "Docs");
    // Gives the organization a STARTER_12 trial that runs from now for one day (86400000 ms).
    OrganizationSubscription trial = new OrganizationSubscription();
    trial.setOrganization(organizations.findById(org).orElseThrow());
    trial.setPlan(SubscriptionPlan.STARTER_12);
    trial.setStatus(SubscriptionPlanStatus.TRIAL);
    trial.setStartDate(System.currentTimeMillis());
    trial.setEndDate(System.currentTimeMillis() + 86400000L);
    subscriptions.save(trial);
    moderator = user(org, "moderator");
    reader = user(org, "reader");
    // The moderated site uses policy ALL with page ratings and a rating question; the open site
    // uses NONE with page ratings and anonymous users allowed.
    moderatedSite = insert("INSERT INTO sites (name, commentsModerationPolicy, organizationId, isDeleted, isDisabled,"
        + " allowPageRatings, pageRatingsQuestionText) VALUES (?, 'ALL', ?, 0, 0, 1, 'Useful?')", "moderated", org);
    openSite = insert("INSERT INTO sites (name, commentsModerationPolicy, organizationId, isDeleted, isDisabled,"
        + " allowPageRatings, allowAnonymousUser) VALUES (?, 'NONE', ?, 0, 0, 1, 1)", "open", org);
    moderatedVersion = version(moderatedSite, BASE + "m/");
    openVersion = version(openSite, BASE + "o/");
    // On both sites the moderator is site owner and the reader a plain site user.
    for (int site : new int[] {moderatedSite, openSite}) {
      jdbc.update("INSERT INTO site_user_role (siteId, userId, role) VALUES (?, ?, 'ROLE_SITE_OWNER')", site, moderator);
      jdbc.update("INSERT INTO site_user_role (siteId, userId, role) VALUES (?, ?, 'ROLE_SITE_USER')", site, reader);
    }
    // Tokens are made last because each needs its version id as the deployment claim.
    moderatedToken = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, moderatedVersion));
    openToken = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, openVersion));
  }

  int user(int org, String name) {
    // The name "moderator" gets the organization admin role and any other name the member role;
    // the email combines the name, the current moderatedToken and BASE's hash.
    int id = insert("INSERT INTO users (name, email, organizationId, organizationRole) VALUES (?, ?, ?, ?)", name,
        name + "@" + moderatedToken + BASE.hashCode() + ".example.com", org,
        "moderator".equals(name) ? "ROLE_ORGANIZATION_ADMIN" : "ROLE_ORGANIZATION_MEMBER");
    jdbc.update("INSERT INTO user_details (userId, role) VALUES (?, 'ROLE_USER')", id);
    return id;
  }

  int version(int site, String url) {
    // Each version is '1.0', install date 0, with every chat, search and debug flag off.
    int id = insert("INSERT INTO versions (siteId, version, installDate, isDeleted, chatBotDebugModeEnabled, chatBotEnabled,"
        + " feedbackComponentInstallationDebugModeEnabled, searchSummaryEnabled, semanticSearchEnabled, textSearchEnabled,"
        + " showCommentsForOlderVersions) VALUES (?, '1.0', 0, 0, 0, 0, 0, 0, 0, 0, 0)", site);
    jdbc.update("INSERT INTO base_urls (versionId, url, isDefault) VALUES (?, ?, 1)", id, url);
    return id;
  }

  /**
   * Binds the arguments to the placeholders in order (JDBC indexes start at 1) and returns the
   * single generated key as an int.
   */
  int insert(String sql, Object... args) {
    GeneratedKeyHolder keys = new GeneratedKeyHolder();
    jdbc.update(con -> {
      PreparedStatement statement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      for (int i = 0; i < args.length; i++) {
        statement.setObject(i + 1, args[i]);
      }
      return statement;
    }, keys);
    return keys.getKey().intValue();
  }

  MockHttpServletRequestBuilder as(int userId, MockHttpServletRequestBuilder request, Object body) throws Exception {
    // The principal is built from the stored user, so its authorities reflect the roles written in
    // the setup.
    FeedbackUserPrincipal principal = new FeedbackUserPrincipal(users.findById(userId).orElseThrow(), false);
    // A new MockHttpSession per request keeps session state from carrying over between calls.
    request.with(authentication(new UsernamePasswordAuthenticationToken(principal, null, principal.getAuthorities())))
        .with(csrf()).session(new MockHttpSession());
    if (body != null) {
      request.contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body));
    }
    return request;
  }

  JsonNode call(int userId, MockHttpServletRequestBuilder request, Object body) throws Exception {
    String answer = mvc.perform(as(userId, request, body)).andExpect(status().isOk()).andReturn().getResponse()
        .getContentAsString();
    // An empty answer yields null, so call also serves endpoints that return no body, such as
    // moderate and delete.
    return answer.isEmpty() ? null : json.readTree(answer);
  }

  JsonNode add(int userId, String token, String page, Long parent, String text) throws Exception {
    // A HashMap is used because referredCommentId may be null and Map.of rejects null values.
    java.util.Map<String, Object> body = new java.util.HashMap<>();
    body.put("text", text);
    body.put("page", page);
    body.put("pageTitle", "Title of " + page);
    body.put("userId", userId);
    body.put("deploymentToken", token);
    body.put("referredCommentId", parent);
    return call(userId, post("/api/comments/add"), body);
  }

  String state(long commentId) {
    return jdbc.queryForObject("SELECT commentState FROM comments WHERE commentId = ?", String.class, commentId);
  }

  @Test
  void addsCommentsAsTheSiteModerationSays() throws Exception {
    // The same reader gets state "new" on the moderated site and "open" on the open one; the
    // owner's reply on the open site comes back "approved".
    JsonNode waiting = add(reader, moderatedToken, "topics/a.html", null, "Needs a <b>review</b>");
    assertEquals("new", waiting.get("state").asText());
    JsonNode shown = add(reader, openToken, "topics/a.html", null, "Shown at once");
    assertEquals("open", shown.get("state").asText());
    JsonNode reply = add(moderator, openToken, "topics/a.html", shown.get("id").asLong(), "A reply");
    assertEquals("approved", reply.get("state").asText());
    // The answer names the parent field "referedComment", spelled as the JSON carries it.
    assertEquals(shown.get("id").asLong(), reply.get("referedComment").asLong());
    // queryForObject needs exactly one history row for the reply, and that row's action must be
    // ADD.
    assertEquals("ADD", jdbc.queryForObject(
        "SELECT action FROM comments_actions_history WHERE commentId = ?", String.class, reply.get("id").asLong()));
  }

  @Test
  void aReplyToAResolvedCommentReopensIt() throws Exception {
    long id = add(reader, openToken, "topics/b.html", null, "Broken link").get("id").asLong();
    // A comment resolved by the owner goes back to "reopened" once someone replies to it.
    call(moderator, put("/api/comments/moderate"), java.util.Map.of("commentId", id, "newState", "resolved"));
    add(reader, openToken, "topics/b.html", id, "Still broken");
    assertEquals("reopened", state(id));
  }

  @Test
  void moderatorsListAndFilterCommentsReadersMayNot() throws Exception {
    // Both comments are on the moderated site, and the owner's listing of the page shows each of
    // them; "$..id" searches the whole answer and the ids are cast to int because JsonPath reads
    // small numbers as Integer.
    long waiting = add(moderator, moderatedToken, "topics/c.html", null, "Moderator note").get("id").asLong();
    long hidden = add(reader, moderatedToken, "topics/c.html", null, "Waiting one").get("id").asLong();
    java.util.Map<String, Object> page = new java.util.HashMap<>();
    page.put("page", "topics/c.html");
    page.put("deploymentToken", moderatedToken);
    page.put("pageNo", 0);
    page.put("limit", 10);
    mvc.perform(as(moderator, post("/api/comments"), page)).andExpect(status().isOk())
        .andExpect(jsonPath("$..id", hasItem((int) waiting))).andExpect(jsonPath("$..id", hasItem((int) hidden)));

    // A HashMap again, so the text filter can be added to the same map later.
    java.util.Map<String, Object> filter = new java.util.HashMap<>();
    filter.put("selectedVersion", "All versions");
    filter.put("selectedState", "new");
    filter.put("textFilterOptions", java.util.List.of());
    // Filtering on state "new" lists the reader's waiting comment but not the owner's own one,
    // which therefore is not in state new.
    mvc.perform(as(moderator, post("/api/comments/all"), java.util.Map.of("siteId", moderatedSite, "filter", filter,
        "pagination", java.util.Map.of("page", 0, "rowsPerPage", 10))))
        .andExpect(status().isOk()).andExpect(jsonPath("$.content[*].id", hasItem((int) hidden)))
        .andExpect(jsonPath("$.content[*].id", not(hasItem((int) waiting))));
    // A search text with no field chosen to search in lists the comments as without it.
    filter.put("text", "Waiting");
    mvc.perform(as(moderator, post("/api/comments/all"), java.util.Map.of("siteId", moderatedSite, "filter", filter,
        "pagination", java.util.Map.of("page", 0, "rowsPerPage", 10))))
        .andExpect(status().isOk()).andExpect(jsonPath("$.content[*].id", hasItem((int) hidden)));
    // The same request as a plain site user is refused with 403.
    mvc.perform(as(reader, post("/api/comments/all"), java.util.Map.of("siteId", moderatedSite, "filter", filter,
        "pagination", java.util.Map.of("page", 0, "rowsPerPage", 10)))).andExpect(status().isForbidden());
  }

  @Test
  void moderatesTrashesAndRestores() throws Exception {
    // Walks one comment through open, edited, bulk-deleted, restored and rejected, checking the
    // stored state in the database after each move.
    long id = add(reader, moderatedToken, "topics/d.html", null, "To moderate").get("id").asLong();
    call(moderator, put("/api/comments/moderate"), java.util.Map.of("commentId", id, "newState", "open"));
    assertEquals("open", state(id));
    // The reader edits the comment, which is theirs.
    call(reader, put("/api/comments/edit"), java.util.Map.of("commentId", id, "text", "Edited", "userId", reader));
    // The bulk endpoint takes the site id and a list of ids; here the list has one entry.
    call(moderator, put("/api/comments/moderate/all"),
        java.util.Map.of("siteId", moderatedSite, "commentIds", java.util.List.of(id), "newState", "deleted"));
    assertEquals("deleted", state(id));
    // Restoring puts back the state from before the deletion, "open" here.
    call(moderator, put("/api/comments/restore"), java.util.Map.of("commentId", id));
    assertEquals("open", state(id));
    call(moderator, put("/api/comments/moderate"), java.util.Map.of("commentId", id, "newState", "rejected"));
    assertEquals("rejected", state(id));
    // The site's activity page must record the restore as a RESTORE action.
    mvc.perform(as(moderator, get("/api/comments/activity/" + moderatedSite).param("pageNr", "0"), null))
        .andExpect(status().isOk()).andExpect(jsonPath("$.content[*].action", hasItem("RESTORE")));
    call(moderator, delete("/api/comments/delete/" + id), null);
    // Deleting removes the row itself, so the count for the id is 0.
    assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM comments WHERE commentId = ?", Integer.class, id));
  }

  @Test
  void thePluginListsSitesAndTheCommentsOfItsTopics() throws Exception {
    long id = add(reader, openToken, "topics/e.html", null, "From the plugin").get("id").asLong();
    // The plugin's site list for the owner includes the site named "open".
    mvc.perform(as(moderator, get("/api/plugin/site"), null)).andExpect(status().isOk())
        .andExpect(content -> assertEquals(true, content.getResponse().getContentAsString().contains("\"open\"")));
    java.util.Map<String, Object> filter = java.util.Map.of("siteId", openSite, "versionName", "all", "selectedState", "all");
    // Here locations maps each page path to the base URLs it is served under; the comment added
    // above is found through them.
    mvc.perform(as(moderator, post("/api/plugin/comments"), java.util.Map.of("locations",
        java.util.Map.of("topics/e.html", java.util.List.of(BASE + "o/")), "filter", filter, "pageNumber", 0,
        "pageSize", 10))).andExpect(status().isOk()).andExpect(jsonPath("$.content[*].id", hasItem((int) id)));
    // This variant takes only a list of base URLs and finds the same comment.
    mvc.perform(as(moderator, post("/api/plugin/comments/all"), java.util.Map.of("locations",
        java.util.List.of(BASE + "o/"), "filter", filter, "pageNumber", 0, "pageSize", 10)))
        .andExpect(status().isOk()).andExpect(jsonPath("$.content[*].id", hasItem((int) id)));
    // The same page query with no filter still lists the comment.
    mvc.perform(as(moderator, post("/api/plugin/comments"), java.util.Map.of("locations",
        java.util.Map.of("topics/e.html", java.util.List.of(BASE + "o/")), "pageNumber", 0, "pageSize", 10)))
        .andExpect(status().isOk()).andExpect(jsonPath("$.content[*].id", hasItem((int) id)));
  }

  @Test
  void aSignedOutReaderListsCommentsAsTheAnonymousAccountAndMayNotAddOne() throws Exception {
    long id = add(reader, openToken, "topics/s.html", null, "Seen signed out").get("id").asLong();
    // No authentication is attached, so the deployment user the endpoint returns is the anonymous
    // one.
    JsonNode user = json.readTree(mvc.perform(get("/api/deployment/user").param("deploymentToken", openToken))
        .andExpect(status().isOk()).andExpect(jsonPath("$.user.anonymous").value(true))
        .andReturn().getResponse().getContentAsString()).get("user");
    // A signed-out listing of the page still returns the comment, with only a CSRF token.
    mvc.perform(post("/api/comments").with(csrf()).contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(
        java.util.Map.of("page", "topics/s.html", "deploymentToken", openToken, "pageNo", 0, "limit", 10))))
        .andExpect(status().isOk()).andExpect(jsonPath("$..id", hasItem((int) id)));
    // The anonymous account belongs to the internal organization, which the site's access check refuses.
    java.util.Map<String, Object> body = java.util.Map.of("text", "Signed out", "page", "topics/s.html",
        "pageTitle", "S", "userId", user.get("userId").asInt(), "deploymentToken", openToken);
    // Adding as the anonymous user is refused with 403 and the message id invalid_permission.
    mvc.perform(post("/api/comments/add").with(csrf()).contentType(MediaType.APPLICATION_JSON)
        .content(json.writeValueAsString(body))).andExpect(status().isForbidden())
        .andExpect(jsonPath("$.message.messageID").value("invalid_permission"));
  }

  @Test
  void aReaderRatesAPageAndTheAdminSeesTheRating() throws Exception {
    // The reader gives the page a positive rating through the moderated site's token.
    call(reader, put("/api/page_rating"), java.util.Map.of("page", "topics/r.html", "deploymentToken", moderatedToken,
        "pageTitle", "Rated", "positiveRating", true, "userId", reader));
    // The page is new to this test, so its count of positive ratings is exactly "1".
    mvc.perform(as(moderator, get("/api/positive_page_rating_number").param("siteId", "" + moderatedSite)
        .param("versionId", "" + moderatedVersion).param("pagePath", "topics/r.html"), null))
        .andExpect(status().isOk()).andExpect(content -> assertEquals("1", content.getResponse().getContentAsString()));
    mvc.perform(as(moderator, get("/api/positive_page_rating").param("siteId", "" + moderatedSite)
        .param("versionIds", "" + moderatedVersion).param("pageNr", "0").param("limit", "10"), null))
        .andExpect(status().isOk()).andExpect(jsonPath("$.numberOfElements").value(1));
    // A plain site user may not read the site's rating settings.
    mvc.perform(as(reader, get("/api/ratings/settings").param("siteId", "" + moderatedSite), null))
        .andExpect(status().isForbidden());
  }
}
