package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Validator for the {@link UniqueSiteName} annotation. It checks if the provided name is a
 * unique name for a site.
 */
@Component
public class UniqueSiteNameValidator implements ConstraintValidator<UniqueSiteName, BaseSiteRequestDTO> {

  /**
   * This is the service that decides whether a name is already used.
   */
  private SiteService siteService;

  /**
   * Constructor dependency injection.
   * 
   * @param siteService Site service.
   */
  @Autowired
  public UniqueSiteNameValidator(SiteService siteService) {
    this.siteService = siteService;
  }


  /**
   * The same validator covers both new-site and edit requests through the shared base DTO.
   */
  @Override
  public boolean isValid(BaseSiteRequestDTO value, ConstraintValidatorContext context) {
    Site site = new Site();
    site.setName(value.getName());
    // For edits, the existing site id is passed along with the name. For new sites, the id stays
    // unset.
    if (value instanceof EditSiteRequestDTO) {
      site.setSiteId(((EditSiteRequestDTO) value).getId());
    }
    // Replace the default class-level violation with one bound to the "name" property, so the
    // error is reported on the field rather than on the whole request object.
    context.disableDefaultConstraintViolation();
    context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate()).addPropertyNode("name")
      .addConstraintViolation();
    // The violation built above counts only when this returns false, that is, when the name is
    // taken.
    return !siteService.isSiteNameTaken(site);
  }
}
