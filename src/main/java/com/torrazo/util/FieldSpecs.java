package com.torrazo.util;

public class FieldSpecs {
}
