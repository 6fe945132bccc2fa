/*
 * Robolectric test of the engine singleton. Starting it with a license creates the cache and icon
 * folders under external storage and records them, with the OS name, as properties. addProperty
 * ignores a pair whose key or value is null.
 */
package com.obrilio.nagrand.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void startWithLicenseMakesTheCacheFoldersAndSetsTheProperties() {
        Engine engine = Engine.getInstance();
        engine.startWithLicense("any key", RuntimeEnvironment.getApplication());

        File cache = new File(Environment.getExternalStorageDirectory(), "Nagrand/cache");
        assertEquals(cache.getAbsolutePath(), engine.getProperty("cache_folder"));
        assertEquals(new File(cache, "icon").getAbsolutePath(), engine.getProperty("cache_icon_folder"));
        assertTrue(new File(cache, "icon").isDirectory());
        assertEquals("Android", engine.getProperty("OS"));
        // getInstance returns the same object after the start as before it.
        assertEquals(Engine.getInstance(), engine);

        // A null value or a null key is dropped instead of stored, so both reads give null, while
        // the full pair stored afterwards is kept.
        engine.addProperty("key", null);
        engine.addProperty(null, "value");
        assertNull(engine.getProperty("key"));
        assertNull(engine.getProperty(null));
        engine.addProperty("key", "value");
        assertEquals("value", engine.getProperty("key"));
    }
}
