/*
 * Checks the FileUtils helpers on a JUnit temporary folder: walking a tree, picking files by
 * extension, creating nested folders and replacing characters in a file name.
 */
package htb.photo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileUtilsTest {

    @TempDir
    Path dir;

    @Test
    public void getPathsIncludesStartFolderAndToleratesMissingFolder() throws Exception {
        Files.createDirectories(dir.resolve("a"));
        Files.writeString(dir.resolve("a/b.txt"), "b");
        // The walk lists the start folder first, then a, then a/b.txt; a folder that does not
        // exist gives an empty list, not an error.
        assertEquals(List.of(dir, dir.resolve("a"), dir.resolve("a/b.txt")), FileUtils.getPaths(dir.toString()));
        assertTrue(FileUtils.getPaths(dir.resolve("missing").toString()).isEmpty());
    }

    @Test
    public void getFilesIgnoresCase() throws Exception {
        for (String name : new String[]{"X.JPG", "y.jpg", "z.png"}) {
            Files.writeString(dir.resolve(name), name);
        }
        // Compared as sets because the order is not checked; X.JPG matches ".jpg" while z.png is
        // left out.
        assertEquals(Set.of(dir.resolve("X.JPG").toFile(), dir.resolve("y.jpg").toFile()),
                Set.copyOf(FileUtils.getFiles(dir.toString(), ".jpg")));
    }

    @Test
    public void createFolderIfNotExistCreatesNestedFolders() {
        File nested = dir.resolve("a/b/c").toFile();
        FileUtils.createFolderIfNotExist(nested.toString());
        // Calling it again on a folder that already exists must not fail.
        FileUtils.createFolderIfNotExist(nested.toString());
        assertTrue(nested.isDirectory());
    }

    @Test
    public void replaceIllegalCharactersInFileName() {
        // The Java literal is C_\\a: the colon becomes an underscore and the one backslash becomes
        // two.
        assertEquals("C_\\\\a", FileUtils.replaceIllegalCharactersInFileName("C:\\a"));
    }
}
