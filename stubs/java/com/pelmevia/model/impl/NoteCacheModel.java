// Stands in for a ServiceBuilder-generated cache model (com.pelmevia.model.impl.<Name>CacheModel): the model's
// fields as public fields, dates as epoch milliseconds (Long.MIN_VALUE for none).
package com.pelmevia.model.impl;

import com.liferay.portal.model.CacheModel;
import com.pelmevia.model.Note;

import java.util.Date;

public class NoteCacheModel implements CacheModel<Note> {

	public long noteId;
	public String title;
	public long createDate;

	public Note toEntityModel() {
		NoteImpl note = new NoteImpl();
		note.setNoteId(noteId);
		note.setTitle(title);
		note.setCreateDate(createDate == Long.MIN_VALUE ? null : new Date(createDate));
		note.setNew(false);
		return note;
	}
}
