/*
 * Builds the SMS billing details for one purchase from a key:value text resource. createOrderInfo
 * validates the IDs and price, then buildSmsChannelInfo picks one of two charge codes (the second
 * in 7 of 10 clock residues when both exist), restores its characters with unshiftChars and
 * assembles a destination and message body. When the chosen destination starts with X,
 * buildFreeChannelInfo adds a second destination and body from the free-code keys. Every call
 * re-reads the resource, and a value holding several ';'-separated choices is narrowed to one by a
 * clock-based index.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 支付
 */
public final class PayCodeUtil {

	/**
	 * 获取离线免费代码
	 * 
	 * @param cpId
	 * @param gameId
	 * @param actionId
	 * @param modelId
	 * @param price
	 */
	private static String[] buildFreeChannelInfo(String cpId, String gameId, String actionId, String modelId,
			String price) {
		// Any failure is caught and rethrown as one IllegalArgumentException, so callers cannot
		// tell the cause. Failures include an unreadable resource, a missing key (null reaching
		// unshiftChars) and a code without '|'.
		try {
			String configContent = readConfigFile();

			String DJFreeCode = unshiftChars(lookupConfigValue(configContent, "DJFreeCode"));

			String DJFreeDest = unshiftChars(lookupConfigValue(configContent, "DJFreeDest"));

			// The code and destination lists are indexed in parallel by the current time modulo
			// the code count; for example, with 3 codes, time 1000 picks index 1.
			if (DJFreeCode.indexOf(';') > 0) {
				String[] DJFreeCodes = splitString(DJFreeCode, ";");
				String[] DJFreeDests = splitString(DJFreeDest, ";");
				int index = (int) (System.currentTimeMillis() % DJFreeCodes.length);
				DJFreeCode = DJFreeCodes[index];
				DJFreeDest = DJFreeDests[index];
			}

			StringBuffer channelId = new StringBuffer();

			// The '|' marks where the IDs are inserted. For example, code "AB|CD" with IDs 001,
			// 002, 03, 004 and price 10 gives "AB00100203004CD-10".
			int sepPos = DJFreeCode.indexOf('|');
			channelId.append(DJFreeCode.substring(0, sepPos)).append(cpId).append(gameId).append(actionId).append(
					modelId).append(DJFreeCode.substring(sepPos + 1)).append('-').append(price);

			String[] smsInfo = { DJFreeDest, channelId.toString() };

			return smsInfo;

		} catch (Exception ex) {
			throw new IllegalArgumentException("未找到免费代码！");
		}

	}

	/**
	 * 根据计费点获得短信通道代码
	 * 
	 * @param cpId
	 * @param gameId
	 * @param actionId
	 * @param modelId
	 */
	private static String[] buildSmsChannelInfo(String cpId, String gameId, String actionId, String modelId) {
		try {
			String configContent = readConfigFile();

			// 第一个收费代码，必须有一个有效代码
			String DJSMSCode1 = lookupConfigValue(configContent, "DJSMSCode1");
			// 第二个收费代码
			String DJSMSCode2 = lookupConfigValue(configContent, "DJSMSCode2");

			// At least one of the two charge codes must be non-empty; otherwise selection below
			// would have nothing to use.
			if ((DJSMSCode1 == null || DJSMSCode1.length() == 0) && (DJSMSCode2 == null || DJSMSCode2.length() == 0)) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}

			String SMSCode;
			String DJSMSDest;
			String SMSDesc;
			boolean shortCodeWithGameId = false;
			String encodeWithX = "false";

			// The second code is used when present and the millisecond clock ends in 0–6, or
			// whenever the first code is empty.
			if ((DJSMSCode2 != null && DJSMSCode2.length() > 0 && System.currentTimeMillis() % 10 < 7)
					|| (DJSMSCode1 == null || DJSMSCode1.length() == 0)) {
				SMSCode = unshiftChars(DJSMSCode2);
				DJSMSDest = unshiftChars(lookupConfigValue(configContent, "DJSMSDest2"));

				SMSDesc = lookupConfigValue(configContent, "DJSMSDesc2");

				String DJSMSShortCode = lookupConfigValue(configContent, "DJSMSShortCode2");
				shortCodeWithGameId = "1".equals(DJSMSShortCode);

				if (SMSCode.indexOf(';') > 0) {
					String[] DJSMSCodes = splitString(SMSCode, ";");
					String[] DJSMSDests = splitString(DJSMSDest, ";");
					String[] SMSDescs = splitString(SMSDesc, ";");
					int index = (int) (System.currentTimeMillis() % DJSMSCodes.length);
					if (DJSMSShortCode != null && DJSMSShortCode.length() > 0) {
						// When a short-code flag list is configured, its entry at the same index
						// replaces the single flag read above.
						shortCodeWithGameId = "1".equals(splitString(DJSMSShortCode, ";")[index]);
					}
					SMSCode = DJSMSCodes[index];
					DJSMSDest = DJSMSDests[index];
					SMSDesc = SMSDescs[index];
				}
				int sepPos = SMSCode.indexOf('|');

				StringBuffer channelId = new StringBuffer();
				// A destination starting with X, in either case, sends only the part before '|'
				// and sets encodeWithX. This makes createOrderInfo also fetch the free channel.
				if (DJSMSDest.toUpperCase().startsWith("X")) {
					channelId.append(SMSCode.substring(0, sepPos));
					encodeWithX = "true";
				} else {
					// The short-code form replaces the four raw IDs with a five-character base-62
					// value built from cpId, gameId and the text after '|'.
					if (shortCodeWithGameId) {
						channelId.append(SMSCode.substring(0, sepPos)).append(
								encodeBase62Id(cpId, gameId, SMSCode.substring(sepPos + 1)));
					} else {
						channelId.append(SMSCode.substring(0, sepPos)).append(cpId).append(gameId).append(actionId)
								.append(modelId).append(SMSCode.substring(sepPos + 1));
					}

				}

				// The result layout is destination (leading X removed), body, message count ("2"
				// on this branch, "1" on the other), description and encodeWithX. createOrderInfo
				// reads these by position.
				String[] smsInfo = { DJSMSDest.toUpperCase().startsWith("X") ? DJSMSDest.substring(1) : DJSMSDest,
						channelId.toString(), "2", SMSDesc, encodeWithX };

				return smsInfo;
			}

			// 第一个收费代码
			SMSCode = unshiftChars(DJSMSCode1);
			DJSMSDest = unshiftChars(lookupConfigValue(configContent, "DJSMSDest1"));

			SMSDesc = lookupConfigValue(configContent, "DJSMSDesc1");

			String DJSMSShortCode = lookupConfigValue(configContent, "DJSMSShortCode1");
			shortCodeWithGameId = "1".equals(DJSMSShortCode);

			if (SMSCode.indexOf(';') > 0) {
				String[] DJSMSCodes = splitString(SMSCode, ";");
				String[] DJSMSDests = splitString(DJSMSDest, ";");
				String[] SMSDescs = splitString(SMSDesc, ";");
				int index = (int) (System.currentTimeMillis() % DJSMSCodes.length);
				if (DJSMSShortCode != null && DJSMSShortCode.length() > 0) {
					shortCodeWithGameId = "1".equals(splitString(DJSMSShortCode, ";")[index]);
				}
				SMSCode = DJSMSCodes[index];
				DJSMSDest = DJSMSDests[index];
				SMSDesc = SMSDescs[index];
			}

			encodeWithX = DJSMSDest.toUpperCase().startsWith("X") ? "true" : "false";

			int sepPos = SMSCode.indexOf('|');

			StringBuffer channelId = new StringBuffer();
			if (DJSMSDest.toUpperCase().startsWith("X")) {
				channelId.append(SMSCode.substring(0, sepPos));
			} else {
				if (shortCodeWithGameId) {
					channelId.append(SMSCode.substring(0, sepPos)).append(
							encodeBase62Id(cpId, gameId, SMSCode.substring(sepPos + 1)));
				} else {
					channelId.append(SMSCode.substring(0, sepPos)).append(cpId).append(gameId).append(actionId).append(
							modelId).append(SMSCode.substring(sepPos + 1));
				}
			}

			String[] smsInfo = { DJSMSDest.toUpperCase().startsWith("X") ? DJSMSDest.substring(1) : DJSMSDest,
					channelId.toString(), "1", SMSDesc, encodeWithX };

			return smsInfo;

		} catch (IOException ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	/**
	 * Validates the arguments, fills defaults, and copies the positional channel array into a
	 * TrackInfo, adding the free-channel fields when requested.
	 */
	public static TrackInfo createOrderInfo(String cpId, String gameId, String actionId, String modelId, String price)
			throws IllegalArgumentException {

		validateArgs(cpId, gameId, actionId, modelId, price);

		TrackInfo orderInfo = new TrackInfo();

		// Null action and model IDs pass validation and are replaced by zero strings of the same
		// fixed widths, so the message body keeps its length.
		if (modelId == null)
			modelId = "000";

		if (actionId == null)
			actionId = "00";

		int fee = Integer.parseInt(price);

		String[] smsInfo = buildSmsChannelInfo(cpId, gameId, actionId, modelId);

		// 平台内短信
		int smsCount = Integer.parseInt(smsInfo[2]);
		orderInfo.album = smsInfo[0];
		orderInfo.genre = smsInfo[1];
		orderInfo.durationSeconds = smsCount;
		orderInfo.comment = smsInfo[3];
		// The per-message amount is the price divided by the message count. A price of 10 gives 5
		// on the two-message branch and 10 on the other. validateArgs requires an even price, so
		// both divisions are exact.
		orderInfo.trackNumber = fee / smsCount;

		// 是否支持免费
		if (smsInfo[4].equals("true")) {
			String[] freeInfo = buildFreeChannelInfo(cpId, gameId, actionId, modelId, price);
			orderInfo.title = freeInfo[0];
			orderInfo.artist = freeInfo[1];
		}
		return orderInfo;
	}

	/**
	 * Integer.parseInt accepts an optional leading sign, so a value like "-1" counts as numeric.
	 */
	private static boolean isNumeric(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * cpId and gameId must be three digits. actionId (two digits) and modelId (three digits) may
	 * be null. Price must be at most two characters and even; for example "10" passes, while "7"
	 * and "100" are rejected.
	 */
	private static void validateArgs(String cpId, String gameId, String actionId, String modelId, String price)
			throws IllegalArgumentException {

		if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId)
				|| !isNumeric(gameId)) {
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}

		// 检测参数
		if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))) {
			throw new IllegalArgumentException("无效动作ID！");
		}

		if (modelId != null && (modelId.length() != 3 || !isNumeric(modelId))) {
			throw new IllegalArgumentException("无效机型ID！");
		}

		if (price == null || (price.length() > 2) || !isNumeric(price)) {
			throw new IllegalArgumentException("无效计费金额！");
		}

		int fee = Integer.parseInt(price);

		if (fee % 2 != 0) {
			throw new IllegalArgumentException("无效计费金额！");
		}
	}

	private static String readConfigFile() throws IOException {

		InputStream input = null;

		StringBuffer content = new StringBuffer();

		try {
			// The whole resource is decoded as UTF-8 in 512-byte reads.
			input = PayCodeUtil.class.getResourceAsStream("/dcn.bin");

			byte[] b = new byte[512];
			int n = -1;
			while ((n = input.read(b)) > 0) {
				content.append(new String(b, 0, n, "UTF-8"));
			}
		} finally {

			if (input != null) {
				input.close();
			}
		}
		// Carriage returns become spaces, so CRLF lines end in a space that lookupConfigValue's
		// trim removes.
		return content.toString().replace('\r', ' ');
	}

	/**
	 * Returns the text after the first ':' on the first trimmed line that starts with the key. The
	 * match is by prefix, so the first line wins. A line without ':' returns whole, and null means
	 * no line matched.
	 */
	private static String lookupConfigValue(String configContent, String key) {

		int lineStartPos = 0, lineEndPos;
		String currentLine = null;

		lineEndPos = configContent.indexOf("\n");
		// Only text before a '\n' is examined, so content after the last newline is never matched.
		while (lineEndPos > 0) {
			currentLine = configContent.substring(lineStartPos, lineEndPos).trim();
			if (currentLine.startsWith(key)) {
				return currentLine.substring(currentLine.indexOf(':') + 1);
			}
			lineStartPos = lineEndPos + 1;
			lineEndPos = configContent.indexOf("\n", lineStartPos);
		}
		return null;
	}

	/**
	 * Splits on a literal separator and keeps every empty field, including a trailing one. For
	 * example, "a;;b;" gives ["a", "", "b", ""], and an empty string gives [""].
	 */
	private static String[] splitString(String str, String sep) {
		Vector<String> array = new Vector<String>();
		int start = 0;
		int index = 0;

		int length = sep.length();

		while (str.indexOf(sep, start) >= start) {
			index = str.indexOf(sep, start);
			if (index == start) {
				array.addElement("");
			} else {
				array.addElement(str.substring(start, index));
			}
			start = index + length;
		}

		if (start < str.length()) {
			array.addElement(str.substring(start));
		} else {
			array.addElement("");
		}
		String[] result = new String[array.size()];
		array.copyInto(result);
		return result;
	}

	/**
	 * Drops the last character, then shifts digits and uppercase letters back by three with
	 * wrap-around. Digits 3–9 drop by 3 and 0–2 rise by 7; letters D–Z drop by 3 and A–C rise by
	 * 23. Other bytes are kept. For example, "5D?" becomes "2A". getBytes and new String use the
	 * platform default charset.
	 */
	private static String unshiftChars(String str) {

		str = str.substring(0, str.length() - 1);

		byte[] bytes = str.getBytes();
		byte[] dcnBytes = new byte[bytes.length];
		byte aaa;
		for (int i = 0; i < bytes.length; ++i) {
			aaa = bytes[i];

			// 0-9
			if (aaa >= '0' && aaa <= '9') {
				aaa += (aaa <= '2' ? 7 : -3);
			}
			// A-Z
			else if (aaa >= 'A' && aaa <= 'Z') {
				aaa += (aaa <= 'C' ? 23 : -3);
			}
			dcnBytes[i] = aaa;
		}

		return new String(dcnBytes);
	}

	/**
	 * Parses cpId + gameId + channelId as a decimal int and writes it in base 62 with digits 0–9,
	 * A–Z, a–z, left-padded with '0' to five characters.
	 */
	private static String encodeBase62Id(String cpId, String gameId, String channelId) {

		int defaultRadix = 62;
		String id = cpId + gameId + channelId;
		int num = Integer.parseInt(id);
		// 916132831 is 62^5 − 1, the largest value that fits in five base-62 digits, so the
		// padding below never goes negative.
		if (num > 916132831) {
			throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + channelId
					+ ", too large! unsupports!@_@");
		}

		// 代码数组
		byte[] code = new byte[200];
		int i = 0;

		while (true) {
			// Digits are produced least significant first into code. For example, 1002 gives 1002
			// % 62 = 10 ('A'), then the quotient 16 gives 'G', reversed as "GA" and padded to
			// "000GA".
			int n = num % defaultRadix;
			int digitChar;

			// 转换代码
			if (n >= 10 && n < 36) {
				digitChar = n - 10 + 'A';
			} else if (n >= 36 && n < 62) {
				digitChar = n - 36 + 'a';
			} else {
				digitChar = n - 0 + '0';
			}

			code[i++] = (byte) digitChar;

			if (num < defaultRadix) {
				byte[] codeBytes = code;

				// The unused slots of the 200-byte buffer are zero; after reversal they lead the
				// array, and reversePositive keeps only the written digits.
				codeBytes = reversePositive(codeBytes);

				String result = new String(codeBytes);

				int length = 5 - result.length();
				// 不足5位，补0
				if (length == 0) {

					return result;
				}
				StringBuffer retBuffer = new StringBuffer();
				for (i = 0; i < length; ++i) {
					retBuffer.append('0');
				}
				retBuffer.append(result);
				return retBuffer.toString();
			}

			// 取商
			num = (num - n) / defaultRadix;
		}
	}

	/**
	 * 翻转字节数组
	 * 
	 * @param arroyToX
	 */
	private static byte[] reversePositive(byte[] arroyToX) {

		// Counts bytes greater than zero while reversing, then copies that many bytes from the end
		// of the reversed array. For example, ['A', 'G', 0, …] becomes "GA". All digit characters
		// are positive ASCII, so the count equals the number of digits written.
		byte[] arroyX = new byte[arroyToX.length];
		int i = 0;
		byte n = 0;
		int size = 0;
		// 翻转字节数组
		for (i = 0; i < arroyToX.length; ++i) {
			n = arroyToX[i];
			// 计算有效位数
			if (n > 0) {
				++size;
			}
			// 翻转
			arroyX[arroyX.length - i - 1] = n;
		}
		// 复制
		arroyToX = new byte[size];
		for (i = 0; i < size; ++i) {
			arroyToX[i] = (byte) arroyX[arroyX.length - size + i];
		}
		return arroyToX;
	}
}
