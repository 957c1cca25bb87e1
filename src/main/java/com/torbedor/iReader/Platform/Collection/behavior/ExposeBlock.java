/*
 * One exposed block, whose toString gives the text that EventMapData puts in its "blocks" value.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

/** One block of an expose event. */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    public String pos;

    @Override
    public String toString() {
        return "{id:" + id + ",name:" + name + ",type:" + type + ",pos:" + pos + "}";
    }
}
