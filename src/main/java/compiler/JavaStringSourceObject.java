package compiler;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A Java source held in memory as a string, keyed by its class name.
 */
public class JavaStringSourceObject extends SimpleJavaFileObject {

    private String source;

    /**
     * @param className the class name, e.g. "Item"; a dotted name is read as a path
     * @param source the source text of the class
     */
    public JavaStringSourceObject(String className, String source) {
        super(URI.create(String.format("string:///%s%s", className.replace('.', '/'), Kind.SOURCE.extension)), Kind.SOURCE);
        this.source = source;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return source;
    }
}
