/*
 * Drives CommonErrorHandler through a Spring MockMvc built on a web context that scans this
 * package, so the nested controller and the handler are both registered. Each test routes
 * System.out through out() to capture what the handler prints, then checks that log text and the
 * JSON body written to the response. The context, the MockMvc and the last result are static and
 * shared by all tests, and setUp builds them once before any test runs.
 */
package com.pelmevia.common.handler;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.GenericFilterBean;

public class CommonErrorHandlerTest {
	/**
	 * The package scan picks up Ctl. /boom always throws, so it reaches the handler. /item needs a
	 * long id, so a request without one fails parameter binding before the method body runs.
	 */
	@Controller
	public static class Ctl {
		@RequestMapping("/boom")
		public void boom() {
			throw new IllegalStateException("boom");
		}

		@RequestMapping("/item")
		@ResponseBody
		public String item(@RequestParam long id) {
			return "ok";
		}
	}

	/**
	 * Lets out() take lambdas that throw checked exceptions, which Runnable cannot.
	 */
	interface Call {
		void run() throws Exception;
	}

	static AnnotationConfigWebApplicationContext ctx = new AnnotationConfigWebApplicationContext();
	static MockMvc mvc;
	/**
	 * A lambda can assign a field but not a local variable, so the MvcResult from inside out() is
	 * kept here.
	 */
	static MvcResult last;

	@BeforeClass
	public static void setUp() {
		ctx.setServletContext(new MockServletContext());
		ctx.scan("com.pelmevia.common.handler");
		// refresh comes after setServletContext and scan so that the scanned beans are created
		// with a servlet context in place.
		ctx.refresh();
		// the filter plays the container, which gets the exception the resolvers left unhandled
		mvc = MockMvcBuilders.webAppContextSetup(ctx).addFilter(new GenericFilterBean() {
			public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException {
				try {
					chain.doFilter(req, res);
				} catch (ServletException e) {
					// Storing the ServletException on the request lets jsonBodyOncePerRequest
					// check that the exception still reached the filter even though a JSON body
					// was written.
					req.setAttribute("thrown", e);
				}
			}
		}).build();
	}

	/**
	 * Swaps in an autoflushing in-memory stream for the call. The finally block restores the old
	 * stream even when the call throws. The buffer is decoded with the platform default charset.
	 */
	static String out(Call c) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			c.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void jsonBodyOncePerRequest() throws Exception {
		// The handler is expected to write the JSON error body, let the exception continue on to
		// the filter, and print a marker line followed only by the application's own stack frames,
		// with no org.* frames.
		String log = out(() -> last = mvc.perform(get("/boom")).andReturn());
		assertEquals("{\"error\":\"java.lang.IllegalStateException: boom\"}", last.getResponse().getContentAsString());
		assertNotNull(last.getRequest().getAttribute("thrown"));
		assertTrue(log, log.contains("!!!!!!!!!!java.lang.IllegalStateException: boom\n\tat com.pelmevia.common.handler.CommonErrorHandlerTest$Ctl.boom("));
		assertFalse(log, log.contains("\tat org."));
		// A second resolveException on the same request, with a different exception, must leave
		// the body unchanged, so the handler writes at most once per request.
		ctx.getBean(CommonErrorHandler.class).resolveException(last.getRequest(), last.getResponse(), null, new RuntimeException("again"));
		assertEquals("{\"error\":\"java.lang.IllegalStateException: boom\"}", last.getResponse().getContentAsString());
	}

	@Test
	public void missingParameterIsOneLine() throws Exception {
		// When the required id is missing, the error is logged as one line that ends with the URL
		// and query string rather than a stack trace. The response still carries the exception
		// class in its JSON body.
		String log = out(() -> last = mvc.perform(get("/item?x=1")).andReturn());
		assertTrue(log, log.startsWith("ParameterFilter param error, Required request parameter 'id'"));
		assertTrue(log, log.endsWith(", url:/item?x=1" + System.lineSeparator()) && log.trim().indexOf('\n') < 0);
		assertTrue(last.getResponse().getContentAsString().startsWith("{\"error\":\"org.springframework.web.bind.MissingServletRequestParameterException: "));
	}

	@Test
	public void printExceptionFiltersFramesAndCuts() throws Exception {
		// The message has a newline and then a space and tab before b, which the expected output
		// collapses to single spaces. The 600 x's push the header past the length cut.
		Exception e = new Exception("a\n \tb " + "x".repeat(600));
		// Of these five frames, the expected output keeps only A, C and E. The org.other and
		// com.liferay.portal.kernel frames are dropped, while com.liferay.portal.service is kept.
		String[] cls = {"com.pelmevia.A", "org.other.B", "com.liferay.portal.service.C", "com.liferay.portal.kernel.D", "com.access.E"};
		StackTraceElement[] st = new StackTraceElement[cls.length];
		for (int i = 0; i < cls.length; i++)
			st[i] = new StackTraceElement(cls[i], "m", "F.java", 1);
		e.setStackTrace(st);
		String log = out(() -> CommonErrorHandler.printException(e));
		// The header is cut to 500 characters plus "...". "java.lang.Exception: a b " takes 25
		// characters, so 475 x's survive. Each kept frame ends in \n, and println then adds the
		// line separator. The substring skips any output printed before the marker.
		assertEquals("!!!!!!!!!!" + ("java.lang.Exception: a b " + "x".repeat(600)).substring(0, 500) + "...\n"
				+ "\tat com.pelmevia.A.m(F.java:1)\n\tat com.liferay.portal.service.C.m(F.java:1)\n\tat com.access.E.m(F.java:1)\n" + System.lineSeparator(),
				log.substring(log.indexOf("!!!!!!!!!!")));
	}
}
