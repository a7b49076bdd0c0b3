/*
 * Keeps three settings in the per-user Preferences node photoScaler and mirrors them to
 * preferences.xml in the working directory: the input image folder, the scaled image folder and
 * the JPEG compression quality. The constructor either clears that node and imports the file, or
 * stores the defaults and writes the file at once. Getters fall back to the default fields when a
 * key is missing. Setters change only the node, so the file shows their values only after save()
 * runs.
 */
package htb.photo.scaler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class Configuration {

    private static final String FILE_NAME = "preferences.xml";
    private static final String ROOT_NODE_FOR_THIS_APPLICATION = "photoScaler";
    private static final String INPUT_IMAGE_DIR_KEY = "inputImageDir";
    private static final String SCALED_IMAGE_DIR_KEY = "scaledImageDir";
    private static final String COMPRESSION_KEY = "compression";
    private final String inputImageDirDefault = "inputPhotos";
    private final String scaledImageDirDefault = "photos";
    private final float compressionDefault = 0.8f;
    /**
     * The node lives in the user's Preferences store, so values can outlast a run even without the
     * XML file.
     */
    private Preferences rootPrefs = Preferences.userRoot().node(ROOT_NODE_FOR_THIS_APPLICATION);
    private static final Logger LOG = Logger.getLogger(Configuration.class.getName());

    /**
     * Loads the preferences file from the working directory, or creates it
     * with default values if it does not exist.
     */
    public Configuration() {
        Path myDir = Paths.get(".");
        Path prefsFile = myDir.resolve(FILE_NAME);
        if (Files.exists(prefsFile)) {
            LOG.info("Reading configuration from " + prefsFile + " at " + myDir.toAbsolutePath());
            try {
                // Emptying the node first keeps keys left by an earlier run from mixing with the
                // file's contents.
                rootPrefs.clear();
                try (InputStream is = Files.newInputStream(prefsFile, StandardOpenOption.READ)) {
                    Preferences.importPreferences(is);
                }
                LOG.info("Read configuration from " + prefsFile);
            } catch (IOException | InvalidPreferencesFormatException | BackingStoreException ex) {
                // A failed read still builds the object, and the getters then return whatever was
                // imported or the defaults.
                Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            LOG.info("Creating default configuration");
            setInputImageDir(inputImageDirDefault);
            setScaledImageDir(scaledImageDirDefault);
            setCompression(compressionDefault);
            this.save();
        }
    }

    public final void save() {
        Path myDir = Paths.get(".");
        Path writeFile = myDir.resolve(FILE_NAME);
        try {
            // Flushing pushes pending puts to the backing store before exportSubtree writes the
            // node as XML.
            rootPrefs.flush();
            try (OutputStream os = Files.newOutputStream(writeFile, StandardOpenOption.CREATE)) {
                rootPrefs.exportSubtree(os);
            }
            LOG.log(Level.INFO, "Saved preference values to " + writeFile);
        } catch (IOException | BackingStoreException ex) {
            LOG.log(Level.SEVERE, "problem saving preferences file ", ex);
        }
    }

    public String getInputImageDir() {
        return rootPrefs.get(INPUT_IMAGE_DIR_KEY, inputImageDirDefault);
    }

    public final void setInputImageDir(String imageDir) {
        rootPrefs.put(INPUT_IMAGE_DIR_KEY, imageDir);
    }

    public String getScaledImageDir() {
        return rootPrefs.get(SCALED_IMAGE_DIR_KEY, scaledImageDirDefault);
    }

    public final void setScaledImageDir(String scaledImageDir) {
        rootPrefs.put(SCALED_IMAGE_DIR_KEY, scaledImageDir);
    }

    public final float getCompression() {
        // A stored value that does not parse as a float also yields the 0.8 default.
        return rootPrefs.getFloat(COMPRESSION_KEY, compressionDefault);
    }

    public final void setCompression(float compression) {
        rootPrefs.putFloat(COMPRESSION_KEY, compression);
    }
}
