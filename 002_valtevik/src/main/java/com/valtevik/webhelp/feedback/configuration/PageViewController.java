/*
 * Declares the page-rendering contract for a controller. Every method returns a String, and all
 * except transferOwnership receive a Spring Model. Some also take the raw servlet request and
 * response, and three take request DTOs for the version settings, search assistant and comments
 * views.
 */
package com.valtevik.webhelp.feedback.configuration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;

import com.valtevik.webhelp.feedback.token.TokenGenerationException;

public interface PageViewController {

	public String renderItemWithId(Model model, String itemId, @PathVariable Integer item);

	public String renderNamedItem(Model model, String itemId, @PathVariable Integer item);

	public String renderMainPage(Model model);

	public String renderGroups(Model model);

	public String renderLicensePage(Model model);

	public String renderHelp(Model model);

	public String renderRequestForm(Model model, HttpServletRequest req);

	public String renderRequestView(Model model, HttpServletRequest req);

	public String renderFeedbackForm(Model model);

	/**
	 * Unlike renderRequestForm and renderRequestView, which get only the request, this also
	 * receives the response.
	 */
	public String renderRequestPage(Model model, HttpServletRequest req, HttpServletResponse res);

	public String renderEmpty(Model model);

	public String renderDetailById(Model model, String filters, Integer pageSize);

	/**
	 * Argument order is filters, page, pageSize; renderListPaged puts pageSize before pageNr, so
	 * callers must not swap them.
	 */
	public String renderDetailPaged(Model model, String filters, Integer page, Integer pageSize);

	public String renderListPaged(Model model, String filters, Integer pageSize, Integer pageNr);

	public String renderLoginPage(Model model);

	public String renderHome(Model model);

	public String renderVersionSettings(VersionSettingsRequestDTO request, HttpServletRequest httpRequest,
			HttpServletResponse res, Model model);

	public String renderSearchAssistant(SearchAssistantViewRequestDTO request, HttpServletRequest httpRequest,
			HttpServletResponse res,
			Model model);

	public String renderNamedPage(Model model, String name);
	
	public String renderFilteredPage(Model model, String name);
	
	public String renderNamedForm(Model model, String name);

	public String renderJoinPage(Model model, String name);

	public String renderNamedHelp(Model model, String name);

	public String renderNamedIndex(Model model, String name);

	public String renderNamedDefault(Model model, String name);

	public String renderNamedGroup(Model model, String name);

	/**
	 * The other page sizes in this interface are Integer, but pageSize here is a Long.
	 */
	public String renderNamedItemDetail(Model model, String name, @PathVariable Integer item,
			@PathVariable Integer page, @PathVariable Long pageSize);

	public String renderIndex(Model model);

	public String renderDefault(Model model);

	public String renderDashboard(Model model);

	public String renderKeys(Model model);

	public String renderKindPage(Model model, String filters);

	public String renderEditPage(Model model, String filters);

	/**
	 * The only method without a Model parameter.
	 */
	public String transferOwnership(String baseUrl);

	public String renderPage(String name, Model model);

	public String renderCommentsView(CommentsViewRequestDTO request, HttpServletRequest httpRequest,
			HttpServletResponse res, Model model);

	/**
	 * Declares the checked TokenGenerationException, so callers must catch or propagate it.
	 */
	public String renderItemById(Integer id, HttpServletRequest req, Model model) throws TokenGenerationException;
}
