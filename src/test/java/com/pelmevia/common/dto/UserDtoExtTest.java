/*
 * Builds UserDtoExt from a Liferay UserImpl and expects email, id and login date copied, the
 * screen name as last name followed by first name, and a portrait URL only once the user's gender
 * is set.
 */
package com.pelmevia.common.dto;

import static org.junit.Assert.*;

import com.liferay.portal.dao.orm.jdbc.JdbcSessionFactory;
import com.liferay.portal.model.impl.UserImpl;
import com.pelmevia.common.dto.ext.UserDtoExt;

import java.util.Date;

import org.junit.Test;

public class UserDtoExtTest {
	@Test
	public void fromUserWithAndWithoutPortrait() {
		JdbcSessionFactory.start();
		UserImpl u = new UserImpl();
		u.setUserId(7);
		u.setEmailAddress("u@x.org");
		u.setFirstName("Ann");
		u.setLastName("Lee");
		u.setLoginDate(new Date(1000));
		u.setPortraitId(5);
		// Before setMale is called the portrait URL is expected to be null.
		UserDtoExt noContact = new UserDtoExt(u);
		assertNull(noContact.getPortraitUrl());
		u.setMale(true);
		UserDtoExt d = new UserDtoExt(u);
		assertEquals("u@x.org", d.getEmailAddress());
		assertEquals(7L, d.getUserId());
		assertEquals("LeeAnn", d.getScreenName());
		assertEquals(new Date(1000), d.getLoginDate());
		// Expected to hold the male portrait path with img_id 5 and a t parameter.
		assertTrue(d.getPortraitUrl(), d.getPortraitUrl().contains("/user_male_portrait?img_id=5&t="));
	}
}
