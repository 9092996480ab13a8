/*
 * Robolectric shadow for AssetManager: open() answers the h5game.properties asset with the UTF-8
 * bytes of the static properties field when that field is set, and passes every other call to the
 * real method. The field is static and shared by all tests, so a test that sets it has to clear it
 * afterwards.
 */
package rendavik.cs.com.rendavik;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-side setting: lets a test give h5game.properties other contents; null keeps the shipped file.
 */
@Implements(AssetManager.class)
public class ConfigAssets extends ShadowArscAssetManager14 {

    public static String properties;

    @RealObject
    private AssetManager assets;

    @Implementation
    protected InputStream open(String fileName) throws IOException {
        if (properties != null && fileName.equals("h5game.properties")) {
            return new ByteArrayInputStream(properties.getBytes(StandardCharsets.UTF_8));
        }
        // The @Direct reflector calls AssetManager's own open and bypasses this shadow, so the
        // call does not come back into this method.
        return reflector(AssetsReflector.class, assets).open(fileName);
    }

    @ForType(AssetManager.class)
    interface AssetsReflector {
        @Direct
        InputStream open(String fileName) throws IOException;
    }
}
