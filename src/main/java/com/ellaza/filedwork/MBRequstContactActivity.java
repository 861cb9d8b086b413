package com.ellaza.filedwork;

import android.database.Cursor;
import android.icu.text.Transliterator;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ellaza.filedwork.model.bean.parser.SortModel;
import com.ellaza.filedwork.model.dao.MBSendPhoneNum;
import com.ellaza.filedwork.ui.adapter.SortPhoneAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone book for MBRequestPersonActivity's invitations: every contact with a phone number,
 * grouped under the first letter of the name (pinyin for Chinese names, "#" for anything else),
 * each row with SortPhoneAdapter's button that sends the invitation SMS. Numbers invited before
 * (kept by MBSendPhoneNum) show as sent. The filter box narrows the list by name or number.
 */
public class MBRequstContactActivity extends BaseActivity implements View.OnClickListener {

	private ListView listContacts;
	private EditText editFilter;
	private SortPhoneAdapter adapter;
	private List<SortModel> contactList;
	/**
	 * Turns a Chinese character into its pinyin; made on first use, since building it takes a
	 * while.
	 */
	private Transliterator toLatin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_contact);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listContacts = (ListView) findViewById(R.id.country_lvcountry);
		editFilter = (EditText) findViewById(R.id.filter_edit);
		contactList = loadContacts();
		adapter = new SortPhoneAdapter(this, contactList);
		listContacts.setAdapter(adapter);
		editFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
	}

	/**
	 * Reads every phone number of the phone book, sorted by letter ("#" last) and then by name.
	 */
	private List<SortModel> loadContacts() {
		List<SortModel> list = new ArrayList<SortModel>();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					String number = cursor.getString(1);
					if (number == null) {
						continue;
					}
					if (name == null || name.length() == 0) {
						name = number;
					}
					SortModel model = new SortModel();
					model.setName(name);
					model.setPhoneNum(number);
					model.setSortLetters(sortLetter(name));
					model.setSend(MBSendPhoneNum.getCollect(number) != null);
					list.add(model);
				}
			} finally {
				cursor.close();
			}
		}
		Collections.sort(list, new Comparator<SortModel>() {
			@Override
			public int compare(SortModel a, SortModel b) {
				if (!a.getSortLetters().equals(b.getSortLetters())) {
					if (a.getSortLetters().equals("#")) {
						return 1;
					}
					if (b.getSortLetters().equals("#")) {
						return -1;
					}
					return a.getSortLetters().compareTo(b.getSortLetters());
				}
				return a.getName().compareTo(b.getName());
			}
		});
		return list;
	}

	/**
	 * The upper-case first letter of the name, of its pinyin for a Chinese character, or "#".
	 */
	private String sortLetter(String name) {
		String first = name.substring(0, 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (toLatin == null) {
				toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			first = toLatin.transliterate(first);
		}
		char letter = first.length() > 0 ? Character.toUpperCase(first.charAt(0)) : '#';
		if (letter >= 'A' && letter <= 'Z') {
			return String.valueOf(letter);
		}
		return "#";
	}

	private void filter(String text) {
		if (text.length() == 0) {
			adapter.updateListView(contactList);
			return;
		}
		List<SortModel> filtered = new ArrayList<SortModel>();
		for (SortModel model : contactList) {
			if (model.getName().contains(text) || model.getPhoneNum().replace(" ", "").contains(text)) {
				filtered.add(model);
			}
		}
		adapter.updateListView(filtered);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void dialogDismissHandler() {
	}

}
