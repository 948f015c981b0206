// Stand-in for xUtils' RequestParams (com.lidroid.xutils, served by no registry): the string and file
// body parts of a multipart upload, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** 由 HttpUtils 调用：按 multipart/form-data 写出全部参数 */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
			if (v instanceof File) {
				File f = (File) v;
				head += "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(f);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (v == null ? "" : v);
				out.write(head.getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}
