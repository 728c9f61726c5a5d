package com.valtevik.xml.dom.range;

public class SyntacticRange {
  
  private int startLine;
  private int endLine;
  private int startColumn;
  private int endColumn;
  
  private int extendedStartLine = -1;
  private int extendedEndLine = -1;
  
  private int extendedStartColumn = -1;
  private int extendedEndColumn = -1;
  
  public int getExtendedStartLine() {
    return extendedStartLine;
  }

  
  public void setExtendedStartLine(int extendedStartLine) {
    this.extendedStartLine = extendedStartLine;
  }


  
  public int getExtendedEndLine() {
    return extendedEndLine;
  }


  
  public void setExtendedEndLine(int extendedEndLine) {
    this.extendedEndLine = extendedEndLine;
  }


  
  public int getExtendedStartColumn() {
    return extendedStartColumn;
  }


  
  public void setExtendedStartColumn(int extendedStartColumn) {
    this.extendedStartColumn = extendedStartColumn;
  }


  
  public int getExtendedEndColumn() {
    return extendedEndColumn;
  }


  
  public void setExtendedEndColumn(int extendedEndColumn) {
    this.extendedEndColumn = extendedEndColumn;
  }


  /**
   * Constructor.
   * 
   * @param startLine The starting line
   * @param endLine The ending line.
   * @param startColumn The starting colum.
   * @param endColumn The ending column.
   */
  public SyntacticRange(int startLine, int endLine, int startColumn, int endColumn) {
    this.startLine = startLine;
    this.endLine = endLine;
    this.startColumn = startColumn;
    this.endColumn = endColumn;
  }

  /**
   * @return the endColumn
   */
  public int getEndColumn() {
    return endColumn;
  }

  
  /**
   * @param endColumn the endColumn to set
   */
  public void setEndColumn(int endColumn) {
    this.endColumn = endColumn;
  }

  
  /**
   * @return the startColumn
   */
  public int getStartColumn() {
    return startColumn;
  }

  
  /**
   * @param startColumn the startColumn to set
   */
  public void setStartColumn(int startColumn) {
    this.startColumn = startColumn;
  }

  /**
   * @return The ending line.
   */
  public int getEndLine() {
    return endLine;
  }

  /**
   * @return The starting line.
   */
  public int getStartLine() {
    return startLine;
  }
  
  @Override
  public String toString() {
    return "SyntacticRange - [ " + startLine + ", " + endLine + "] - [" + startColumn + ", " + endColumn + "]";
  }
  
  public void setEndLine (int endLine){
    this.endLine = endLine;
  }
  
  public void setStartLine (int startLine){
    this.startLine = startLine;
  }
  

}
