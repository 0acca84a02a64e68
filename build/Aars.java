/*
 * Turns Android library archives into inputs a plain Java build can use, and generates the R
 * classes for the app and its libraries. In the one-argument run, explode unpacks each archive
 * into its own folder. It then extracts only the .class entries of its classes.jar and libs jars
 * into one shared classes folder. aapt reads the folders that explode left under
 * aar/exploded/main, so the one-argument run must come first if library resources and packages are
 * to be included. unzip is the single extractor used for both the archive and the jars inside it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step, run by maven-antrun-plugin (Maven puts no AAR on a class path).
 *   Aars.java TARGET            explodes target/aar/{main,test}/*.aar and copies the classes of
 *                               their classes.jar and libs/*.jar into target/{classes,test-classes}.
 *   Aars.java TARGET MAIN FWRES runs aapt over MAIN/res and the main AARs' res, writing R.java
 *                               into target/generated-sources/r and target/resources.apk.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // Exactly one argument selects the explode form; any other count is taken as the aapt
        // form, which reads args[1] and args[2].
        if (args.length == 1) {
            explode(target.resolve("aar/main"), target.resolve("aar/exploded/main"), target.resolve("classes"));
            explode(target.resolve("aar/test"), target.resolve("aar/exploded/test"), target.resolve("test-classes"));
        } else {
            aapt(target, Paths.get(args[1]), args[2]);
        }
    }

    static void explode(Path aars, Path exploded, Path classes) throws IOException {
        // A missing archive folder is not an error: that scope has no libraries, and no classes
        // folder is created for it.
        if (!Files.isDirectory(aars)) return;
        Files.createDirectories(classes);
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : ds) {
                // Only a trailing .aar is removed, so lib.aar unpacks into exploded/lib.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = exploded.resolve(name);
                // A null suffix keeps every entry, including the manifest and res, which aapt
                // reads later.
                unzip(Files.newInputStream(aar), dir, null);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                        for (Path jar : libs) jars.add(jar);
                    }
                }
                // Every jar writes into the same classes folder with REPLACE_EXISTING, so a class
                // present in two jars ends up as the copy from whichever jar is extracted last.
                for (Path jar : jars) unzip(Files.newInputStream(jar), classes, ".class");
            }
        }
    }

    static void unzip(InputStream in, Path dir, String suffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories below builds each file's
                // parents.
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as ../x, is skipped rather than
                // written.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry, since ZipInputStream reports end of
                // stream at each entry's end.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void aapt(Path target, Path main, String frameworkRes) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m puts R.java under package folders in gen, -f overwrites earlier output, and
        // --auto-add-overlay lets the later -S folders add new resources as well as override
        // existing ones.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-S", main.resolve("res").toString(),
                "-I", frameworkRes, "-J", gen.toString(), "-F", target.resolve("resources.apk").toString()));
        List<String> packages = new ArrayList<>();
        Path exploded = target.resolve("aar/exploded/main");
        if (Files.isDirectory(exploded)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(exploded)) {
                for (Path dir : ds) {
                    Path res = dir.resolve("res");
                    // A library with no res folder, or an empty one, adds neither a -S nor an
                    // extra package.
                    if (!Files.isDirectory(res) || Files.list(res).findAny().isEmpty()) continue;
                    cmd.add("-S");
                    cmd.add(res.toString());
                    // The package is taken from the first package="..." attribute in the manifest;
                    // if none is found, the library's res is still passed but no R class is made
                    // for it.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        // For example, libraries a.b and c.d give --extra-packages a.b:c.d, so aapt also writes an
        // R class in each of those packages.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the build log, and waitFor blocks until it exits.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
        // src/main/java holds its own com/ixsario/jiandaoxia/Manifest.java: drop aapt's copy.
        Files.deleteIfExists(gen.resolve("com/ixsario/jiandaoxia/Manifest.java"));
    }
}
