/*
 * Runs MainApp end to end in a separate java process on a temporary folder of generated JPEGs,
 * then checks the scaled copies, the files it leaves alone and the preferences.xml it writes. The
 * run helper builds the command line from the code locations of JavaFX, MainApp and Scalr and
 * fails unless the process exits with 0. The test calls run twice, first with input and output
 * options and then with none after editing preferences.xml, so the second run depends on the file
 * the first one left in the working folder.
 */
package htb.photo.scaler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Application;
import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program in a child JVM, since start ends with System.exit. It needs the display that
 * the README's test command provides.
 */
public class MainAppTest {

    @TempDir
    Path work;

    @Test
    public void scalesPhotosOnceAndReadsPreferences() throws Exception {
        Path out = work.resolve("out");
        // Sits in a subfolder, so the test also checks that out mirrors the folder tree; at
        // 4000x3000 it must shrink to the screen size.
        writeJpg(work.resolve("in/sub/big.jpg"), 4000, 3000);
        writeJpg(work.resolve("in/small.jpg"), 200, 100);
        writeJpg(work.resolve("in/old.jpg"), 4000, 3000);
        Files.writeString(work.resolve("in/notes.txt"), "not a photo");
        Files.createDirectories(out);
        Files.writeString(out.resolve("old.jpg"), "kept");

        String log = run("--input=in", "--output=" + out);
        // The program prints the screen size it scales to, and the big image must fit within both
        // of those numbers.
        Matcher screen = Pattern.compile("Screen size is (\\d+) x (\\d+)").matcher(log);
        assertTrue(screen.find(), log);
        BufferedImage big = ImageIO.read(out.resolve("sub/big.jpg").toFile());
        assertTrue(big.getWidth() <= Integer.parseInt(screen.group(1)), log);
        assertTrue(big.getHeight() <= Integer.parseInt(screen.group(2)), log);
        assertTrue(big.getWidth() < 4000, log);
        BufferedImage small = ImageIO.read(out.resolve("small.jpg").toFile());
        // At 200x100 the image is already within any screen, so it keeps its size.
        assertEquals("200x100", small.getWidth() + "x" + small.getHeight());
        assertEquals("kept", Files.readString(out.resolve("old.jpg")));
        assertFalse(Files.exists(out.resolve("notes.txt")));
        // The file is read from work because run starts the process in that folder.
        String prefs = Files.readString(work.resolve("preferences.xml"));
        assertTrue(prefs.contains("<entry key=\"compression\" value=\"0.8\"/>"), prefs);
        assertTrue(prefs.contains("<entry key=\"inputImageDir\" value=\"inputPhotos\"/>"), prefs);
        assertTrue(prefs.contains("<entry key=\"scaledImageDir\" value=\"photos\"/>"), prefs);

        // Points inputImageDir at other, so the run without options can only find next.jpg through
        // the edited preferences and must write it to the default photos folder.
        Files.writeString(work.resolve("preferences.xml"), prefs.replace("\"inputPhotos\"", "\"other\""));
        writeJpg(work.resolve("other/next.jpg"), 300, 200);
        log = run();
        assertTrue(Files.exists(work.resolve("photos/next.jpg")), log);
    }

    private String run(String... options) throws Exception {
        String modules = location(Application.class) + File.pathSeparator + location(javafx.beans.Observable.class);
        String classes = location(MainApp.class) + File.pathSeparator + location(Scalr.class);
        // Points java.util.prefs at a folder under work, so each run reads and writes preference
        // nodes only there.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.util.prefs.userRoot=" + work.resolve("userPrefs"), "--module-path", modules,
                "--add-modules", "javafx.graphics", "-cp", classes, MainApp.class.getName());
        builder.command().addAll(List.of(options));
        Process process = builder.directory(work.toFile()).redirectErrorStream(true).start();
        // Reads all of the merged output before waitFor, so the child cannot stall on a full
        // output pipe.
        String log = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), log);
        return log;
    }

    private static String location(Class<?> type) throws Exception {
        // Turns the code source URL into a file path, which is either a jar or a classes folder.
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }

    private static void writeJpg(Path path, int width, int height) throws Exception {
        Files.createDirectories(path.getParent());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", path.toFile());
    }
}
