/*
 * Declares a class in this package that has no members.
 */
package com.belbelor.webservices;

public class OpenWeatherClient {

}
