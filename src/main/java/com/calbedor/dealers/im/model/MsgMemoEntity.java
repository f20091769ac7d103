package com.calbedor.dealers.im.model;

/**
 * A text template: id (server id; negative for local phrases of ChangyongyuDB), content, and type
 * (see util/TemplateTypes: 1 memo, 2 SMS, 3 welcome, 4 common phrase).
 */
public class MsgMemoEntity {

	private int id;
	private String content;
	private int type;

	public MsgMemoEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
