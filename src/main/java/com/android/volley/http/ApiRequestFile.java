/*
 * Describes one file to upload as a multipart part: its form field name, content type and file.
 */
package com.android.volley.http;

import com.squareup.okhttp.MediaType;

import java.io.File;

public class ApiRequestFile
{
	public static String upload_file = "upload_file";
	public MediaType ContentType = MediaType.parse("application/octet-stream");
	public String Name = upload_file;
	public File File;

	public ApiRequestFile(File file)
	{
		File = file;
	}
}
