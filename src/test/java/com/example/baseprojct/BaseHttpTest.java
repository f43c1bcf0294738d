/*
 * Exercises the HTTP helpers and the image loaders against an in-process server. startServer
 * builds a 60×30 PNG, binds a free loopback port and clears the static session id. serve records
 * each request's path, cookie, content type and body into fields the tests assert on. It answers
 * with JSON, a session cookie, a 500 or the PNG depending on the path. The image test swaps the
 * loaders' static singletons out and restores them in finally.
 */
package com.example.baseprojct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.HttpKitByte;
import com.example.baseprojct.util.UtilCachImage;
import com.example.baseprojct.util.UtilCachImageNew;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.widget.RoundProgress;
import com.example.baseproject.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The HTTP client (B5) and the image loaders (B6, and the older UtilCachImage) against a server of the test's own. */
public class BaseHttpTest extends BaseTestSupport {
	private HttpServer server;
	private String base;
	/** What the last request brought. */
	private volatile String lastPath, lastCookie, lastType, lastBody;
	/**
	 * This is the raw byte count, not the decoded string's length, so a multipart body compares
	 * exactly with the progress bar's totals.
	 */
	private volatile int lastLength;
	/**
	 * Counts requests under /img/, so a second load can be shown to come from disk or memory
	 * rather than the network.
	 */
	private final AtomicInteger imageHits = new AtomicInteger();
	private byte[] png;

	@Before
	public void startServer() throws Exception {
		BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		// Port 0 makes the OS pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// PHPSESSID is static, so a session left by an earlier test would otherwise show up in the
		// cookie assertions.
		HttpKit.PHPSESSID = null;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws java.io.IOException {
		lastPath = exchange.getRequestURI().getPath();
		lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
		lastType = exchange.getRequestHeaders().getFirst("Content-Type");
		// The whole body is read so that the upload's exact length and text can be checked.
		byte[] request = exchange.getRequestBody().readAllBytes();
		lastLength = request.length;
		lastBody = new String(request, StandardCharsets.UTF_8);
		// Default answer for any path not matched below: status 200 with code 5200.
		byte[] body = "{\"code\":5200,\"msg\":\"ok\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
		int status = 200;
		if (lastPath.startsWith("/img/")) {
			imageHits.incrementAndGet();
			body = png;
		} else if (lastPath.equals("/login")) {
			// Only /login starts a session; the cookie value s123 is what later requests must send
			// back.
			exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s123; path=/");
		} else if (lastPath.equals("/broken")) {
			status = 500;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The length sent here becomes Content-Length, so it must equal the bytes written next.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(body);
		}
	}

	@Test
	public void b5HttpKitFormsFilesPathsAndSession() throws Exception {
		// A form post whose answer starts a session.
		HttpKit login = HttpKit.post(base + "login").selfRequest();
		// Asks the client to keep the Set-Cookie from this answer in the static PHPSESSID.
		login.mBlnIsSaveCookie = true;
		login.putParmater("account", "张三 a&b");
		assertTrue(login.requestService().contains("5200"));
		// UTF-8 form encoding: each Chinese character becomes three %XX bytes, the space becomes +
		// and the ampersand becomes %26 so it cannot split the pair.
		assertEquals("account=%E5%BC%A0%E4%B8%89+a%26b", lastBody);
		assertEquals("s123", HttpKit.PHPSESSID);

		// A multipart upload with a file, its progress shown in the progress dialog, the session kept.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File file = new File(activity.getCacheDir(), "photo.jpg");
		try (FileOutputStream photo = new FileOutputStream(file)) {
			// Only the size matters: 3000 zero bytes give a body large enough to need several
			// writes.
			photo.write(new byte[3000]);
		}
		// Posted with the extra true flag; the assertions below expect a multipart body.
		HttpKit upload = HttpKit.post(base + "upload", true).selfRequest();
		upload.mBlnIsUseCookie = true;
		// Created before requestService so that the upload's progress reaches the dialog's bar.
		Dialog dialog = UtilMessage.showProgressLoading(activity, upload);
		RoundProgress progress = (RoundProgress) dialog.findViewById(R.id.progress);
		upload.putParmater("img", file);
		upload.putParmater("title", "标题");
		upload.requestService();
		assertEquals("PHPSESSID=s123", lastCookie);
		assertTrue(lastType.startsWith("multipart/form-data"));
		assertTrue(lastBody.contains("filename=\"photo.jpg\"") && lastBody.contains("标题"));
		// The dialog's bar: the body's length as its end, every byte written counted.
		assertEquals(lastLength, progress.getMax());
		assertEquals(lastLength, progress.getNowProgress());

		// Path parameters, and a server error said as such.
		HttpKit get = HttpKit.get(base + "find").selfRequest();
		get.putParmater("key", "a b");
		get.putParmater("page", 2);
		get.requestService();
		// Parameters become /name/value path segments, not a query string. getPath decodes
		// escapes, so this holds whether the space went out raw or as %20.
		assertEquals("/find/key/a b/page/2", lastPath);
		try {
			HttpKit.post(base + "broken").selfRequest().requestService();
			fail();
		} catch (RuntimeException e) {
			// A non-200 answer surfaces as a RuntimeException whose message ends in the status
			// code.
			assertEquals("请求超时500", e.getMessage());
		}

		// The raw answer (a captcha image) with the session.
		HttpKitByte.PHPSESSID = HttpKit.PHPSESSID;
		HttpKitByte captcha = HttpKitByte.post(base + "img/code").selfRequest();
		captcha.mBlnIsUseCookie = true;
		try (InputStream in = captcha.requestService()) {
			// The raw stream yields exactly the PNG's bytes, with no text decoding on the way.
			assertEquals(png.length, in.readAllBytes().length);
		}
		assertEquals("PHPSESSID=s123", lastCookie);
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, running the main looper each time so results
		// posted from loader threads reach the views.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	private static Bitmap shown(ImageView view) {
		// Null until a bitmap drawable is set, which waitFor uses as its signal that loading
		// finished.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void b6ImagesDownloadedCachedAndShown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fresh process's loaders, made the way Common.init makes its own, with this server as image base.
		Object appLoader = ReflectionHelpers.getStaticField(UtilCachImageNew.class, "UTILE_IMAGE_CACH");
		Object oldLoader = ReflectionHelpers.getStaticField(UtilCachImage.class, "UTILE_IMAGE_CACH");
		ReflectionHelpers.setStaticField(UtilCachImageNew.class, "UTILE_IMAGE_CACH", null);
		ReflectionHelpers.setStaticField(UtilCachImage.class, "UTILE_IMAGE_CACH", null);
		try {
			UtilCachImageNew loader = UtilCachImageNew.newInstance(base + "img/");
			// nanoTime makes the name unique, so no file cached on disk by an earlier run can
			// answer it.
			String name = "face/b6_" + System.nanoTime() + ".png";
			ImageView plain = new ImageView(activity);
			ImageViewParameter size = new ImageViewParameter();
			size.mIntWidth = 40;
			size.mIntHeigth = 20;
			loader.loadImagView(name, plain, size);
			waitFor("the plain image", () -> shown(plain) != null);
			assertEquals(40, shown(plain).getWidth());
			assertEquals(20, shown(plain).getHeight());
			// Exactly one download; the decoded 60×30 image was scaled to the requested 40×20.
			assertEquals(1, imageHits.get());
			assertTrue(new File(UtilFile.CACH_IMG_PATH + UtilFile.getFileName(name)).isFile());

			// The same picture again, as a circle: from disk, no second download.
			ImageView circle = new ImageView(activity);
			ImageViewParameter round = new ImageViewParameter();
			round.mIntWidth = round.mIntHeigth = 30;
			round.mBlnIsCicle = true;
			round.mIntCachSelf = 1;
			// A second load of the same name with different parameters; the hit count below proves
			// it came from disk.
			loader.loadImagView(name, circle, round);
			waitFor("the circle image", () -> shown(circle) != null);
			assertEquals(30, shown(circle).getWidth());
			// And plain once more: straight from memory.
			ImageView again = new ImageView(activity);
			// No wait here: a memory hit must set the drawable before loadImagView returns.
			loader.loadImagView(name, again, size);
			assertEquals(40, shown(again).getWidth());
			assertEquals(1, imageHits.get());

			// The older loader does the same job.
			ImageView older = new ImageView(activity);
			UtilCachImage.newInstance(base + "img/").loadImagView("face/b6_old_" + System.nanoTime() + ".png", older, size);
			waitFor("the older loader's image", () -> shown(older) != null);
			// A different name, so the older loader must download it, taking the count to two.
			assertEquals(2, imageHits.get());
		} finally {
			// Restored even on failure, so later tests see the application's own loaders again.
			ReflectionHelpers.setStaticField(UtilCachImageNew.class, "UTILE_IMAGE_CACH", appLoader);
			ReflectionHelpers.setStaticField(UtilCachImage.class, "UTILE_IMAGE_CACH", oldLoader);
		}
	}
}
