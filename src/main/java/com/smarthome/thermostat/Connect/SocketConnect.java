/*
 * Empty abstract base class with no fields or methods.
 */
package com.smarthome.thermostat.Connect;

public abstract class SocketConnect  {
}
