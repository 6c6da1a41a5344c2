/*
 * Plain holder of the title, subtitle, image URL and URL strings for one download.
 */
package com.download.v1.bean;

public class DownloadExtras {
	public String title;

	public String subtitle;

	public String imageUrl;

	public String url;
}
