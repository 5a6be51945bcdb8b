/*
 * Helpers for a payment SDK that read a stream into text, compute an HMAC-SHA256 seal as lowercase
 * hex, and gather device attributes into a JSON string. calculateSeal joins a sorted map's values
 * and passes them to computeSeal, which chains hash and bytesToHex. retrievePhoneData reads
 * identifiers from system services and calls hasPermission, isRooted and isAndroidEmulator.
 * isRooted falls back to shell commands run through canExecuteCommand. All members are static and
 * share no state.
 */
package com.wl.sips.inapp.sdk.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Lines are appended without separators because readLine strips terminators, so "a\nb" yields
	 * "ab". An IOException is only printed, and the text read so far is returned.
	 */
	public static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					// Closing the reader also closes the given stream.
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// "%02x" on a byte gives two lowercase digits for its unsigned value, so 10 becomes
			// "0a" and -1 becomes "ff". A 32-byte HMAC therefore gives 64 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static byte[] hash(byte[] dataBytes, byte[] secretKey)
			throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance("HmacSHA256");
		// The key bytes are used directly as the HMAC-SHA256 key, and doFinal returns a 32-byte
		// digest.
		mac.init(new SecretKeySpec(secretKey, "HmacSHA256"));

		return mac.doFinal(dataBytes);

	}

	public static String computeSeal(String data, String secretKey,
			String charsetName) throws InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException {
		// Both the data and the key are encoded as UTF-8 before hashing.
		return Utils.bytesToHex(Utils.hash(data.getBytes("UTF-8"),
				secretKey.getBytes("UTF-8")));
	}

	public static String calculateSeal(SortedMap<String, String> data,
			String secretKey) throws InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Values are concatenated in the map's key order, with no separator.
		for (Map.Entry<String, String> e : data.entrySet()) {
			String key = e.getKey();
			String val = e.getValue();
			// Null or empty values and the "keyVersion" entry are skipped, so {a="x", b="", c="y",
			// keyVersion="1"} gives "xy" before sealing.
			if ((val != null) && (!"".equals(val)) && (!"keyVersion".equals(key))) {
				sb.append(val);
			}
		}

		return computeSeal(sb.toString(), secretKey, "UTF-8");
	}
	
	
	public static String retrievePhoneData(Context ctx) {
		
		// This only checks that both permissions are requested in the manifest; if either is
		// missing, the result is "".
		if(hasPermission(ctx, Manifest.permission.GET_ACCOUNTS) && hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
		
			String email = null;
			String androidId, deviceName, operator, simSerialNumber, libSSL, kernel, inAppSdk, lib, blacklist, imei;
			Boolean rootedPhone, isDebug, emulatorDetector;
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	
			// ctx must be a ContextWrapper, such as an Activity, or the cast throws
			// ClassCastException.
			ContextWrapper contextWrapper = (ContextWrapper) ctx;
			TelephonyManager telephonyManager = (TelephonyManager) contextWrapper.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	
			// Récuperation de
	
			// - Android ID
			androidId = Settings.Secure.getString(contextWrapper.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			// - Debogeur
			isDebug = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			// - Nom de l'appareil
			deviceName = Build.MODEL;
			// - Email
			Account[] accounts = AccountManager.get(ctx).getAccounts();
			for (Account account : accounts) {
				// When several accounts look like email addresses, the last one in the array wins;
				// if none match, email stays null.
				if (emailPattern.matcher(account.name).matches()) {
					email = account.name;
				}
			}
			// - Emulateur
			emulatorDetector = isAndroidEmulator();
			// - Operateur
			operator = telephonyManager.getSimOperatorName();
			// - Telephone rooté
			rootedPhone = isRooted();
			try {
				// - Numéro de serie de la carte SIM
				simSerialNumber = telephonyManager.getSimSerialNumber();
				// - IMEI
				imei = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				// refused while READ_PHONE_STATE is not granted: both stay unknown
				simSerialNumber = null;
				imei = null;
			}
			PowerManager powerManager = (PowerManager) contextWrapper.getSystemService(Context.POWER_SERVICE);
			// The screen state is stored as the text "true" or "false", like the other boolean
			// fields.
			boolean isScreenOn = powerManager.isScreenOn();
			String screenOn = Boolean.valueOf(isScreenOn).toString();
			libSSL = "Hash";
			kernel = "Hash";
			inAppSdk = "Hash";
			lib = "Hash";
			blacklist = "BLA";
	
			// ON recupere les données dans un objet JSON
			JSONObject jsonObj = new JSONObject();
	
			// In org.json, putting a null value removes the key, so a null email, SIM serial or
			// IMEI leaves that key out of the JSON.
			try {
				jsonObj.put("Android ID", androidId);
				jsonObj.put("Debugger detector", isDebug.toString());
				jsonObj.put("Device name", deviceName);
				jsonObj.put("Email", email);
				jsonObj.put("Emulator detector", emulatorDetector.toString());
				jsonObj.put("Operator", operator);
				jsonObj.put("Rooted phone", rootedPhone.toString());
				jsonObj.put("Sim serial number", simSerialNumber);
				jsonObj.put("Hash of librairie SSL", libSSL);
				jsonObj.put("Hash of system Core", kernel);
				jsonObj.put("Hash of In-App SDK", inAppSdk);
				jsonObj.put("Hash of librairie WebKit", lib);
				jsonObj.put("Black listed apps", blacklist);
				jsonObj.put("IMEI", imei);
				jsonObj.put("Is screen on", screenOn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			String phoneData = jsonObj.toString();
			// The JSON is logged only when the app is built debuggable.
			if (isDebug) Log.d("Utils", phoneData);
		
			return phoneData;
		}
		else {
			return "";
		}

		
	}

	/* check whether a permission is requested in the manifest */
	public static boolean hasPermission(Context context, String permission) {
		PackageInfo info;
		// Any failure to look up the package info is printed and treated as not requested.
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String p : info.requestedPermissions) {
					if (p.equals(permission)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/* Check si le mobile est rooté */
	public static boolean isRooted() {

		// get from build info
		String buildTags = Build.TAGS;
		// The checks run in order and stop at the first positive: test-keys in the build tags,
		// then the Superuser.apk file, then the three "which su" commands.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}

		// check if /system/app/Superuser.apk is present
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e1) {
			// ignore
		}

		// try executing commands
		return canExecuteCommand("/system/xbin/which su")
				|| canExecuteCommand("/system/bin/which su")
				|| canExecuteCommand("which su");
	}

	// executes a command on the system; true when it exits with status 0
	private static boolean canExecuteCommand(String command) {
		boolean executedSuccessfully;
		try {
			Process process = Runtime.getRuntime().exec(command);
			// A non-zero exit, such as when which finds no su, gives false, as does any exception
			// from exec or waitFor.
			executedSuccessfully = process.waitFor() == 0;
			process.destroy();
		} catch (Exception e) {
			executedSuccessfully = false;
		}

		return executedSuccessfully;
	}

	/* check si l'appli run on emulator */
	public static boolean isAndroidEmulator() {

		String product = Build.PRODUCT;

		// A null product counts as not an emulator; "sdk", "google_sdk" and "sdk_gphone_x86" all
		// match.
		return (product != null && (product.equals("sdk") || product
				.contains("_sdk") || product.contains("sdk_")));

	}
}
