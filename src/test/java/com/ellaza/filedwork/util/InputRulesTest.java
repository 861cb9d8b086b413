package com.ellaza.filedwork.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellaza.filedwork.model.json.JSONException;
import com.ellaza.filedwork.model.json.JSONObject;

import org.junit.Test;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The input rules of registration, login, password recovery and the forms, and the encodings the
 * server relies on (the stored module list, the attendance position).
 */
public class InputRulesTest {

	@Test
	public void registrationRules() {
		// 手机号
		assertTrue(RegexpUtil.isMobile("13812345678"));
		assertTrue(RegexpUtil.isMobile("19912345678"));
		assertFalse(RegexpUtil.isMobile("12812345678"));
		assertFalse(RegexpUtil.isMobile("1381234567"));
		assertFalse(RegexpUtil.isMobile("138123456789"));
		assertFalse(RegexpUtil.isMobile(null));
		// 密码: letters, digits and signs, no spaces
		assertTrue(RegexpUtil.isPsw("abc123!@#"));
		assertFalse(RegexpUtil.isPsw("abc 123"));
		assertFalse(RegexpUtil.isPsw("密码123"));
		assertFalse(RegexpUtil.isPsw(""));
		// 真实姓名: Chinese only
		assertTrue(RegexpUtil.checkNameChese("张三"));
		assertFalse(RegexpUtil.checkNameChese("张三a"));
		assertFalse(RegexpUtil.checkNameChese(""));
		// 公司名称, task name and description: Chinese, letters, digits; an empty description passes
		assertTrue(RegexpUtil.checkNameCheseNumChar("星途Office2014"));
		assertTrue(RegexpUtil.checkNameCheseNumChar(""));
		assertFalse(RegexpUtil.checkNameCheseNumChar("公司-1"));
		assertTrue(RegexpUtil.isLetterDigitOrChinese("客户A1"));
		assertFalse(RegexpUtil.isLetterDigitOrChinese("客户<a>"));
	}

	@Test
	public void loginAndRecoveryRules() {
		assertTrue(RegexpUtil.isEmail("user.name@example.com"));
		assertTrue(RegexpUtil.isEmail("a_b@mail.example.cn"));
		assertFalse(RegexpUtil.isEmail("user@example"));
		assertFalse(RegexpUtil.isEmail("user@@example.com"));
		assertTrue(ToolUtil.checkEmail("user-1@example.com"));
		assertFalse(ToolUtil.checkEmail("user@.com"));
		// phone or landline
		assertTrue(RegexpUtil.isMobileAndTel("13812345678"));
		assertTrue(RegexpUtil.isMobileAndTel("010-82345678"));
		assertTrue(RegexpUtil.isMobileAndTel("0755-2345678-123"));
		assertTrue(RegexpUtil.isMobileAndTel("82345678"));
		assertFalse(RegexpUtil.isMobileAndTel("12345"));
		assertFalse(RegexpUtil.isMobileAndTel("phone"));
		// verification code
		assertTrue(RegexpUtil.isNumber("123456"));
		assertFalse(RegexpUtil.isNumber(" 123"));
		assertFalse(RegexpUtil.isNumber(""));
	}

	@Test
	public void formRules() {
		assertTrue(RegexpUtil.checkPostCode("100081"));
		assertFalse(RegexpUtil.checkPostCode("10008"));
		assertFalse(RegexpUtil.checkPostCode("10008a"));
		assertTrue(NumberValidationUtils.isRealNumber("12"));
		assertTrue(NumberValidationUtils.isRealNumber("-3.50"));
		assertFalse(NumberValidationUtils.isRealNumber("1."));
		assertFalse(NumberValidationUtils.isRealNumber("1e3"));
		assertFalse(NumberValidationUtils.isRealNumber(""));
		assertEquals("03", CalendarUtil.LeftPad_Tow_Zero(3));
		assertEquals("12", CalendarUtil.LeftPad_Tow_Zero(12));
	}

	@Test
	public void feedbackValuesAsJson() throws Exception {
		JSONObject json = new JSONObject();
		json.put("names", new String[] { "a", "b" });
		json.put("remark", "x+y");
		json.put("nested", new JSONObject().put("opcode", 401));
		JSONObject read = new JSONObject(json.toString());
		assertEquals("[\"a\",\"b\"]", read.getString("names"));
		assertEquals("x+y", read.getString("remark"));
		assertEquals("401", new JSONObject(read.getString("nested")).getString("opcode"));
	}

	@Test(expected = JSONException.class)
	public void draftThatIsNoJsonIsRefused() throws Exception {
		new JSONObject("not json");
	}

	@Test
	public void moduleListRoundTrip() {
		String text = RegexpUtil.sceneList2String(Arrays.asList("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c",
				"3b026d12-f499-4857-a7f8-5a6fa16e84bd"));
		assertEquals(Arrays.asList("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c", "3b026d12-f499-4857-a7f8-5a6fa16e84bd"),
				RegexpUtil.string2SceneList(text));
		assertTrue(RegexpUtil.string2SceneList(null).isEmpty());
		assertTrue(RegexpUtil.string2SceneList(RegexpUtil.sceneList2String(Arrays.<String> asList())).isEmpty());
	}

	@Test
	public void attendancePositionDecodesWithTheDayKey() throws Exception {
		String key = "2014-05-02" + "ab-12-cd";
		key = key.replaceAll("-", "");
		String encoded = ToolUtil.encode("116.39712 39.90923", key);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("20140502".getBytes("UTF-8"))));
		assertEquals("116.39712 39.90923",
				new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encoded)), "UTF-8"));
	}
}
