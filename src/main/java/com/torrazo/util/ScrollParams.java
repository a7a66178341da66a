package com.torrazo.util;

public class ScrollParams {
}
