/*
 * Takes prompt values submitted by the browser. Each request parameter whose name starts with
 * "prompt" is collected; any hit stores them as the session's promptProperties and sets the render
 * state to promptsSet. AdHocPreviewService then adds these values to its next export and turns off
 * prompting. A request with no such parameters instead gets back the prompt page that
 * AdHocPreviewService stored when an export needed prompts, encoded as UTF-8.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.report.BaseUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;

public class PromptDialogService implements Service {

	public static final PromptDialogService instance = new PromptDialogService();

	@Override
	public String getId() {
		return "adhoc.promptdialog";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void service(Connection conn) throws IOException {
		HttpServletRequest request = conn.getRequest();
		HttpSession session = conn.getUserInstance().getSession();
		if (BaseUtils.isInfo()) {
			BaseUtils.info("PromptDialogService called...");
		}

		Properties promptProperties = new Properties();
		Enumeration enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			// Every parameter is logged at info level, but only names starting with "prompt" are
			// kept, each with its first value.
			if (key instanceof String) {
				String value = request.getParameter(key.toString());
				if (BaseUtils.isInfo()) {
					BaseUtils.info("Recieved Prompt-Service Value: " + key + "=" + value);
				}
				if (key.toString().startsWith("prompt")) {
					promptProperties.put(key, value);
				}
			} else {
				if (BaseUtils.isInfo()) {
					BaseUtils.info("Recieved Prompt-Service Value: " + key);
				}
			}
		}
		if (promptProperties.size() > 0) {
			session.setAttribute("promptProperties", promptProperties);
			AdHocPreviewService.setRenderState(session, AdHocPreviewService.RenderState.promptsSet);
		} else {
			// Nothing is written if no prompt page has been stored.
			Object input = session.getAttribute("ahPromptsPage");
			if (input instanceof String) {
				byte[] out = ((String)input).getBytes(StandardCharsets.UTF_8);
				conn.getOutputStream().write(out);
			}
		}
	}

}
