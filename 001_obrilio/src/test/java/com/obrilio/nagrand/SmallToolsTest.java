package com.obrilio.nagrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.IconProvider;
import com.obrilio.nagrand.io.CacheAsyncHttpClient;
import com.obrilio.nagrand.io.FileCacheMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J29: the small tools run on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmallToolsTest {

    @Test
    public void fileCacheMethodRemovesOldFilesThenAll() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http/cache");
        FileCacheMethod method = new FileCacheMethod(folder.getAbsolutePath());
        assertTrue(folder.isDirectory());
        File old = new File(folder, "old");
        File recent = new File(folder, "recent");
        assertTrue(old.createNewFile() && recent.createNewFile());
        old.setLastModified(1000);
        recent.setLastModified(5000);
        new CacheAsyncHttpClient("http://127.0.0.1/").reset(method);

        method.remove(2000);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        method.removeAll();
        assertEquals(0, folder.list().length);
    }

    @Test
    public void iconProviderAnswersFromItsCacheOrReportsTheFailure() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icons");
        IconProvider provider = new IconProvider("http://127.0.0.1:1/", folder.getAbsolutePath());
        assertTrue(new File(folder, "shop.png").createNewFile());
        final Object[] answer = new Object[2];
        IconProvider.OnIconComplete listener = new IconProvider.OnIconComplete() {
            @Override
            public void onIconComplete(DataSource.ResourceState state, String path) {
                answer[0] = state;
                answer[1] = path;
            }
        };

        provider.icon("shop.png", listener);
        assertEquals(DataSource.ResourceState.CACHE, answer[0]);
        assertEquals(new File(folder, "shop.png").getAbsolutePath(), answer[1]);
        provider.icon("missing.png", listener);
        assertEquals(DataSource.ResourceState.REQUEST_ERROR, answer[0]);
        assertNull(answer[1]);
    }
}
