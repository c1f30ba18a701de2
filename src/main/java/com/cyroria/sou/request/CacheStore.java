package com.cyroria.sou.request;

import com.cyroria.sou.AppConstants;
import com.cyroria.sou.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Disk cache of the GET replies (images): each body sits in the cache folder in a file named by
 * its url's hash, beside a .meta file holding the url. The scan started here lists the entries
 * oldest first, and the oldest are dropped while there are too many.
 */
final class CacheStore {
	static final String cacheDir = AppConstants.cacheRoot;
	private static final int maxEntries = 300;

	CacheEntry current;
	List entries;

	CacheStore() {
		new CacheScanner(this).start();
	}

	static FilenameFilter suffixFilter(String suffix) {
		return new SuffixFilter(suffix);
	}

	/**
	 * The cached body for url, or the body that request fetches, which is then cached. A reply
	 * other than 200, or an empty one, throws.
	 */
	Object fetch(String url, HttpClient client, HttpUriRequest request) throws ClientProtocolException,
			IOException {
		File body = new File(cacheDir, Integer.toHexString(url.hashCode()));
		File meta = new File(body.getPath() + ".meta");
		if (body.exists() && url.equals(FileUtil.readFile(meta))) {
			byte[] bytes = new byte[(int) body.length()];
			FileInputStream in = new FileInputStream(body);
			try {
				if (in.read(bytes) == bytes.length) {
					return ByteBuffer.wrap(bytes);
				}
			} finally {
				in.close();
			}
		}
		HttpResponse response = client.execute(request);
		HttpEntity entity = response.getEntity();
		byte[] bytes = entity == null ? null : EntityUtils.toByteArray(entity);
		if (response.getStatusLine().getStatusCode() != 200 || bytes == null || bytes.length == 0) {
			throw new IOException("no image at " + url);
		}
		if (new File(cacheDir).isDirectory()) {
			write(body, bytes);
			write(meta, url.getBytes());
			trim(meta);
		}
		return ByteBuffer.wrap(bytes);
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	// records the new entry and drops the oldest one past the limit
	private synchronized void trim(File meta) {
		if (entries != null) {
			CacheEntry entry = new CacheEntry(this);
			entry.meta = meta;
			entry.lastModified = meta.lastModified();
			entries.add(entry);
			if (entries.size() > maxEntries) {
				CacheEntry oldest = (CacheEntry) entries.remove(0);
				String path = oldest.meta.getPath();
				new File(path.substring(0, path.length() - 5)).delete();
				oldest.meta.delete();
			}
		}
	}
}
