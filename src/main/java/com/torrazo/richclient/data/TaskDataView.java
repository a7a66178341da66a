package com.torrazo.richclient.data;

public interface TaskDataView {
}
