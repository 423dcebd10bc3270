/*
 * Runs the libraries end to end in one process: an embedded Hot Rod server backs IspnCache calls,
 * a validator checks two numbers against @Mobile, and Jetty serves a Spring MVC app whose
 * /users.xls renders through excelView and whose /hello returns a DataVo. EzRestTemplate then
 * calls /hello, a plain RestTemplate saves the spreadsheet, and everything stops in reverse order
 * of starting.
 */
package com.prinenia.core.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Validation;
import javax.validation.Validator;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.infinispan.client.hotrod.RemoteCacheManager;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.server.hotrod.HotRodServer;
import org.infinispan.server.hotrod.configuration.HotRodServerConfigurationBuilder;
import org.infinispan.spring.provider.SpringRemoteCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.view.BeanNameViewResolver;

import com.prinenia.core.framework.validation.constraints.Mobile;
import com.prinenia.core.framework.web.servlet.view.excel.ExcelView;
import com.prinenia.core.framework.web.vo.DataVo;
import com.prinenia.core.ispn.IspnCache;
import com.prinenia.core.support.util.UrlUtil;
import com.prinenia.core.support.wrapper.http.EzRestTemplate;

/**
 * 라이브러리 사용 예제: Hot Rod 서버 위의 IspnCache, @Mobile 검증, Jetty 위의 excelView 와 EzRestTemplate.
 */
public class Example {

	static class Member {
		@Mobile
		String phone;

		Member(String phone) {
			this.phone = phone;
		}
	}

	/**
	 * Only the excel view package is scanned, so the controller is declared as a bean here;
	 * BeanNameViewResolver resolves the view name excelView to the bean of that name, which the
	 * scan must supply.
	 */
	@Configuration
	@EnableWebMvc
	@ComponentScan("com.prinenia.core.framework.web.servlet.view.excel")
	static class WebConfig {
		@Bean
		public BeanNameViewResolver viewResolver() {
			return new BeanNameViewResolver();
		}

		@Bean
		public SampleController sampleController() {
			return new SampleController();
		}
	}

	@Controller
	static class SampleController {
		@RequestMapping("/users.xls")
		public ModelAndView excel() {
			List<Object> rows = new ArrayList<Object>();
			// Points are strings, and ExcelViewTest shows a value like 1,234 exported as a numeric
			// cell.
			for (String[] user : new String[][] { { "Hong", "1,200" }, { "Kim", "35" }, { "Lee", "n/a" } }) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("userNm", user[0]);
				row.put("point", user[1]);
				rows.add(row);
			}
			ModelAndView mav = new ModelAndView("excelView");
			mav.addObject(ExcelView.EXCEL_DATA, "userNm,이름//point,포인트");
			mav.addObject(ExcelView.EXCEL_VALUE, rows);
			// Per ExcelViewTest, widths 2 and -1 give 4550 and 2275 units, and alignment is set
			// per column in the same order.
			mav.addObject(ExcelView.EXCEL_WIDTH, "2,-1");
			mav.addObject(ExcelView.EXCEL_ALIGN, "left,right");
			return mav;
		}

		@RequestMapping("/hello")
		@ResponseBody
		public DataVo hello(HttpServletRequest request) {
			DataVo vo = new DataVo();
			vo.setResult("0000");
			// The client code is the first label of the request host, and the host string carries
			// the scheme and any non-default port.
			vo.setMessage("clientCd=" + UrlUtil.getUrlClientCd(request) + ", host=" + UrlUtil.getRelativeCuserHost(request));
			return vo;
		}
	}

	public static void main(String[] args) throws Exception {
		// Integer.getInteger reads JVM system properties and falls back to 11222 and 8080.
		int hotRodPort = Integer.getInteger("hotrod.port", 11222);
		int httpPort = Integer.getInteger("http.port", 8080);

		// 1. Hot Rod 서버와 IspnCache
		DefaultCacheManager serverCaches = new DefaultCacheManager(new GlobalConfigurationBuilder().nonClusteredDefault()
				.defaultCacheName("default").build(), new ConfigurationBuilder().build());
		// users must exist on the server, since IspnCacheTest shows that an undefined cache gives
		// null on get and -1 for size.
		serverCaches.defineConfiguration("users", new ConfigurationBuilder().build());
		HotRodServer hotRod = new HotRodServer();
		hotRod.start(new HotRodServerConfigurationBuilder().host("127.0.0.1").port(hotRodPort).build(), serverCaches);
		RemoteCacheManager remote = new RemoteCacheManager(new org.infinispan.client.hotrod.configuration.ConfigurationBuilder()
				.addServer().host("127.0.0.1").port(hotRodPort).build());
		IspnCache<String> cache = new IspnCache<String>(new SpringRemoteCacheManager(remote), "users");
		cache.put("u1", "Hong");
		cache.put("u2", "Kim");
		// Prints Hong, Kim and size 2, then null and 1 after the remove, then 0 after clear.
		System.out.println("cache get u1=" + cache.get("u1") + ", u2=" + cache.get("u2") + ", size=" + cache.size());
		cache.remove("u1");
		System.out.println("cache after remove u1: get u1=" + cache.get("u1") + ", size=" + cache.size());
		cache.clear();
		System.out.println("cache after clear: size=" + cache.size());

		// 2. @Mobile 검증
		Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
		for (String phone : new String[] { "010-1234-5678", "010 1234 5678" }) {
			// Prints an empty set for the dashed number and one violation for the spaced one.
			System.out.println("@Mobile " + phone + ": " + validator.validate(new Member(phone)));
		}

		// 3. Jetty + DispatcherServlet
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		// The context is not refreshed here; DispatcherServlet refreshes it when Jetty initializes
		// the servlet.
		context.register(WebConfig.class);
		Server jetty = new Server(new java.net.InetSocketAddress("127.0.0.1", httpPort));
		ServletContextHandler handler = new ServletContextHandler();
		// Mapping to / sends every path to the DispatcherServlet.
		handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/");
		jetty.setHandler(handler);
		jetty.start();

		// 4. EzRestTemplate 호출과 엑셀 저장
		String url = "http://127.0.0.1:" + httpPort;
		EzRestTemplate rest = new EzRestTemplate();
		rest.setRestTemplate(new RestTemplate());
		// The /hello JSON reply binds to DataVo with result 0000.
		DataVo vo = rest.get(url + "/hello", DataVo.class);
		System.out.println("EzRestTemplate /hello: result=" + vo.getResult() + ", message=" + vo.getMessage());
		Path xls = Paths.get(System.getProperty("excel.file", "example.xls")).toAbsolutePath();
		// A plain RestTemplate reads the .xls response as raw bytes, which are written out
		// unchanged, and the file path resolves against the working directory unless it is
		// absolute.
		Files.write(xls, new RestTemplate().getForObject(url + "/users.xls", byte[].class));
		System.out.println("excelView saved: " + xls);

		// Stops in reverse order: the web server first, then the cache client, then the Hot Rod
		// server and its cache manager.
		jetty.stop();
		remote.stop();
		hotRod.stop();
		serverCaches.stop();
	}
}
