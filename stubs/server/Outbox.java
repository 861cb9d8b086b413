package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SMS gateway and the mail service the backend sends through. Nothing leaves
 * the machine: each message is recorded here and printed to stdout, and tests read it back
 * through the static accessors.
 */
public final class Outbox {

	public static class Sms {
		public final String phone;
		/** The verification code in the text, or null for a plain notice. */
		public final String code;
		public final String text;

		Sms(String phone, String code, String text) {
			this.phone = phone;
			this.code = code;
			this.text = text;
		}
	}

	public static class Mail {
		public final String to;
		public final String subject;
		public final String body;

		Mail(String to, String subject, String body) {
			this.to = to;
			this.subject = subject;
			this.body = body;
		}
	}

	private static final List<Sms> SMS = new ArrayList<Sms>();
	private static final List<Mail> MAILS = new ArrayList<Mail>();

	private Outbox() {
	}

	public static synchronized void sendSms(String phone, String code, String text) {
		SMS.add(new Sms(phone, code, text));
		System.out.println("[server] SMS to " + phone + ": " + text);
	}

	public static synchronized void sendMail(String to, String subject, String body) {
		MAILS.add(new Mail(to, subject, body));
		System.out.println("[server] mail to " + to + ": " + subject + "\n" + body);
	}

	/** The last SMS sent to this phone, or null. */
	public static synchronized Sms lastSms(String phone) {
		for (int i = SMS.size() - 1; i >= 0; i--) {
			if (SMS.get(i).phone.equals(phone)) {
				return SMS.get(i);
			}
		}
		return null;
	}

	/** The last mail sent to this address, or null. */
	public static synchronized Mail lastMail(String to) {
		for (int i = MAILS.size() - 1; i >= 0; i--) {
			if (MAILS.get(i).to.equals(to)) {
				return MAILS.get(i);
			}
		}
		return null;
	}

	public static synchronized List<Sms> allSms() {
		return new ArrayList<Sms>(SMS);
	}

	public static synchronized List<Mail> allMails() {
		return new ArrayList<Mail>(MAILS);
	}
}
