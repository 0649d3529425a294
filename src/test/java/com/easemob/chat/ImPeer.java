package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** A colleague's phone on the IM service: it sends through the store this machine's IM service keeps. */
public final class ImPeer {

	private ImPeer() {
	}

	/** Sends a text from one user to another user, or to a group's members. */
	public static EMMessage send(String from, String to, boolean group, String text) {
		return send(text(from, to, group, text));
	}

	/** A text message from one user to another user or to a group, not sent yet. */
	public static EMMessage text(String from, String to, boolean group, String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (group) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(to);
		message.addBody(new TextMessageBody(text));
		message.setFrom(from);
		return message;
	}

	/** Sends the message to its user, or to its group's members. */
	public static EMMessage send(EMMessage message) {
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			receivers.addAll(LocalStore.get().group(message.getTo()).getMembers());
			receivers.remove(message.getFrom());
		} else {
			receivers.add(message.getTo());
		}
		LocalStore.get().add(message, receivers);
		return message;
	}

	/** The last chat message the user sent or received, as the user's phone would load it. */
	public static EMMessage lastOf(String user) {
		List<EMMessage> all = LocalStore.get().messagesOf(user);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The read receipt a member's phone sends to the sender of a group message the member read. */
	public static void readReceipt(String reader, String sender, String msgId) {
		EMMessage receipt = EMMessage.createSendMessage(EMMessage.Type.CMD);
		receipt.setReceipt(sender);
		receipt.setAttribute("type", "13");
		receipt.setAttribute("id", msgId);
		receipt.setAttribute("content", reader);
		receipt.addBody(new CmdMessageBody("com.sales.cmd.groupmsgack"));
		receipt.setFrom(reader);
		LocalStore.get().add(receipt, java.util.Collections.singletonList(sender));
	}

	/** The chat messages the user sent or received, oldest first, as the user's phone would load them. */
	public static List<String> textsOf(String user) {
		List<String> texts = new ArrayList<String>();
		for (EMMessage m : LocalStore.get().messagesOf(user)) {
			texts.add(m.getFrom() + ">" + m.getTo() + ": " + ((TextMessageBody) m.getBody()).getMessage());
		}
		return texts;
	}

	/** The members of a group as the IM service holds it, or null when there is no such group. */
	public static List<String> membersOf(String groupId) {
		EMGroup group = LocalStore.get().group(groupId);
		return group == null ? null : group.getMembers();
	}
}
