/*
 * Provides a device identifier that prefers the telephony IMEI and falls back to a Wi-Fi MAC
 * normalized to 14 uppercase characters, persisting values in the default SharedPreferences.
 * setAppContext must be called first, because every system-service and preference lookup goes
 * through the stored context. For the MAC, initMAC tries the cached value when asked to, then
 * getMacFromDevice, which may switch Wi-Fi on, poll for an address, and switch it back off.
 * saveMacInfo stores the result and notifies the listener at most once. The IMEI is read lazily a
 * single time and added to a comma-separated list of seen IMEIs.
 */
package com.ellaza.android.sdk.identify;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AndroidUtil {

	/**
	 * IMEI 是否已经获取过<br>
	 * 
	 * @see isInitCompeleted()
	 */
	private static boolean mIntiIMEI = false;
	/**
	 * MAC 是否初始化,默认为False,用于Android相关逻辑具体逻辑为每次获取MAC的时，都要判别此值。<br>
	 * 
	 */
	private static boolean mInitMAC = false;
	/**
	 * MAC 是否从上次缓存中读取，true 表示从上次缓存中，false 表示从系统获取的。<br>
	 */
	private static boolean mReaderCache = false;
	/**
	 * IMEI 与 MAC 的当前值
	 */
	private static String mIMEI, mMAC;
	/**
	 * 是否允许使用MAC地址生成identify
	 */
	private static boolean ALLOW_MAC = true;

	/**
	 * Target length used by formatIdentify: shorter MACs are padded with zeros, longer ones are
	 * truncated.
	 */
	private static int IDENTIFY_LEN = 14;

	/**
	 * 保存MAC的KEY
	 */
	private static String KEY_MAC = "android_mac";
	
	/**
	 * Preference key holding every IMEI seen, joined by commas.
	 */
	private static String KEY_IMEIS = "android_imeis";

	/** 当前是否初始化过MAC的一次过程 **/
	private static boolean mMacInited = false;

	/** 保存原始MAC的KEY **/
	private static String KEY_ORIGINAL_MAC = "android_original_mac";

	/** 原始MAC（已去掉冒号） **/
	private static String mOriginalMac = null;

	private static Context mAppContext = null;

	/**
	 * Notified at most once per process, guarded by mMacInited, from both the cache path and the
	 * device path.
	 */
	private static AndroidMACTask.MACInitedListener mMACInitedListener = null;

	/**
	 * 是否读取Mac地址，只有初始化完成、允许使用MAC且IMEI为空时读取Mac地址
	 */
	protected static boolean isReaderMac() {
		// Because isInitCompeleted is already true for a non-empty IMEI, this holds only when the
		// IMEI is empty and a MAC has been initialized.
		return isInitCompeleted() && ALLOW_MAC && isNull(getIMEI());
	}

	/**
	 * 标识是否读取的缓存中的MAC
	 */
	protected static boolean isReaderMACCache() {
		return mReaderCache;
	}

	/**
	 * 获取IMEI号
	 */
	public static String getIMEI() {
		// mIntiIMEI is set even when the read fails, so telephony is queried at most once and an
		// empty result stays cached.
		if (mIntiIMEI) {
			return mIMEI;
		} else {
			TelephonyManager manager = (TelephonyManager) getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// Exceptions from the telephony call are swallowed, and mIMEI keeps whatever value
				// it had before.
				mIMEI = manager.getDeviceId();
				// 将IMEI添加到本机IMEI列表中（注意：只有当第一次获取 IMEI时添加）
				if (!TextUtils.isEmpty(mIMEI)) {
					saveImeisInfo(mIMEI);
				}
			} catch (Exception e) {
			}
			mIntiIMEI = true;
			return mIMEI;
		}
	}

	/**
	 * 标识初始化是否成功
	 */
	protected static boolean isInitCompeleted() {
		// Calling getIMEI here triggers the lazy IMEI read. Any non-empty IMEI counts as complete;
		// otherwise completion depends on MAC initialization.
		return !isNull(getIMEI()) ? true : mInitMAC;
	}

	/**
	 * 类似IMEI格式的MAC标识
	 */
	public static String getIdentifyId() {
		if (!isInitCompeleted()) {
			return null;
		}
		// When completion came from the IMEI alone and no MAC was loaded, getMAC still yields
		// null.
		return getMAC();
	}

	/**
	 * MAC 原始值
	 */
	public static String getOriginalIdentifyId() {
		if (!isInitCompeleted()) {
			return null;
		}
		return getOriginalMAC();
	}

	public static String getMAC() {
		if (mInitMAC) {
			return mMAC;
		}
		return null;
	}

	/**
	 * MAC前12位值
	 */
	public static String getMACSource() {
		if (mInitMAC && !isNull(mMAC)) {
			// For example, "AABBCCDDEEFF00" gives "AABBCCDDEEFF".
			return mMAC.length() > 12 ? mMAC.substring(0, 12) : mMAC;
		}
		return "";
	}

	/**
	 * MAC 原始值
	 */
	public static String getOriginalMAC() {
		if (mInitMAC && !isNull(mOriginalMac)) {
			return mOriginalMac;
		}
		return "";
	}

	/**
	 * 启用主线程初始化MAC
	 * 
	 * @return true 初始化完成
	 */
	public static boolean initMACInMainThread() {
		if (DebugManager.bDebug) {
			DebugManager.writeDebug("-----initMACInMainThread------");
		}
		// A single device attempt, after trying the cache first, with the main-thread flag
		// forwarded to the listener.
		return initMAC(1, true, true);
	}

	/**
	 * 启用异步初始化MAC，最多尝试100次
	 * 
	 * @return true 初始化完成
	 */
	protected static boolean initMACdoInBackground() {
		// Skips the cache and tries up to 100 times, 100 ms apart, so the polling can sleep for
		// about 9.9 s.
		return initMAC(100, false, false);
	}

	/**
	 * 从设备上获取mac地址
	 */
	protected static String getMacFromDeviceInBackground() {
		return getMacFromDevice(100);
	}

	/**
	 * 
	 * @param count
	 *            从WIFI获取MAC的尝试次数
	 * @param readerCache
	 *            是否先从缓存中读取mac
	 * @param mainThread
	 *            是否在主线程，传给监听
	 */
	private static boolean initMAC(int count, boolean readerCache,
			boolean mainThread) {
		boolean isOkMac = true;
		String mac = null;
		if (readerCache) {
			/** 从缓存中读取 **/
			mac = readSharedData(getAppContext(), KEY_MAC);
			// The original MAC is loaded even when the cached MAC is empty; a later tryGetMAC call
			// overwrites it.
			mOriginalMac = readSharedData(getAppContext(), KEY_ORIGINAL_MAC);
			if (!isNull(mac)) {
				if (DebugManager.bDebug) {
					DebugManager.writeDebug("----从缓存中读取mac-------");
				}
				mInitMAC = true;
				mMAC = mac;
				mReaderCache = true;
				if (mMacInited == false && mMACInitedListener != null) {
					if (DebugManager.bDebug) {
						DebugManager.writeDebug("----回调mac初始化完成208-------");
					}
					mMacInited = true;
					mMACInitedListener.onMacInited(mainThread, mac);
				}
				return isOkMac;
			}
		}
		// On failure this returns false and leaves mInitMAC and mMAC unchanged.
		mac = getMacFromDevice(count);
		if (!isNull(mac)) {
			saveMacInfo(mac, mainThread);
			mReaderCache = false;
		} else {
			isOkMac = false;
		}
		return isOkMac;
	}

	protected static void saveMacInfo(String mac, boolean mainThread) {
		mInitMAC = true;
		mMAC = mac;
		/** 将值缓存到内存和硬盘中 **/
		saveSharedData(getAppContext(), KEY_MAC, mMAC);
		// mOriginalMac was already set as a side effect of tryGetMAC, so it must be saved after
		// that read.
		saveSharedData(getAppContext(), KEY_ORIGINAL_MAC, mOriginalMac);
		if (mMacInited == false && mMACInitedListener != null) {
			mMacInited = true;
			if (DebugManager.bDebug) {
				DebugManager.writeDebug("-----回调mac初始化237------");
			}
			mMACInitedListener.onMacInited(mainThread, mac);
		}
	}

	/**
	 * 保存IMEI<br>
	 * @param newImei
	 */
	protected static void saveImeisInfo(String newImei) {
		String saveImeis = readSharedData(getAppContext(), KEY_IMEIS);
		if (isNull(saveImeis)) {
			saveSharedData(getAppContext(), KEY_IMEIS, newImei);
		} else {
			// Duplicates are detected by a substring test on the whole list, e.g. "111,222" plus
			// "333" becomes "111,222,333", while "222" is skipped.
			if (!saveImeis.contains(newImei)) {
				saveImeis += "," + newImei;
				saveSharedData(getAppContext(), KEY_IMEIS, saveImeis);
			}
		}
	}

	/**
	 * 获取本机所有IMEI<br>
	 */
	public static String[] getImeisInfo() {
		String saveImeis = readSharedData(getAppContext(), KEY_IMEIS);
		if (!isNull(saveImeis)) {
			return saveImeis.split(",");
		} else {
			return new String[0];
		}
	}

	private static String getMacFromDevice(int count) {
		String sourceMac = null;
		boolean isOkWifi = false;
		String result = "";
		WifiManager mWifiManager = (WifiManager) getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		sourceMac = tryGetMAC(mWifiManager);
		// Wi-Fi is switched on and polled only when the first read finds no address.
		if (isNull(sourceMac)) {
			/** wifi 未打开则先主动打开 **/
			isOkWifi = tryOpenMAC(mWifiManager);
			for (int i = 0; i < count; i++) {
				if (i != 0) {
					try {
						// Waits 100 ms between tries, but not before the first.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sourceMac = tryGetMAC(mWifiManager);
				if (!isNull(sourceMac)) {
					break;
				}
			}

			// Wi-Fi is turned back off only if tryOpenMAC switched it on, so a user-enabled radio
			// stays on.
			if (isOkWifi) {
				/** 如果wifi是主动打开的则关闭wifi **/
				tryCloseMAC(mWifiManager);
			}
			result = sourceMac;
		} else {
			result = sourceMac;
		}
		return result;
	}

	/**
	 * wifi 未打开时尝试打开
	 * 
	 * @param mWifiManager
	 * @return true 表示wifi由本方法打开
	 **/
	private static boolean tryOpenMAC(WifiManager mWifiManager) {
		boolean softOpenWifi = false;
		int oldState = mWifiManager.getWifiState();
		/** 打开wifi时，判断是否本身就是打开状态的 **/
		switch (oldState) {
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_ENABLED:
			if (DebugManager.bDebug) {
				DebugManager.writeDebug("------wifi状态:-----" + oldState);
			}
			break;
		default:
			try {
				mWifiManager.setWifiEnabled(true);
				softOpenWifi = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (DebugManager.bDebug) {
					DebugManager
							.writeDebug("-----Line316------"
									+ (e != null ? e.getMessage() : "null"));
				}
			}
			break;
		}
		return softOpenWifi;
	}

	/**
	 * 关闭wifi
	 * 
	 * @param mWifiManager
	 */
	private static void tryCloseMAC(WifiManager mWifiManager) {
		try {
			mWifiManager.setWifiEnabled(false);
		} catch (Exception e) {
			if (DebugManager.bDebug) {
				DebugManager.writeDebug("----Line335-------"
						+ (e != null ? e.getMessage() : "null"));
			}
		}
	}

	/**
	 * 从wifi信息中获取MAC，去掉冒号并转换成大写后格式化
	 * 
	 * @param mWifiManager
	 * @return 格式化后的MAC，获取不到时为null
	 */
	private static String tryGetMAC(WifiManager mWifiManager) {
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		if (mWifiInfo != null && !isNull(mWifiInfo.getMacAddress())) {
			/** 获取MAC 并去掉冒号 **/

			/** 转换成大写 **/
			mOriginalMac = mWifiInfo.getMacAddress().replaceAll(":", "").trim();
			String mac = mOriginalMac.toUpperCase();
			// For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" (12 characters) and is
			// padded to "AABBCCDDEEFF00".
			return formatIdentify(mac);
		} else {
			if (DebugManager.bDebug) {
				DebugManager.writeDebug("-----------"
						+ (mWifiInfo == null ? "wifiInfo为空"
								: isNull(mWifiInfo.getMacAddress()) ? "mac地址为空"
										: "mac地址不为空"));
			}
		}
		return null;
	}

	private static String formatIdentify(String sourceMac) {
		String mac = sourceMac;
		if (!isNull(mac)) {
			mac = mac.trim();
			int lenth = mac.length();
			if (lenth == IDENTIFY_LEN) {
				return mac;
			} else if (lenth > IDENTIFY_LEN) {
				return mac.substring(0, IDENTIFY_LEN);
			} else {
				for (int i = lenth; i < IDENTIFY_LEN; i++) {
					mac += "0";
				}
			}
		}
		return mac;
	}

	/**
	 * 判断字符串是空或者是空字符串、null
	 * 
	 * @param inputStr
	 * @return 返回true表示是空字符串、空格或者null
	 */
	protected static boolean isNull(String inputStr) {
		// The literal text "null" and whitespace-only strings also count as empty. isEmpty
		// short-circuits before toString is reached on a null value.
		return (TextUtils.isEmpty(inputStr) || "null".equals(inputStr) || ""
				.equals(inputStr.toString().trim()));
	}

	public static void setAppContext(Context mContext) {
		mAppContext = mContext;
	}

	protected static Context getAppContext() {
		return mAppContext;
	}

	protected static void saveSharedData(Context mContext, String key,
			String content) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();// 创建编辑器
		editor.putString(key, content);
		// commit writes synchronously before returning.
		editor.commit();
	}

	protected static String readSharedData(Context mContext, String key) {
		SharedPreferences mSharefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A missing key yields "", which isNull treats as absent.
		return mSharefs.getString(key, "");
	}

	/**
	 * 
	 * <p>
	 * 为了将IMEI号码显示成 xxxxxx-xx-xxxxxx 的格式
	 * </p>
	 */
	public static String changeImei(String IMEI) {
		// The placeholder " - - " is returned for null or blank input.
		String formatIMEI = " - - ";
		if (IMEI != null && !"".equals(IMEI.trim())) {
			if (IMEI.length() < 14) {
				// Padding keeps substring(8, 14) in range: "12345" becomes "123450-00-000000".
				// Input of 14 or more characters keeps only its first 14.
				IMEI += "00000000000000";
			}
			formatIMEI = IMEI.substring(0, 6) + "-" + IMEI.substring(6, 8)
					+ "-" + IMEI.substring(8, 14);
		}
		return formatIMEI;

	}

	/**
	 * 设置监听
	 */
	public static void setMacInitedListener(AndroidMACTask.MACInitedListener macInitedListener) {
		if (DebugManager.bDebug) {
			DebugManager.writeDebug("------设置MACInitedListener监听-----");
		}
		mMACInitedListener = macInitedListener;
	}

	/**
	 * desc:设置当前的编译状态
	 * 
	 * @param bDebug
	 *            : true 为测试版 false 为正式版本
	 */
	public static void enableDebug(boolean bDebug, String logPath) {
		// Sets static fields that every debug trace in this class checks.
		DebugManager.bDebug = bDebug;
		DebugManager.LOG_FILE_PATH = logPath;
	}
}
