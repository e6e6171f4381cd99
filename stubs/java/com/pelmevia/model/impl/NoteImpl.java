// Stands in for a ServiceBuilder-generated portlet model implementation (com.pelmevia.model.impl.<Name>Impl on the
// shipped BaseModelImpl), with the TABLE_* description that the portal's *ModelImpl classes carry.
package com.pelmevia.model.impl;

import com.liferay.portal.model.CacheModel;
import com.liferay.portal.model.impl.BaseModelImpl;
import com.pelmevia.model.Note;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;

public class NoteImpl extends BaseModelImpl<Note> implements Note {

	public static final String TABLE_NAME = "lr_note";
	public static final Object[][] TABLE_COLUMNS = {
		{"noteId", Types.BIGINT}, {"title", Types.VARCHAR}, {"createDate", Types.TIMESTAMP}
	};
	public static final String TABLE_SQL_CREATE =
			"CREATE TABLE lr_note (noteId BIGINT PRIMARY KEY, title VARCHAR(75), createDate DATETIME)";
	public static final String TABLE_SQL_DROP = "DROP TABLE IF EXISTS lr_note";

	private long noteId;
	private String title;
	private Date createDate;

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Serializable getPrimaryKeyObj() {
		return noteId;
	}

	public void setPrimaryKeyObj(Serializable primaryKey) {
		noteId = (Long) primaryKey;
	}

	public Class<?> getModelClass() {
		return Note.class;
	}

	public String getModelClassName() {
		return Note.class.getName();
	}

	@Override
	public CacheModel<Note> toCacheModel() {
		NoteCacheModel cacheModel = new NoteCacheModel();
		cacheModel.noteId = noteId;
		cacheModel.title = title;
		cacheModel.createDate = createDate == null ? Long.MIN_VALUE : createDate.getTime();
		return cacheModel;
	}

	@Override
	public Object clone() {
		return toCacheModel().toEntityModel();
	}

	public int compareTo(Note note) {
		return Long.compare(noteId, note.getNoteId());
	}

	/**
	 * Throws here, whereas the generated model implementation builds an XML string of its fields.
	 */
	public String toXmlString() {
		throw new UnsupportedOperationException();
	}
}
