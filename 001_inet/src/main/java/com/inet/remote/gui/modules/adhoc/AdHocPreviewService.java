/*
 * Serves the ad hoc report preview as an Echo2 service, writing the exported report for the
 * AdhocPanel wizard found in the HTTP session. A request builds export properties from its
 * parameters, any stored prompt values and its own URL, then asks the session's AdHocRenderData
 * for page data. Image formats send one page per request, while other formats wait for a
 * background PageCounterTask and then write every page. All shared state lives in session
 * attributes: render state, render data, prompts, the page counter and its thread, and errors.
 * Failures are recorded there instead of being thrown, and PromptDialogService reads the prompt
 * page that recordError stores.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.io.IRequestFactory;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.viewer.AdHocRenderData;
import com.inet.adhoc.viewer.AdHocRenderDataCommunicatorImpl;
import com.inet.adhoc.viewer.WrapException;
import com.inet.lib.util.EncodingFunctions;
import com.inet.remote.gui.EchoSessionUtils;
import com.inet.report.BaseUtils;
import com.inet.viewer.RenderData;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;

public class AdHocPreviewService implements Service {

	/**
	 * Stored under the session attribute "ahRenderState". In this file a tracked request moves
	 * started to active, then to rendering when a counter starts, and then to pageDone, error or
	 * waitingForPrompts; the counter thread sets inactive, and PromptDialogService sets
	 * promptsSet.
	 */
	public static enum RenderState {
		inactive, started, active, waitingForPrompts, prompt, promptsSet, rendering, pageDone, error
	}

	/**
	 * The single shared instance; it keeps no fields, so every request works only on its own
	 * session.
	 */
	public static final AdHocPreviewService instance = new AdHocPreviewService();

	/**
	 * Formats that the viewer can stream page by page.
	 */
	private static final List<String> imageFormats = new ArrayList<String>() {
		{
			add("jpg");
			add("png");
			add("bmp");
			add("gif");
		}
	};

	/**
	 * A null state is stored as inactive, so the attribute never holds null through this method.
	 */
	public static void setRenderState(HttpSession session, RenderState renderState) {
		session.setAttribute("ahRenderState", renderState != null ? renderState : RenderState.inactive);
	}

	/**
	 * A missing attribute reads as inactive.
	 */
	public static RenderState getRenderState(HttpSession session) {
		RenderState value = (RenderState)session.getAttribute("ahRenderState");
		return value != null ? value : RenderState.inactive;
	}

	/**
	 * Returns null when there is no active Echo application, no session, or no render data stored
	 * yet by service.
	 */
	public static RenderData getRenderData() {
		ApplicationInstance application = ApplicationInstance.getActive();
		if (application == null) {
			return null;
		}
		HttpSession session = EchoSessionUtils.getEchoSession(application);
		if (session == null) {
			return null;
		}

		Object obj = session.getAttribute("ahRenderData");
		return obj instanceof RenderData ? (RenderData)obj : null;
	}

	@Override
	public String getId() {
		return "adhoc.preview";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void service(Connection conn) throws IOException {
		HttpSession session = conn.getUserInstance().getSession();
		try {
			Object wizard = session.getAttribute("ahWizard");

			// Only a request that finds the state started is tracked, and only tracked requests
			// move the state on from here.
			boolean tracked = getRenderState(session) == RenderState.started;
			if (tracked) {
				setRenderState(session, RenderState.active);
			}

			if (wizard instanceof AdhocPanel) {

				// get page to calc
				int page = -1;
				// A missing, empty or non-numeric page leaves -1, which later means the first
				// page.
				HttpServletRequest request = conn.getRequest();
				String buffy = request.getParameter("page");
				if (buffy != null && buffy.length() > 0) {
					try {
						page = Integer.parseInt(buffy);
					} catch (NumberFormatException e) {
						// ignore
					}
				}

				AdHocRenderData renderData = null;
				boolean refresh = false;
				// Render data is reused across requests, and a refresh is asked for only when no
				// positive page is given: page -1 gives refresh true, page 3 gives false. New
				// render data is built from the wizard's request handler and factory.
				Object obj = session.getAttribute("ahRenderData");
				if (obj instanceof AdHocRenderData) {
					renderData = (AdHocRenderData)obj;
					refresh = page <= 0;
				} else {
					IRequestHandler reqHandler = ((AdhocPanel)wizard).getConfig().getReqHandler();
					IRequestFactory reqFactory = ((AdhocPanel)wizard).getConfig().getReqFactory();
					AdHocRenderDataCommunicatorImpl aRFC = new AdHocRenderDataCommunicatorImpl(reqHandler, reqFactory);
					renderData = new AdHocRenderData(aRFC);
					session.setAttribute("ahRenderData", renderData);
				}

				String type = "pdf";
				buffy = request.getParameter("type");
				if (buffy != null && buffy.length() > 0) {
					type = buffy.toLowerCase();
				}
				// Types other than the four image formats, pdf included, are exported as one
				// document: the page is dropped and all pages are written after counting.
				boolean oneByOne = true;
				if (!imageFormats.contains(type)) {
					page = -1;
					oneByOne = false;
				}

				String reportTitle = null;
				reportTitle = renderData.getReportTitle();
				if (reportTitle == null || reportTitle.length() == 0) {
					reportTitle = "AdHoc";
				}
				sendHeaders(conn, type, reportTitle);
				Properties przProperties = new Properties();
				przProperties.put("export_fmt", type);
				if (imageFormats.contains(type)) {
					przProperties.put("background", "0xffffff");
				}
				// New prompt values from the session turn off prompting and refresh, and are saved
				// as ahPromptsCurrent; requests without new values reuse the saved ones.
				renderData.setPromptOnRefresh(true);
				Properties prompts = null;
				obj = session.getAttribute("promptProperties");
				if (obj instanceof Properties && ((Properties)obj).size() > 0) {
					prompts = (Properties)obj;
					przProperties.putAll(prompts);
					session.setAttribute("ahPromptsCurrent", prompts);
					renderData.setPromptOnRefresh(false);
					refresh = false;
				} else {
					obj = session.getAttribute("ahPromptsCurrent");
					if (obj instanceof Properties) {
						przProperties.putAll((Properties)obj);
					}
				}
				przProperties.setProperty("locale", request.getLocale().toString());
				URI u = new URI(request.getRequestURL().toString());
				URL url = u.toURL();
				String servletContext = request.getContextPath();
				String ajaxPeerURIHandler = (String)session.getAttribute("ahRemoteServiceLocation");
				setServerPort(przProperties, url, servletContext);
				setApplicationContext(przProperties, request.getServletPath());
				setAjaxPeer(przProperties, servletContext, ajaxPeerURIHandler);
				if (BaseUtils.isParanoid()) {
					BaseUtils.paranoid("RenderService: START, type=" + type);
				}
				try {
					// A chunk count of 1 is treated as cached and 0 as complete.
					int count = renderData.getExportChunkCount(przProperties);
					boolean cached = count == 1;
					boolean complete = count == 0;

					byte[] data = null;
					// A refresh clamps the page to at least 1 and marks the data cached, so the
					// counter branch below is taken.
					if (refresh && !cached) {
						BaseUtils.debug("RenderService: REFRESH, type=" + type);
						if (page < 1) {
							page = 1;
						}
						data = renderData.refreshPageData(page);
						cached = true;
					}
					AtomicInteger pages = null;
					Thread thread = null;
					// Parsed as (!cached && !complete) || !tracked. Untracked requests and
					// uncached, incomplete exports reuse the counter and thread from the session;
					// otherwise a fresh daemon counter starts.
					if (!cached && !complete || !tracked) {
						pages = (AtomicInteger)session.getAttribute("ahPages");
						thread = (Thread)session.getAttribute("ahPagesThread");
						if (pages == null) {
							pages = new AtomicInteger();
						}
					} else {
						if (tracked) {
							setRenderState(session, RenderState.rendering);
						}
						// start page counting in separate thread
						pages = new AtomicInteger(0);
						thread = new Thread(new PageCounterTask(session, renderData, pages));
						thread.setDaemon(true);
						// The three attributes are written under the session lock that
						// PageCounterTask also takes, so it sees them together when it checks
						// whether it is still the current counter.
						synchronized (session) {
							session.setAttribute("ahPageCount", 0);
							session.setAttribute("ahPages", pages);
							session.setAttribute("ahPagesThread", thread);
						}
						// Started only after being stored as ahPagesThread; otherwise the task
						// might not find itself there and would not publish its count.
						thread.start();
					}
					// For image formats a page of 0 or less becomes page 1, and data already
					// fetched by a refresh is sent as is.
					if (oneByOne) {
						// stream current page
						if (data == null) {
							data = renderData.getPageData(page <= 0 ? 1 : page);
						}
						if (data != null) {
							conn.getOutputStream().write(data);
						}
					} else {
						if (thread != null) {
							// Joining makes pages hold the counter's final value before the loop
							// reads it.
							thread.join();
						}
						// A count of 0 (unknown) writes pages until the first missing page. A
						// count of -1 from a failed count writes nothing.
						int max = pages.intValue();
						boolean unknownCount = max == 0;
						if (unknownCount) {
							max = Integer.MAX_VALUE;
						}
						for (int i = 1; i <= max; i++) {
							data = renderData.getPageData(i);
							if (data != null) {
								conn.getOutputStream().write(data);
							} else if (unknownCount) {
								break;
							}
						}
					}
				} catch (Throwable e) {
					recordError(session, e);
					return;
				}
			}
			if (tracked) {
				// If the counter has already set inactive, the state stays inactive rather than
				// going to pageDone.
				synchronized (session) {
					if (getRenderState(session) != RenderState.inactive) {
						setRenderState(session, RenderState.pageDone);
					}
				}
			}
		} catch (Throwable e) {
			recordError(session, e);
		}
	}

	/**
	 * The disposition is always inline and adds a UTF-8 filename* form only when URL-encoding
	 * changes the name. The content type comes from the servlet container's mapping for the file
	 * name, else "application/" plus the extension, e.g. bmp with no mapping gives
	 * application/bmp.
	 */
	private static void sendHeaders(Connection connection, String fileExtension, String reportTitle) {
		String fileName = reportTitle + "." + fileExtension;
		String disposition = "inline;filename=" + fileName;
		String fileName2 = EncodingFunctions.encodeUrlParameter(fileName);
		if (!fileName.equals(fileName2)) {
			disposition += ";filename*=UTF-8''" + fileName2;
		}
		connection.getResponse().setHeader("Content-Disposition", disposition);

		ServletContext servletContext = connection.getServlet().getServletContext();
		if (servletContext != null) {
			String contentType = servletContext.getMimeType(fileName);
			if (contentType != null) {
				connection.getResponse().setContentType(contentType);
			} else {
				connection.getResponse().setContentType("application/" + fileExtension);
			}
		} else {
			connection.getResponse().setContentType("application/" + fileExtension);
		}
	}

	private void setServerPort(Properties parameters, URL url, String servletContext) {
		String http_server_port = url.getProtocol() + "://" + url.getHost() + (url.getPort() > 0 ? ":" + url.getPort() : "") + servletContext;
		if (http_server_port.endsWith("/")) {
			http_server_port = http_server_port.substring(0, http_server_port.length() - 1);
		}
		parameters.setProperty("http_server_port", http_server_port);
	}

	/**
	 * Removes the context path, without its leading slash, and then a leading slash: context
	 * "/app" and value "app/remote" give "remote". A null value sets nothing.
	 */
	private void setAjaxPeer(Properties parameters, String servletContext, String value) {
		if (value != null) {
			if (servletContext != null) {
				if (servletContext.startsWith("/")) {
					servletContext = servletContext.substring(1);
				}
				if (value.startsWith(servletContext)) {
					value = value.substring(servletContext.length());
				}
				if (value.startsWith("/")) {
					value = value.substring(1);
				}
			}
			parameters.setProperty("ajaxpeer", value);
		}
	}

	/**
	 * Drops the servlet path's last segment when it holds more than one slash: "/a/b/c" gives
	 * "/a/b", "/a/b/" gives "/a", and "/a" gives "".
	 */
	private void setApplicationContext(Properties parameters, String servletPath) {
		String application_context = "";
		if (servletPath != null && servletPath.lastIndexOf('/') != servletPath.indexOf('/')) {
			if (servletPath.endsWith("/")) {
				servletPath = servletPath.substring(0, servletPath.length() - 1);
			}
			application_context = servletPath.substring(0, servletPath.lastIndexOf('/'));
		}
		parameters.setProperty("application_context", application_context);
	}

	/**
	 * A WrapException that needs prompts stores its prompt page and waits without logging; any
	 * other throwable is logged and sets the error state.
	 */
	private void recordError(HttpSession session, Throwable t) {
		session.setAttribute("ahRenderError", t);
		if (t instanceof WrapException && ((WrapException)t).isNeedPrompts()) {
			session.setAttribute("ahPromptsPage", ((WrapException)t).getPromptPage());
			setRenderState(session, RenderState.waitingForPrompts);
		} else {
			AHBaseUtils.logException(t);
			setRenderState(session, RenderState.error);
		}
	}

	/**
	 * Counts pages in the background and publishes the count to the shared AtomicInteger and the
	 * session.
	 */
	private static class PageCounterTask implements Runnable {

		private final HttpSession session;

		private final AdHocRenderData renderData;

		private final AtomicInteger pageCount;

		public PageCounterTask(HttpSession session, AdHocRenderData renderData, AtomicInteger pageCount) {
			super();
			this.session = session;
			this.renderData = renderData;
			this.pageCount = pageCount;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("PageCounter");
			int count = 0;
			try {
				count = renderData.getPageCount();
			} catch (Throwable t) {
				session.setAttribute("ahRenderError", t);
				AHBaseUtils.logException(t);
				// A failed count becomes -1, for which service writes no pages.
				count = -1;
			}
			synchronized (session) {
				// A counter that a newer request replaced in ahPagesThread discards its count,
				// though the page-limit flag below is still set.
				if (session.getAttribute("ahPagesThread") == Thread.currentThread()) {
					session.setAttribute("ahPageCount", count);
					session.removeAttribute("ahPagesThread");
					pageCount.set(count);
					setRenderState(session, RenderState.inactive);
				}
				if (renderData.isPageLimitExceeded()) {
					session.setAttribute("ahPageLimit", Boolean.TRUE);
				}
			}
		}

	}

}
