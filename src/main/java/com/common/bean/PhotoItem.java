/*
 * Serializable photo record pairing a file id with a path, plus a selection flag the constructor
 * leaves false.
 */
package com.common.bean;

import java.io.Serializable;

/**
 * 照片
 * 
 */

public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 8682674788506891598L;

	public long photoID; // 文件id

	public String path;// 文件路径

	public boolean isSelect;// 是否已经选择

	public PhotoItem(long photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

}
