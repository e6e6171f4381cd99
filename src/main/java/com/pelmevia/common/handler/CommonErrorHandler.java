/*
 * Handles exceptions thrown by Spring MVC handlers. It logs them, then writes a JSON body of the
 * form {"error": ex.toString()} to the response. A request attribute marks the response as
 * written, so the body goes out only once per request. Returning null tells Spring the exception
 * is not resolved here, so other resolvers may still act.
 */
package com.pelmevia.common.handler;

import com.pelmevia.common.servlet.SoapServerRegisterServlet;
import com.pelmevia.common.util.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

@Component
public class CommonErrorHandler implements HandlerExceptionResolver {
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
    	
		// Only this exact class gets the short one-line log; its subclasses go through
		// printException.
		if (MissingServletRequestParameterException.class.equals(ex.getClass())) {
			String requestUri = request.getRequestURI();
			if(request.getQueryString() != null) {
				requestUri = requestUri + "?" +request.getQueryString();
			}
			System.out.println("ParameterFilter param error, "+ex.getMessage()+", url:"+requestUri);
		}else {
	    	printException(ex);
		}
    	
		if(request.getAttribute("error.deal") == null) {
			doExeptionOutput(response, ex);
			request.setAttribute("error.deal", true);
		}
        return null;
    }
    
    public static void doExeptionOutput(HttpServletResponse response, Throwable ex) {
    	
    	Map<String, Object> model = new HashMap<>();
    	model.put("error", ex.toString());
		try {
			OutputStream os = response.getOutputStream();
			// getBytes uses the platform default charset, and no status code is set here.
			os.write(JsonUtil.toJsonString(model).getBytes());
			os.flush();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
    }
    
    public static void printException(Throwable ex) {
    	StringBuffer sb = new StringBuffer();
    	
    	
    	// Newlines become spaces and runs of spaces and tabs shrink to one; the text is then cut
    	// to 500 characters plus "...".
    	String str = ex.toString().replaceAll("\n", " ").replaceAll("[ \t]+", " ");
    	if(str.length()>500) {
    		str = str.substring(0, 500) +"...";
    	}
    	sb.append(str).append("\n");
    	for(StackTraceElement ste: ex.getStackTrace()) {
    		String s = ste.toString();
    		// Only frames that start with one of three package prefixes are kept, and causes are
    		// not printed.
    		if(s.startsWith("com.pelmevia.")||
    				s.startsWith("com.liferay.portal.service.")||
    				s.startsWith("com.access.")){
    			
        		sb.append("\tat ").append(s).append("\n");
    		}
    	}
    	System.out.println("CommonErrorHandler["+SoapServerRegisterServlet.portletName+"]!!!!!!!!!!"+sb.toString());
    }

}
