package com.valtevik.xml.dom.range;

/**
 * Models  a pair of match.
 */
public class RangePair {
     
  
  /**
   * The starting point of the element.
   */
  SyntacticRange startRange;
  
  /**
   * The ending point if exists.
   */
  
  SyntacticRange endRange;
  
  /**
   * Prefix for the rangepair descriptor.
   */
  public static final String DESCRIPTOR_PREFIX = "Ld";
  
  /**
   * A flag to identify that the descriptor is for the start range. 
   */
  public static final int KIND_START = 0;
  
  /**
   * A flag to identify that the descriptor is for the end range. 
   */
  public static final int KIND_END = 1;
  
  /**
   * A flag to identify that the descriptor is the extended range.
   */
  public static final int KIND_EXTENDED = 2;
  
  /**
   * The label of this rangePair
   */
  private String label;
  /**
   * The range Id
   */
  private int rangeId;
  
  
 
  public RangePair(String label) {
    this.label = label;
  }
  
  /**
   * @return the startRange
   */
  public SyntacticRange getStartRange() {
    return startRange;
  }
  
  /**
   * @param startRange the startRange to set
   */
  public void setStartRange(SyntacticRange startRange) {
    this.startRange = startRange;
  }
  
  /**
   * @return the endRange
   */
  public SyntacticRange getEndRange() {
    return endRange;
  }
  
  /**
   * @param endRange the endRange to set
   */
  public void setEndRange(SyntacticRange endRange) {
    this.endRange = endRange;
  }


  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }


  /**
   * @param id the id to set
   */
  public void setRangeId(int id) {
    this.rangeId = id;
  }


  /**
   * @return the id
   */
  public int getRangeId() {
    return rangeId;
  }
  
  @Override
  public String toString() {
    
    String s = "";
    
    if (startRange != null) {
      s = "" + startRange.getStartLine() + ":" + startRange.getEndLine() + "  "
          + startRange.getStartColumn() + ":" + startRange.getEndColumn()  
          + " Extended : "  
          + startRange.getExtendedEndLine() + ":" + startRange.getExtendedStartLine()  +"  "
          + startRange.getExtendedEndColumn() + ":" + startRange.getExtendedStartColumn();
    }
    
    if (endRange != null) {
      s += " End Element : " + endRange.getStartLine() + ":" + endRange.getEndLine() + "  "
          + endRange.getStartColumn() + ":" + endRange.getEndColumn() 
          + " Extended : "
          + endRange.getExtendedEndLine() + ":" + endRange.getExtendedStartLine() + "  "
          + endRange.getExtendedEndColumn() + ":" + endRange.getExtendedStartColumn();
    }
    
    return s;
  }
  
}
