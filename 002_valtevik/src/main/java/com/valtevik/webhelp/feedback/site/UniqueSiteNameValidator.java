package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link UniqueSiteName} constraint.
 *
 */
@Component
public class UniqueSiteNameValidator implements ConstraintValidator<UniqueSiteName, BaseSiteRequestDTO> {

  /**
   * Site service used to check if a site is already defined for a given name. 
   */
  private SiteService siteService;
  
  /**
   * Constructor.
   * 
   * @param siteService The site service.
   */
  @Autowired
  public UniqueSiteNameValidator(SiteService siteService) {
    this.siteService = siteService;
  }
  
  @Override
  public boolean isValid(BaseSiteRequestDTO siteRequestDTO, ConstraintValidatorContext context) {
    // A throwaway Site carries the values for the name check. Edit requests also pass the site ID,
    // while new-site requests leave it unset.
    Site site = new Site();
    site.setName(siteRequestDTO.getName());
    if (siteRequestDTO instanceof EditSiteRequestDTO) {
      site.setSiteId(((EditSiteRequestDTO) siteRequestDTO).getId());
    }
    
    // The violation is moved to the name property before the check. It takes effect only when
    // isValid returns false.
    context.disableDefaultConstraintViolation();
    context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
        .addPropertyNode("name")
        .addConstraintViolation();

    return !siteService.isSiteNameTaken(site);
  }


}
