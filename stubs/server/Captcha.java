package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the backend's captcha image service: it makes a four digit code, draws it into a
 * small PNG, prints the code to stdout and remembers it under a key (the caller's session id) so
 * a later request can be checked against it.
 */
public final class Captcha {

	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static String lastCode;

	private Captcha() {
	}

	/** Makes a new code for the key and returns it drawn as a PNG image. */
	public static synchronized byte[] issue(String key) throws IOException {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		CODES.put(key, code);
		lastCode = code;
		System.out.println("[server] captcha for " + key + ": " + code);
		return draw(code);
	}

	/** True when the answer is the code last issued for the key; the code is then used up. */
	public static synchronized boolean check(String key, String answer) {
		String code = CODES.get(key);
		if (code != null && code.equalsIgnoreCase(answer)) {
			CODES.remove(key);
			return true;
		}
		return false;
	}

	public static synchronized String lastCode() {
		return lastCode;
	}

	private static byte[] draw(String code) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2F2F2));
		g.fillRect(0, 0, 80, 30);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
			g.drawLine(RANDOM.nextInt(80), RANDOM.nextInt(30), RANDOM.nextInt(80), RANDOM.nextInt(30));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(RANDOM.nextInt(0x808080)));
			g.drawString(String.valueOf(code.charAt(i)), 8 + i * 17, 22 + RANDOM.nextInt(5) - 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
