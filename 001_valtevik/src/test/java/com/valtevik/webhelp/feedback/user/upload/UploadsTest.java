/*
 * Runs as the signed-in owner from SignedInOwnerTest. uploadReadRemove checks the same cycle for
 * the avatar, a site logo and the organization logo: upload a small real PNG, expect a path with
 * the given prefix, read that path back, fetch the file at it, remove it, and read "null". The
 * other tests expect 403 for another member's avatar, 422 for a wrong extension or an oversized
 * file, and 400 for a .png name with non-image content.
 */
package com.valtevik.webhelp.feedback.user.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.user.UserService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Uploads through the running program, as a signed-in organization owner: the avatar, a site's logo
 * and the organization's logo are uploaded, read back and removed; another user's avatar, a file too
 * large or not an image is refused.
 */
class UploadsTest extends SignedInOwnerTest {

  @Autowired
  UserService userService;

  @Autowired
  OrganizationService organizationService;

  /**
   * The anonymous subclass supplies a file name, because a plain ByteArrayResource has none. The
   * part is then sent as a file upload with that name.
   */
  private static MultiValueMap<String, Object> file(String name, byte[] content) {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("file", new ByteArrayResource(content) {
      @Override
      public String getFilename() {
        return name;
      }
    });
    return form;
  }

  private static byte[] png() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A 4×4 black RGB image encoded as PNG, so the upload holds real image bytes.
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  /**
   * upload and read are the same path in every call below. The POST stores the file and returns
   * its path, and a GET on that path returns the stored path or "null".
   */
  private void uploadReadRemove(String upload, String read, String remove, String prefix) throws Exception {
    ResponseEntity<String> stored = call(HttpMethod.POST, upload, file("logo.png", png()), MediaType.MULTIPART_FORM_DATA);
    assertEquals(HttpStatus.OK, stored.getStatusCode(), upload + " " + stored.getBody());
    assertTrue(stored.getBody().startsWith(prefix), stored.getBody());
    assertEquals(stored.getBody(), call(HttpMethod.GET, read, null, null).getBody());
    // The returned path is fetched directly, to check that the stored file is served.
    ResponseEntity<String> file = call(HttpMethod.GET, stored.getBody(), null, null);
    assertEquals(HttpStatus.OK, file.getStatusCode(), stored.getBody());
    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, remove, null, null).getStatusCode());
    // After removal the read answers with the literal text "null".
    assertEquals("null", call(HttpMethod.GET, read, null, null).getBody());
  }

  @Test
  void avatarSiteLogoAndOrganizationLogoAreUploadedReadBackAndRemoved() throws Exception {
    int userId = userService.getUserByEmail(organizationId + "@sites.test", organizationId).getId();
    uploadReadRemove("/api/users/avatar/" + userId, "/api/users/avatar/" + userId,
        "/api/users/avatar/remove/" + userId, "/avatar/");

    MultiValueMap<String, Object> site = new LinkedMultiValueMap<>();
    site.add("name", "Logos");
    site.add("version", "1.0");
    site.add("baseURL", "https://docs.example.test/");
    site.add("defaultBaseUrl", "https://docs.example.test/");
    site.add("commentsModeration", "none");
    site.add("answersMode", "text");
    site.add("allowPageRatings", "false");
    // Creates a site as multipart form data and takes its siteId from the response.
    Matcher siteId = Pattern.compile("\"siteId\":(\\d+)")
        .matcher(call(HttpMethod.POST, "/api/sites", site, MediaType.MULTIPART_FORM_DATA).getBody());
    assertTrue(siteId.find());
    uploadReadRemove("/api/site/logo/" + siteId.group(1), "/api/site/logo/" + siteId.group(1),
        "/api/site/logo/remove/" + siteId.group(1), "/logo/");

    int id = organizationService.findOrganization(organizationId).get().getId();
    // http.getForEntity sends none of the owner's headers, so reading the organization logo this
    // way is refused with 403.
    ResponseEntity<String> signedOut = http.getForEntity("/api/organization/logo/" + id, String.class);
    assertEquals(HttpStatus.FORBIDDEN, signedOut.getStatusCode(), signedOut.getBody());
    uploadReadRemove("/api/organization/logo/" + id, "/api/organization/logo/" + id,
        "/api/organization/logo/remove/" + id, "/organization-logo/");
  }

  @Test
  void anotherUsersAvatarIsNeitherReplacedNorRemoved() throws Exception {
    String member = "member" + organizationId + "@sites.test";
    // Adds a second user to the same organization as a moderator, whose avatar the owner then
    // targets.
    invite(member, "ROLE_ORGANIZATION_MODERATOR");
    int memberId = userService.getUserByEmail(member, organizationId).getId();
    // The owner may not upload an avatar for the member, nor remove it on the next line.
    assertEquals(HttpStatus.FORBIDDEN, call(HttpMethod.POST, "/api/users/avatar/" + memberId, file("logo.png", png()),
        MediaType.MULTIPART_FORM_DATA).getStatusCode());
    assertEquals(HttpStatus.FORBIDDEN, call(HttpMethod.PUT, "/api/users/avatar/remove/" + memberId, null, null).getStatusCode());
  }

  @Test
  void fileTooLargeOrOfTheWrongTypeIsRefused() throws Exception {
    int userId = userService.getUserByEmail(organizationId + "@sites.test", organizationId).getId();
    String path = "/api/users/avatar/" + userId;
    // A .txt name is refused by extension with 422 and the invalid_file_extension template.
    ResponseEntity<String> text = call(HttpMethod.POST, path, file("notes.txt", "text".getBytes()), MediaType.MULTIPART_FORM_DATA);
    assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, text.getStatusCode(), text.getBody());
    assertTrue(text.getBody().contains("\"messageTemplate\":\"invalid_file_extension\""), text.getBody());
    // The .png name passes the extension check, but the content is plain text, and this gets 400
    // instead.
    ResponseEntity<String> fake = call(HttpMethod.POST, path, file("fake.png", "text".getBytes()), MediaType.MULTIPART_FORM_DATA);
    assertEquals(HttpStatus.BAD_REQUEST, fake.getStatusCode(), fake.getBody());
    // 2049 × 1024 = 2,098,176 zero bytes, 1 KiB over 2048 KiB. The .png name passes the extension
    // check, so the size rule is what gives 422.
    ResponseEntity<String> large = call(HttpMethod.POST, path, file("large.png", new byte[2049 * 1024]), MediaType.MULTIPART_FORM_DATA);
    assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, large.getStatusCode(), large.getBody());
    assertTrue(large.getBody().contains("\"messageTemplate\":\"file_exceeds_upload_limit\""), large.getBody());
  }
}
