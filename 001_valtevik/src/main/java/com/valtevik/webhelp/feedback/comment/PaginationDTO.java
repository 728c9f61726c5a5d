/*
 * Holds a page number and a rows-per-page count as boxed Integers. Either can be null, as both are
 * right after the no-argument constructor.
 */
package com.valtevik.webhelp.feedback.comment;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class PaginationDTO {
  private Integer page;
  
  private Integer rowsPerPage;
  
  public Integer getPage() {
    return page;
  }
  
  public Integer getRowsPerPage() {
    return rowsPerPage;
  }
  
  public void setPage(Integer page) {
    this.page = page;
  }
  
  public void setRowsPerPage(Integer rowsPerPage) {
    this.rowsPerPage = rowsPerPage;
  }
  
}
