/*
 * Reads an asset from the guu folder line by line, decrypts each non-blank line with AES using the
 * key in Constant, and collects the resulting "key=value" pairs into a new map. Errors are
 * printed, not thrown, and the map holds whatever was read before the failure.
 */
package com.calrivik.util.Encrypt;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FileUtils {

	public static Map<String, String> getAssetFile(Context context, String filename) {
		Map<String, String> map = new HashMap<String, String>();

		InputStream inputStream;
		try {
			inputStream = context.getResources().getAssets().open("guu/" + filename);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader read = new BufferedReader(inputStreamReader);// 记录当前读取的数据
			String info;
			EncryptUtils encryptUtils = new EncryptUtils();
			while ((info = read.readLine()) != null) {
	    		if(!CommonUtil.isNullOrEmptyString(info)) {
	    			System.out.println(info);
	    			// 解密
					String decrypt = encryptUtils.decryptByAES(Constant.AESKEY, info);
					// A value keeps only the text before a second '=', e.g. "a=b=c" stores a to b.
					// A line without '=' throws, which the catch below reports. A repeated key
					// keeps the later value.
					String[] key = decrypt.split("=");
					map.put(key[0].toString(), key[1]);
	    		}
			}
			read.close();
			inputStreamReader.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

}
