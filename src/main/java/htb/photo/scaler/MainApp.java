/*
 * Runs as a JavaFX application that opens no window. The start method applies named command-line
 * parameters such as --input=, --output= and --compression= to the Configuration and reads the
 * primary screen size. It then scales every .jpg or .JPG file below the input folder to fit that
 * size, writes each one as a JPEG under the output folder with the same relative path, and ends
 * the process. The Configuration is built with the instance, so preferences.xml is read or created
 * before start runs.
 */
package htb.photo.scaler;

import htb.photo.utils.FileUtils;
import htb.photo.utils.GraphicsUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

public class MainApp extends Application {

    protected final Configuration config = new Configuration();
    private static final Logger LOG = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());

    @Override
    public void start(Stage stage) throws Exception {
        Application.Parameters parameters = getParameters();
        // Only keys given on the command line replace loaded values. A non-numeric compression
        // makes Float.valueOf throw NumberFormatException out of start.
        setConfiguration(parameters.getNamed());

        Screen screen = Screen.getPrimary();
        // Casting truncates the screen bounds. On a 1920 x 1080 screen, photos are scaled to fit
        // 1920 x 1080.
        int maxHeight = (int) screen.getBounds().getHeight();
        int maxWidth = (int) screen.getBounds().getWidth();

        LOG.info("Screen size is " + maxWidth + " x " + maxHeight);
        scaleImages(maxWidth, maxHeight);
        // No stage is ever shown, so the process is ended explicitly once scaling is done.
        System.exit(0);
    }

    /**
     * Launches the application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }

    private void setConfiguration(Map<String, String> paraMap) {
        if (paraMap.containsKey("input")) {
            config.setInputImageDir(paraMap.get("input"));
        }
        if (paraMap.containsKey("output")) {
            config.setScaledImageDir(paraMap.get("output"));
        }
        if (paraMap.containsKey("compression")) {
            config.setCompression(Float.valueOf(paraMap.get("compression")));
        }
    }

    private void scaleImages(int width, int height) {
        LOG.log(Level.INFO, "Searching for photos in " + config.getInputImageDir());

        // The list includes the input folder and its subfolders, which fail the suffix test and
        // are only logged. An unreadable folder gives an empty list, so nothing is done.
        for (Path path : FileUtils.getPaths(config.getInputImageDir())) {
            String fileName = path.toFile().getName();
            if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG")) {
                // Dropping the first name element makes the path relative to the input folder.
                // With the defaults, inputPhotos/trip/a.jpg becomes trip/a.jpg and is written to
                // photos/trip/a.jpg.
                Path localPath = path.subpath(1, path.getNameCount());
                Path outputPath = Paths.get(config.getScaledImageDir(), localPath.toString());
                // Skipping existing outputs lets reruns process only new photos.
                if (!Files.exists(outputPath)) {
                    // An empty result means the file could not be read as an image. GraphicsUtils
                    // has already logged it, so it is skipped here.
                    Optional<BufferedImage> optionalImage = GraphicsUtils.scaleImage(path, width, height);
                    if (optionalImage.isPresent()) {
                        try {
                            Files.createDirectories(outputPath.getParent());
                            writeImage(optionalImage.get(), config.getCompression(), outputPath.toFile());
                            LOG.log(Level.INFO, "File " + path + " size reduced from " + path.toFile().length() + " to " + outputPath.toFile().length());
                        } catch (IOException ex) {
                            LOG.log(Level.WARNING, "Unable to write scaled image to " + outputPath, ex);
                        }
                    }
                } else {
                    LOG.log(Level.FINE, "Scaled image already exists: {0}", outputPath);
                }
            } else {
                LOG.log(Level.INFO, "Not processing file " + path);
            }
        }
    }

    private void writeImage(BufferedImage image, float quality, File outputFile) throws IOException {

        try {
            // get the first image writer for JPG format
            ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
            // setCompressionQuality expects a value from 0.0 to 1.0 and throws
            // IllegalArgumentException otherwise, which this method does not catch.
            ImageWriteParam jpgWriteParam = jpgWriter.getDefaultWriteParam();

            // use explicitly set compression
            jpgWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

            // set the compression quality
            jpgWriteParam.setCompressionQuality(quality);

            IIOImage outputImage = new IIOImage(image, null, null);
            // The stream closes before the writer is disposed and before the catch deletes the
            // file.
            try (FileImageOutputStream outputStream = new FileImageOutputStream(outputFile)) {
                jpgWriter.setOutput(outputStream);
                jpgWriter.write(null, outputImage, jpgWriteParam);
            } finally {
                jpgWriter.dispose();
            }
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Unable to write image to file " + outputFile.getName(), ex);
            // A partly written file would pass as done on later runs, and the caller must not log
            // success.
            Files.deleteIfExists(outputFile.toPath());
            throw ex;
        }
    }
}
