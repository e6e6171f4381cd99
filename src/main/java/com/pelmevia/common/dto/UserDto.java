/*
 * Plain serializable holder for a user's email address, numeric id, screen name, last login date
 * and portrait URL, read and written only through its getters and setters.
 */
package com.pelmevia.common.dto;

import java.io.Serializable;
import java.util.Date;

public class UserDto implements Serializable {
	private String emailAddress;
	/**
	 * A primitive long, so a new object reports 0 here rather than null.
	 */
	private long userId;
	private String screenName;
	private Date loginDate;
	private String portraitUrl;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}
}
