/*
 * Stand-in for the Mapbar map SDK (com.mapbar.mapdal), which Maven Central does not serve.
 * One administrative region of WorldManager's table; an id that the table does not hold gives an
 * empty region (id 0, no position, no parent, child or sibling: -1). Called members only.
 */
package com.mapbar.mapdal;

import android.graphics.Point;
import android.graphics.Rect;

public class WmrObject {
	/** Centre of the region, or null for an unknown id. */
	public Point pos;
	public String chsName = "";
	/** Bounding rectangle (top is the smaller latitude). */
	public Rect area = new Rect();
	/** 0 country, 1 province or directly governed city, 2 city; -1 for an unknown id. */
	public int level = -1;
	/** True for the directly governed cities (and special administrative regions). */
	public boolean specialAdmin;

	private int id;
	private int parentId = -1;

	WmrObject(int id, int parentId, int level, boolean specialAdmin, String name, Point pos, Rect area) {
		this.id = id;
		this.parentId = parentId;
		this.level = level;
		this.specialAdmin = specialAdmin;
		this.chsName = name;
		this.pos = pos;
		this.area = area;
	}

	public WmrObject(int id) {
		WmrObject o = WorldManager.getInstance().find(id);
		if (o != null) {
			this.id = o.id;
			this.parentId = o.parentId;
			this.level = o.level;
			this.specialAdmin = o.specialAdmin;
			this.chsName = o.chsName;
			this.pos = new Point(o.pos);
			this.area = new Rect(o.area);
		}
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public int getFirstChildId() {
		return id == 0 ? -1 : WorldManager.getInstance().firstChild(id);
	}

	public int getNextSiblingId() {
		return id == 0 ? -1 : WorldManager.getInstance().nextSibling(this);
	}

	/**
	 * The region's Chinese name, whatever name form is asked for.
	 */
	public String getRegionName(int nameType) {
		return chsName;
	}
}
