/*
 * Starts an embedded Hot Rod server on a free loopback port with a users cache, connects a remote
 * client wrapped in SpringRemoteCacheManager, and exercises IspnCache against it. Server and
 * client start once per class and are shared by both tests.
 */
package com.prinenia.core.ispn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.infinispan.client.hotrod.RemoteCacheManager;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.server.hotrod.HotRodServer;
import org.infinispan.server.hotrod.configuration.HotRodServerConfigurationBuilder;
import org.infinispan.spring.provider.SpringRemoteCacheManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class IspnCacheTest {

	private static DefaultCacheManager serverCaches;
	private static HotRodServer server;
	private static RemoteCacheManager remote;
	private static SpringRemoteCacheManager cacheManager;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Binding port 0 and then closing the socket gives a free port number to hand to the
		// server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		serverCaches = new DefaultCacheManager(new GlobalConfigurationBuilder().nonClusteredDefault()
				.defaultCacheName("default").build(), new ConfigurationBuilder().build());
		// Only users is defined besides default, so the nothing cache used below does not exist on
		// the server.
		serverCaches.defineConfiguration("users", new ConfigurationBuilder().build());
		server = new HotRodServer();
		server.start(new HotRodServerConfigurationBuilder().host("127.0.0.1").port(port).build(), serverCaches);
		remote = new RemoteCacheManager(new org.infinispan.client.hotrod.configuration.ConfigurationBuilder()
				.addServer().host("127.0.0.1").port(port).build());
		cacheManager = new SpringRemoteCacheManager(remote);
	}

	@AfterClass
	public static void stopServer() {
		// The client stops before the server it talks to, and the server stops before the cache
		// manager it serves.
		remote.stop();
		server.stop();
		serverCaches.stop();
	}

	@Test
	public void putGetRemoveClearAndSize() {
		// The size assertions assume users starts empty; the other test never touches users, and
		// this one ends with clear.
		IspnCache<String> cache = new IspnCache<String>(cacheManager, "users");
		cache.put("a", "Hong");
		cache.put("b", "Kim");
		assertEquals("Hong", cache.get("a"));
		assertEquals(2, cache.size());
		cache.remove("a");
		assertNull(cache.get("a"));
		assertEquals(1, cache.size());
		cache.clear();
		assertNull(cache.get("b"));
		assertEquals(0, cache.size());
	}

	@Test
	public void unknownCacheGivesNullAndMinusOne() {
		// Expected for an undefined cache: put has no effect, get gives null and size gives -1.
		IspnCache<String> cache = new IspnCache<String>(cacheManager, "nothing");
		cache.put("a", "Hong");
		assertNull(cache.get("a"));
		assertEquals(-1, cache.size());
	}
}
