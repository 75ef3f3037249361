/*
 * Makes handler failures SAX exceptions, so they leave the parser and reach XMLInterpreter's
 * SAXException branch, where any wrapped exception becomes the cause.
 */
package com.nortaro.core.util.xml;

import org.xml.sax.SAXException;

public class ElementHandlerException extends SAXException {

  public ElementHandlerException(Exception e) {
    super(e);
  }

  public ElementHandlerException(String message) {
    super(message);
  }

  public ElementHandlerException(String message, Exception e) {
    super(message, e);
  }
}
