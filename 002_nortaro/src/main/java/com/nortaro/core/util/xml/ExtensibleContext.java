/*
 * Runs on its own stacks until it meets an element that it has no handler for. The current target
 * object must then implement HasExtensionContext and supply a delegate context, and every stack
 * and element call goes to that delegate until the element that started the delegation closes. For
 * example, with root and y registered here and ext not: ext and the x inside it are handled by the
 * delegate, and y by this context again.
 */
package com.nortaro.core.util.xml;

/**
 * Allows selection of an alternate interpreter context based on the availability of an extension element handler for a given element and object.
 * 
 * 
 */
public abstract class ExtensibleContext extends AbstractInterpreterContext {

  /**
   * The delegate's handler for the element that started delegation; endElement compares the
   * closing handler against it.
   */
  private ElementHandler extensionElementHandler;
  /**
   * Null while this context handles elements itself; set in pushTargetHandler and cleared in
   * endElement.
   */
  private InterpreterContext delegate;

  @Override
  public void endDocument() {
    if (delegate != null)
      delegate.endDocument();
    else
      super.endDocument();
  }

  @Override
  public void endElement(ElementHandler handler) throws IllegalStateTransitionException {
    // With no delegate nothing happens, because the inherited hook is empty.
    if (delegate != null) {
      delegate.endElement(handler);
      // XMLInterpreter calls this after the handler's own endElement, so the extension handler
      // still finishes against the delegate's stacks before control returns here.
      if (handler == extensionElementHandler)
        delegate = null;
    }
  }

  @Override
  public ElementHandler getTargetHandler() {
    if (delegate != null)
      return delegate.getTargetHandler();
    else
      return super.getTargetHandler();
  }

  @Override
  public Object getTargetObject() {
    if (delegate != null)
      return delegate.getTargetObject();
    else
      return super.getTargetObject();
  }

  @Override
  public ElementHandler popTargetHandler() {
    if (delegate != null)
      return delegate.popTargetHandler();
    else
      return super.popTargetHandler();
  }

  @Override
  public Object popTargetObject() {
    if (delegate != null)
      return delegate.popTargetObject();
    else
      return super.popTargetObject();
  }

  @Override
  public ElementHandler pushTargetHandler(String elementName) {

    // Only an element unknown to this context starts a delegation, and only when none is active;
    // while one is, every element goes to the delegate.
    ElementHandler handler = super.getHandler(elementName);

    if (handler == null && delegate == null) {
      // With no delegate yet, this reads this context's own object stack; null is seen only if
      // null was pushed, and an empty stack throws EmptyStackException.
      Object target = getTargetObject();
      if (target == null) {
        String message = "Target object is not defined yet when element '%s' encounterd";
        throw new IllegalArgumentException((String.format(message, elementName)));
      }

      if (!(target instanceof HasExtensionContext)) {
        String message = "Unrecognized element '%s' encountered but target class does not implement HasExtensionContext.";
        throw new IllegalArgumentException((String.format(message, elementName)));
      }

      HasExtensionContext masterTarget = (HasExtensionContext) target;
      // The target builds the delegate and receives this context as its parent.
      delegate = masterTarget.getExtensionContext(this);
      if (delegate == null) {
        String message = "Unable to create extension context from class %s";
        throw new IllegalStateException((String.format(message, target.getClass().getName())));
      }
      // The lookup must use the delegate, because the handler that later closes is the one the
      // delegate pushes for this name.
      extensionElementHandler = delegate.getHandler(elementName);
    }

    if (delegate != null)
      return delegate.pushTargetHandler(elementName);
    else
      return super.pushTargetHandler(elementName);
  }

  @Override
  public void pushTargetObject(Object object) {
    if (delegate != null)
      delegate.pushTargetObject(object);
    else
      super.pushTargetObject(object);
  }

  @Override
  public void startDocument() {
    if (delegate != null)
      delegate.startDocument();
    else
      super.startDocument();
  }
  
  protected abstract void setExtensionObject(Object obj);

  @Override
  public void startElement(ElementHandler handler) throws IllegalStateTransitionException {
    if (delegate != null) {
      delegate.startElement(handler);
    } else
      super.startElement(handler);
  }

}
