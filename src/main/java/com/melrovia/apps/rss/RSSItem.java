/*
 * Holds the title, link, description, GUID and date strings of one feed entry, filled through
 * setters and read through getters; each field is null until it is set.
 */
package com.melrovia.apps.rss;

public class RSSItem {

	private String mTitle;
	private String mLink;
	private String mDescription;
	private String mGUID;
	private String mDate;
	
	public RSSItem() {
		super();
	}
	
	public String getTitle() {
		return this.mTitle;
	}
	
	public String getLink() {
		return this.mLink;
	}
	
	/**
	 * The news tasks truncate this text and strip it as HTML, so it may hold markup.
	 */
	public String getDescription() {
		return this.mDescription;
	}
	
	public String getGUID() {
		return this.mGUID;
	}
	
	public String getDate() {
		return this.mDate;
	}
	
	public void setTitle(String _title) {
		this.mTitle = _title;
	}
	
	public void setLink(String _link) {
		this.mLink = _link;
	}
	
	public void setDescription(String _descript) {
		this.mDescription = _descript;
	}
	
	public void setGUID(String _guid) {
		this.mGUID = _guid;
	}
	
	public void setDate(String _date) {
		this.mDate = _date;
	}
}
