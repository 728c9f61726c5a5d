package com.valtevik.webhelp.feedback.analytics;

import lombok.Getter;
import lombok.Setter;

/**
 * A site offered in the statistics filters: its id, name, logo and whether it was deleted.
 */
@Getter
@Setter
public class SiteStatisticsOptionDTO {
  private Integer id;
  private String name;
  private String logoUrl;
  private Boolean deleted;
}
