/*
 * Tests the download manager under Robolectric against a local server created on first use. Each
 * test queues url and file pairs in order, starts the manager, and reads the results for each
 * position from its task store: file, percent progress and error code. Tests poll until the last
 * position has a file. The cases are sequential success, an HTTP error that does not stop later
 * positions, and a file error that is retried once.
 */
package com.zentero.framework.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.Await;
import testutil.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	LocalHttpServer server;
	DownloadManager m;
	DownloadManager.TaskStore store;

	byte[] serve(String path) throws Exception {
		if (server == null) server = new LocalHttpServer();
		// The body length depends on the path and the random seed is the path's hash, so each path
		// gets its own repeatable content to compare the bytes against.
		byte[] b = new byte[10000 + path.length()];
		new Random(path.hashCode()).nextBytes(b);
		server.respond(path, 200, b);
		return b;
	}

	void run(Object... urlsAndFiles) {
		m = new DownloadManager(RuntimeEnvironment.getApplication());
		store = DownloadManager.getTaskStore(m);
		// Arguments alternate url then file, and store positions follow the order in which they
		// were added.
		for (int i = 0; i < urlsAndFiles.length; i += 2) m.addDownload((String) urlsAndFiles[i], (File) urlsAndFiles[i + 1]);
		m.start();
	}


	@After
	public void close() {
		server.close();
	}

	@Test
	public void downloadsEachPositionInTurn() throws Exception {
		String[] p = {"/a", "/bb", "/ccc"};
		byte[][] body = new byte[3][];
		File[] f = new File[3];
		Object[] args = new Object[6];
		for (int i = 0; i < 3; i++) {
			body[i] = serve(p[i]);
			f[i] = new File(tmp.getRoot(), "f" + i);
			args[2 * i] = server.url(p[i]);
			args[2 * i + 1] = f[i];
		}
		run(args);
		// Waiting only for position 2 is enough because positions run in turn. Each position must
		// then have its file, the full content, progress 100 and no error.
		Await.until(() -> store.getFile(2) != null);
		for (int i = 0; i < 3; i++) {
			assertEquals(f[i], store.getFile(i));
			assertArrayEquals(body[i], Files.readAllBytes(f[i].toPath()));
			assertEquals(100f, store.getProgress(i), 0f);
			assertNull(store.getErrorCode(i));
		}
	}

	@Test
	public void failureIsRecordedAndNextPositionRuns() throws Exception {
		byte[] b = serve("/ok");
		server.respond("/missing", 404, "no".getBytes());
		File f = tmp.newFile(), missing = new File(tmp.getRoot(), "missing");
		// The 404 is stored as error code 404 at position 0, with no file, progress 0 and nothing
		// left on disk, and position 1 still downloads.
		run(server.url("/missing"), missing, server.url("/ok"), f);
		Await.until(() -> store.getFile(1) != null);
		assertEquals(Integer.valueOf(404), store.getErrorCode(0));
		assertNull(store.getFile(0));
		assertFalse(missing.exists());
		assertEquals(0f, store.getProgress(0), 0f);
		assertArrayEquals(b, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void fileErrorIsRetriedOnce() throws Exception {
		serve("/ok");
		AtomicInteger hits = new AtomicInteger();
		server.handle("/x", e -> {
			hits.incrementAndGet();
			e.sendResponseHeaders(200, 2);
			e.getResponseBody().write("ab".getBytes());
			e.close();
		});
		// A target inside a directory that does not exist makes the write fail. Error code 10 is
		// recorded and the server is hit twice, so the file error is retried once before the next
		// position runs.
		run(server.url("/x"), new File(tmp.getRoot(), "no/such/dir"), server.url("/ok"), tmp.newFile());
		Await.until(() -> store.getFile(1) != null);
		assertEquals(Integer.valueOf(10), store.getErrorCode(0));
		assertEquals(2, hits.get());
	}
}
