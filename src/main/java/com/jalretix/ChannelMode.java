/*
 * Holds a channel's id, name, picture and description; clone copies the four strings field by
 * field.
 */
package com.jalretix;

public class ChannelMode implements Cloneable {
    public String ch_id;
    public String ch_name;
    public String picture;
    public String description;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
