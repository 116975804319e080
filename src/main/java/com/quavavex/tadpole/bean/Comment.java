package com.quavavex.tadpole.bean;

/**
 * One review: text, three integer scores, reviewer name and creation time. MyMoreAdapter shows
 * merchantService as the row's rating and does not use the other two scores.
 */
public class Comment {

	private String content;
	private int merchantService;
	private int logisticsService;
	private int merchantQuality;
	private String name;
	private String createTime;

	public String getContent() {
		return content;
	}

	public int getMerchantService() {
		return merchantService;
	}

	public int getLogisticsService() {
		return logisticsService;
	}

	public int getMerchantQuality() {
		return merchantQuality;
	}

	public String getName() {
		return name;
	}

	public String getCreateTime() {
		return createTime;
	}
}
