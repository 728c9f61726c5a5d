/*
 * Embeddable composite key of organization id, Long date and alarm type string. Lombok @Data
 * supplies the equals and hashCode that JPA key matching depends on.
 */
package com.valtevik.feedback.database.entities;

import java.io.Serializable;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Embeddable
public class PageViewAlarmId implements Serializable {
  private static final long serialVersionUID = 3768396803273870276L;
  private Integer organizationId;
  private Long date;
  private String alarmType;
}
