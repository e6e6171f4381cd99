// Stands in for the Liferay 6.1 portal's com.liferay.portal.model.impl.UserImpl, the User that the portal's
// UserPersistence loads from its table: the shipped UserWrapper over a map of the lr_user columns. The portal takes
// the gender for the portrait URL from the user's Contact; here it is lr_user.male, and a null there stands for the
// missing Contact. Marked @IgnoreSizeOf so that Ehcache's heap sizing does not walk the stand-in's proxy.
package com.liferay.portal.model.impl;

import com.liferay.portal.NoSuchContactException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.model.CacheModel;
import com.liferay.portal.model.User;
import com.liferay.portal.model.UserConstants;
import com.liferay.portal.model.UserWrapper;
import com.liferay.portal.theme.ThemeDisplay;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.pool.sizeof.annotations.IgnoreSizeOf;

@IgnoreSizeOf
public class UserImpl extends UserWrapper {

	public static final String TABLE_NAME = "lr_user";
	public static final Object[][] TABLE_COLUMNS = {
		{"userId", Types.BIGINT}, {"emailAddress", Types.VARCHAR}, {"firstName", Types.VARCHAR},
		{"lastName", Types.VARCHAR}, {"loginDate", Types.TIMESTAMP}, {"password_", Types.VARCHAR},
		{"passwordEncrypted", Types.BOOLEAN}, {"passwordReset", Types.BOOLEAN}, {"digest", Types.VARCHAR},
		{"reminderQueryAnswer", Types.VARCHAR}, {"portraitId", Types.BIGINT}, {"male", Types.BOOLEAN}
	};
	public static final String TABLE_SQL_CREATE = "CREATE TABLE lr_user (userId BIGINT PRIMARY KEY, "
			+ "emailAddress VARCHAR(75), firstName VARCHAR(75), lastName VARCHAR(75), loginDate DATETIME, "
			+ "password_ VARCHAR(75), passwordEncrypted BOOLEAN, passwordReset BOOLEAN, digest VARCHAR(255), "
			+ "reminderQueryAnswer VARCHAR(75), portraitId BIGINT, male BOOLEAN)";
	public static final String TABLE_SQL_DROP = "DROP TABLE IF EXISTS lr_user";

	private final Map<String, Object> values;
	private Boolean male;

	public UserImpl() {
		this(new HashMap<String, Object>());
	}

	private UserImpl(Map<String, Object> values) {
		super(bean(values));
		this.values = values;
	}

	// A User whose getters and setters read and write the map; the primary key is userId.
	private static User bean(Map<String, Object> values) {
		// Any User method other than a getter, an is-method or a one-argument setter throws, where
		// the portal's UserImpl implements it.
		return (User) Proxy.newProxyInstance(User.class.getClassLoader(), new Class<?>[] {User.class}, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) return m.invoke(values, a);
			String n = m.getName().replaceAll("PrimaryKey(Obj)?$", "UserId");
			if (n.startsWith("set") && a != null && a.length == 1) {
				values.put(Character.toLowerCase(n.charAt(3)) + n.substring(4), a[0]);
				return null;
			}
			int at = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : -1;
			if (at < 0 || a != null) throw new UnsupportedOperationException(n);
			Object v = values.get(Character.toLowerCase(n.charAt(at)) + n.substring(at + 1));
			Class<?> t = m.getReturnType();
			if (v != null || !t.isPrimitive()) return v;
			return t == boolean.class ? Boolean.FALSE : t == int.class ? (Object) 0 : (Object) 0L;
		});
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	@Override
	public boolean isMale() throws PortalException {
		if (male == null) throw new NoSuchContactException("No Contact exists for the user " + getUserId());
		return male;
	}

	@Override
	public String getPortraitURL(ThemeDisplay themeDisplay) throws PortalException {
		return UserConstants.getPortraitURL(themeDisplay.getPathImage(), isMale(), getPortraitId());
	}

	@Override
	public CacheModel<User> toCacheModel() {
		Map<String, Object> copy = new HashMap<String, Object>(values);
		Boolean m = male;
		return () -> {
			UserImpl user = new UserImpl(new HashMap<String, Object>(copy));
			user.male = m;
			return user;
		};
	}
}
