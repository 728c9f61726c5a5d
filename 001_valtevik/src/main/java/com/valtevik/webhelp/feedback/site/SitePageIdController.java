package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.version.SitePageService;
import com.valtevik.webhelp.feedback.version.VersionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller class for retrieving detailed information about site pages.
 * 
 */
@RestController
public class SitePageIdController {

  /**
   * Service for managing web help site pages.
   */
  @Autowired
  private SitePageService sitePageService;

  /**
   * Service for managing versions of a web help site.
   */
  @Autowired
  private VersionService versionService;

  /**
   * Retrieves the identifier of a page specified by the given page path and version ID.
   *
   * @param pagePath The path of the page for which information is requested.
   * @param versionId The ID of the version.
   * @return The identifier of the requested page.
   */
  @PreAuthorize("pagePathBelongsToVersion(#pagePath, #versionId)")
  @GetMapping("api/site_page_id")
  public Long findPageId(@RequestParam(name = "pagePath") @P("pagePath") String pagePath,
      @RequestParam(name = "versionId") @P("versionId") Integer versionId) {
    // The @PreAuthorize expression runs before this line. It reads the @P-named arguments and
    // rejects a path that does not belong to the given version. The version is loaded by id and
    // then used to look up the page.
    return sitePageService.findPageIdByRelPath(pagePath, versionService.findVersionById(versionId));
  }
}
