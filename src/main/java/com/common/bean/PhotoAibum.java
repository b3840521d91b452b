/*
 * Serializable album record holding a name, cover path and id, a count, and a list of photo items.
 */
package com.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;// 相册名字

	public String coverPath;// 封面路径

	public long coverId;// 封面id

	public int count;

	public List<PhotoItem> bitList = new ArrayList<PhotoItem>();

}
