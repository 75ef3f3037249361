/*
 * Keeps parse state as two separate stacks: handlers pushed per element and target objects that
 * handlers push and pop themselves. startDocument pushes the subclass's document object and
 * endDocument pops it, so that object sits at the bottom of the object stack for the whole parse.
 * Handlers are looked up by element name in a map that subclasses fill through putElementHandler
 * before parsing.
 */
package com.nortaro.core.util.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public abstract class AbstractInterpreterContext implements InterpreterContext {

  /**
   * Element name to handler; putting a name that is already present replaces its handler.
   */
  Map<String, ElementHandler> elementHandlers;

  protected AbstractInterpreterContext() {
    this.elementHandlers = new HashMap<String, ElementHandler>();
  }

  /**
   * getTargetHandler returns null when this stack is empty, while the pop methods and
   * getTargetObject throw EmptyStackException from java.util.Stack.
   */
  private Stack<ElementHandler> handlerStack = new Stack<ElementHandler>();
  private Stack<Object> objectStack = new Stack<Object>();

  public void endDocument() {
    popTargetObject();
  }

  public void endElement(ElementHandler handler) throws IllegalStateTransitionException {

  }

  public ElementHandler getTargetHandler() {
    if (handlerStack.isEmpty())
      return null;
    return handlerStack.peek();
  }

  public Object getTargetObject() {
    return objectStack.peek();
  }

  public ElementHandler popTargetHandler() {
    return handlerStack.pop();
  }

  public Object popTargetObject() {
    return objectStack.pop();
  }

  public ElementHandler pushTargetHandler(String elementName) {
    ElementHandler handler = null;
    // An unknown name pushes null on purpose, so the pop at the element's end still matches its
    // push.
    handler = elementHandlers.get(elementName);
    handlerStack.push(handler);
    return handler;
  }

  public ElementHandler pushTargetHandler(ElementHandler handler) {
    handlerStack.push(handler);
    return handler;
  }
  
  
  
  public void pushTargetObject(Object object) {
    objectStack.push(object);
  }

  public void startDocument() {
    pushTargetObject(getDocumentObject());
  }

  protected abstract Object getDocumentObject();

  protected void putElementHandler(String element, ElementHandler handler) {
    elementHandlers.put(element, handler);
  }

  public void startElement(ElementHandler handler) throws IllegalStateTransitionException {

  }

  public ElementHandler getHandler(String elementName) {    
    return elementHandlers.get(elementName);
  }
}
