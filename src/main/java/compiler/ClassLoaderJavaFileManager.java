package compiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardLocation;

/**
 * A file manager that answers the class path from a class loader instead of a -classpath option.
 * The classes of a package are found through the loader's resources, in jars and in class folders
 * alike, and read through the loader. The loader itself is never closed.
 */
public class ClassLoaderJavaFileManager extends ForwardingJavaFileManager<JavaFileManager> {

    private ClassLoader classLoader;

    public ClassLoaderJavaFileManager(JavaFileManager fileManager, ClassLoader classLoader) {
        super(fileManager);
        this.classLoader = classLoader;
    }

    @Override
    public Iterable<JavaFileObject> list(Location location, String packageName, Set<JavaFileObject.Kind> kinds,
                                         boolean recurse) throws IOException {
        if (location != StandardLocation.CLASS_PATH) {
            return super.list(location, packageName, kinds, recurse);
        }

        List<JavaFileObject> files = new ArrayList<>();
        if (!kinds.contains(JavaFileObject.Kind.CLASS)) {
            return files;
        }

        // For example, package "javax.persistence" is looked up as the resource "javax/persistence".
        String packagePath = packageName.replace('.', '/');
        for (URL url : Collections.list(classLoader.getResources(packagePath))) {
            List<String> classPaths = url.getProtocol().equals("jar")
                    ? listJar(url, packagePath, recurse) : listFolder(url, packagePath, recurse);
            for (String classPath : classPaths) {
                files.add(new ClassFileObject(classPath));
            }
        }

        return files;
    }

    @Override
    public String inferBinaryName(Location location, JavaFileObject file) {
        if (file instanceof ClassFileObject) {
            return ((ClassFileObject) file).binaryName;
        }

        return super.inferBinaryName(location, file);
    }

    /**
     * The paths, such as "javax/persistence/Entity.class", of the classes in a jar's package.
     */
    private List<String> listJar(URL url, String packagePath, boolean recurse) throws IOException {
        List<String> classPaths = new ArrayList<>();
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        // A jar of its own, so closing it leaves the class loader's jars open.
        connection.setUseCaches(false);
        try (JarFile jarFile = connection.getJarFile()) {
            for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                if (isClassIn(name, packagePath, recurse)) {
                    classPaths.add(name);
                }
            }
        }

        return classPaths;
    }

    /**
     * The paths, such as "selab/service/database/pojo/Item.class", of the classes in a folder's
     * package.
     */
    private List<String> listFolder(URL url, String packagePath, boolean recurse) throws IOException {
        List<String> classPaths = new ArrayList<>();
        Path folder;
        try {
            folder = new File(url.toURI()).toPath();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return classPaths;
        }

        try (Stream<Path> paths = Files.walk(folder, recurse ? Integer.MAX_VALUE : 1)) {
            paths.forEach(path -> {
                String name = packagePath + "/" + folder.relativize(path).toString().replace(File.separatorChar, '/');
                if (isClassIn(name, packagePath, recurse)) {
                    classPaths.add(name);
                }
            });
        }

        return classPaths;
    }

    private boolean isClassIn(String name, String packagePath, boolean recurse) {
        if (!name.startsWith(packagePath + "/") || !name.endsWith(JavaFileObject.Kind.CLASS.extension)) {
            return false;
        }

        return recurse || name.indexOf('/', packagePath.length() + 1) < 0;
    }

    /**
     * A class file that is read through the class loader.
     */
    private class ClassFileObject extends SimpleJavaFileObject {

        private String classPath;
        private String binaryName;

        ClassFileObject(String classPath) {
            super(URI.create("classloader:///" + classPath), Kind.CLASS);
            this.classPath = classPath;
            this.binaryName = classPath.substring(0, classPath.length() - Kind.CLASS.extension.length()).replace('/', '.');
        }

        @Override
        public InputStream openInputStream() throws IOException {
            InputStream stream = classLoader.getResourceAsStream(classPath);
            if (stream == null) {
                throw new IOException("Class not found by the class loader: " + classPath);
            }
            return stream;
        }
    }
}
