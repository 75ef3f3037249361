/*
 * Marker exception: XMLInterpreter treats a RuntimeException caused by it as a request to stop
 * parsing without error.
 */
package com.nortaro.core.util.xml;

public class StopParsingException extends Exception {

}
