package htb.photo.utils;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtils {

    private static final Logger LOG = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());

    /**
     * Lists all paths below the given folder, including the folder itself.
     *
     * @param folderName
     * @return the found paths, empty if the folder cannot be read
     */
    public static List<Path> getPaths(String folderName) {
        List<Path> retVal = new ArrayList<>();
        LOG.log(Level.INFO, "Searching " + folderName);
        long t0 = System.currentTimeMillis();
        // Files.walk is depth-first and includes the start folder. A missing folder throws
        // NoSuchFileException, which gives an empty list. try-with-resources closes the directory
        // handles.
        try (Stream<Path> walk = Files.walk(Paths.get(folderName))) {
            retVal = walk.collect(Collectors.toList());
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Unable to read files from " + folderName, ex);
        }
        // The count includes folders and the start folder itself.
        LOG.log(Level.INFO, "Found " + retVal.size() + " files in " + folderName + " in " + (System.currentTimeMillis() - t0) + " ms");

        return retVal;
    }

    /**
     * Lists all files below the given folder whose names end with the given
     * suffix, ignoring case.
     *
     * @param folderName
     * @param endsWith
     * @return
     */
    public static List<File> getFiles(String folderName, String endsWith) {
        List<File> retVal = new ArrayList<>();
        getPaths(folderName).forEach((path) -> {
            LOG.fine("Checking " + path);
            File file = path.toFile();
            // Both sides are lower-cased, so ".jpg" matches "A.JPG". A folder whose name matches
            // is included too.
            if (file.getName().toLowerCase().endsWith(endsWith.toLowerCase())) {
                retVal.add(path.toFile());
            }
        });

        return retVal;
    }

    public static void createFolderIfNotExist(String folderName) {
        Path path = Paths.get(folderName);
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Unable to create folder " + folderName, ex);
            }
        }
    }

    /*
    replaces colons with underscores and doubles backslashes
     */
    public static String replaceIllegalCharactersInFileName(String fileName) {
        // For example "C:\a" becomes "C_\\a".
        String retVal = fileName;
        retVal = retVal.replace(":", "_");
        retVal = retVal.replace("\\", "\\\\");

        return retVal;
    }
}
