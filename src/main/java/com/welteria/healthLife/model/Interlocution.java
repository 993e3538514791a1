/*
 * Question or reply with content and a creation time. replyConsultations nests replies of the same
 * type, and AnswerAdapter shows only their content.
 */
package com.welteria.healthLife.model;

import java.util.List;

public class Interlocution {
	private String content;
	private long createdDate;
	private List<Interlocution> replyConsultations;

	public String getContent() {
		return content;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public List<Interlocution> getReplyConsultations() {
		return replyConsultations;
	}

}
