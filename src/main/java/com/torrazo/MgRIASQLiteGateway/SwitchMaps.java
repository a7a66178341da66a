/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torrazo.MgRIASQLiteGateway;

class SwitchMaps {
}
