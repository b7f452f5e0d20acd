package com.galrotor.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountsTest {
	private Bubble bubble;
	private SharedPreferences prefs;
	private HttpServer server;
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		bubble = Robolectric.buildService(Bubble.class).create().get();
		idle();
		bubble.licensed = true;
		prefs = bubble.getSharedPreferences("bubblesettings", 0);
		prefs.edit().putInt("noofbubbles", 0).putInt("background2", 3).putBoolean("todo", true).commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
		AccessToken.setCurrentAccessToken(null);
	}

	private String serve(String path, byte[] body) {
		server.createContext(path, ex -> {
			asked.add(path + " " + ex.getRequestHeaders().getFirst("Authorization"));
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		return url(path);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start() {
		bubble.initialize(480, 800);
		idle();
	}

	private void send(Intent intent) {
		bubble.sendBroadcast(intent);
		idle();
	}

	private static Intent counts() {
		return new Intent("com.galrotor.bubbles.fbreceiver");
	}

	private List<Bubble2> of(int mode) {
		idle();
		List<Bubble2> found = new ArrayList<Bubble2>();
		for (Bubble2 b : bubble.bubbles)
			if (b.textMode == mode)
				found.add(b);
		return found;
	}

	private String text(int mode) {
		List<Bubble2> found = of(mode);
		assertEquals(1, found.size());
		return found.get(0).text;
	}

	private String plural(int id, int n) {
		return bubble.getResources().getQuantityString(id, n, n);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
	}

	private String pngs(String path) {
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return serve(path, out.toByteArray());
	}

	private static ContentValues contact(String id, String thumb, String pic) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("thumburl", thumb);
		v.put("profilepic", pic);
		return v;
	}

	@Test
	public void gmailCountAddsReplacesOrRemovesItsBubble() {
		prefs.edit().putInt("gmail_message", 3).commit();
		start();
		// the saved count, but no bubble yet
		send(counts().putExtra("gmail_message", "3"));
		Bubble2 three = of(8).get(0);
		assertEquals(plural(R.plurals.emails, 3), text(8));
		send(counts().putExtra("gmail_message", "3"));
		send(counts().putExtra("gmail_message", "x"));
		assertSame(three, of(8).get(0));
		send(counts().putExtra("gmail_message", "5"));
		assertEquals(plural(R.plurals.emails, 5), text(8));
		send(counts().putExtra("gmail_message", "0"));
		assertTrue(of(8).isEmpty());
	}

	@Test
	public void eachCountExtraShowsItsPluralText() {
		start();
		send(counts().putExtra("notification_counts", 2).putExtra("friend_requests_counts", 1)
				.putExtra("messages", 4).putExtra("twitter_message", "2").putExtra("mention", "1"));
		assertEquals(plural(R.plurals.events, 2), text(2));
		assertEquals(plural(R.plurals.friend_requests, 1), text(4));
		assertEquals(plural(R.plurals.messages, 4), text(3));
		assertEquals(plural(R.plurals.messages, 2), text(7));
		assertEquals(plural(R.plurals.mentions, 1), text(6));
		// twitter's and mentions' bubbles go on any update that is no number
		send(counts().putExtra("notification_counts", 0).putExtra("friend_requests_counts", 0)
				.putExtra("messages", 0).putExtra("twitter_message", "x").putExtra("mention", "x"));
		for (int mode : new int[] { 2, 4, 3, 7, 6 })
			assertTrue(of(mode).isEmpty());
	}

	@Test
	public void todoBroadcastAddsOrReplacesItsBubble() {
		start();
		send(counts().putExtra("todo_string", "Buy milk").putExtra("todo_id", 5L).putExtra("todo_type", 1));
		assertEquals("Buy milk", text(-8));
		send(counts().putExtra("todo_string", "Buy bread").putExtra("todo_id", 5L).putExtra("todo_type", 0));
		assertTrue(of(-8).isEmpty());
		assertEquals("Buy bread", text(-9));
		assertEquals(5, of(-9).get(0).startTime);
	}

	@Test
	public void instagramContactsBecomeLockedBubbles500msApart() throws Exception {
		String a = pngs("/a.png"), b = pngs("/b.png");
		ArrayList<ContentValues> list = new ArrayList<ContentValues>(Arrays.asList(contact("u11", a, b),
				contact("22", b, a), contact("33", a, url("/missing.png"))));
		start();
		send(counts().putParcelableArrayListExtra("insta_intent", list));
		await(() -> of(9).size() == 1);
		long first = System.currentTimeMillis();
		await(() -> of(9).size() == 2);
		assertTrue(System.currentTimeMillis() - first >= 300);
		Thread.sleep(800); // the third contact's image fails: no bubble
		List<Bubble2> locked = of(9);
		assertEquals(2, locked.size());
		assertEquals(11, locked.get(0).startTime);
		assertEquals(22, locked.get(1).startTime);
		assertEquals(bubble.getString(R.string.locked), locked.get(0).text);
	}

	@Test
	public void pollingShowsTheCountsOfSignedInSourcesThatAreOn() throws Exception {
		String feed = "<feed xmlns=\"http://purl.org/atom/ns#\"><title>Inbox</title><fullcount>3</fullcount></feed>";
		String contacts = "[{\"id\": \"7\", \"thumburl\": \"" + pngs("/t.png") + "\", \"profilepic\": \"" + pngs("/p.png") + "\"}]";
		prefs.edit().putBoolean("gmail", true).putString("anonymous_key", "g1")
				.putString("gmail_url", serve("/gmail", feed.getBytes()))
				.putBoolean("twitter", true).putString("twitter_token", "t1")
				.putString("twitter_url", serve("/tw", "{\"twitter_message\": \"2\", \"mention\": \"1\"}".getBytes()))
				.putBoolean("facebook", true).putString("facebook_url", serve("/fb", "{\"messages\": 4}".getBytes()))
				.putBoolean("instagram", true).putString("instagram_token", "i1")
				.putString("instagram_url", serve("/insta", contacts.getBytes())).commit();
		AccessToken.setCurrentAccessToken(new AccessToken("f1"));
		start();
		await(() -> of(8).size() + of(7).size() + of(6).size() + of(3).size() + of(9).size() == 5);
		assertEquals(plural(R.plurals.emails, 3), text(8));
		assertEquals(plural(R.plurals.mentions, 1), text(6));
		assertEquals(plural(R.plurals.messages, 4), text(3));
		assertTrue(asked.containsAll(Arrays.asList("/gmail Bearer g1", "/tw Bearer t1", "/fb Bearer f1", "/insta Bearer i1")));
	}

	@Test
	public void pollerAsksNoSourceThatIsOffOrSignedOut() throws Exception {
		prefs.edit().putBoolean("facebook", true).putString("facebook_url", serve("/fb", "{\"messages\":".getBytes()))
				.putBoolean("gmail", true).putString("gmail_url", serve("/gmail", new byte[0]))
				.putString("twitter_token", "t1").putString("twitter_url", serve("/tw", new byte[0]))
				.putString("instagram_token", "i1").putString("instagram_url", serve("/insta", new byte[0])).commit();
		AccessToken.setCurrentAccessToken(new AccessToken("f1"));
		Robolectric.buildService(Poller.class).create().startCommand(0, 1);
		await(() -> asked.size() == 1);
		Thread.sleep(500);
		// the broken reply broadcasts nothing
		for (Intent sent : shadowOf(bubble.getApplication()).getBroadcastIntents())
			assertNotEquals("com.galrotor.bubbles.fbreceiver", sent.getAction());
		assertEquals(new HashSet<String>(Arrays.asList("/fb Bearer f1")), new HashSet<String>(asked));
	}
}
