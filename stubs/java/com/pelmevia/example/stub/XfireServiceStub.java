// Stands in for a remote portlet's XFire endpoint /<portlet>/xfireServices/BaseXfireService: xfire-core's
// XFireServlet with a BaseXfireService that hands the call to HttpServiceUtil.xfireInvoke.
package com.pelmevia.example.stub;

import com.pelmevia.common.service.BaseXfireService;
import com.pelmevia.common.service.HttpServiceUtil;

import javax.servlet.ServletException;

import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;

public class XfireServiceStub extends XFireServlet implements BaseXfireService {
	@Override
	public void init() throws ServletException {
		super.init();
		Service service = new ObjectServiceFactory(getXFire().getTransportManager()).create(BaseXfireService.class);
		service.setInvoker(new BeanInvoker(this));
		getController().getServiceRegistry().register(service);
	}

	@Override
	public String callXfire(String sessionTypeName, String modelName, String methodKey, String params) {
		return HttpServiceUtil.xfireInvoke(null, getInitParameter("packagePath"), sessionTypeName, modelName, methodKey, params);
	}
}
