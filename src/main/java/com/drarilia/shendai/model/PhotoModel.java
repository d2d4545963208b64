/*
 * Photos grouped by date; images is one comma-separated string, not a list.
 */
package com.drarilia.shendai.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    public String date;
    public String images; // , 分割
}
