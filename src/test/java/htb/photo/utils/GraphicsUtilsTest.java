/*
 * Tests GraphicsUtils. Scaling is checked on in-memory and on-disk images, and the JavaFX
 * transition builders by the structure, offsets and lengths they return. Pixels copied into an
 * ImageView are also checked.
 */
package htb.photo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GraphicsUtilsTest {

    @Test
    public void scaleImageResizesOnlyPastTenPercentAndFitsTarget() {
        // 110 is exactly 10% over the width of 100, so the same instance comes back unchanged. 111
        // is past that, so it scales to 100 wide and 50*100/111 rounds down to 45 high.
        BufferedImage within = new BufferedImage(110, 50, BufferedImage.TYPE_INT_RGB);
        assertSame(within, GraphicsUtils.scaleImage(within, 100, 100));
        assertSize(100, 45, GraphicsUtils.scaleImage(new BufferedImage(111, 50, BufferedImage.TYPE_INT_RGB), 100, 100));
        // landscape, but narrower in shape than the target: the height binds
        assertSize(144, 108, GraphicsUtils.scaleImage(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), 192, 108));
        // Portrait: the height binds at 108, and 200*108/300 gives 72.
        assertSize(72, 108, GraphicsUtils.scaleImage(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), 192, 108));
    }

    @Test
    public void scaleImageOfUnreadableFileIsEmpty(@TempDir Path dir) throws Exception {
        Path text = Files.writeString(dir.resolve("text.jpg"), "not a photo");
        // Neither a file that is not an image nor a missing file throws; both give an empty
        // result.
        assertTrue(GraphicsUtils.scaleImage(text, 10, 10).isEmpty());
        assertTrue(GraphicsUtils.scaleImage(dir.resolve("missing.jpg"), 10, 10).isEmpty());
    }

    @Test
    public void fancySequentialTransitionMovesByCase() {
        // Row i holds the byX and byY expected for case i, built from the distances 10 and 20 that
        // fancy passes in.
        double[][] offsets = {{10, 0}, {0, 20}, {-10, 0}, {0, -20}, {10, 20}, {-10, -20}, {10, -20}, {-10, 20}};
        for (int i = 0; i < offsets.length; i++) {
            SequentialTransition st = fancy(i);
            // The move is found three levels down: the first child of the sequence is a parallel
            // transition, its second child is the outgoing parallel transition, and that one's
            // first child is the translate.
            ParallelTransition outgoing = (ParallelTransition) ((ParallelTransition) st.getChildren().get(0)).getChildren().get(1);
            TranslateTransition move = (TranslateTransition) outgoing.getChildren().get(0);
            assertEquals(offsets[i][0], move.getByX(), "case " + i);
            assertEquals(offsets[i][1], move.getByY(), "case " + i);
        }
        // Case 8 is outside the eight moving cases, so it must only fade, with two children and no
        // translate.
        ParallelTransition fade = (ParallelTransition) fancy(8).getChildren().get(0);
        assertEquals(2, fade.getChildren().size());
        assertTrue(fade.getChildren().stream().noneMatch(TranslateTransition.class::isInstance));
    }

    @Test
    public void fadeInAndLabelLengths() {
        // An argument of 2 gives a fade-in of 3 seconds in all and a label transition of 7; a null
        // label is accepted.
        assertEquals(Duration.seconds(3), GraphicsUtils.getFadeIn(new ImageView(), 2).getTotalDuration());
        assertEquals(Duration.seconds(7), GraphicsUtils.getLabelTransition(null, 2).getTotalDuration());
    }

    @Test
    public void fromBufferedImageCopiesPixels() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        // The two pixels have different alpha values, 0xff and 0x80, so the check covers alpha as
        // well as colour.
        image.setRGB(0, 0, 0xff123456);
        image.setRGB(1, 0, 0x80abcdef);
        ImageView view = GraphicsUtils.fromBufferedImage(image);
        assertEquals(0xff123456, view.getImage().getPixelReader().getArgb(0, 0));
        assertEquals(0x80abcdef, view.getImage().getPixelReader().getArgb(1, 0));
        // A null image still gives an ImageView, but one with no image.
        assertNull(GraphicsUtils.fromBufferedImage(null).getImage());
    }

    private static SequentialTransition fancy(int i) {
        return GraphicsUtils.getFancySequentialTransition(i, new PauseTransition(), new PauseTransition(), new PauseTransition(),
                new PauseTransition(), new ImageView(), 1, 10, 20);
    }

    private static void assertSize(int width, int height, BufferedImage image) {
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }
}
