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
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Context ctx = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(ctx);
        try (LoopbackServer srv = new LoopbackServer()) {
            srv.server.createContext("/img", ex -> LoopbackServer.reply(ex, 200, png.toByteArray()));
            String url = srv.url("/img/car.png");
            assertNull(AsyncImageLoader.loadDrawable(ctx, view, url, new ImageLoadHandler(), ImageLoadHandler.WHAT_LOAD));
            await(() -> view.getDrawable() != null);
            assertEquals(4, view.getDrawable().getIntrinsicWidth());
            File kept = new File(AsyncImageLoader.getImgSavePath(ctx, url));
            assertTrue(kept.getPath().endsWith(".png"));
            assertEquals(png.size(), kept.length());
            // now answered at once, with no new request
            int before = srv.requests.size();
            assertNotNull(AsyncImageLoader.loadDrawable(ctx, view, url, null, 0));
            assertEquals(before, srv.requests.size());
        }
    }
}
