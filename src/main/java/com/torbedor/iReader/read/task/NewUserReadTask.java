package com.torbedor.iReader.read.task;

/** The new-user reading task from the task config: opening-book and reading-time rewards. */
public class NewUserReadTask {
    public String task_id;
    public String task_version;
    /** Reading time needed: minutes when time_config_unit is 0, else seconds. */
    public int time_config;
    public int time_config_unit;
    /** 1: cash (yuan), else coins. */
    public int reward_type;
    public double open_book_num;
    public double read_num;
}
