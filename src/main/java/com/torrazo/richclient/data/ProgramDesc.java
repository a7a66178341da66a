package com.torrazo.richclient.data;

public class ProgramDesc {
}
