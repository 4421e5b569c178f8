/*
 * Base for chat messages, holding a type string that starts empty; AudioChatFile sets "audio".
 */
package com.galtevex.weyiandroid.chat;

public class ChatMessage {
	private String type;

	public ChatMessage() {
		type = "";
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
