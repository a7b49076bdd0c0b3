package htb.photo.utils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.util.Duration;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

/**
 * Graphics utility methods. Provides transitions for JavaFX slideshow. Converts
 * AWT images to JavaFX images. Scales images.
 */
public class GraphicsUtils {

    /**
     * One shared Random drives every random choice in this class.
     */
    private static final Random random = new Random();
    private static final Logger LOG = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());

    /**
     * Get a simple FadeTransition from the given imageview that fades out over
     * the given transitionTime.
     *
     * @param imageView
     * @param transitionTime
     * @return
     */
    public static Transition getSimpleFadeOut(ImageView imageView, int transitionTime) {
        // The duration is in whole seconds. Opacity goes from fully visible to invisible.
        FadeTransition fadeOut = new FadeTransition(Duration.seconds(transitionTime), imageView);
        fadeOut.setFromValue(1);
        fadeOut.setToValue(0);
        return fadeOut;
    }

    /**
     * Get a combined transition from the given imageview that fades out and
     * scales to the given scaleFactor over the given transitionTime.
     *
     * @param imageView
     * @param scaleFactor
     * @param transitionTime
     * @return
     */
    public static Transition getFadeOut(ImageView imageView, double scaleFactor, int transitionTime) {
        ScaleTransition scale = new ScaleTransition(Duration.seconds(transitionTime), imageView);
        scale.setInterpolator(Interpolator.EASE_OUT);
        scale.setFromX(1);
        scale.setFromY(1);
        scale.setToX(scaleFactor);
        scale.setToY(scaleFactor);
        // combine these effects
        Transition fadeOut = GraphicsUtils.getSimpleFadeOut(imageView, transitionTime);
        // Scale and fade share the same duration, so the view shrinks or grows while it fades. A
        // scaleFactor of 1 gives a plain fade.
        return new ParallelTransition(scale, fadeOut);

    }

    /**
     * Get a FadeTransition that fades in the given image over one and a half
     * times the given transitionTime.
     *
     * @param imageView
     * @param transitionTime
     * @return
     */
    public static Transition getFadeIn(ImageView imageView, int transitionTime) {
        // For example, transitionTime 2 gives a 3-second fade-in, so the incoming image is still
        // appearing after a 2-second fade-out has ended.
        FadeTransition fadeIn = new FadeTransition(Duration.seconds(transitionTime * 1.5), imageView);
        fadeIn.setFromValue(0);
        fadeIn.setToValue(1);
        return fadeIn;
    }

    /**
     * Get a scale transition for the given imageview that performs a randomly
     * chosen ken burns effect over the given duration.
     *
     * @param imageView
     * @param duration
     * @return
     */
    public static ScaleTransition getRandomScaleTransition(ImageView imageView, Duration duration) {
        ScaleTransition kenBurns = new ScaleTransition(duration, imageView);
        kenBurns.setInterpolator(Interpolator.EASE_BOTH);
        double initialSize = 1;
        double finalSize = 1;
        // nextInt(3) yields 0, 1 or 2. 0 falls to the default, so each effect is picked about one
        // time in three. Every effect ends at scale 1, the natural size.
        int i = random.nextInt(3);
        switch (i) {
            case 1:
                // start zoomed out and zoom in
                initialSize = 0.8;
                finalSize = 1;
                break;
            case 2:
                // start zoomed in and zoom out
                initialSize = 1.3;
                finalSize = 1;
                break;
            default:
                // no zoom
                initialSize = 1.0;
                finalSize = 1;
                break;
        }
        kenBurns.setFromX(initialSize);
        kenBurns.setFromY(initialSize);
        kenBurns.setToX(finalSize);
        kenBurns.setToY(finalSize);

        return kenBurns;
    }

    /**
     * Get a combined transition for the given anchorpane that fades it in,
     * shows it, fades it out and then pauses for the given transitionTime.
     *
     * @param anchorPane
     * @param transitionTime
     * @return
     */
    public static SequentialTransition getLabelTransition(AnchorPane anchorPane, int transitionTime) {
        // Total length is 1 + 3 + 1 + transitionTime seconds, for example 7 seconds for
        // transitionTime 2.
        FadeTransition fadeinLabel = new FadeTransition(Duration.seconds(1), anchorPane);
        fadeinLabel.setFromValue(0);
        fadeinLabel.setToValue(1);

        FadeTransition fadeoutLabel = new FadeTransition(Duration.seconds(1), anchorPane);
        fadeoutLabel.setFromValue(1);
        fadeoutLabel.setToValue(0);

        // From and to are both 1, so this acts as a 3-second hold at full opacity.
        FadeTransition showLabel = new FadeTransition(Duration.seconds(3), anchorPane);
        showLabel.setFromValue(1);
        showLabel.setToValue(1);

        // combine these effects
        PauseTransition pauseTransition = new PauseTransition(Duration.seconds(transitionTime));
        SequentialTransition fadeInOutLabel
                = new SequentialTransition(fadeinLabel, showLabel, fadeoutLabel, pauseTransition);
        return fadeInOutLabel;
    }

    /**
     * Get a random fancy sequential transition built from the given image views
     * and parameters.
     *
     * @param fadein
     * @param fadeout
     * @param kenBurns
     * @param fadeInOutLabel
     * @param current
     * @param transitionTime
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static SequentialTransition getRandomFancySequentialTransition(Transition fadein, Transition fadeout, Transition kenBurns, Transition fadeInOutLabel, ImageView current, int transitionTime, double maxWidth, double maxHeight) {
        // nextInt(9) yields 0 to 8. 0 to 7 pick a fly direction and 8 picks the plain fade, each
        // with a chance of one in nine.
        return GraphicsUtils.getFancySequentialTransition(random.nextInt(9), fadein, fadeout, kenBurns, fadeInOutLabel, current, transitionTime, maxWidth, maxHeight);
    }

    /**
     * Get a fancy sequential transition built from the given image views and
     * parameters.
     *
     * @param i
     * @param fadein
     * @param fadeout
     * @param kenBurns
     * @param fadeInOutLabel
     * @param current
     * @param transitionTime
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static SequentialTransition getFancySequentialTransition(int i, Transition fadein, Transition fadeout, Transition kenBurns, Transition fadeInOutLabel, ImageView current, int transitionTime, double maxWidth, double maxHeight) {
        // Every case has the same shape: the fade-in runs in parallel with the outgoing motion and
        // fade-out, then the ken burns effect plays, then the label. The direction cases differ
        // only in the translate offsets.
        SequentialTransition st;
        switch (i) {
            case 0:
                // fly right
                TranslateTransition tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                // setByX moves relative to the current position. A full screen width moves an
                // image starting at the origin entirely off screen.
                tt.setByX(maxWidth);
                ParallelTransition pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 1:
                // fly down
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByY(maxHeight);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 2:
                // fly left
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByX(-maxWidth);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 3:
                // fly up
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByY(-maxHeight);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 4:
                // down and right
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByX(maxWidth);
                tt.setByY(maxHeight);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 5:
                // up and left
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByX(-maxWidth);
                tt.setByY(-maxHeight);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 6:
                // up and right
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByX(maxWidth);
                tt.setByY(-maxHeight);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            case 7:
                // down and left
                tt = new TranslateTransition(Duration.seconds(transitionTime), current);
                tt.setByX(-maxWidth);
                tt.setByY(maxHeight);
                pt = new ParallelTransition(tt, fadeout);
                st = new SequentialTransition(new ParallelTransition(fadein, pt), kenBurns, fadeInOutLabel);
                break;
            default:
                // just fade out and in
                st = new SequentialTransition(new ParallelTransition(fadein, fadeout), kenBurns, fadeInOutLabel);
                break;
        }
        return st;
    }

    /**
     * Convenience converter from BufferedImage to JavaFX ImageView.
     *
     * @param image
     * @return
     */
    public static ImageView fromBufferedImage(BufferedImage image) {
        WritableImage wr = null;
        if (image != null) {
            // Copies one pixel at a time. getRGB returns ARGB in the default sRGB model, which is
            // the format setArgb expects.
            wr = new WritableImage(image.getWidth(), image.getHeight());
            PixelWriter pw = wr.getPixelWriter();
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    pw.setArgb(x, y, image.getRGB(x, y));
                }
            }
        }

        // A null image yields an ImageView with no image rather than an exception.
        return new ImageView(wr);
    }

    public static BufferedImage scaleImage(BufferedImage srcImage, int width, int height) {
        BufferedImage retVal;
        // only resize when the image is more than 10% larger than the target
        if (srcImage.getWidth() > width * 1.1 || srcImage.getHeight() > height * 1.1) {
            LOG.info("Re-sizing image from " + srcImage.getWidth() + "x" + srcImage.getHeight() + " to " + width + "x" + height);
            // imgscalr keeps the aspect ratio. Fitting the side whose ratio to the target is larger
            // makes the result fit within width x height.
            Scalr.Mode mode = srcImage.getWidth() * height > srcImage.getHeight() * width ? Scalr.Mode.FIT_TO_WIDTH : Scalr.Mode.FIT_TO_HEIGHT;
            retVal = Scalr.resize(srcImage, Scalr.Method.ULTRA_QUALITY, mode, width, height);

        } else {
            retVal = srcImage;
        }
        return retVal;
    }

    public static Optional<BufferedImage> scaleImage(Path path, int width, int height) {
        Optional<BufferedImage> retVal;
        try {
            BufferedImage image = ImageIO.read(path.toFile());
            // ImageIO.read returns null rather than throwing when no registered reader recognises
            // the file.
            if (image == null) {
                LOG.log(Level.WARNING, "Unable to read image from " + path);
                return Optional.empty();
            }
            retVal = Optional.of(scaleImage(image, width, height));
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Unable to read image from " + path, ex);
            retVal = Optional.empty();
        }
        return retVal;
    }
}
