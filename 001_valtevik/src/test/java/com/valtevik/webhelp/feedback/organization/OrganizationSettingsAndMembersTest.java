/*
 * Drives the owner's settings and members endpoints through the inherited call helper. The
 * settings test reads the settings to learn their id, sends a changed name and home URL as
 * multipart form data, rereads them, and deletes them, expecting a deletion date in the reply. The
 * members test invites an admin, changes that member to moderator, and lists members to see the
 * new role. It then tries to remove the owner (409), tries to remove the admin with a wrong
 * password (401), and finally removes the admin with the owner's password, bringing the count back
 * to 0.
 */
package com.valtevik.webhelp.feedback.organization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Organization settings and members as the owner: the settings are read, changed and deleted; an
 * invited admin's role is changed, the owner cannot be removed, and the admin is removed only with
 * the owner's password.
 */
class OrganizationSettingsAndMembersTest extends SignedInOwnerTest {

  @Test
  void settingsAreReadChangedAndDeleted() {
    String settings = "/api/organizations/" + organizationId + "/settings";
    ResponseEntity<String> read = call(HttpMethod.GET, settings, null, null);
    // The settings' database id is taken from the read response and sent back with the new values.
    Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(read.getBody());
    assertTrue(id.find(), read.getBody());
    // Sent as multipart form data, so every value is a form field and the id goes as the matched
    // digits.
    MultiValueMap<String, Object> changed = new LinkedMultiValueMap<>();
    changed.add("id", id.group(1));
    changed.add("name", "Renamed Docs");
    changed.add("homeUrl", "https://home.example.test/");
    assertTrue(call(HttpMethod.PUT, settings, changed, MediaType.MULTIPART_FORM_DATA).getBody()
        .contains("\"homeUrl\":\"https://home.example.test/\""));
    String reread = call(HttpMethod.GET, settings, null, null).getBody();
    // The display name changes while the organization identifier stays the same.
    assertTrue(reread.contains("\"name\":\"Renamed Docs\"") && reread.contains("\"organizationId\":\"" + organizationId),
        reread);
    // The reply carries the deleted settings. The check only requires that deletionDate is present
    // and not null.
    ResponseEntity<String> deleted = call(HttpMethod.DELETE, settings, null, null);
    assertEquals(HttpStatus.OK, deleted.getStatusCode(), deleted.getBody());
    assertTrue(deleted.getBody().contains("\"deletionDate\":") && !deleted.getBody().contains("\"deletionDate\":null"),
        deleted.getBody());
  }

  @Test
  void memberRoleIsChangedAndTheMemberRemoved() {
    String admin = "member" + organizationId + "@sites.test";
    // After the inherited invite helper runs, the member count is 1, where the owner alone gives
    // 0.
    invite(admin, "ROLE_ORGANIZATION_ADMIN");
    String members = "/api/organizations/" + organizationId + "/members";
    assertEquals("1", call(HttpMethod.GET, members + "/count", null, null).getBody());
    // A role change names the member by e-mail inside a nested user object.
    ResponseEntity<String> changed = call(HttpMethod.PUT, members, "{\"role\":\"ROLE_ORGANIZATION_MODERATOR\","
        + "\"user\":{\"email\":\"" + admin + "\"}}", MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, changed.getStatusCode(), changed.getBody());
    // Members are listed by POST with page 0, at most 10 entries and an empty text body.
    String listed = call(HttpMethod.POST, members + "?pageNr=0&limit=10", "", MediaType.TEXT_PLAIN).getBody();
    assertTrue(listed.contains("ROLE_ORGANIZATION_MODERATOR"), listed);

    String remove = "/api/organizations/delete/member";
    // The owner's own address gives 409 even with the correct password, so the owner cannot be
    // removed.
    assertEquals(HttpStatus.CONFLICT, call(HttpMethod.DELETE, remove, "{\"email\":\"" + organizationId
        + "@sites.test\",\"verificationPassword\":\"Secret-pass1\"}", MediaType.APPLICATION_JSON).getStatusCode());
    // A wrong verification password gives 401; the count check at the end shows only the correct
    // password removed the member.
    assertEquals(HttpStatus.UNAUTHORIZED, call(HttpMethod.DELETE, remove, "{\"email\":\"" + admin
        + "\",\"verificationPassword\":\"wrong\"}", MediaType.APPLICATION_JSON).getStatusCode());
    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, remove, "{\"email\":\"" + admin
        + "\",\"verificationPassword\":\"Secret-pass1\"}", MediaType.APPLICATION_JSON).getStatusCode());
    // Back to 0 confirms the admin was removed.
    assertEquals("0", call(HttpMethod.GET, members + "/count", null, null).getBody());
  }
}
