package com.torrazo.unipaas.management.data;

public interface DataView {
}
