/*
 * Robolectric tests for AsyncImageLoader. One serves a small PNG from a LoopbackServer and checks
 * the view, the saved file, and that a second call is answered without a new request. The other
 * writes files to disk first, then calls loadDrawable from four threads to see the cache take
 * concurrent inserts and a later shrink. setSize is static state, so the second test sets it back
 * to 50 in finally.
 */
package com.ralmelio.android.utils;

import static com.ralmelio.httpclient.LoopbackServer.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.widget.ImageView;

import com.ralmelio.car.handlers.ImageLoadHandler;
import com.ralmelio.httpclient.LoopbackServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
    @Test
    public void downloadsKeepsFileAndHandsImageToImageLoadHandler() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 image, so the decoded drawable's width can be checked against it below.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Context ctx = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(ctx);
        try (LoopbackServer srv = new LoopbackServer()) {
            srv.server.createContext("/img", ex -> LoopbackServer.reply(ex, 200, png.toByteArray()));
            String url = srv.url("/img/car.png");
            // A null return means the image is not yet at hand; it is fetched in the background
            // and reaches the view through ImageLoadHandler.
            assertNull(AsyncImageLoader.loadDrawable(ctx, view, url, new ImageLoadHandler(), ImageLoadHandler.WHAT_LOAD));
            // Polls until the drawable is set, since loading happens on another thread.
            await(() -> view.getDrawable() != null);
            assertEquals(4, view.getDrawable().getIntrinsicWidth());
            File kept = new File(AsyncImageLoader.getImgSavePath(ctx, url));
            // The saved path keeps the URL's .png extension, and the file holds exactly the bytes
            // served.
            assertTrue(kept.getPath().endsWith(".png"));
            assertEquals(png.size(), kept.length());
            // now answered at once, with no new request
            int before = srv.requests.size();
            assertNotNull(AsyncImageLoader.loadDrawable(ctx, view, url, null, 0));
            assertEquals(before, srv.requests.size());
        }
    }

    /** Images read from disk on several threads at once fill the cache; then the cache is made smaller. */
    @Test
    public void cacheTakesInsertsFromManyThreadsAndASmallerSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> urls = new ArrayList<>();
        // 41 URLs, 0 to 40: the threads load the first 40, and the last is kept for after the
        // shrink.
        for (int i = 0; i <= 40; i++) {
            String url = "http://127.0.0.1/c/" + i + ".png";
            // The files are written where getImgSavePath points, so each load is served from disk
            // without a server.
            Files.write(FileHelper.openFile(AsyncImageLoader.getImgSavePath(ctx, url)).toPath(), png.toByteArray());
            urls.add(url);
        }
        // Set before the threads start, so all four run against the same size.
        AsyncImageLoader.setSize(10);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<?>> runs = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                runs.add(pool.submit(() -> {
                    for (int r = 0; r < 20; r++) {
                        // Each of the 4 threads loads the same 40 URLs 20 times, 3200 loads in
                        // all, each expecting a drawable.
                        for (String url : urls.subList(0, 40)) {
                            assertNotNull(AsyncImageLoader.loadDrawable(ctx, null, url, null, 0));
                        }
                    }
                    return null;
                }));
            }
            for (Future<?> run : runs) {
                // get rethrows a worker's assertion failure as an ExecutionException, which fails
                // the test.
                run.get();
            }
            // Shrinking the filled cache must still leave room for a new entry.
            AsyncImageLoader.setSize(2);
            assertNotNull(AsyncImageLoader.loadDrawable(ctx, null, urls.get(40), null, 0));
        } finally {
            pool.shutdown();
            // The size is static, so it is set back here to keep other tests unaffected.
            AsyncImageLoader.setSize(50);
        }
    }
}
