/*
 * Parses XML with a SAX parser and drives an InterpreterContext and its element handlers from the
 * parse events. Each interpret overload wraps its input in an InputSource and calls the
 * InputSource overload, which configures the parser and turns failures into InterpreterException.
 * At each element start, the handler registered for the name is pushed and receives the start and
 * the attributes. Text collects in a per-element buffer and, at the element end, the handler is
 * popped, given the text, then ended. Fields hold one parse's context and buffers, so an instance
 * runs one parse at a time.
 */
package com.nortaro.core.util.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLInterpreter extends DefaultHandler {
  /*
   * Schema validation strings.
   */
  static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  /**
   * W3C_XML_SCHEMA is set as the schema language only when validating; JAXP_SCHEMA_SOURCE names
   * the file given to setSchemaLocation.
   */
  static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
  static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  /**
   * Parses the file and passes the parse events to the context.
   */
  public void interpret(final File file, InterpreterContext context) throws InterpreterException {
    try {
      // FileReader decodes with the platform default charset, and a character stream makes the
      // parser ignore the document's encoding declaration.
      interpret(new InputSource(new FileReader(file)), context);
    } catch (final FileNotFoundException e) {
      String message = e.getMessage();
      // Falls back to the exception class name so the message is never empty.
      if (message == null || message.length() == 0)
        message = e.getClass().getName();
      throw new XMLFileNotFoundException(message, e);
    }
  }

  public void interpret(final InputStream byteStream, InterpreterContext context) throws InterpreterException {
    interpret(new InputSource(byteStream), context);
  }

  public void interpret(final Reader charStream, InterpreterContext context) throws InterpreterException {
    interpret(new InputSource(charStream), context);
  }

  /**
   * The string is the XML text itself, not a path.
   */
  public void interpret(final String xml, InterpreterContext context) throws InterpreterException {
    interpret(new InputSource(new StringReader(xml)), context);
  }

  /**
   * Parses the source and passes the parse events to the context.
   */
  public void interpret(final InputSource source, final InterpreterContext context)
      throws InterpreterException {
    // Set before parsing because every event callback goes through mContext.
    setcontext(context);
    try {
      final SAXParserFactory spf = SAXParserFactory.newInstance();
      // qName keeps any namespace prefix, so handlers are looked up under the prefixed name as
      // written.
      spf.setNamespaceAware(true);
      spf.setValidating(mValidating);
      // do not resolve external entities
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      final SAXParser saxParser = spf.newSAXParser();
      if (mValidating)
        saxParser.setProperty(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
      // The schema file is passed even when validation is off.
      if (mSchemaLocation != null)
        saxParser.setProperty(JAXP_SCHEMA_SOURCE, new File(mSchemaLocation));

      final XMLReader parser = saxParser.getXMLReader();
      // This instance receives both content and error events, so error and warning below govern
      // failures.
      parser.setContentHandler(this);
      parser.setErrorHandler(this);
      parser.parse(source);
    } catch (final SAXNotRecognizedException x) {
      // Raised when the factory or parser rejects a feature or property name.
      throw new InterpreterException("Error: JAXP SAXParser property not recognized: " + JAXP_SCHEMA_LANGUAGE, x);
    } catch (final SAXParseException spe) {
      final String message = "** Parsing error" + getLocationString(spe);
      Exception x = spe;
      if (spe.getException() != null)
        x = spe.getException();
      throw new InterpreterException(message, x);
    } catch (final SAXException sxe) {
      // ElementHandlerException thrown by handlers lands here; a wrapped exception becomes the
      // cause, otherwise the SAXException itself.
      Exception x = sxe.getException();
      if (x == null)
        x = sxe;
      String message = x.getMessage();
      if (message == null || message.length() == 0)
        message = x.getClass().getName();
      throw new InterpreterException(message, x);
    } catch (final IOException ioe) {
      throw new InterpreterException("I/O Exception", ioe);
    } catch (final Throwable t) {
      Throwable x = t;
      // A RuntimeException caused by StopParsingException ends the parse with a normal return; any
      // other throwable, such as a parser configuration error or a handler's runtime exception,
      // becomes InterpreterException.
      if (t instanceof RuntimeException && ((RuntimeException) x).getCause() instanceof StopParsingException)
        x = null;
      if (x != null) {
        String message = x.getMessage();
        if (message == null || message.length() == 0)
          message = x.getClass().getName();
        throw new InterpreterException(message, x);
      }
    }
  }

  /**
   * Validation can only be turned on, and it stays on for later parses with this instance.
   */
  public void setValidating() {
    mValidating = true;
  }

  public void setSchemaLocation(String location) {
    mSchemaLocation = location;
  }

  // -----
  // START EVENT HANDLERS
  // -----

  // no actual behavior
  @Override
  public void setDocumentLocator(Locator locator) {
  }

  @Override
  public void startDocument() throws SAXException {
    // The context pushes its document object here and pops it in endDocument.
    mContext.startDocument();
  }

  @Override
  public void endDocument() throws SAXException {
    mContext.endDocument();
  }

  @Override
  public void startElement(final String namespaceURI, final String lName, final String qName, final Attributes attrs)
      throws SAXException {

    // A blank name skips handler work, but a buffer is still pushed so that the pop at the
    // element's end stays balanced.
    if (!qName.trim().equals("")) {
      // The context pushes even a null handler, which keeps popTargetHandler in endElement matched
      // to this push.
      final ElementHandler handler = mContext.pushTargetHandler(qName);

      // Ignore elements for which there is no handler.
      if (handler != null) {

        // The context hook runs first and may reject the element; then the handler starts, then it
        // receives the attributes one by one in the parser's order.
        mContext.startElement(handler);
        handler.startElement(mContext);

        // Set any attributes that belong to this element.
        for (int i = 0; i < attrs.getLength(); i++)
          handler.setAttribute(mContext, attrs.getQName(i), attrs.getType(i), attrs.getValue(i));
      }
    }

    // Each open element gets its own buffer, so text inside child elements does not reach the
    // parent.
    pushBuffer();
  }

  @Override
  public void endElement(String namespaceURI, final String sName, final String qName) throws SAXException {

    if (!qName.trim().equals("")) {
      // Returns the handler pushed at the matching start, or null for an element that had none.
      final ElementHandler handler = mContext.popTargetHandler();

      // Ignore elements for which there is no handler.
      if (handler != null) {
        // The handler gets only its element's direct text, once, before endElement: for
        // <a>x<b>y</b>z</a>, b gets "y" and a gets "xz"; an empty element gives "".
        handler.setData(mContext, topBuffer().toString());
        handler.endElement(mContext);
        // The context hears the element's end too, so an extension context hands back control
        // once its element has closed.
        mContext.endElement(handler);
      }
    }

    popBuffer();
  }

  @Override
  public void characters(final char[] buf, final int offset, final int len) throws SAXException {
    // The parser may split one run of text into several calls, so chunks are appended.
    topBuffer().append(new String(buf, offset, len));
  }

  // ignore whitespace completely
  @Override
  public void ignorableWhitespace(final char[] buf, final int offset, final int len) throws SAXException {
  }

  // ignore processing instructions completely
  @Override
  public void processingInstruction(final String target, final String data) throws SAXException {
  }

  // -----
  // END EVENT HANDLERS
  // -----

  @Override
  public void error(final SAXParseException e) throws SAXParseException {
    // Recoverable errors, such as validation failures, end the parse and surface as
    // InterpreterException.
    throw e;
  }

  @Override
  public void warning(final SAXParseException err) throws SAXParseException {
    // Warnings do not stop parsing; interpret never resets mWarnings, so it grows across parses
    // with the same instance.
    mWarnings.append("[Warning] " + getLocationString(err) + ": " + err.getMessage() + "\n");
  }

  private String getLocationString(final SAXParseException ex) {
    final StringBuilder str = new StringBuilder();

    String systemId = ex.getSystemId();
    if (systemId != null) {
      // Keeps only the part after the last slash, so "file:/data/plan.xml" becomes "plan.xml"; a
      // source with no system id starts with ": line".
      final int index = systemId.lastIndexOf('/');
      if (index != -1)
        systemId = systemId.substring(index + 1);
      str.append(systemId);
    }

    str.append(": line ");
    str.append(ex.getLineNumber());
    str.append(": column ");
    str.append(ex.getColumnNumber());

    return str.toString();
  }

  private void pushBuffer() {
    mBufferStack.add(new StringBuilder());
  }

  private StringBuilder topBuffer() throws SAXException {
    // Reached only if element events are unbalanced; the SAXException becomes an
    // InterpreterException.
    if (mBufferStack.size() == 0)
      throw new SAXException("Attempt to access top of empty buffer stack.");
    return mBufferStack.get(mBufferStack.size() - 1);
  }

  private StringBuilder popBuffer() throws SAXException {
    if (mBufferStack.size() == 0)
      throw new SAXException("Attempt to pop from empty buffer stack.");
    return mBufferStack.remove(mBufferStack.size() - 1);
  }

  private void setcontext(InterpreterContext context) {
    this.mContext = context;

  }

  /**
   * One builder per open element, innermost last.
   */
  private List<StringBuilder> mBufferStack = new ArrayList<StringBuilder>(1);
  /**
   * Warning lines from the parser, each ending in a newline.
   */
  StringBuilder mWarnings = new StringBuilder();
  private InterpreterContext mContext;
  private boolean mValidating = false;
  /**
   * Schema file path, given to the parser as a File.
   */
  private String mSchemaLocation;

}
