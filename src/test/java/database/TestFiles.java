package database;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Removes ./pojo and the database file, so that a test class starts and ends with neither.
 */
public class TestFiles {

    public static void clean() throws IOException {
        Path pojo = new File(Constant.POJO_CLASS_OUTPUT_PATH).toPath();
        if (Files.exists(pojo)) {
            try (Stream<Path> paths = Files.walk(pojo)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        new File(Constant.DATABASE_NAME).delete();
    }
}
