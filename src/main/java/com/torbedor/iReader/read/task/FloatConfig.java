package com.torbedor.iReader.read.task;

/** The reader's floating gold entry settings (parsed from JSON, handed to the reader). */
public class FloatConfig {
}
