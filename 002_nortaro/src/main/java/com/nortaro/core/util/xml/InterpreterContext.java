/*
 * Shared parse state for XMLInterpreter: a handler stack and a target object stack, handler lookup
 * by element name, and hooks for document and element boundaries. The interpreter pushes a handler
 * at each element start and pops it at the matching end.
 */
package com.nortaro.core.util.xml;

/**
 * Provides a stack-based interface for interpreter-shared state.
 * 
 * 
 */
public interface InterpreterContext {

  ElementHandler pushTargetHandler(String elementName);

  ElementHandler getTargetHandler();

  ElementHandler popTargetHandler();

  void startElement(ElementHandler targetHandler) throws IllegalStateTransitionException;

  void endElement(ElementHandler targetHandler) throws IllegalStateTransitionException;

  void pushTargetObject(Object obj);

  Object getTargetObject();

  Object popTargetObject();

  void startDocument();

  void endDocument();

  ElementHandler getHandler(String localName);

  ElementHandler pushTargetHandler(ElementHandler handler);
}
