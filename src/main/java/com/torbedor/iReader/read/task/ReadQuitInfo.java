package com.torbedor.iReader.read.task;

/** The reader's quit dialog settings for new users (parsed from JSON, handed to the reader). */
public class ReadQuitInfo {
}
