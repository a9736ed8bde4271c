/*
 * Compiles small sources into temporary folders. Before each test, lib.Base is compiled into a
 * class folder of its own. Each test then compiles app.Derived, which extends Base: once with that
 * folder given as an extra class path, and once with only a URLClassLoader over it. The second
 * test also loads and runs the result, which checks that the class file exists and that Base's
 * method is inherited.
 */
package compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J18: both forms of Compiler.compile, with a class "lib.Base" that only a class folder holds.
 */
public class CompilerTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so both tests can use
     * the name "out" without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File libraryFolder;

    @Before
    public void compileLibrary() throws Exception {
        libraryFolder = folder.newFolder("lib");
        // The cast makes the call choose the class path list overload rather than the class loader
        // one, because a bare null would fit either; Base needs no other classes.
        Compiler.compile(Map.of("Base", "package lib; public class Base { public int value() { return 7; } }"),
                libraryFolder.getPath(), (List<String>) null);
        // The class lands under its package path inside the output folder, which is the layout the
        // later class path and loader point at.
        assertTrue(new File(libraryFolder, "lib/Base.class").isFile());
    }

    @Test
    public void compileWithExtendedClassPaths() throws Exception {
        File output = folder.newFolder("out");
        Compiler.compile(Map.of("Derived", "package app; public class Derived extends lib.Base {}"),
                output.getPath(), List.of(libraryFolder.getPath()));

        assertTrue(new File(output, "app/Derived.class").isFile());
    }

    @Test
    public void compileResolvesClassesThroughTheClassLoaderAlone() throws Exception {
        File output = folder.newFolder("out");
        // The test's own loader is the parent, so the jar that holds javax.persistence can also be
        // reached.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{libraryFolder.toURI().toURL()}, getClass().getClassLoader())) {
            // lib.Base comes from a class folder, javax.persistence.Entity from a jar.
            Compiler.compile(Map.of("Derived", "package app;\n"
                            + "@javax.persistence.Entity public class Derived extends lib.Base {}"),
                    output.getPath(), loader);

            assertTrue(new File(output, "app/Derived.class").isFile());
            // The loader stays open after compile.
            try (URLClassLoader derivedLoader = new URLClassLoader(new URL[]{output.toURI().toURL()}, loader)) {
                // Derived gets the implicit public no-argument constructor.
                Object derived = derivedLoader.loadClass("app.Derived").getConstructor().newInstance();
                // Base.value() returns 7, so getting 7 from a Derived instance shows that the
                // compiled subclass really extends the loaded Base.
                assertEquals(7, derived.getClass().getMethod("value").invoke(derived));
            }
        }
    }
}
