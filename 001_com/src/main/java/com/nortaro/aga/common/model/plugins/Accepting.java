package com.nortaro.aga.common.model.plugins;

/** For Visitor design pattern */
public interface Accepting {
  /** For Visitor design pattern */
  public void accept(Visitor v) throws Exception;

  /**
   * Callback side of the visitor pair; an Accepting host passes itself to visit.
   */
  public interface Visitor {
    /** For Visitor design pattern */
    public void visit(Accepting host) throws Exception;
  }
}
