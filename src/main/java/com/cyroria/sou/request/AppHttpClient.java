package com.cyroria.sou.request;

import android.content.Context;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP client of one worker thread. Each reply is read whole as it arrives, so the client's
 * single connection is free again for the next request even when a caller leaves the body unread.
 */
final class AppHttpClient extends DefaultHttpClient {

	AppHttpClient(Context context) {
		HttpConnectionParams.setConnectionTimeout(getParams(), 20000);
		HttpConnectionParams.setSoTimeout(getParams(), 20000);
	}

	@Override
	public CloseableHttpResponse execute(HttpUriRequest request) throws IOException,
			ClientProtocolException {
		CloseableHttpResponse response = super.execute(request);
		if (response.getEntity() != null) {
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
		return response;
	}
}
