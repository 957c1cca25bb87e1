package com.torbedor.iReader.read.task;

/** The early-morning reward setting of a reading task (parsed from JSON). */
public class BeforeDawnConfig {
    public float multiple;
}
