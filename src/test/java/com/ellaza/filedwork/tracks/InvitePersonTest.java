package com.ellaza.filedwork.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.ellaza.filedwork.MBRequestPersonActivity;
import com.ellaza.filedwork.MBRequstContactActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.dao.MBSendPhoneNum;
import com.ellaza.filedwork.support.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.FieldServer;
import server.ServerState;

/**
 * Tracks, 找人: inviting a person by SMS, with a number entered or picked from the phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitePersonTest {

	/** The phone's SMS service, as far as SmsManager asks it to split a text into parts. */
	public static class SmsService {
		public IBinder asBinder() {
			return new Binder();
		}

		public int getPreferredSmsSubscription() {
			return 1;
		}
	}

	/** The phone book: one contact. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "赵敏", "139 1111 2222" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Before
	public void phone() {
		ShadowServiceManager.addBinderService("isms", ISms.class,
				ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
	}

	@Test
	public void inviteAnEnteredAndAPickedNumber() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MBRequestPersonActivity invite = Tracks.module("找人");

		((EditText) invite.findViewById(R.id.phone_number)).setText("13922223333");
		invite.findViewById(R.id.btn_send).performClick();

		ShadowSmsManager.TextMultipartParams sms = sms("13922223333");
		String code = invitation("13922223333");
		String text = String.join("", sms.getParts());
		assertTrue(text, text.startsWith("【星途办公】尊敬的用户：星途示范商贸有限公司的王建国邀请您使用星途办公，请点击链接接受邀请：http://"));
		String shortLink = text.substring(text.lastIndexOf("http://"));
		String key = shortLink.substring(shortLink.lastIndexOf('/') + 1);
		assertTrue(site().shortLinks.get(key).endsWith("!uiGetInvitePage.action?code=" + code));
		sent(sms);
		assertNotNull(MBSendPhoneNum.getCollect("13922223333"));

		invite.findViewById(R.id.btn_contact).performClick();
		MBRequstContactActivity book = App.<MBRequstContactActivity>open(App.started(invite)).get();
		ListView rows = (ListView) book.findViewById(R.id.country_lvcountry);
		Button send = (Button) rows.getChildAt(0).findViewById(R.id.btn_send);
		assertEquals("发送邀请短信", send.getText().toString());
		send.performClick();
		sent(sms("139 1111 2222"));
		invitation("13911112222");
		book.finish();
		invite.findViewById(R.id.btn_contact).performClick();
		book = App.<MBRequstContactActivity>open(App.started(invite)).get();
		rows = (ListView) book.findViewById(R.id.country_lvcountry);
		assertEquals("重新发送", ((Button) rows.getChildAt(0).findViewById(R.id.btn_send)).getText().toString());
	}

	@Test
	public void aColleaguesNumberIsNotInvited() {
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		MBRequestPersonActivity invite = Tracks.module("找人");
		((EditText) invite.findViewById(R.id.phone_number)).setText("13800000002");

		invite.findViewById(R.id.btn_send).performClick();

		App.waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	private static ServerState.Site site() {
		return FieldServer.state().site(ServerState.MAIN);
	}

	/** The code of the invitation to the phone, of 王建国's company. */
	private static String invitation(String phone) {
		for (Object invitation : site().invitations) {
			if (phone.equals(ReflectionHelpers.getField(invitation, "phone"))) {
				assertEquals("co-1", ReflectionHelpers.getField(invitation, "companyId"));
				return ReflectionHelpers.getField(invitation, "code");
			}
		}
		throw new AssertionError("no invitation to " + phone);
	}

	/** Waits for the SMS to the number. */
	private static ShadowSmsManager.TextMultipartParams sms(String to) {
		ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
		App.waitFor("the SMS to " + to, () -> phone.getLastSentMultipartTextMessageParams() != null
				&& to.equals(phone.getLastSentMultipartTextMessageParams().getDestinationAddress()));
		return phone.getLastSentMultipartTextMessageParams();
	}

	/** The radio reports the SMS sent. */
	private static void sent(ShadowSmsManager.TextMultipartParams sms) {
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(
				shadowOf(sms.getSentIntents().get(0)).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		App.idle();
	}
}
