package com.torbedor.iReader.read.task;

/** The extra settings of the chapter-end recommend task (parsed from JSON). */
public class ReadGoldTaskExtension {
}
