/*
 * Maps rows of the xUtils database table Area onto objects with four columns.
 */
package com.zensatra.mall.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Area")
public class Area implements Serializable {

    /**
     * id is the primary key and is stored as given rather than generated by the database.
     */
    @Column(name = "id", isId = true, autoGen = false)
    public int id;
    @Column(name = "pid")
    public int pid;
    @Column(name = "name")
    public String name;
    @Column(name = "pinyin")
    public String pinyin;

    @Override
    public String toString() {
        // Joins id, pid and name with two spaces, e.g. "5  1  name".
        return id + "  " + pid + "  " + name;
    }
}
