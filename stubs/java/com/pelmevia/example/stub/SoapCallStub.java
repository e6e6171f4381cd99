// Stands in for a remote portlet's call endpoint /<portlet>/api/soap/call_<Model>_<Session>_service
// (what HttpServiceUtil.call posts to): hands the call to HttpServiceUtil.invoke.
package com.pelmevia.example.stub;

import com.pelmevia.common.service.HttpServiceUtil;
import com.pelmevia.common.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SoapCallStub extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String portlet = req.getServletPath().split("/")[1];
		String path = req.getPathInfo();
		String[] ms = path.substring("/call_".length(), path.length() - "_service".length()).split("_");
		resp.setContentType("application/json;charset=UTF-8");
		try {
			Object rt = HttpServiceUtil.invoke(portlet, getInitParameter("packagePath"), ms[1], ms[0],
					req.getParameter("methodKey"), req.getParameter("paramJsonArrJson"));
			resp.getWriter().write(JsonUtil.toJsonString(rt));
		} catch (RuntimeException e) {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("message", String.valueOf(e.getCause() != null ? e.getCause() : e));
			resp.setStatus(500);
			resp.getWriter().write(JsonUtil.toJsonString(hash));
		}
	}
}
