/*
 * Serializable tag record with id, name and sequence all kept as strings.
 */
package com.jalretix;

import java.io.Serializable;

public class TypeMode implements Serializable{
    public String tag_id;
    public String tag_name;
    public String sequence;
}
