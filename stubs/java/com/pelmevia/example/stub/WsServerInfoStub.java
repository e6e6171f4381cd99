// Stands in for the soap-serv portlet's wsServerInfo API: where its config WebSocket
// (WsSoapConfigServlet) listens.
package com.pelmevia.example.stub;

import com.pelmevia.common.servlet.service.WsSoapConfigServlet;
import com.pelmevia.common.util.BasePropsConfig;
import com.pelmevia.common.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WsServerInfoStub extends HttpServlet {
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("address", BasePropsConfig.SERVER_HOST);
		hash.put("port", WsSoapConfigServlet.getServerPort());
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(JsonUtil.toJsonString(hash));
	}
}
