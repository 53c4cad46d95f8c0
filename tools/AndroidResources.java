import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android build step for Maven without the Android SDK, run in generate-sources as
 * {@code java tools/AndroidResources.java <project dir> <build dir>}.
 *
 * <ol>
 *   <li>Copies src/main/java into target/java-src, less the files and folders that README.md lists
 *       under "Out of the build" (one line each: {@code - `src/main/java/...` reason}).
 *   <li>Unpacks the AARs that maven-dependency-plugin copied to target/aar/main and target/aar/test,
 *       and puts their classes.jar (and libs/*.jar) into target/classes and target/test-classes.
 *   <li>Makes the AARs' res/ digestible for Debian's aapt2 (Android 10), linked against
 *       framework-res.apk (API 29): expands {@code <macro>}s, leaves out resource folders for API 30+,
 *       and turns styleable references to framework attrs newer than API 29 into app attrs of the
 *       same R field name.
 *   <li>Compiles and links app and AAR resources (and assets) into target/resources.ap_, generates the app's R.java
 *       and, from each AAR's R.txt, an R.java for the AAR's package (target/generated-sources/r).
 *   <li>Writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
 * </ol>
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int FRAMEWORK_API = 29;
    static final Pattern PACKAGE = Pattern.compile("\\spackage=\"([^\"]+)\"");
    static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    static final Pattern STYLEABLE_FW_ATTR = Pattern.compile("<attr name=\"android:(\\w+)\"");
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");
    static final Pattern OUT_OF_BUILD = Pattern.compile("(?m)^- `(src/main/java/[^`]+)`");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]).toAbsolutePath(), target = Path.of(args[1]).toAbsolutePath();
        Path aars = target.resolve("aar"), aapt = target.resolve("aapt");
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        if (!Files.exists(Path.of(FRAMEWORK))) {
            throw new IllegalStateException(FRAMEWORK + " is missing: apt-get install -y aapt android-framework-res");
        }
        deleteTree(aapt);
        Files.createDirectories(aapt);

        // 0. The sources in the build: src/main/java less README.md's "Out of the build" list.
        String readme = Files.readString(project.resolve("README.md"));
        int from = Math.max(readme.indexOf("## Out of the build"), 0), end = readme.indexOf("\n## ", from + 1);
        Matcher o = OUT_OF_BUILD.matcher(readme.substring(from, end < 0 ? readme.length() : end));
        List<String> outOfBuild = new ArrayList<>();
        while (o.find()) outOfBuild.add(o.group(1));
        Path sources = target.resolve("java-src");
        deleteTree(sources);
        for (Path f : files(project.resolve("src/main/java"))) {
            String rel = project.relativize(f).toString().replace('\\', '/');
            if (outOfBuild.stream().anyMatch(x -> rel.equals(x) || x.endsWith("/") && rel.startsWith(x))) continue;
            Path copy = sources.resolve(project.resolve("src/main/java").relativize(f));
            Files.createDirectories(copy.getParent());
            Files.copy(f, copy);
        }

        // 1. AARs: classes onto the class paths, res/ and package name kept for aapt2.
        for (Path aar : list(aars.resolve("test"), ".aar")) {
            unzipJars(aar, target.resolve("test-classes"));
        }
        Map<String, Path> libRes = new TreeMap<>();
        Map<String, Set<String>> libSymbols = new TreeMap<>(); // AAR package -> lines of its R.txt
        for (Path aar : list(aars.resolve("main"), ".aar")) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aars.resolve("main").resolve(name);
            deleteTree(dir);
            unzip(aar, dir);
            unzipJars(aar, target.resolve("classes"));
            if (!list(dir.resolve("res"), "").isEmpty()) libRes.put(name, dir.resolve("res"));
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                libSymbols.computeIfAbsent(find(PACKAGE, Files.readString(dir.resolve("AndroidManifest.xml"))),
                        k -> new TreeSet<>()).addAll(Files.readAllLines(rTxt));
            }
        }

        // 2. Rewrite the AARs' resources for aapt2 2.19 + framework-res.apk (API 29).
        Set<String> frameworkAttrs = new HashSet<>();
        Matcher m = Pattern.compile("attr/(\\w+)").matcher(run(List.of("aapt2", "dump", "resources", FRAMEWORK), true));
        while (m.find()) frameworkAttrs.add(m.group(1));
        Map<String, String> macros = new HashMap<>();
        for (Path res : libRes.values()) {
            for (Path f : files(res)) {
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher d = MACRO_DEF.matcher(Files.readString(f));
                    while (d.find()) macros.put(d.group(1), d.group(2));
                }
            }
        }
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", FRAMEWORK, "--manifest", manifest.toString(), "--auto-add-overlay",
                "--java", target.resolve("generated-sources/r").toString()));
        for (Map.Entry<String, Path> lib : libRes.entrySet()) {
            Path fixed = lib.getValue().resolveSibling("res-aapt2");
            for (Path f : files(lib.getValue())) {
                Matcher api = API_QUALIFIER.matcher(f.getParent().getFileName().toString());
                if (api.find() && Integer.parseInt(api.group(1)) > FRAMEWORK_API) continue;
                Path out = fixed.resolve(lib.getValue().relativize(f));
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out);
                    continue;
                }
                String xml = MACRO_DEF.matcher(Files.readString(f)).replaceAll("");
                while (MACRO_REF.matcher(xml).find()) {
                    xml = MACRO_REF.matcher(xml).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
                }
                xml = STYLEABLE_FW_ATTR.matcher(xml).replaceAll(r -> frameworkAttrs.contains(r.group(1))
                        ? Matcher.quoteReplacement(r.group())
                        : "<attr format=\"" + ANY_FORMAT + "\" name=\"android_" + r.group(1) + "\"");
                Files.writeString(out, xml);
            }
            Path flat = aapt.resolve(lib.getKey() + ".zip");
            run(List.of("aapt2", "compile", "--dir", fixed.toString(), "-o", flat.toString()), false);
            link.addAll(List.of("-R", flat.toString()));
        }

        // 3. App resources last (overlays win), link: resource APK (with the app's and AARs' assets) and the app's R.java.
        Path appFlat = aapt.resolve("app.zip"), appSymbols = aapt.resolve("R.txt");
        run(List.of("aapt2", "compile", "--dir", project.resolve("src/main/res").toString(), "-o", appFlat.toString()), false);
        link.addAll(List.of("-R", appFlat.toString(), "--output-text-symbols", appSymbols.toString()));
        for (Path assets : Stream.concat(Stream.of(project.resolve("src/main")), list(aars.resolve("main"), "").stream())
                .map(d -> d.resolve("assets")).filter(Files::isDirectory).toList()) {
            link.addAll(List.of("-A", assets.toString()));
        }
        run(link, false);

        // 4. An R class for each AAR package with the symbols of its R.txt and the app's final ids (as AGP does).
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] s = line.split(" ", 4); // "int attr name 0x7f040001" or "int[] styleable Name { 0x.., .. }"
            ids.put(s[1] + " " + s[2], s[3]);
        }
        for (Map.Entry<String, Set<String>> lib : libSymbols.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : lib.getValue()) {
                String[] s = line.split(" ", 4);
                String id = ids.get(s[1] + " " + s[2]); // null: only in the left-out API 30+ folders
                if (id != null) {
                    types.computeIfAbsent(s[1], k -> new StringBuilder())
                            .append("    public static ").append(s[0]).append(' ').append(s[2]).append(" = ").append(id).append(";\n");
                }
            }
            StringBuilder java = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            types.forEach((type, fields) -> java.append("  public static final class ").append(type).append(" {\n")
                    .append(fields).append("  }\n"));
            Path out = target.resolve("generated-sources/r/" + lib.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.append("}\n"));
        }

        // 5. Where Robolectric finds the manifest and the binary resources.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + find(PACKAGE, Files.readString(manifest)) + "\n");
    }

    static String find(Pattern p, String s) {
        Matcher m = p.matcher(s);
        if (!m.find()) throw new IllegalStateException("no " + p + " in " + s);
        return m.group(1);
    }

    static String run(List<String> cmd, boolean capture) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (!capture) pb.inheritIO();
        Process p;
        try {
            p = pb.start();
        } catch (IOException e) {
            throw new IllegalStateException(cmd.get(0) + " not found: apt-get install -y aapt android-framework-res", e);
        }
        String out = capture ? new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd) + "\n" + out);
        return out;
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().toList();
        }
    }

    static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().toList();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    /** Extracts a whole zip into dir. */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            extract(in, dir);
        }
    }

    /** Extracts the contents of an AAR's classes.jar and libs/*.jar into dir. */
    static void unzipJars(Path aar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                    extract(new ZipInputStream(in), dir);
                }
            }
        }
    }

    static void extract(ZipInputStream in, Path dir) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            Path out = dir.resolve(e.getName()).normalize();
            if (!out.startsWith(dir) || e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
