package database.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * IOUtil helps to find files on disk
 */
public class IOUtil {

    /**
     * Lists the files under the path, at any depth, whose names end with the suffix.
     *
     * @param path the folder to search
     * @param suffix the end of the file names, e.g. ".class"
     * @return the paths of the matching files; empty when the folder is empty or absent
     */
    public static List<String> traversePath(String path, String suffix) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return paths;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                paths.addAll(traversePath(file.getPath(), suffix));
            } else if (file.getName().endsWith(suffix)) {
                paths.add(file.getPath());
            }
        }

        return paths;
    }
}
