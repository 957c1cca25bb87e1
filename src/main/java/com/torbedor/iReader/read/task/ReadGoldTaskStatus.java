package com.torbedor.iReader.read.task;

/** The progress of the chapter-end recommend task (parsed from JSON). */
public class ReadGoldTaskStatus {
}
