/*
 * Builds a UserDto from a Liferay portal user.
 */
package com.pelmevia.common.dto.ext;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.model.User;
import com.liferay.portal.theme.ThemeDisplay;
import com.pelmevia.common.dto.UserDto;

public class UserDtoExt extends UserDto{
	
	public UserDtoExt(User user){
		this.setEmailAddress(user.getEmailAddress());
		this.setUserId(user.getUserId());
		// The last name is followed directly by the first name, with no separator.
		this.setScreenName(user.getLastName()+user.getFirstName());
		this.setLoginDate(user.getLoginDate());
		try {
			// Uses one shared ThemeDisplay made once by the static block; a portal error leaves
			// the portrait URL unset.
			this.setPortraitUrl(user.getPortraitURL(themeDisplay));
		} catch (PortalException e) {
		} catch (SystemException e) {
			
		}
	}
	private static ThemeDisplay themeDisplay;
	static {
		themeDisplay = new ThemeDisplay();
	}
}
