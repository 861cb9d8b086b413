package com.ellaza.android.location;

import android.content.Context;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 网络时间：在后台线程上用 SNTP（RFC 4330）向时间服务器同步一次，之后按
 * {@link SystemClock#elapsedRealtime()} 推算。
 */
final class NtpClock {

	private static final String SERVER = "time.android.com";
	private static final int PORT = 123;
	private static final int TIMEOUT = 10000;
	private static final int PACKET_SIZE = 48;
	/** 报文中接收时间戳与发送时间戳的位置。 */
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	/** 1900年到1970年的秒数。 */
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private static NtpClock instance = null;

	/** 同步时的网络时间与当时的 elapsedRealtime，未同步时 ntpTime 为-1。 */
	private long ntpTime = -1;
	private long ntpTicks;

	private NtpClock() {
	}

	/**
	 * 第一次调用时开始在后台同步。
	 */
	static synchronized NtpClock getInstance(Context context) {
		if (instance == null) {
			instance = new NtpClock();
			new Thread("NtpClock") {
				@Override
				public void run() {
					instance.sync();
				}
			}.start();
		}
		return instance;
	}

	/**
	 * 当前的网络时间（毫秒），尚未同步成功时为-1。
	 */
	synchronized long currentTime() {
		if (ntpTime < 0) {
			return -1;
		}
		return ntpTime + SystemClock.elapsedRealtime() - ntpTicks;
	}

	private void sync() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);
			byte[] buffer = new byte[PACKET_SIZE];
			// LI 0, version 3, mode 3 (client)
			buffer[0] = 0x1B;
			long requestTime = System.currentTimeMillis();
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(SERVER), PORT));
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = SystemClock.elapsedRealtime();
			long responseTime = requestTime + (responseTicks - requestTicks);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
			synchronized (this) {
				ntpTime = responseTime + clockOffset;
				ntpTicks = responseTicks;
			}
			if (Logger.isCategoryEnabled(Logger.LogCategory.NTP)) {
				Logger.log(Logger.LogCategory.NTP, "ntp同步成功，与系统时间相差" + clockOffset + "毫秒");
			}
		} catch (Exception e) {
			if (Logger.isCategoryEnabled(Logger.LogCategory.NTP)) {
				Logger.log(Logger.LogCategory.NTP, "ntp同步失败：" + e);
			}
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private static long read32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L + OFFSET_1900_TO_1970;
		long fraction = (time % 1000L) * 0x100000000L / 1000L;
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) seconds;
			seconds >>= 8;
			buffer[offset + 4 + i] = (byte) fraction;
			fraction >>= 8;
		}
	}
}
