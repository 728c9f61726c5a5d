/*
 * Serves the REST endpoints for page ratings: one stores a new rating, and the others read rating
 * counts, paged rating lists, question texts and per-page or per-site summaries. Each read
 * endpoint has a @PreAuthorize expression, and the @P names bind the request parameters to the
 * #variables in it, so Spring Security checks the call before the body runs. The paged list
 * endpoints work in three steps: they load a version map for the site, fetch a page of rating
 * counters, and convert each counter with that map through PageRatingService. Every other endpoint
 * hands its parameters straight to a service.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.RatingsCounterByPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.valtevik.webhelp.feedback.user.UserService;

@RestController
public class PageRatingController {

	private static final Logger logger = LoggerFactory.getLogger(PageRatingController.class);

	@Autowired
	private PageRatingService ratingService;

	@Autowired
	private SiteService siteRepository;

	@Autowired
	private UserService userService;

	@PutMapping("api/page_rating")
	public void savePageRating(@RequestBody @P("addPageRating") AddUpdatePageRatingInfoDTO newAddPageRatingInfoDTO) {
		ratingService.registerPageRating(newAddPageRatingInfoDTO);
	}

	/**
	 * Both custom checks must pass, because of the AND. If either fails, the call is denied before
	 * the body runs, so the service never sees a site or version list that failed the check.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionsBelongsToSite(#versionIds, #siteId)")
	@GetMapping("api/negative_page_rating")
	public PageRatingResultDTO getNegativePageRatings(@RequestParam(name = "siteId") @P("siteId") Integer siteId,
			@RequestParam(name = "versionIds") @P("versionIds") List<Integer> versionIds,
			@RequestParam("pageNr") @P("pageNr") Integer pageNr,
			@RequestParam("limit") @P("limit") Integer limit) {
		// The map is fetched once and reused by every row's conversion below, so each DTO on the
		// page is built from the same lookup.
		Map<Integer, Version> viewsByPageMap = ratingService.getVersionMap(siteId, versionIds);
		// pageNr and limit are passed through unchanged, so the service alone decides how they are
		// interpreted. The returned Page holds one page of counters plus the totals across all
		// pages.
		Page<RatingsCounterByPage> searchResultPage = ratingService.getNegativeRatings(versionIds, pageNr, limit);
		List<PageRatingDTO> content = searchResultPage.stream()
				.map((RatingsCounterByPage result) -> ratingService.toPageRatingDTO(viewsByPageMap, result))
				.collect(Collectors.toList());
		// The totals come from the query, not from the list, so an empty last page still reports
		// the real counts. For example, with Spring Data's usual page arithmetic, 45 matching
		// counters and limit 20 give 3 total pages and 45 elements.
		return new PageRatingResultDTO(content, searchResultPage.getTotalPages(),
				searchResultPage.getTotalElements());
	}

	/**
	 * Same guard and the same three steps as the negative endpoint; the two differ only in the
	 * service call on the fetch line.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionsBelongsToSite(#versionIds, #siteId)")
	@GetMapping("api/positive_page_rating")
	public PageRatingResultDTO getPositivePageRatings(@RequestParam(name = "siteId") @P("siteId") Integer siteId,
			@RequestParam(name = "versionIds") @P("versionIds") List<Integer> versionIds,
			@RequestParam("pageNr") @P("pageNr") Integer pageNr,
			@RequestParam("limit") @P("limit") Integer limit) {
		Map<Integer, Version> viewsByPageMap = ratingService.getVersionMap(siteId, versionIds);
		Page<RatingsCounterByPage> searchResultPage = ratingService.getPositiveRatings(versionIds, pageNr, limit);
		List<PageRatingDTO> content = searchResultPage.stream()
				.map((RatingsCounterByPage result) -> ratingService.toPageRatingDTO(viewsByPageMap, result))
				.collect(Collectors.toList());
		return new PageRatingResultDTO(content, searchResultPage.getTotalPages(),
				searchResultPage.getTotalElements());
	}

	/**
	 * Only the site role is checked, because this endpoint takes no version or page.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping("api/ratings/settings")
	public RatingInformationDTO getRatingSettings(@RequestParam(name = "siteId") @P("siteId") Integer siteId) {
		Site site = siteRepository.getSiteById(siteId);
		// The site's three texts are passed in the constructor's fixed order: question, positive
		// option, negative option.
		return new RatingInformationDTO(site.getPageRatingsQuestionText(),
				site.getPageRatingsPositiveOptionText(), site.getPageRatingsNegativeOptionText());
	}
	
	/**
	 * Three checks are chained: the site role, the version belonging to the site, and the page
	 * path belonging to that version. A path from another version is refused even for a site
	 * admin.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionBelongsToSite(#versionId, #siteId)"
			+ " AND pagePathBelongsToVersion(#pagePath, #versionId)")
	@GetMapping("api/positive_page_rating_number")
	public Integer getPositivePageRatingNumber(@RequestParam(name = "pagePath") @P("pagePath") String pagePath,
			@RequestParam(name = "siteId") @P("siteId") Integer siteId,
			@RequestParam(name = "versionId") @P("versionId") Integer versionId) {
		return ratingService.getPositiveVotes(versionId, pagePath);
	}

	/**
	 * The parameters are declared in a different order than in the positive endpoint. Spring binds
	 * them by request parameter name, so callers can send them in any order.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionBelongsToSite(#versionId, #siteId)"
			+ " AND pagePathBelongsToVersion(#pagePath, #versionId)")
	@GetMapping("api/negative_page_rating_number")
	public Integer getNegativePageRatingNumber(@RequestParam(name = "siteId") @P("siteId") Integer siteId,
			@RequestParam(name = "versionId") @P("versionId") Integer versionId, 
			@RequestParam(name = "pagePath") @P("pagePath") String pagePath) {
		return ratingService.getNegativeVotes(versionId, pagePath);
	}

	/**
	 * Here the page is named by a numeric pageId rather than by a path, and a separate
	 * pageIdBelongsToVersion check guards it.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN) AND versionBelongsToSite(#versionId, #siteId)"
			+ " AND pageIdBelongsToVersion(#pageId, #versionId)")
	@GetMapping("api/page_rating_info")
	public PageRatingInfoDTO getPageRatingInfo(@RequestParam(name = "siteId") @P("siteId") Integer siteId,
			@RequestParam(name = "versionId") @P("versionId") Integer versionId,
			@RequestParam(name = "pageId") @P("pageId") Long pageId,
			@RequestParam("pageNr") @P("pageNr") Integer pageNr,
			@RequestParam("limit") @P("limit") Integer limit) {

		// siteId is passed on as well, along with the paging arguments for the rating list inside
		// the result.
		return ratingService.getPageRatingInfo(siteId, versionId, pageId, pageNr, limit);
	}

	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
			+ " T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping("api/site/{siteId}/page_rating_info")
	public SitePageRatingDTO getSitePageRatingInfo(@PathVariable(name = "siteId") @P("siteId") Integer siteId) {
		return this.ratingService.getSiteRating(siteId);
	}

}
