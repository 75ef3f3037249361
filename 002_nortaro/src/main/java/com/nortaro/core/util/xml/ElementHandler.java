package com.nortaro.core.util.xml;

/**
 * This handler is invoked while interpreting an XML infile. To determine its method of interpretation, the XMLInterpreter simply looks at the elements on the stack of active elements.
 * So an active handler should not make copies of information pushed on to the stack.
 * 
 */
public interface ElementHandler {
  /** Called by the interpreter to indicate an opening XML tag. */
  public void startElement(InterpreterContext c) throws ElementHandlerException;

  /** Called by the interpreter to indicate an XML attribute-value pair. */
  public void setAttribute(InterpreterContext c, String name, String type, String value) throws ElementHandlerException;

  /** Called by the interpreter to indicate XML element data. */
  public void setData(InterpreterContext c, String data) throws ElementHandlerException;

  /** Called by the interpreter to indicate a closing XML tag. */
  public void endElement(InterpreterContext c) throws ElementHandlerException;

  /**
   * Registers a handler scoped to this handler rather than to the whole context.
   */
  public void addLocalElementHandler(String name, ElementHandler e);

  public ElementHandler getLocalElementHandler(String name);
}
