/*
 * Exposes build metadata over HTTP from the injected BuildProperties and ProductBranding beans:
 * one endpoint assembles an AboutDTO, the other returns the build time as epoch milliseconds.
 * Neither endpoint keeps any request state.
 */
package com.valtevik.webhelp.feedback.about;

import com.valtevik.webhelp.feedback.config.ProductBranding;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AboutController {

	@Autowired
	private BuildProperties buildProperties;
	
	@Autowired
	private ProductBranding productBranding;

	@GetMapping(path = "/api/about")
	public AboutDTO getAbout() {
		AboutDTO aboutDto = new AboutDTO();
		// The build-time field comes from the build.id entry, not from getTime(), and get returns
		// null when that entry is absent.
		aboutDto.setBuildTime(buildProperties.get("build.id"));
		aboutDto.setCommitId(buildProperties.get("git.commit.id.abbrev"));
		aboutDto.setVersion(buildProperties.getVersion());
		aboutDto.setProductName(productBranding.getId());
		return aboutDto;
	} 
	
	/**
	 * The wildcard CrossOrigin lets pages from any origin call this endpoint.
	 */
	@GetMapping(path = "/version-strategy")
	@CrossOrigin(value = "*")
	public String getBuildTimestamp() {
		// The body is the build instant in epoch milliseconds as plain decimal text, e.g.
		// "1700000000000".
		return String.valueOf(buildProperties.getTime().toEpochMilli());
	} 
}
