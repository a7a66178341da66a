/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torrazo.unipaas.management.gui;

class DataTypeSwitchMapC {
}
