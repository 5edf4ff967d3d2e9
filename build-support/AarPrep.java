import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper, run by Maven (exec-maven-plugin) with the JDK's source launcher:
 *   java AarPrep.java key=value ...
 * Maven puts no AAR on a class path, and aapt knows nothing of AARs. For every .aar copied by
 * maven-dependency-plugin it
 *   1. extracts classes.jar (and libs/*.jar) into a class directory (target/classes for the
 *      main AARs, target/test-classes for test-only AARs), so that kotlinc, javac and surefire
 *      all see them;
 *   2. extracts res/ into work/res/NAME/res, patching the few things Debian's aapt 1
 *      (Android 10) can't read;
 * then runs aapt once over the app's res (first -S, highest priority) and every AAR's res
 * (--auto-add-overlay), writing R.java for the app and, with --extra-packages, for every
 * library that has resources, and the resource package that Robolectric loads
 * (android_resource_apk in com/android/tools/test_config.properties).
 * With src= and srcOut= it first copies the source tree into srcOut, leaving out each path named
 * in exclude= (the pom's one list of files that don't compile yet). The app's own R class is the
 * checked-in R.java (res/values/public.xml pins aapt's ids to it), so aapt's copy is dropped.
 */
public class AarPrep {
    static Map<String, String> opt = new HashMap<>();
    static Map<String, String> kotlinModules = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) opt.put(a.substring(0, i), a.substring(i + 1));
        }
        long t0 = System.currentTimeMillis();
        if (opt.containsKey("src")) copySources();
        Path work = Paths.get(req("work"));
        Path resWork = work.resolve("res");
        deleteTree(resWork);
        Files.createDirectories(resWork);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        int n = 0;
        for (String[] pair : new String[][] {{"aars", "classes"}, {"testAars", "testClasses"}}) {
            String dir = opt.get(pair[0]);
            if (dir == null || !Files.isDirectory(Paths.get(dir))) continue;
            Path classes = Paths.get(req(pair[1]));
            Files.createDirectories(classes);
            List<Path> aars = new ArrayList<>();
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(dir), "*.aar")) {
                ds.forEach(aars::add);
            }
            Collections.sort(aars);
            for (Path aar : aars) {
                n++;
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path resOut = resWork.resolve(name).resolve("res");
                String pkg = null;
                boolean hasRes = false;
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                        ZipEntry e = en.nextElement();
                        String p = e.getName();
                        if (e.isDirectory()) continue;
                        if (p.equals("classes.jar") || (p.startsWith("libs/") && p.endsWith(".jar"))) {
                            try (InputStream in = z.getInputStream(e)) { unjar(in, classes, name); }
                        } else if (p.startsWith("res/")) {
                            Path out = safe(resOut, p.substring(4));
                            Files.createDirectories(out.getParent());
                            byte[] data = z.getInputStream(e).readAllBytes();
                            if (p.startsWith("res/values") && p.endsWith(".xml")) data = patchValues(data);
                            Files.write(out, data);
                            hasRes = true;
                        } else if (p.equals("AndroidManifest.xml")) {
                            String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                            Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
                            if (mm.find()) pkg = mm.group(1);
                        }
                    }
                }
                if (hasRes) {
                    resDirs.add(resOut.toString());
                    if (pkg != null) packages.add(pkg);
                }
            }
        }

        if (!Files.exists(Paths.get(req("manifest")))) {
            System.out.printf("AarPrep: %d AARs unpacked; no %s, so no aapt run (no R, no resources)%n", n, req("manifest"));
            return;
        }
        String appPkg = manifestPackage(Paths.get(req("manifest")));
        packages.remove(appPkg);
        Path gen = Paths.get(req("gen"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = work.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", req("manifest"), "-I", req("framework"),
                "-J", gen.toString(), "-F", apk.toString()));
        String appRes = opt.get("res");
        if (appRes != null && Files.isDirectory(Paths.get(appRes))) { cmd.add("-S"); cmd.add(appRes); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        String assets = opt.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        if (opt.containsKey("extraAaptArgs")) cmd.addAll(Arrays.asList(opt.get("extraAaptArgs").trim().split("\\s+")));
        Files.writeString(work.resolve("aapt-command.txt"), String.join("\n", cmd) + "\n");
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = pr.waitFor();
        if (!out.isBlank()) System.out.print(out);
        if (rc != 0) {
            System.err.println("AarPrep: aapt failed (exit " + rc + "); command in " + work.resolve("aapt-command.txt"));
            System.exit(rc);
        }
        Files.deleteIfExists(gen.resolve(appPkg.replace('.', '/')).resolve("R.java"));
        System.out.printf("AarPrep: %d AARs, %d res dirs, R for %s + %d library packages, %d ms%n",
                n, resDirs.size(), appPkg, packages.size(), System.currentTimeMillis() - t0);
    }

    static void copySources() throws IOException {
        Path src = Paths.get(req("src")), out = Paths.get(req("srcOut"));
        Set<String> excluded = new HashSet<>();
        for (String e : opt.getOrDefault("exclude", "").trim().split("\\s+")) if (!e.isEmpty()) excluded.add(e);
        deleteTree(out);
        Set<String> seen = new HashSet<>();
        try (var s = Files.walk(src)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(p).toString().replace('\\', '/');
                if (excluded.contains(rel)) { seen.add(rel); continue; }
                Path to = out.resolve(rel);
                Files.createDirectories(to.getParent());
                Files.copy(p, to);
            }
        }
        excluded.removeAll(seen);
        if (!excluded.isEmpty()) System.out.println("AarPrep: WARNING excluded but not found: " + excluded);
        System.out.printf("AarPrep: sources copied to %s, %d left out%n", out, seen.size());
    }

    static String req(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing " + k + "=...");
        return v;
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package= in " + manifest + " (aapt 1 needs it)");
        return m.group(1);
    }

    /** Attributes that Android 10's framework-res.apk lacks but newer AARs reference. */
    static final Pattern NEW_FRAMEWORK_ATTR = Pattern.compile(
            "\\s*<attr\\s+name=\"android:(lStar)\"\\s*/>|\\s*<item\\s+name=\"android:(lStar)\"[^>]*>[^<]*</item>");

    /** aapt2 accepts the short form <id name="x"/>; aapt 1 wants <item name="x" type="id"/>. */
    static final Pattern SHORT_ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    static byte[] patchValues(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        String t = NEW_FRAMEWORK_ATTR.matcher(s).replaceAll("");
        t = SHORT_ID.matcher(t).replaceAll("<item name=\"$1\" type=\"id\"/>");
        return t.equals(s) ? data : t.getBytes(StandardCharsets.UTF_8);
    }

    static void unjar(InputStream jarStream, Path dest, String from) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(jarStream));
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String p = e.getName();
            if (e.isDirectory() || p.equals("META-INF/MANIFEST.MF")) continue;
            byte[] data = zin.readAllBytes();
            Path out = safe(dest, p);
            if (p.endsWith(".kotlin_module")) {
                String prev = kotlinModules.putIfAbsent(p, from);
                if (prev != null && Files.exists(out) && !Arrays.equals(Files.readAllBytes(out), data))
                    System.out.println("AarPrep: WARNING " + p + " of " + from + " clashes with " + prev);
            }
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
    }

    static Path safe(Path root, String rel) {
        Path p = root.resolve(rel).normalize();
        if (!p.startsWith(root.normalize())) throw new IllegalStateException("bad zip entry " + rel);
        return p;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(q -> q.toFile().delete());
        }
    }
}
