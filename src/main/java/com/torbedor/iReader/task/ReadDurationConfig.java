package com.torbedor.iReader.task;

/** The reading-duration task settings the reader hands to its progress widget. */
public class ReadDurationConfig {
}
