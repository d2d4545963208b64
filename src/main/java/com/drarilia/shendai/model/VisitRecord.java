/*
 * One visit entry: the visitor's id, nickname and avatar, and the visit time as a string.
 */
package com.drarilia.shendai.model;

public class VisitRecord {

    public int id;
    public int visitor_id;
    public String visit_time;
    public String visitor_nickname;
    public String visitor_avatar;
}
