// Stands in for a ServiceBuilder-generated portlet service (com.pelmevia.service.impl.<Name>LocalServiceImpl): the
// object whose public get<Name>Persistence() the project's LiferayServiceUtil looks up by reflection.
package com.pelmevia.model.impl;

import com.liferay.portal.dao.orm.jdbc.JdbcPersistenceImpl;
import com.liferay.portal.dao.orm.jdbc.JdbcSessionFactory;
import com.pelmevia.model.Note;

public class NoteLocalServiceImpl {

	/**
	 * Built here per instance, unlike Liferay, where Spring injects the persistence bean.
	 */
	private final JdbcPersistenceImpl<Note> notePersistence = new JdbcPersistenceImpl<Note>(NoteImpl.class, new JdbcSessionFactory());

	public JdbcPersistenceImpl<Note> getNotePersistence() {
		return notePersistence;
	}
}
