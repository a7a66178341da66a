package com.torrazo.util;

public class KeyPressInfo {
}
