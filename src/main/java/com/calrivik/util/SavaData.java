/*
 * Stores string key-value pairs as "key=value" lines in files under the Dragon_A folder of
 * external storage, behind a lazily created shared instance. writeData loads the whole file into
 * the map field, replaces or adds one key, and rewrites the file through joinData and writeString.
 * readData scans for one key, and readAllData returns the raw lines. Every method does nothing, or
 * returns its default, when external storage is not mounted.
 */
package com.calrivik.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavaData {

	private static final String saveFileName = "Dragon_A";
	
	private static SavaData single = null;
	
	private SavaData() {
		
	};
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static SavaData getInstance() {
		if (single == null) {
			single = new SavaData();
		}
		return single;
	}
	
	/**
	 * Scratch map owned by writeData, cleared at the start of each call, so it never carries pairs
	 * from one file into another.
	 */
	Map<String, String> map = new HashMap<String, String>();
	
	public void writeData(String _key,String _value,String _fileName) {//写数据
		map.clear();
		// When storage is not mounted, nothing is written and no error is reported.
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
			File file = new File(Environment.getExternalStorageDirectory()
					.toString() + File.separator + saveFileName + File.separator + _fileName);
			
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			try {
				if(file.exists()) {
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					BufferedReader read = new BufferedReader(inputStreamReader);//记录当前读取的数据
					String info;
					boolean hasKey = false;
					while((info = read.readLine()) != null) {
						String[] pair = info.split("=");
						// Lines that don't split into exactly two parts, such as "a=b=c" or "a=",
						// are dropped from the rewritten file.
						if(pair.length==2){
							if(pair[0].equals(_key)){//替换已有key的值
								map.put(pair[0],_value);
								hasKey = true;
							}else {
								map.put(pair[0],pair[1]);
							}
						}
					}
					// If the key was not in the file, it is added. Because map is a HashMap, the
					// rewritten lines may come out in a different order.
					if (!hasKey) {
						map.put(_key,_value);
					}
					read.close();
					inputStreamReader.close();
				}else {
					map.put(_key,_value);
				}
				// The file is overwritten with every kept pair, one per line.
				this.writeString(joinData(map),file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the file's whole contents with _data as UTF-8; failures are printed.
	 */
	private void writeString(String _data,File _file) {
		try {
			FileOutputStream outPutStream = new FileOutputStream(_file);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outPutStream, "UTF-8");
			BufferedWriter writer = new BufferedWriter(outputStreamWriter);
			writer.write(_data);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final String SEPARATOR = "\n";
	
	/**
	 * Returns the value from the first line whose key matches, or null when no line matches. It
	 * returns "-1" when storage is unmounted, the file is missing or reading throws. Only the text
	 * before a second '=' is returned, e.g. "k=a=b" gives "a".
	 */
	public String readData(String _key,String _fileName) {//读数据
		try {
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				File file = new File(Environment.getExternalStorageDirectory()
						.toString() + File.separator + saveFileName + File.separator + _fileName);
				if(!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				
				if(file.exists()) {
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					BufferedReader read = new BufferedReader(inputStreamReader);//记录当前读取的数据
					String info;
					while((info = read.readLine()) != null) {
						String[] pair = info.split("=");
						if(pair[0].equals(_key)){//获取到某个key的数据
							read.close();
							// A line like "key=" splits into one part, so pair[1] throws here; the
							// exception is caught and "-1" is returned.
							if (pair[1] != null) {
								return pair[1];
							}else {
								return null;
							}
						}
					}
					read.close();
					return null;
				}else {
					return "-1";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-1";
	}
	
	/**
	 * Returns each line as read, including blank or malformed ones. The list is empty when storage
	 * is unmounted or the file is missing, and holds the lines read so far if reading throws.
	 */
	public List readAllData(String _fileName) {//读数据
		List list = new ArrayList();
		try {
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				File file = new File(Environment.getExternalStorageDirectory()
						.toString() + File.separator + saveFileName + File.separator + _fileName);
				if(!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				
				if(file.exists()) {
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					BufferedReader read = new BufferedReader(inputStreamReader);//记录当前读取的数据
					String info;
					while((info = read.readLine()) != null) {
						list.add(info);
					}
					read.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	
	//拼接参数
	private String joinData(Map<String, String> data) {
		// Each entry becomes "key=value" plus a newline, e.g. {a=1, b=2} gives "a=1\nb=2\n" in map
		// order; a null map yields "-1".
		String content = "-1";
		if(data != null){
			StringBuilder sb = new StringBuilder();
			for(Map.Entry<String, String> entry : data.entrySet()) {
				sb.append(entry.getKey() + "=" + entry.getValue() + SEPARATOR);
			}
			content = sb.toString();
		}
		return content;
	}
}
