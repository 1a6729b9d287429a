/*
 * Returns the HTML page that shows an ad hoc preview. It reads format (default jpg), uid (default
 * "1") and page (default -1, with non-numeric input ignored) from the request. It then points a
 * resource URL at AdHocPreviewService with the type and uid, and writes the document built by
 * PreviewHtmlBuilder.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.lib.util.EncodingFunctions;

import java.io.IOException;

import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;

public class PreviewSnapshotService implements Service {

	public static final PreviewSnapshotService instance = new PreviewSnapshotService();

	@Override
	public String getId() {
		return "adhoc.previewsnapshot";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void service(Connection conn) throws IOException {

		String type = "jpg";
		if (conn.getRequest().getParameter("format") != null) {
			type = conn.getRequest().getParameter("format").toString();
		}
		String uid = "1";
		if (conn.getRequest().getParameter("uid") != null) {
			uid = conn.getRequest().getParameter("uid").toString();
		}
		int page = -1;
		if (conn.getRequest().getParameter("page") != null) {
			try {
				page = Integer.parseInt(conn.getRequest().getParameter("page").toString());
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		// request values are encoded so they cannot break out of the HTML attribute
		String resourceUrl = conn.getUserInstance().getServiceUri(AdHocPreviewService.instance) + "&type=" + EncodingFunctions.encodeUrlParameter(type) + "&uid=" + EncodingFunctions.encodeUrlParameter(uid);
		// The raw type still picks the content kind, so a format of "prompt" makes a hidden image
		// request that starts prompt preparation.
		String content = new PreviewHtmlBuilder(resourceUrl).toHtmlDocument(type, page);
		conn.getResponse().setContentType("text/html");
		conn.getOutputStream().write(content.getBytes());
	}

}
