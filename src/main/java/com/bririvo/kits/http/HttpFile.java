/*
 * Holds an upload's file name and bytes together with a Context, built by static factories from
 * raw bytes, a file path or a Bitmap. Each factory names the file with a random number formatted
 * by %f, plus an extension that depends on the factory: jpeg, aac, png, or the source path's own
 * extension. getFileBody later writes the bytes to app storage and returns a multipart FileBody,
 * so the context must be set first, which every factory does.
 */
package com.bririvo.kits.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.nutz.lang.Files;

public class HttpFile {
	private String fileName;
	private byte[] fileContent;
	private Context context;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public static HttpFile getInstance(byte[] data, Context context) {
		HttpFile ht = new HttpFile();
		ht.setContext(context);
		// %f prints six decimals, so a random value of 0.123456789 gives "0.123456.jpeg".
		ht.setFileName(String.format("%f.jpeg", Math.random()));
		ht.setFileContent(data);
		return ht;
	}
	
	public static HttpFile createFile(String filePath, Context context) {
		HttpFile httpFile = new HttpFile();
		httpFile.setContext(context);
		// With "/sdcard/A.JPG" the name becomes something like "0.123456.jpg"; a path with no dot
		// gives a name that ends in a bare dot.
		httpFile.setFileName(String.format("%f." + getFileType(filePath), Math.random()));
		httpFile.setFileContent(Files.readBytes(filePath));
		return httpFile;
	}
	
	private static String getFileType(String fileName){
		if(fileName == null) {
			return "";
		}
		// lastIndexOf keeps only the final suffix, so "a.tar.gz" yields "gz".
		int typeIndex = fileName.lastIndexOf(".");
		if(typeIndex != -1) {
			return fileName.substring(typeIndex + 1).toLowerCase();
		}else {
			return "";
		}
	}

	public static HttpFile getInstanceForAAC(byte[] data, Context context) {
		HttpFile ht = new HttpFile();
		ht.setContext(context);
		ht.setFileName(String.format("%f.aac", Math.random()));
		ht.setFileContent(data);
		return ht;
	}

	public static HttpFile getInstance(Bitmap bitmap, Context context) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		HttpFile httpfile = new HttpFile();
		httpfile.setContext(context);
		httpfile.setFileName(String.format("%f.png", Math.random()));
		httpfile.setFileContent(baos.toByteArray());
		return httpfile;
	}

	/**
	 * Writes fileContent into app-private storage under fileName, then wraps that file for a
	 * multipart upload; a file that can't be written fails the request instead of going up empty.
	 */
	public ContentBody getFileBody() {
		try (FileOutputStream outStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE)) {
			outStream.write(fileContent);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		// 得到文件
		File fileStore = new File(context.getFilesDir(), fileName);

		return new FileBody(fileStore);
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
