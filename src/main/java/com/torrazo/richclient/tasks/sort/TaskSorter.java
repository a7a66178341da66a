package com.torrazo.richclient.tasks.sort;

/**
 * The sort a task applies to its data view (the local view builds its key from it).
 */
public class TaskSorter extends SortCollection {
}
