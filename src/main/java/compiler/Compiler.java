package compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class Compiler {

    /**
     * Compiles in-memory sources, keyed by class name with the source text as value, into
     * outputDir. The classpath is the running JVM's classpath followed by extendedClassPaths,
     * which may be null. Nothing is returned and diagnostics go to the compiler's default output.
     * The file manager is closed after the task, and its open files with it.
     */
    public static void compile(Map<String, String> classContents, String outputDir, List<String> extendedClassPaths) {
        List<String> classPaths = new ArrayList<>();
        classPaths.add(System.getProperty("java.class.path"));
        if (extendedClassPaths != null) {
            classPaths.addAll(extendedClassPaths);
        }
        // Joined with the platform separator: for example "app.jar" plus "lib/x.jar" gives
        // "app.jar:lib/x.jar" on Unix and "app.jar;lib/x.jar" on Windows.
        String fullClassPath = String.join(System.getProperty("path.separator"), classPaths);

        // Returns null when the JVM ships without javac, so this needs a full JDK at runtime.
        JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager fileManager = javaCompiler.getStandardFileManager(null, null, null);

        List<JavaFileObject> compilationUnits = new ArrayList<>();

        for (Map.Entry<String, String> content : classContents.entrySet()) {
            JavaStringSourceObject object = new JavaStringSourceObject(content.getKey(), content.getValue());
            compilationUnits.add(object);
        }

        File outputDirFile = new File(outputDir);
        // mkdir creates only the last directory level, so outputDir's parent must already exist.
        outputDirFile.mkdir();

        List<String> options = new ArrayList<>();
        options.add("-d");
        options.add(outputDirFile.getAbsolutePath());
        options.add("-classpath");
        options.add(fullClassPath);

        JavaCompiler.CompilationTask task = javaCompiler.getTask(null, fileManager, null, options, null, compilationUnits
        );

        task.call();
        close(fileManager);
    }

    /**
     * Here referenced classes are resolved through classLoader by ClassLoaderJavaFileManager
     * instead of through a -classpath option.
     */
    public static void compile(Map<String, String> classContents, String outputDir, ClassLoader classLoader) {
        JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();
        JavaFileManager fileManager = javaCompiler.getStandardFileManager(null, null, null);
        fileManager = new ClassLoaderJavaFileManager(fileManager, classLoader);

        List<JavaFileObject> compilationUnits = new ArrayList<>();

        for (Map.Entry<String, String> content : classContents.entrySet()) {
            JavaStringSourceObject object = new JavaStringSourceObject(content.getKey(), content.getValue());
            compilationUnits.add(object);
        }

        File outputDirFile = new File(outputDir);
        outputDirFile.mkdir();

        List<String> options = new ArrayList<>();
        options.add("-d");
        options.add(outputDirFile.getAbsolutePath());

        JavaCompiler.CompilationTask task = javaCompiler.getTask(null, fileManager, null, options, null, compilationUnits
        );

        task.call();
        // Closing the wrapper closes the standard file manager under it.
        close(fileManager);
    }

    private static void close(JavaFileManager fileManager) {
        try {
            fileManager.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
