import java.net.URLClassLoader;

public class InterfaceCollector {
    /**
     * @param loader the class loader set to this compliance test
     * @param name   name of the class to obtain
     * @return the class matching this name, or null if we could not load the class with this exact name.
     */
    static Class<?> loadClass(URLClassLoader loader, String name) {
        // Only ClassNotFoundException maps to null; other loading failures, such as a linkage
        // error, propagate.
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    static void collectClass(RequiredClass klass, URLClassLoader loader) {
        Class<?> handle = loadClass(loader, klass.name);
        if (null != handle) {
            // Register the class
            klass.registerClass(handle);
        } else {
            // If automated systems didn't find the class and register, check lowercase, and issue a specific warning
            handle = loadClass(loader, klass.name.toLowerCase());
            // The lower-case match is registered too, so the checks still run; the misnaming gets
            // only a warning.
            if (null != handle) {
                klass.registerClass(handle);
                System.out.println("Misnamed file: '" + klass.name.toLowerCase() + ".java'. Should be '" + klass.name + ".java'!");
                return;
            }
            // Then each alternate name, registering the first that loads.
            for (String alternate : klass.alternateNames) {
                handle = loadClass(loader, alternate);
                if (null != handle) {
                    klass.registerClass(handle);
                    System.out.println("Misnamed file: '" + alternate + ".java'. Should be '" + klass.name + ".java'!");
                    return;
                }
            }
            System.out.println("Could not find '" + klass.name + ".java', or it could not be compiled!");
        }
    }

    public static void collect(RequiredClass[] klasses, URLClassLoader loader) {
        for (var klass : klasses) {
            collectClass(klass, loader);
        }
    }
}
