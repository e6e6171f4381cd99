// Stands in for a portlet model interface that the Liferay 6.1 portal's ServiceBuilder generates
// (com.pelmevia.model.<Name>, implemented by com.pelmevia.model.impl.<Name>Impl).
package com.pelmevia.model;

import com.liferay.portal.model.BaseModel;

import java.util.Date;

public interface Note extends BaseModel<Note> {
	long getNoteId();

	void setNoteId(long noteId);

	String getTitle();

	void setTitle(String title);

	Date getCreateDate();

	void setCreateDate(Date createDate);
}
