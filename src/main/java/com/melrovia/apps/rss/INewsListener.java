package com.melrovia.apps.rss;

import java.util.List;

/**
 * _newsList is null when loading failed, and may be empty when the source had no items.
 */
public interface INewsListener {

	/**
	 * Receive notification after asychnronous news collection.
	 * @param _newsList
	 */
	public void onNewsListReceived(List<News> _newsList);
}
