/*
 * Checks JSON template selection by configuration mode through a custom path dealer. Also checks
 * the helpers that turn [$name$] markers into parameters, EJS tags or literal replacements.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TmplDealingUtilTest {

	static final TmplDealingUtil.TmplDealer DEALER = new TmplDealingUtil.TmplDealer() {
		// An empty mode maps to i4_tmpl.json, and any other mode to i4_tmpl_<mode>.json.
		public String getTmplPath(String mode) {
			return "com/pelmevia/common/util/i4_tmpl" + ("".equals(mode) ? "" : "_" + mode) + ".json";
		}
	};

	@Test
	public void jsonTmplWithConfigMode() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("[$title$]", "t1");
		String mode = BasePropsConfig.CONFIGMODE;
		try {
			BasePropsConfig.CONFIGMODE = "";
			assertEquals("{\"title\":\"t1\",\"size\":1}\n", TmplDealingUtil.getJsonTmplContent(TmplDealingUtilTest.class, p, DEALER));
			BasePropsConfig.CONFIGMODE = "dev";
			Map m = JsonUtil.Json2Map(TmplDealingUtil.getJsonTmplContent(TmplDealingUtilTest.class, p, DEALER));
			// The dev template adds a mode field and a different size.
			assertEquals(JsonUtil.Json2Map("{\"title\":\"t1\",\"size\":2,\"mode\":\"t1-dev\"}"), m);
			BasePropsConfig.CONFIGMODE = "none";
			// Mode "none" gives the same text as the empty mode.
			assertEquals("{\"title\":\"t1\",\"size\":1}\n", TmplDealingUtil.getJsonTmplContent(TmplDealingUtilTest.class, p, DEALER));
		} finally {
			BasePropsConfig.CONFIGMODE = mode;
		}
	}

	@Test
	public void paramsAndContent() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("[$id$]", "1");
		p.put("[$k$]", "2");
		p.put("k", "3");
		p.put("a[$b$]", "4");
		HashMap<String, String> h = TmplDealingUtil.dealParamHash(p);
		// [$id$] adds "id", but the existing "k" keeps 3 over 2 and a[$b$] adds nothing, so four
		// keys become five.
		assertEquals(5, h.size());
		assertEquals("1", h.get("id"));
		assertEquals("3", h.get("k"));
		assertNull(h.get("b"));
		assertTrue(TmplDealingUtil.dealParamHash(null).isEmpty());

		HashMap<String, String> f = TmplDealingUtil.filterParamsHash4Replace(p);
		assertEquals(3, f.size());
		assertFalse(f.containsKey("k"));

		assertEquals("x <%=id%> <%=id%> <%=k%> [$-$]", TmplDealingUtil.getEjsTmplContent("x [$id$] [$id$] [$k$] [$-$]"));
		// The plain key k is not replaced, and the unknown [$y$] stays as written.
		assertEquals("x 1 1 2 k [$y$] 4", TmplDealingUtil.dealTmplContent(p, "x [$id$] [$id$] [$k$] k [$y$] a[$b$]"));
	}
}
